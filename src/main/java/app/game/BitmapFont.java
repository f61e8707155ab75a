/*
 * Loads a bitmap font resource into static state that every instance shares, and paints single
 * glyphs from it. The constructor only triggers loadFont, which reads a glyph size, a UTF
 * character list and one packed 1-bit bitmap per character. loadFont then pushes the glyph size
 * into the GameCanvas text metrics. drawChar turns one glyph into an ARGB image in the current
 * Graphics colour, and getCharWidth gives the advance used for layout.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    private static int glyphSize;
    private static String charSet;
    static byte[][] glyphData;

    public BitmapFont(String resourcePath) {
        loadFont(resourcePath);
    }

    private static void loadFont(String resourcePath) {
        byte[] data = GameEngine.readResource(resourcePath);
        if (data == null) return;

        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        try {
            glyphSize = dis.readInt();
            charSet = dis.readUTF();
            glyphData = new byte[charSet.length()][];
            for (int i = 0; i < charSet.length(); i++) {
                // Each glyph takes glyphSize squared bits, packed with no padding at row ends; a
                // 16-pixel font gives 256 / 8 = 32 bytes per glyph.
                glyphData[i] = new byte[(glyphSize * glyphSize) / 8];
                dis.read(glyphData[i]);
            }
            dis.close();
        } catch (Exception ex) {
        }

        // This runs even after a swallowed read error; with glyphSize 12 it yields charWidth 12
        // and lineHeight 12 + 3 = 15.
        GameCanvas.cellWidth = GameCanvas.charWidth = glyphSize;
        GameCanvas.lineHeight = GameCanvas.charWidth + (GameCanvas.charWidth / 4);
    }

    /** ASCII printable characters are drawn at half width. */
    public static int getCharWidth(char c) {
        // Visible ASCII '!' to '~' gets half width, while space and all other characters get the
        // full size; with glyphSize 12, 'A' is 6 and space is 12.
        if (c >= 0x21 && c <= 0x7E) {
            return glyphSize / 2;
        }
        return glyphSize;
    }

    public final void drawChar(Graphics g, char c, int x, int y) {
        int index = charSet.indexOf(c);
        // Characters missing from the loaded set draw nothing.
        if (index == -1) return;

        int[] rgbData = new int[glyphSize * glyphSize];
        int pixelIndex = 0;
        int bitmapIndex = 0;
        int bitPos = 0;
        int alpha = 255 << 24;
        // getColor returns 0x00RRGGBB, so adding the alpha byte makes lit pixels fully opaque.
        int color = alpha + g.getColor();

        // One bit per pixel, most significant bit first
        for (int row = 0; row < glyphSize; row++) {
            for (int col = 0; col < glyphSize; col++) {
                bitPos = pixelIndex % 8;
                if ((glyphData[index][bitmapIndex] & (byte) (0x80 >> bitPos)) != 0) {
                    rgbData[pixelIndex] = color;
                } else {
                    // This value has alpha 0, so with processAlpha set the unlit pixels stay
                    // transparent.
                    rgbData[pixelIndex] = 0xFFFFFF;
                }
                pixelIndex++;
                // A new source byte starts every eight pixels, and the count continues across row
                // ends.
                if (pixelIndex % 8 == 0) {
                    bitmapIndex++;
                }
            }
        }

        try {
            // MicroEmulator's drawRGB copies the pixels without alpha, clip or translation; an RGB image keeps them
            g.drawImage(Image.createRGBImage(rgbData, glyphSize, glyphSize, true), x, y, Graphics.TOP | Graphics.LEFT);
        } catch (Exception ex) {
        }
    }
}
