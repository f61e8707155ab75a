package app.game;

import java.util.Vector;

// 物品: 背包、快捷键和阶段槽里放的都是它
public final class Buff {
    // 物品表: 整数列 0图标 1类别 2数值 3需求等级 4几率; 文字列 0名称 1说明
    static DataTable table;
    // 初始物品: 0物品 1数量 2等级
    static DataTable buffTable;
    // 状态表, 见 StatusEffect
    static DataTable buffExtra;
    static int detailMode;

    int id;
    int icon;
    int count;
    int level;
    int requiredLevel;
    int index;
    byte hotkeySlot = -1;
    String name;
    private int kind;
    private int value;

    public Buff(int id, int count, int level) {
        this.id = id;
        this.count = count;
        this.level = level;
        icon = table.getInt(id, 0);
        kind = table.getInt(id, 1);
        value = table.getInt(id, 2);
        requiredLevel = table.getInt(id, 3);
        name = table.getString(0, id);
    }

    public static void loadBuffs(String path) {
        table = new DataTable(path);
    }

    public static int findBySlot(int slot) {
        for (int i = 0; i < GameEngine.inventory.size(); i++) {
            if (((Buff) GameEngine.inventory.elementAt(i)).hotkeySlot == slot) {
                return i;
            }
        }
        return -1;
    }

    // 类别: 0回血 1回魔 2加状态 3装备(命中时按几率给对方加状态)
    public static void apply(Actor actor, Buff buff) {
        switch (buff.kind) {
        case 0:
            actor.health = Math.min(actor.maxHealth, actor.health + buff.value);
            break;
        case 1:
            actor.mana = Math.min(actor.maxMana, actor.mana + buff.value);
            break;
        case 2:
            actor.addEffect(buff.value, 0);
            GameEngine.statusList.addElement(buff);
            break;
        case 3:
            Equipment.effectType = buff.value;
            Equipment.effectChance = table.getInt(buff.id, 4);
            GameEngine.statusList.addElement(buff);
            break;
        default:
            break;
        }
        FloatingText.addMessage(buff.name);
    }

    public static void consume(int index) {
        Buff buff = (Buff) GameEngine.inventory.elementAt(index);
        buff.count--;
        if (buff.count <= 0) {
            GameEngine.inventory.removeElementAt(index);
        }
    }

    // key 0 按物品编号, 1 按类别, 其他按数量
    public static Vector sort(int key, Vector buffs) {
        Vector sorted = new Vector();
        for (int i = 0; i < buffs.size(); i++) {
            Buff buff = (Buff) buffs.elementAt(i);
            int j = sorted.size();
            while (j > 0 && ((Buff) sorted.elementAt(j - 1)).sortValue(key) > buff.sortValue(key)) {
                j--;
            }
            sorted.insertElementAt(buff, j);
        }
        return sorted;
    }

    private int sortValue(int key) {
        return key == 0 ? id : key == 1 ? kind : count;
    }

    // mode 1 带数量
    public final String describe(int mode) {
        String text = "{1" + name + "}";
        if (mode == 1) {
            text = text + " x" + count;
        }
        return text + "|" + table.getString(1, id);
    }
}
