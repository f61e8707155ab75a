/*
 * Mutable pair of integer coordinates; the no-argument constructor leaves both zero.
 */
package app.game;

public final class Point {

	int x;
	int y;

	public Point() {
	}

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
