/*
 * Keeps a static list of stat records, each copied from an Actor set up by Actor.loadStats for a
 * given index, and moves stats between those records and live actors. The list is built either
 * from indices 0 to 10 or from a '+'-separated index string. applyItem copies a record into an
 * actor, and saveItem copies an actor back into its record.
 */
package app.game;

import java.util.Vector;

public final class StageTable {
    static Vector items = new Vector();
    static int slotLimit = 3;
    static int count;
    static int current;

    int health;
    int maxHealth;
    int mana;
    int maxMana;
    int attack;
    int defense;
    int luck;
    int dodgeChance;
    int team;
    int agility;
    Buff[] slots;

    public static void ensureLoaded() {
        // The default eleven entries load only when the list is empty, so a list built by
        // loadFromList is kept.
        if (items.size() == 0) {
            int[] indices = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
            loadItems(indices);
        }
    }

    public static void loadFromList(String indexList) {
        // For example, "3+5+8" makes entries 0, 1 and 2 hold the stats of indices 3, 5 and 8.
        String[] parts = GameEngine.split(indexList, '+');
        int[] indices = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            indices[i] = GameEngine.parseInt(parts[i]);
        }
        loadItems(indices);
    }

    private static void loadItems(int[] indices) {
        // Reloading discards every earlier entry, along with stats saved into it.
        items.removeAllElements();
        for (int i = 0; i < indices.length; i++) {
            Actor tempActor = new Actor();
            tempActor.loadStats(indices[i]);
            StageTable item = new StageTable();
            item.health = tempActor.health;
            item.maxHealth = tempActor.maxHealth;
            item.mana = tempActor.mana;
            item.maxMana = tempActor.maxMana;
            item.attack = tempActor.attack;
            item.defense = tempActor.defense;
            item.luck = tempActor.luck;
            item.dodgeChance = tempActor.dodgeChance;
            item.team = tempActor.team;
            item.agility = tempActor.agility;
            // Each entry gets an empty Buff array sized by slotLimit at load time.
            item.slots = new Buff[slotLimit];
            items.addElement(item);
        }
    }

    /** Out-of-range indices fall back to the first entry. */
    public static StageTable getItem(int index) {
        // On an empty list elementAt throws, so ensureLoaded or loadFromList must run first.
        if (index < 0 || index >= items.size()) index = 0;
        return (StageTable) items.elementAt(index);
    }

    public static void applyItem(Actor actor, int index) {
        StageTable data = getItem(index);
        if (data == null || actor == null) return;
        actor.health = data.health;
        actor.maxHealth = data.maxHealth;
        actor.mana = data.mana;
        actor.maxMana = data.maxMana;
        actor.attack = data.attack;
        actor.defense = data.defense;
        actor.luck = data.luck;
        actor.dodgeChance = data.dodgeChance;
        actor.team = data.team;
        actor.agility = data.agility;
    }

    public static void saveItem(Actor actor, int index) {
        StageTable data = getItem(index);
        if (data == null || actor == null) return;
        // Writes into the shared record, so a later applyItem with the same index hands these
        // stats to another actor.
        data.health = actor.health;
        data.maxHealth = actor.maxHealth;
        data.mana = actor.mana;
        data.maxMana = actor.maxMana;
        data.attack = actor.attack;
        data.defense = actor.defense;
        data.luck = actor.luck;
        data.dodgeChance = actor.dodgeChance;
        data.team = actor.team;
        data.agility = actor.agility;
    }
}
