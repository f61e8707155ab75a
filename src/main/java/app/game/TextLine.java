package app.game;

import javax.microedition.lcdui.Graphics;

// 逐字显示的一行
public final class TextLine {
    private final String text;
    private final int[] widths;
    private int shown;
    boolean done;

    public TextLine(String text, int[] widths) {
        this.text = text;
        this.widths = widths;
    }

    public final void drawLine(Graphics g, int x, int y) {
        if (!done && ++shown >= text.length()) {
            revealAll();
        }
        for (int i = 0; i < shown && i < text.length(); i++) {
            GameEngine.drawChar(g, text.charAt(i), x, y, 0xFFFFFF);
            x += widths[i];
        }
    }

    public final void revealAll() {
        shown = text.length();
        done = true;
    }
}
