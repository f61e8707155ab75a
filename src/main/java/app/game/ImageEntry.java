package app.game;

import javax.microedition.lcdui.Image;

public final class ImageEntry {
    String name;
    Image image;
    int type;

    public ImageEntry(String name, Image image, int type) {
        this.name = name;
        this.image = image;
        this.type = type;
    }
}
