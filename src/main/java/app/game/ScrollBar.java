package app.game;

public final class ScrollBar {
    int x;
    int y;
    int length;
    int range;
    int thumbLength;

    // range: 可滚动的行数
    public ScrollBar(int x, int y, int length, int range) {
        this.x = x;
        this.y = y;
        this.length = length;
        this.range = range;
        this.thumbLength = length * length / (length + range * GameCanvas.lineHeight);
        if (this.thumbLength < 4) {
            this.thumbLength = 4;
        }
    }
}
