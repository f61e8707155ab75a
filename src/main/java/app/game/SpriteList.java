/*
 * Holds a list of Actor sprites keyed by a numeric id and draws each active one according to its
 * type. addSprite creates and loads an actor. updateSprite moves, re-actions, shows, hides or
 * removes actors by id. drawSprites renders plain actors, actors with a number label, a boss
 * health bar, actors that also advance through the canvas, and a flash effect timed by
 * GameEngine.flashTimer. findSprite returns the first actor with a given id.
 */
package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SpriteList {
    private static Vector sprites = new Vector();

    public static void addSprite(String frames, int level, int x, int y, int type, int id, String imagePath,
                                 int luck, int nameOffsetY) {
        // level is stored and also used as the starting action; a non-empty imagePath is appended
        // to GameEngine.imagePrefix and loaded.
        Actor actor = new Actor();
        actor.id = id;
        actor.type = type;
        actor.load(frames, 1);
        actor.x = x;
        actor.y = y;
        actor.luck = luck;
        actor.nameOffsetY = nameOffsetY;
        actor.level = (short) level;
        actor.setAction(level);
        if (imagePath != null && imagePath.length() > 0) {
            actor.image = GameEngine.loadImage(GameEngine.imagePrefix + imagePath);
        }
        sprites.addElement(actor);
    }

    public static void updateSprite(int id, int dx, int dy, int visible, int level) {
        // Every actor with the matching id is changed, not only the first. visible -1 removes the
        // actor, 0 shows it, 1 hides it, and other values leave it as it was; the move and action
        // change happen before any removal.
        for (int i = 0; i < sprites.size(); i++) {
            Actor actor = (Actor) sprites.elementAt(i);
            if (actor.id == id) {
                actor.x += dx;
                actor.y += dy;
                actor.setAction(level);
                switch (visible) {
                    case -1:
                        // i-- makes the loop check the actor that shifts into this slot.
                        sprites.removeElementAt(i--);
                        break;
                    case 0:
                        actor.active = true;
                        break;
                    case 1:
                        actor.active = false;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public static void drawSprites(Graphics gfx) {
        for (int i = 0; i < sprites.size(); i++) {
            Actor actor = (Actor) sprites.elementAt(i);
            if (!actor.active) {
                continue;
            }
            switch (actor.type) {
                case 0:
                    actor.draw(gfx, actor.x, actor.y);
                    actor.paintOverlay(gfx, actor.x, actor.y, actor);
                    break;
                case 1:
                    actor.draw(gfx, actor.x, actor.y);
                    actor.paintOverlay(gfx, actor.x, actor.y, actor);
                    if (GameEngine.overlayState == 0 && GameEngine.hintTimer > 0) {
                        // The label shows the actor's luck value at the HUD point, moved to 6
                        // pixels inside the edge when it falls off screen horizontally.
                        int labelX = GameEngine.hudX + GameEngine.hudOffsetX;
                        int labelY = GameEngine.hudY + GameEngine.hudOffsetY;
                        if (labelX > GameCanvas.screenWidth) {
                            labelX = GameCanvas.screenWidth - 6;
                        }
                        if (labelX < 0) {
                            labelX = 6;
                        }
                        actor.drawNumber(gfx, labelX, labelY, actor.luck, 0);
                    }
                    break;
                case 2:
                    // Draws only while the boss exists, is alive and is visible; otherwise a type
                    // 2 sprite draws nothing.
                    if (GameEngine.boss != null && GameEngine.boss.health > 0 && GameEngine.isVisible(GameEngine.boss)) {
                        // Below boss stage 4 the bar sits at a fixed place near the screen bottom;
                        // from stage 4 on, it follows this actor's position.
                        if (GameEngine.bossStage < 4) {
                            int barWidth = 156;
                            int barHeight = 8;
                            int barScreenX = (GameCanvas.screenWidth - barWidth) / 2;
                            int barScreenY = GameCanvas.screenHeight - 40;
                            int maxHealth = GameEngine.boss.maxHealth;
                            // Health maps linearly onto the 156-pixel width, e.g. 300 of 1200
                            // health fills 39 pixels.
                            int healthPixels = GameEngine.boss.health * barWidth / maxHealth;

                            gfx.setColor(0);
                            // Four lines frame the bar one pixel outside its fill area.
                            gfx.drawLine(barScreenX, barScreenY - 1, barScreenX + barWidth - 1, barScreenY - 1);
                            gfx.drawLine(barScreenX, barScreenY + barHeight, barScreenX + barWidth - 1, barScreenY + barHeight);
                            gfx.drawLine(barScreenX - 1, barScreenY, barScreenX - 1, barScreenY + barHeight - 1);
                            gfx.drawLine(barScreenX + barWidth, barScreenY, barScreenX + barWidth, barScreenY + barHeight - 1);
                            // The clip keeps the fill and the damage segment inside the bar, so a
                            // damage segment longer than the empty part is cut off at the right
                            // edge.
                            gfx.setClip(barScreenX, barScreenY, barWidth, barHeight);
                            gfx.setColor(15663104);
                            gfx.fillRect(barScreenX, barScreenY, healthPixels, barHeight);
                            gfx.setColor(16079707);
                            gfx.drawRect(barScreenX - 1, barScreenY, healthPixels + 1, barHeight - 1);

                            if (GameEngine.boss.damageTaken > 0) {
                                int value = GameEngine.boss.damageTaken;
                                // damageTaken is drawn as a separate segment just after the
                                // remaining health, scaled the same way.
                                int recentPixels = value * barWidth / maxHealth;
                                gfx.setColor(16492455);
                                gfx.fillRect(barScreenX + healthPixels, barScreenY, recentPixels, barHeight);
                            }
                            GameEngine.drawHud(gfx);
                            gfx.setColor(65535);
                            gfx.drawString(GameEngine.boss.displayName, barScreenX + 1, barScreenY - GameCanvas.cellWidth, 0);
                            GameEngine.drawHud(gfx);
                        } else {
                            int centerX = actor.x;
                            int centerY = actor.y;
                            // In this mode luck selects the actor's action.
                            actor.setAction(actor.luck);
                            actor.draw(gfx, centerX, centerY);
                            actor.paintOverlay(gfx, centerX, centerY, actor);

                            if (GameEngine.boss.damageTaken > 0) {
                                int maxValue = GameEngine.boss.maxHealth;
                                int damageValue = GameEngine.boss.damageTaken;
                                // Uses the same scaling on a 148-pixel span centered on the actor
                                // and starting 2 pixels in from centerX - 74; e.g. 600 of 1200
                                // health starts the damage segment at centerX + 2.
                                int currentPixels = GameEngine.boss.health * 148 / maxValue;
                                int damagePixels = 148 * damageValue / maxValue;
                                gfx.setColor(16492455);
                                gfx.fillRect(centerX - 74 + 2 + currentPixels, centerY - 10, damagePixels, 8);
                            }

                            gfx.setColor(16777215);
                            // The name is centered on the actor, nameOffsetY pixels above it.
                            GameEngine.drawText(gfx, GameEngine.boss.displayName,
                                    centerX - GameEngine.stringWidth(GameEngine.boss.displayName) / 2,
                                    centerY - actor.nameOffsetY, 0);
                        }
                    }
                    break;
                case 3:
                    actor.draw(gfx, actor.x, actor.y);
                    actor.paintOverlay(gfx, actor.x, actor.y, actor);
                    // Type 3 actors update and are ticked by the canvas as part of drawing;
                    // updateAll ticks them without drawing.
                    actor.update();
                    XMidlet.canvas.tickActor(actor);
                    break;
                case 4:
                    // flashTimer is shared, so it counts down once per draw call for each type 4
                    // sprite; when it hits 0, the actor's timer and GameEngine.flashCount are
                    // reset.
                    if (GameEngine.flashTimer > 0) {
                        GameEngine.flashTimer--;
                        actor.setAction(actor.level);
                        actor.draw(gfx, actor.x, actor.y);
                        actor.paintOverlay(gfx, actor.x, actor.y, actor);
                        actor.animate();
                        actor.alpha = 100;
                        if (GameEngine.flashTimer <= 0) {
                            actor.timer = 0;
                            GameEngine.flashCount = 0;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public static void updateAll() {
        // Ticks type 3 actors through the canvas without drawing; actors of other types are not
        // touched.
        for (int i = 0; i < sprites.size(); i++) {
            Actor actor = (Actor) sprites.elementAt(i);
            switch (actor.type) {
                case 3:
                    XMidlet.canvas.tickActor(actor);
                    break;
                default:
                    break;
            }
        }
    }

    public static Actor findSprite(int targetId) {
        // Returns the first actor with the id, or null when none matches.
        for (int i = 0; i < sprites.size(); i++) {
            Actor actor = (Actor) sprites.elementAt(i);
            if (actor.id == targetId) {
                return actor;
            }
        }
        return null;
    }
}
