/*
 * Keeps a static list of text lines that callers build by appending text or numbers at an index.
 * reset must run first: it fills lineCount empty lines, and clearFirstThree writes indices 0 to 2
 * without a range check. Other out-of-range indices are ignored on write and read back as "".
 */
package app.game;

import java.util.Vector;

public final class LineBuffer {

	private static Vector lines = new Vector();
	private static int lineCount = 10;

	static void reset() {
		lines.removeAllElements();

		for (int i = 0; i < lineCount; ++i) {
			lines.addElement("");
		}

	}

	static boolean isSpecialLine(String line) {
		if (line == null) {
			return false;
		} else {
			// For example "S3" matches, while "S" or "S12" do not.
			return line.length() == 2 && line.charAt(0) == 'S';
		}
	}

	static void clearFirstThree() {
		for (int i = 0; i < 3; ++i) {
			lines.setElementAt("", i);
		}

	}

	static void appendNumber(int index, int number) {
		if (!Effects.isOutOfRangeVector(index, lines)) {
			String line = (String) lines.elementAt(index);
			line = line + number;
			lines.setElementAt(line, index);
		}
	}

	static void appendText(int index, String text) {
		if (!Effects.isOutOfRangeVector(index, lines)) {
			String line = (String) lines.elementAt(index);
			line = line + text;
			lines.setElementAt(line, index);
		}
	}

	static String lineAt(int index) {
		return Effects.isOutOfRangeVector(index, lines) ? "" : (String) lines.elementAt(index);
	}
}
