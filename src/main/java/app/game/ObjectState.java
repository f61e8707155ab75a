/*
 * Holds the parameters of one state id read from the static table, which ConfigLoader type 5 loads
 * from its sixth part. Constructors set lastKind to the id first, so changed starts false.
 * updateFull never changes lastKind, so later calls flag any id other than the first. With an
 * owner, hitPoints and phase are taken from that Actor, and setOwnerData decides whether group,
 * side and score are rewritten.
 */
package app.game;

public final class ObjectState {

	static DataTable table;
	int group;
	byte kind;
	byte lastKind = -1;
	byte frameA;
	byte nextState;
	byte hitState;
	byte selfStop;
	byte downTime;
	int duration;
	byte speed;
	byte power;
	byte range;
	byte delay;
	boolean active;
	byte level;
	byte rank;
	boolean changed;
	int hitPoints;
	byte phase;
	byte side;
	int score;
	byte statusType = -1;
	int statusTime;
	byte statusChance = 100;

	public ObjectState(int stateId) {
		this.lastKind = (byte) stateId;
		this.update(stateId, null, 0);
	}

	public ObjectState(int stateId, Actor owner) {
		this.lastKind = (byte) stateId;
		this.update(stateId, owner, 0);
	}

	public ObjectState(int stateId, Actor owner, int groupId) {
		this.lastKind = (byte) stateId;
		this.update(stateId, owner, groupId);
	}

	public final void update(int stateId, Actor owner, int groupId) {
		this.updateFull(stateId, owner, groupId, true);
	}

	public final void updateFull(int stateId, Actor owner, int groupId, boolean setOwnerData) {
		if(stateId != this.lastKind) {
			this.changed = true;
		} else {
			this.changed = false;
		}

		// The byte casts keep only the low 8 bits, so a table value of 200 becomes -56.
		this.frameA = (byte) table.getInt(stateId, 1);
		this.nextState = (byte) table.getInt(stateId, 2);
		this.hitState = (byte) table.getInt(stateId, 3);
		this.phase = (byte) table.getInt(stateId, 4);
		this.selfStop = (byte) table.getInt(stateId, 5);
		this.downTime = (byte) table.getInt(stateId, 6);
		this.duration = table.getInt(stateId, 7);
		this.speed = (byte) table.getInt(stateId, 8);
		this.power = (byte) table.getInt(stateId, 9);
		this.range = (byte) table.getInt(stateId, 10);
		this.delay = (byte) table.getInt(stateId, 11);
		this.active = table.getInt(stateId, 14) != 0;
		this.level = (byte) table.getInt(stateId, 16);
		this.hitPoints = table.getInt(stateId, 17);
		this.rank = (byte) table.getInt(stateId, 18);
		if(owner != null) {
			this.hitPoints = owner.attack;
			if(owner.isHeld()) {
				GameEngine.triggerEvent(1, 10);
			}

			// An owner attack of 1 or less becomes 10, while an attack of 2 stays 2.
			if(this.hitPoints <= 1) {
				this.hitPoints = 10;
			}

			// Table phase -1 copies owner.flip, and 0 inverts a flip of 0 or 1. Any other value is
			// lowered by one, so 3 becomes 2.
			switch(this.phase) {
			case -1:
				this.phase = owner.flip;
				break;
			case 0:
				if(owner.flip == 1) {
					this.phase = 0;
				} else if(owner.flip == 0) {
					this.phase = 1;
				}
				break;
			default:
				--this.phase;
			}
		}

		if(setOwnerData) {
			this.group = groupId;
			if(owner != null) {
				// An owner in group 0 always gives side 1.
				if(owner.group == 0) {
					this.side = 1;
				} else {
					this.side = owner.stance;
				}

				this.score = owner.points;
			}
		}

	}

	public final void setStatus(int type, int time, int chance) {
		this.statusType = (byte) type;
		this.statusTime = time;
		this.statusChance = (byte) chance;
		// A time of 0 becomes 50. A chance that is zero or negative after the byte cast becomes
		// 100, so 200 casts to -56 and ends as 100.
		if(this.statusTime == 0) {
			this.statusTime = 50;
		}

		if(this.statusChance <= 0) {
			this.statusChance = 100;
		}

	}
}
