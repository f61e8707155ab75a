/*
 * Queues configuration specs under numeric type ids and later applies them in one pass, writing
 * parsed values into static fields of GameEngine, Actor, ItemInfo, Buff and several data tables.
 * Callers queue with any id other than -1 or -2, then call execute(-2) to apply the entries in
 * insertion order. Applying does not remove the entries.
 */
package app.game;

import java.util.Vector;

public final class ConfigLoader {

	/**
	 * Each element is a two-element String array holding the type id as decimal text and the raw
	 * '+'-separated spec.
	 */
	private static Vector commands = new Vector();

	// id -1 clears the queue, -2 applies every queued entry, any other id queues the spec under it
	public static void execute(int id, String spec) {
		int type;
		String[] entry;
		if(id == -1) {
			commands.removeAllElements();
		} else if(id == -2) {
			for(int index = 0; index < commands.size(); ++index) {
				entry = (String[])commands.elementAt(index);
				// Example: execute(3, "0+0+240+320") stored {"3", "0+0+240+320"}, so type parses
				// back to 3 and case 3 sets viewX 0, viewY 0, viewW 240 and viewH 320.
				type = GameEngine.parseInt(entry[0]);
				String[] parts;
				if((parts = GameEngine.split(entry[1], '+')) != null) {
					switch(type) {
					case 1:
						GameEngine.startEnergy = GameEngine.parseInt(parts[0]);
						GameEngine.parseInt(parts[1]);
						GameEngine.startParry = GameEngine.parseInt(parts[2]);
						// Fields 3 and 4 are read only on screens wider than 176 pixels, so a spec
						// for narrower screens may stop after three fields.
						if(GameCanvas.screenWidth > 176) {
							GameEngine.startFlying = GameEngine.parseInt(parts[3]);
							GameEngine.startTargetId = GameEngine.parseInt(parts[4]);
						}
						break;
					case 2:
						GameEngine.bgmPlayer = new SoundPlayer(parts[0]);
						break;
					case 3:
						GameEngine.viewX = GameEngine.parseInt(parts[0]);
						GameEngine.viewY = GameEngine.parseInt(parts[1]);
						GameEngine.viewW = GameEngine.parseInt(parts[2]);
						GameEngine.viewH = GameEngine.parseInt(parts[3]);
						break;
					case 4:
						GameEngine.parseInt(parts[0]);
						Actor.statusIcon = new Entity(parts[1], 1);
						break;
					case 5:
						// Each slot is optional from the end: a spec with three parts loads only
						// the actor data, the ObjectData table and the buffs.
						if(parts.length > 0) {
							Actor.loadData(parts[0]);
						}

						if(parts.length > 1) {
							ObjectData.table = new DataTable(parts[1]);
						}

						if(parts.length > 2) {
							Buff.loadBuffs(parts[2]);
						}

						if(parts.length > 3) {
							// The five per-skill arrays are sized by the new table's row count, so
							// they are reallocated and zeroed whenever this table is replaced.
							ItemInfo.table = new DataTable(parts[3]);
							ItemInfo.skillCount = ItemInfo.table.rowCount;
							ItemInfo.cooldowns = new int[ItemInfo.skillCount];
							ItemInfo.cooldownLengths = new int[ItemInfo.skillCount];
							ItemInfo.itemCounts = new int[ItemInfo.skillCount];
							ItemInfo.counts4 = new int[ItemInfo.skillCount];
							ItemInfo.hotkeySlots = new int[ItemInfo.skillCount];
						}

						if(parts.length > 4) {
							SkillTable.loadSkills(parts[4]);
						}

						if(parts.length > 5) {
							ObjectState.table = new DataTable(parts[5]);
						}

						if(parts.length > 6) {
							Achievement.loadAchievements(parts[6]);
						}

						if(parts.length > 7) {
							Buff.buffTable = new DataTable(parts[7]);
						}

						if(parts.length > 8) {
							Buff.buffExtra = new DataTable(parts[8]);
						}

						if(parts.length > 9) {
							MonsterTable.table = new DataTable(parts[9]);
						}
						break;
					case 6:
						GameEngine.cursorEntity = new Entity(parts[0], 1);
						GameEngine.selectEntity = new Entity(parts[2], 1);
						GameEngine.leftEntity = new Entity(parts[3], 1);
						GameEngine.rightEntity = new Entity(parts[4], 1);
						GameEngine.player = new Actor();
						GameEngine.player.load(parts[1], 1);
						GameEngine.player.image = GameEngine.loadImage(GameEngine.imagePrefix + parts[5]);
						break;
					// Type 7 and unknown types do nothing; case 8, placed after default, is still
					// matched normally.
					default:
						break;
					case 8:
						GameEngine.slotEntities[0] = new Entity(parts[0], 1);
						GameEngine.slotEntities[1] = new Entity(parts[1], 1);
						GameEngine.slotEntities[2] = new Entity(parts[2], 1);
					}
				}
			}
		} else {
			// Duplicates are kept, so a type queued twice is applied twice and the later spec's
			// values win.
			commands.addElement(new String[]{"" + id, spec});
		}

	}
}
