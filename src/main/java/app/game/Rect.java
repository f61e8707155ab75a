/*
 * Rectangle stored as shorts plus an image index; set truncates each int to 16 bits, so 40000
 * becomes -25536.
 */
package app.game;

public final class Rect {

	short left;
	short top;
	short width;
	short height;
	short imageIndex;

	public Rect() {
	}

	public Rect(int left, int top, int width, int height) {
		this.set(left, top, width, height);
	}

	public final void set(int left, int top, int width, int height) {
		this.left = (short)left;
		this.top = (short)top;
		this.width = (short)width;
		this.height = (short)height;
	}
}
