package app.game;

// 状态: 读 Buff.buffExtra, 整数列 0类别 1数值 2图标 3图标位置 4持续 5间隔 6伤害 7眩晕 8沉默 9定身; 文字列 0名称
public final class StatusEffect {
    int id;
    int kind;
    int value;
    int icon;
    int iconMode;
    int time;
    int duration;
    int interval;
    int damage;
    int stun;
    int silence;
    int root;
    String label;

    public StatusEffect(int id) {
        DataTable data = Buff.buffExtra;
        this.id = id;
        kind = data.getInt(id, 0);
        value = data.getInt(id, 1);
        icon = data.getInt(id, 2);
        iconMode = data.getInt(id, 3);
        time = duration = data.getInt(id, 4);
        interval = Math.max(1, data.getInt(id, 5));
        damage = data.getInt(id, 6);
        stun = data.getInt(id, 7);
        silence = data.getInt(id, 8);
        root = data.getInt(id, 9);
        label = data.getString(0, id);
    }
}
