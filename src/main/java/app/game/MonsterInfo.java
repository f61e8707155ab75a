package app.game;

import java.util.Vector;

public final class MonsterInfo {
    // 打倒过的怪物: {组, 次数}
    static Vector table = new Vector();
    int id;
    String name;
    private ObjectData data;

    public MonsterInfo(int id) {
        this.id = id;
        data = new ObjectData(MonsterTable.table.getInt(id, 0));
        name = data.name;
    }

    public final String summary() {
        return name + " \u653b" + data.attackA + " \u9632" + data.defenseA;
    }

    public static String describe(int id) {
        MonsterInfo info = new MonsterInfo(id);
        return info.summary() + "|\u901f\u5ea6" + info.data.speedA + "|" + MonsterTable.table.getString(0, id);
    }
}
