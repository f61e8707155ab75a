/*
 * Shows a form for editing one game variable and saving the current map. On OK it keeps the map
 * and variable names in static fields for the next show, sets the variable to the parsed value and
 * writes "/<map>.ms". Either command then returns to the game canvas and clears
 * GameEngine.forceStay.
 */
package app.game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class MapNameForm implements CommandListener {

	private static String mapName = "";
	private static String variableName = "gs";
	private static Form form;
	private static TextField mapField;
	private static TextField valueField;
	private static TextField nameField;
	private static StringItem infoItem;
	private static Command backCommand = new Command("返回", Command.BACK, 0);
	private static Command okCommand = new Command("确定", Command.OK, 0);

	public final void show(String title) {
		form = new Form(title);
		if(mapName.equals("")) {
			// An empty map name defaults to the value of variable "d" as text.
			mapName = GameEngine.getVariable("d") + "";
		}

		mapField = new TextField("MAP", mapName, 20, TextField.ANY);
		nameField = new TextField("输入变量名", variableName, 20, TextField.ANY);
		valueField = new TextField(variableName, "" + GameEngine.getVariable(variableName), 20, TextField.ANY);
		infoItem = new StringItem("", "");
		form.append(mapField);
		form.append(valueField);
		form.append(nameField);
		form.append(infoItem);
		form.addCommand(okCommand);
		form.addCommand(backCommand);
		form.setCommandListener(this);
		XMidlet.display.setCurrent(form);
	}

	public final void commandAction(Command command, Displayable displayable) {
		if(command == okCommand) {
			mapName = mapField.getString();
			variableName = nameField.getString();
			// The value is stored under the name now typed in the name field, which may differ
			// from the name labelling the value field since show.
			GameEngine.setVariable(variableName, GameEngine.parseInt(valueField.getString()));
			GameEngine.saveMapFile("/" + mapName + ".ms");
		}

		XMidlet.display.setCurrent(XMidlet.canvas);
		GameEngine.forceStay = false;
	}
}
