/*
 * Draws a centered popup box whose height grows open and then shrinks shut over successive
 * drawPopup calls, with its text lines clipped inside. popups is the shared queue. closePopup
 * removes the queue's head and, once the queue is empty, sets GameEngine back to state 3, substate
 * 0.
 */
package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MessageBox {
    static Vector popups = new Vector();
    private int boxX;
    private int boxY;
    private int boxWidth;
    private int boxHeight;
    int visibleHeight;
    int extraHeight;
    int frame;
    int easing;
    int duration;
    String[] lines;
    String title;

    public final void drawPopup(Graphics gfx) {
        if (popups.size() > 0) {
            int end = this.duration;
            int rawEnd = this.duration;
            // A duration of -1 ends the opening phase at frame 40 but skips the closing branch, so
            // the box stays open until closePopup is called directly.
            if (end == -1) {
                end = 40;
            }
            this.boxWidth = GameCanvas.screenWidth + GameCanvas.charWidth * 3;
            this.boxHeight = (this.lines.length + 1) * GameCanvas.lineHeight;
            if (this.boxWidth > GameCanvas.screenWidth) {
                this.boxWidth = GameCanvas.screenWidth;
            }
            if (this.boxHeight > GameCanvas.screenHeight) {
                this.boxHeight = GameCanvas.screenHeight;
            }
            this.boxX = (GameCanvas.screenWidth - this.boxWidth) / 2;
            this.boxY = GameCanvas.screenHeight / 2;
            if (this.frame < end) {
                // Each frame adds boxHeight / easing while easing doubles up to 32; for a 64-pixel
                // box starting at easing 2, the height goes 32, 48, 56, 60, 62 and reaches 64 on
                // the next frame.
                this.visibleHeight += this.boxHeight / this.easing;
            } else if (rawEnd != -1) {
                if (this.frame == end) {
                    // At the closing frame, easing restarts at 2 so the box shrinks by halves; it
                    // closes on the first later frame where the height reaches 0.
                    this.easing = 2;
                }
                this.visibleHeight -= this.boxHeight / this.easing;
                if (this.frame > end && this.visibleHeight <= 0) {
                    closePopup();
                    return;
                }
            }
            this.easing <<= 1;
            if (this.easing >= 32) {
                this.easing = 32;
            }
            if (this.visibleHeight >= this.boxHeight) {
                this.visibleHeight = this.boxHeight;
            }
            if (this.visibleHeight <= 1) {
                this.visibleHeight = 1;
            }
            int x = this.boxX;
            int y = this.boxY - this.visibleHeight / 2;
            int w = this.boxWidth;
            // Rounds the height down to an even number so the box stays centered on boxY.
            int h = (this.visibleHeight / 2) << 1;
            GameEngine.fillBox(gfx, x, y, w, h);
            int firstWidth = GameEngine.stringWidth(this.lines[0]);
            int totalHeight = this.lines.length * GameCanvas.lineHeight;
            int drawX = x + (w - firstWidth) / 2;
            int drawY = y + (h - totalHeight) / 2 - GameCanvas.cellWidth / 4;
            gfx.setColor(11184519);
            // The clip trims 7 pixels from the top and bottom while lines are drawn, and is reset
            // to the full screen afterwards.
            gfx.setClip(x, y + 7, w, h - 14);
            for (int line = 0; line < this.lines.length; line++) {
                GameEngine.drawText(gfx, this.lines[line], drawX, drawY + 5 + line * GameCanvas.lineHeight, 0);
            }
            this.frame++;
            gfx.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
    }

    public final void closePopup() {
        this.frame = 0;
        this.easing = 2;
        this.visibleHeight = 0;
        this.lines = null;
        this.title = null;
        popups.removeElementAt(0);
        if (popups.size() == 0) {
            GameEngine.subState = 0;
            GameEngine.gameState = 3;
        }
    }
}
