package app.game;

import java.util.Vector;

public final class StageTable {
    static Vector items = new Vector();
    static int slotLimit = 3;
    static int count;
    static int current;

    int stat1;
    int stat2;
    int stat3;
    int stat4;
    int stat5;
    int stat6;
    int stat7;
    int stat8;
    int stat9;
    int stat10;
    Buff[] slots;

    public static void ensureLoaded() {
        if (items.size() == 0) {
            int[] indices = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
            loadItems(indices);
        }
    }

    public static void loadFromList(String indexList) {
        String[] parts = GameEngine.split(indexList, '+');
        int[] indices = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            indices[i] = GameEngine.parseInt(parts[i]);
        }
        loadItems(indices);
    }

    private static void loadItems(int[] indices) {
        items.removeAllElements();
        for (int i = 0; i < indices.length; i++) {
            Actor tempActor = new Actor();
            tempActor.loadStats(indices[i]);
            StageTable item = new StageTable();
            item.stat1 = tempActor.health;
            item.stat2 = tempActor.maxHealth;
            item.stat3 = tempActor.mana;
            item.stat4 = tempActor.maxMana;
            item.stat5 = tempActor.attack;
            item.stat6 = tempActor.defense;
            item.stat7 = tempActor.luck;
            item.stat8 = tempActor.dodgeChance;
            item.stat9 = tempActor.team;
            item.stat10 = tempActor.agility;
            item.slots = new Buff[slotLimit];
            items.addElement(item);
        }
    }

    /** Out-of-range indices fall back to the first entry. */
    public static StageTable getItem(int index) {
        if (index < 0 || index >= items.size()) index = 0;
        return (StageTable) items.elementAt(index);
    }

    public static void applyItem(Actor actor, int index) {
        StageTable data = getItem(index);
        if (data == null || actor == null) return;
        actor.health = data.stat1;
        actor.maxHealth = data.stat2;
        actor.mana = data.stat3;
        actor.maxMana = data.stat4;
        actor.attack = data.stat5;
        actor.defense = data.stat6;
        actor.luck = data.stat7;
        actor.dodgeChance = data.stat8;
        actor.team = data.stat9;
        actor.agility = data.stat10;
    }

    public static void saveItem(Actor actor, int index) {
        StageTable data = getItem(index);
        if (data == null || actor == null) return;
        data.stat1 = actor.health;
        data.stat2 = actor.maxHealth;
        data.stat3 = actor.mana;
        data.stat4 = actor.maxMana;
        data.stat5 = actor.attack;
        data.stat6 = actor.defense;
        data.stat7 = actor.luck;
        data.stat8 = actor.dodgeChance;
        data.stat9 = actor.team;
        data.stat10 = actor.agility;
    }
}
