package app.game;

public final class FloatingMessage {
    String text;
    int life;
    int color;

    public FloatingMessage(String text, int life, int color) {
        this.text = text;
        this.life = life;
        this.color = color;
    }
}
