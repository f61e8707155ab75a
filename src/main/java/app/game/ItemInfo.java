/*
 * Holds per-skill rows from a shared DataTable, plus static per-row arrays of upgrade counts,
 * cooldowns and hotkeys. The constructor copies one row's columns into fields, while
 * collectSkillPoints and describeItem work directly from the table and itemCounts by row index.
 */
package app.game;

public final class ItemInfo {
    static DataTable table;
    static int[] cooldowns;
    static int[] cooldownLengths;
    static int[] itemCounts;
    static int[] counts4;
    static int[] hotkeySlots;
    static int skillPoints;
    static int skillCount;
    String name;
    int id;
    int requiredLevel;
    int cooldown;
    int manaCost;
    int rageCost;
    int effect;
    int manaCostStep;
    int cooldownStep;
    int bonus10;
    int icon;
    byte hotkeySlot = -1;

    public ItemInfo(int id) {
        this.id = id;
        this.name = table.getString(0, id);
        this.requiredLevel = table.getInt(id, 2);
        this.cooldown = table.getInt(id, 3);
        this.manaCost = table.getInt(id, 5);
        this.rageCost = table.getInt(id, 6);
        this.effect = table.getInt(id, 7);
        this.manaCostStep = table.getInt(id, 8);
        this.cooldownStep = table.getInt(id, 9);
        this.bonus10 = table.getInt(id, 10);
        this.icon = table.getInt(id, 11);
    }

    public static void collectSkillPoints() {
        for (int i = 0; i < 10; i++) {
            // The current stage owns the ten rows starting at StageTable.count * 10, e.g. stage 2
            // covers rows 20 to 29. A row's count becomes skill points once the player's level
            // reaches its column 2 value, and is then zeroed so it cannot be collected twice.
            int idx = StageTable.count * 10 + i;
            if (itemCounts[idx] > 0 && table.getInt(idx, 2) <= GameEngine.player.level) {
                skillPoints += itemCounts[idx];
                itemCounts[idx] = 0;
            }
        }
    }

    public static String describeItem(int itemIndex) {
        String text = "";
        int count = itemCounts[itemIndex];
        text = text + "{3LV" + count + "}|";
        text = text + table.getString(1, itemIndex) + "|";
        text = text + table.getExtra(3) + table.getInt(itemIndex, 2) + "|";
        // The shown cost drops by the column 8 step for each upgrade level: cost 20, step 2 and
        // count 3 give 14.
        int downgrade = table.getInt(itemIndex, 8) * count;
        text = text + table.getExtra(6) + (table.getInt(itemIndex, 5) - downgrade) + "|";
        // Columns 6 to 8 with a positive base are shown with the column 10 bonus added, each
        // labeled by table.getExtra(col + 1).
        for (int col = 6; col < 9; col++) {
            int base = table.getInt(itemIndex, col);
            if (base > 0) {
                int total = base + table.getInt(itemIndex, 10);
                text = text + table.getExtra(col + 1) + total + "|";
            }
        }
        text = text + "|{2\u5347\u7ea7\u53ef\u51cf\u5c11\u6d88\u8017\u548c\u51b7\u5374}|";
        return text;
    }
}
