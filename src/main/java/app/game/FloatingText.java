/*
 * Keeps a short queue of colored text lines, drawn in a column from (originX, originY) with one
 * row per cellWidth; each line lasts 60 draw calls, and at most three are kept.
 */
package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class FloatingText {
    private static Vector messages = new Vector();
    public static int originX;
    public static int originY;

    public static void drawMessages(Graphics gfx) {
        for (int i = 0; i < messages.size(); i++) {
            FloatingMessage message = (FloatingMessage) messages.elementAt(i);
            int drawY = originY + i * GameCanvas.cellWidth;
            GameEngine.drawText(gfx, message.text, originX, drawY, message.color);
            // Life counts draw calls, not time, and i-- keeps the loop on the element that slides
            // into the freed slot.
            message.life--;
            if (message.life <= 0) {
                messages.removeElementAt(i--);
            }
        }
    }

    public static void addMessage(String text, int color) {
        FloatingMessage message = new FloatingMessage(text, 60, color);
        messages.addElement(message);
        // Adding a fourth line drops the oldest one, so at most three remain.
        if (messages.size() >= 4) {
            messages.removeElementAt(0);
        }
    }

    public static void addMessage(String text) {
        addMessage(text, 6993918);
    }
}
