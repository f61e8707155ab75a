/*
 * Copies one row of the static table, which ConfigLoader type 5 loads from its second part, into
 * fields; the table must be loaded before any instance is built.
 */
package app.game;

public final class ObjectData {

	static DataTable table;
	String name;
	int id;
	int costA;
	int costB;
	int attackA;
	int attackB;
	int defenseA;
	int defenseB;
	int rangeA;
	int rangeB;
	int speedA;
	int speedB;
	int baseCost;

	public ObjectData(int id) {
		this.id = id;
		this.costA = table.getInt(id, 1);
		this.costB = table.getInt(id, 2);
		this.attackA = table.getInt(id, 5);
		this.attackB = table.getInt(id, 6);
		this.defenseA = table.getInt(id, 9);
		this.defenseB = table.getInt(id, 10);
		this.rangeA = table.getInt(id, 11);
		// Columns 3, 4, 7, 8, 12 and 15 are not read here.
		this.rangeB = table.getInt(id, 13);
		this.speedA = table.getInt(id, 14);
		this.speedB = table.getInt(id, 16);
		this.baseCost = this.costB;
		this.name = table.getString(0, id);
	}
}
