package app.game;

public final class Rect {

	short left;
	short top;
	short right;
	short bottom;
	short extra;

	public Rect() {
	}

	public Rect(int left, int top, int right, int bottom) {
		this.set(left, top, right, bottom);
	}

	public final void set(int left, int top, int right, int bottom) {
		this.left = (short)left;
		this.top = (short)top;
		this.right = (short)right;
		this.bottom = (short)bottom;
	}
}
