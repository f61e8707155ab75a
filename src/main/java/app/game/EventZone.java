/*
 * Keeps a static list of rectangular script zones and turns player contact with them into queued
 * scripts. Callers add and clear zones. checkZones decides by type whether to queue a script,
 * paintZones draws animated markers for the enter-type zones, and findNearest locates a zone of a
 * given type. Zone coordinates are relative to the map and are shifted by GameEngine.offsetX and
 * offsetY into screen space before they are compared with the player.
 */
package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class EventZone {
    private static Vector zones = new Vector();
    static Actor painter;
    private int type;
    private int x;
    private int y;
    private int width;
    private int height;
    private String scriptName;
    /**
     * Set when the player enters a type 0 or 1 zone and cleared once the player leaves, so one
     * stay fires at most once.
     */
    private boolean triggered;
    /**
     * Animation frame counter for this zone's marker, advanced on every paint.
     */
    private int frame;

    public EventZone() {
    }

    public EventZone(int type, int x, int y, int width, int height, String scriptName) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.scriptName = scriptName;
    }

    public static void addZone(EventZone zone) {
        zones.addElement(zone);
    }

    public static void clearZones() {
        zones.removeAllElements();
    }

    public static int countType(int type) {
        int count = 0;
        for (int i = 0; i < zones.size(); i++) {
            EventZone zone = (EventZone) zones.elementAt(i);
            if (zone.type == type) {
                count++;
            }
        }
        return count;
    }

    public static void triggerType(int type) {
        checkZones(type, type);
    }

    /**
     * Zones matching either type are visited, but the branch taken follows the type argument
     * rather than each zone's own type.
     */
    public static void checkZones(int type, int otherType) {
        for (int i = 0; i < zones.size(); i++) {
            EventZone zone = (EventZone) zones.elementAt(i);
            if (zone.type != type && zone.type != otherType) {
                continue;
            }
            int px = GameEngine.player.getScreenX();
            int py = GameEngine.player.getScreenY();

            switch (type) {
                case 0:
                case 1:
                    // Type 0 zones stay inactive while any enemy is alive.
                    if (zone.type == 0 && GameEngine.enemiesAlive > 0) {
                        break;
                    }
                    // Fires once on entering the zone, re-armed after leaving it
                    if (!zone.triggered &&
                            GameEngine.overlaps(GameEngine.offsetX + zone.x + 3, GameEngine.offsetY + zone.y + 6,
                                    zone.width - 6, zone.height - 12, px - 7, py - 4, 14, 8)) {
                        // The zone is marked even when the conditions below fail, so its script is
                        // skipped until the player leaves and re-enters. The test compares the
                        // zone, inset 3 pixels left and right and 6 top and bottom, against a 14
                        // by 8 box centred on the player.
                        zone.triggered = true;
                        if (GameEngine.scriptQueue != null && GameEngine.scriptQueue.size() == 0
                                && GameEngine.lastGameState == 2 && GameEngine.player.height == 0
                                && (GameEngine.player.state == 0 || GameEngine.player.state == 1)) {
                            // For example, a zone named door1 queues /door1.ms from the resource
                            // root.
                            GameEngine.queueScript(new StringBuffer().append("/").append(zone.scriptName).append(".ms").toString());
                            // After queueing, this break skips the leave check below for this
                            // call.
                            break;
                        }
                    }
                    if (zone.triggered &&
                            !GameEngine.overlaps(GameEngine.offsetX + zone.x + 3, GameEngine.offsetY + zone.y + 6,
                                    zone.width - 6, zone.height - 12, px - 7, py - 4, 14, 8)) {
                        zone.triggered = false;
                    }
                    break;
                case 2:
                case 3:
                    // Types 2 and 3 queue their script on every call, with no overlap test, from
                    // GameEngine.scriptFolder.
                    GameEngine.queueScript(new StringBuffer().append(GameEngine.scriptFolder).append("/")
                            .append(zone.scriptName).append(".ms").toString());
                    break;
            }
        }
    }

    public static void paintZones(Graphics g, int scrollX, int scrollY) {
        for (int i = 0; i < zones.size(); i++) {
            EventZone zone = (EventZone) zones.elementAt(i);
            switch (zone.type) {
                case 0:
                case 1:
                    // Markers are drawn only for type 0 and 1 zones, and none are drawn before
                    // painter is set.
                    if (zone.type == 0 && GameEngine.enemiesAlive > 0 || painter == null) {
                        break;
                    }
                    // The marker sits at the zone centre, shifted by the scroll arguments.
                    painter.drawFrame(g,
                            zone.x + scrollX + zone.width / 2,
                            zone.y + scrollY + zone.height / 2,
                            GameEngine.zoneMarkerAction, 0, zone.frame++);
                    break;
            }
        }
    }

    public static Point findNearest(int type) {
        int minDist = 99999;
        int nearestX = 0;
        int nearestY = 0;
        for (int i = 0; i < zones.size(); i++) {
            EventZone zone = (EventZone) zones.elementAt(i);
            // Distance is horizontal only, from the zone's left edge to the player's posX; on a
            // tie the earlier zone is kept.
            int dist = GameEngine.abs(zone.x - GameEngine.player.posX);
            if (dist < minDist && type == zone.type) {
                minDist = dist;
                // The returned point is the zone centre in screen coordinates.
                nearestX = zone.x + zone.width / 2 + GameEngine.offsetX;
                nearestY = zone.y + zone.height / 2 + GameEngine.offsetY;
            }
        }
        // A value still at 99999 means no zone of that type exists.
        if (minDist == 99999) {
            return null;
        }
        return new Point(nearestX, nearestY);
    }
}
