package app.game;

import java.util.Vector;

public final class Frame {
    Rect bounds = new Rect();
    Rect collisionBox = new Rect();
    short[][] parts;
    Vector attachments;
}
