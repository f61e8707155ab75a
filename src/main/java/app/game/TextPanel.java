/*
 * Shows a message in a box along the bottom of the screen, with an optional title label, and
 * reveals it one wrapped line at a time through TextLine objects. layout wraps with Bubble, strips
 * '|', drops empty lines and gives each kept line its slice of per-character widths. paint draws
 * the current line and, once it is revealed, the one below it. advance completes those two lines
 * before moving down by one. A title matching an Actor.imageCache entry also shows a portrait.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class TextPanel {

	private String text;
	private String[] lines;
	/**
	 * One TextLine per non-empty wrapped line, in order.
	 */
	private TextLine[] pages;
	private int mode;
	private int scrollX;
	private int top;
	private int width;
	private int height;
	private int lineGap;
	private int pageIndex;
	private int padding;
	private int[] charWidths;
	private int maxWidth;
	private int anchor;
	private static int cursorFrame = 7;

	public TextPanel() {
		this.lineGap = 2;
		this.padding = 8;
		this.maxWidth = GameCanvas.screenWidth;
		this.anchor = -1;
	}

	public TextPanel(String message) {
		this.lineGap = 2;
		this.padding = 8;
		this.maxWidth = GameCanvas.screenWidth;
		this.anchor = -1;
		this.layout(null, message, 0, 0);
	}

	public TextPanel(String title, String message, int flags, int mode) {
		this.lineGap = 2;
		this.padding = 8;
		this.maxWidth = GameCanvas.screenWidth;
		this.anchor = -1;
		this.layout(title, message, flags, mode);
	}

	private void layout(String title, String message, int flags, int mode) {
		this.text = title;
		// Division binds before the shift: with screenWidth 240, charWidth 12 and padding 8 this
		// is (212 / 12) << 1 = 34, and the next line gives a wrap width of 212 - 34 = 178.
		int wrapWidth = (GameCanvas.screenWidth - GameCanvas.charWidth - (this.padding << 1)) / GameCanvas.charWidth << 1;
		wrapWidth = GameCanvas.screenWidth - GameCanvas.charWidth - (this.padding << 1) - wrapWidth;
		this.charWidths = Bubble.charWidths(message);
		this.lines = Bubble.wrap(message, wrapWidth);
		int nonEmpty = 0;

		int index;
		for(index = 0; index < this.lines.length; ++index) {
			this.lines[index] = GameEngine.stripChar(this.lines[index], '|');
			if(this.lines[index].length() > 0) {
				++nonEmpty;
			}
		}

		this.pages = new TextLine[nonEmpty];
		index = 0;
		int row = 0;

		for(int page = 0; page < this.pages.length; ++page) {
			while(this.lines[row].length() == 0) {
				++row;
			}
			int[] widths = new int[this.lines[row].length()];

			for(int ch = 0; ch < widths.length; ++ch) {
				// index runs through charWidths across all kept lines, so the widths must line up
				// with the characters left after wrapping and stripping.
				widths[ch] = this.charWidths[index];
				++index;
			}

			this.pages[page] = new TextLine(this.lines[row++], widths);
		}

		this.mode = mode;
		this.width = GameCanvas.screenWidth;
		// With lineGap 2 and a lineHeight of 16, the box is 48 pixels tall and sits flush with the
		// bottom edge.
		this.height = this.lineGap * GameCanvas.lineHeight + (this.padding << 1);
		this.scrollX = 0;
		this.top = GameCanvas.screenHeight - this.height;
	}

	public final void paint(Graphics graphics) {
		int cacheIndex;
		int portrait;
		if((cacheIndex = Actor.imageCache.indexOf(this.text)) == -1) {
			portrait = -1;
		} else {
			GameEngine.showPortrait(cacheIndex);
			portrait = cacheIndex;
		}

		GameEngine.fillBox(graphics, 0, this.top, this.width, this.height);
		if(this.text != null) {
			int labelY = this.top - (GameCanvas.cellWidth << 1);
			int labelWidth = GameEngine.stringWidth(this.text) + (GameCanvas.charWidth << 1);
			int labelHeight = GameCanvas.cellWidth << 1;
			// the name label sits on the right when a portrait is shown for modes above 6
			if(this.mode > 6 && portrait != -1) {
				GameEngine.fillBox(graphics, this.width - labelWidth, labelY, labelWidth, labelHeight);
				GameEngine.drawText(graphics, this.text, this.width - labelWidth + GameCanvas.charWidth, this.top - GameCanvas.cellWidth - GameCanvas.cellWidth / 2, 168640);
			} else {
				GameEngine.fillBox(graphics, 0, labelY, labelWidth, labelHeight);
				GameEngine.drawText(graphics, this.text, 0 + GameCanvas.charWidth, this.top - GameCanvas.cellWidth - GameCanvas.cellWidth / 2, 168640);
			}
		}

		// An empty message leaves no lines, so only the box and label are drawn and isFinished
		// returns true.
		if(this.pageIndex < this.pages.length - 1) {
			this.pages[this.pageIndex].drawLine(graphics, 0 + this.padding, this.top + this.padding);
			if(this.pages[this.pageIndex].done) {
				this.pages[this.pageIndex + 1].drawLine(graphics, 0 + this.padding, this.top + this.padding + GameCanvas.cellWidth);
			}

			if(!this.pages[this.pageIndex].done || !this.pages[this.pageIndex + 1].done) {
				return;
			}
		} else if(this.pages.length == 1) {
			this.pages[this.pageIndex].drawLine(graphics, 0 + this.padding, this.top + this.padding);
		}

	}

	public static void drawCursor(Graphics graphics, int x, int y) {
		if(GameEngine.cursorEntity != null) {
			// Nothing is drawn until cursorEntity is set, which ConfigLoader type 6 does.
			GameEngine.cursorEntity.drawFrame(graphics, x, y, cursorFrame, 5);
		}

	}

	public final boolean isFinished() {
		for(int index = 0; index < this.pages.length; ++index) {
			if(!this.pages[index].done) {
				return false;
			}
		}

		return true;
	}

	public final void advance() {
		if(this.pageIndex < this.pages.length - 1) {
			if(!this.pages[this.pageIndex].done) {
				this.pages[this.pageIndex].revealAll();
				return;
			}

			if(!this.pages[this.pageIndex + 1].done) {
				this.pages[this.pageIndex + 1].revealAll();
				return;
			}

			++this.pageIndex;
		} else if(this.pages.length == 1) {
			this.pages[this.pageIndex].revealAll();
		}

	}
}
