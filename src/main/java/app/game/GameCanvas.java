/*
 * Holds global settings, text metrics and screen size as static state, and normalises device
 * screen heights and key codes. The static initialiser seeds the metrics from the small system
 * font, which BitmapFont may later replace. The constructor switches to full screen and snaps the
 * reported height to a fixed set of layouts, marking some of them as small. mapKeyCode then uses
 * that flag, along with platform and device checks, to turn raw key codes into the values the game
 * reads.
 */
package app.game;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas {
    static boolean soundOn;
    static boolean vibrateOn;
    static boolean musicOn;
    static boolean showFps;
    static boolean debugMode;
    static Random random;

    static Font font;
    static int charWidth;
    static int cellWidth;
    static int lineHeight;

    static int screenWidth;
    static int screenHeight;
    /**
     * True only when the snapped height is 204, 205, 149 or 116.
     */
    static boolean smallScreen;

    static {
        random = new Random();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Metrics come from the width of the single character in the literal; a width of 12 gives
        // lineHeight 15.
        charWidth = font.stringWidth("\u5bbd");
        cellWidth = charWidth;
        lineHeight = charWidth + charWidth / 4;
    }

    public GameCanvas() {
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        // These two size checks run before the range snapping, so 176 by 144 becomes 208 and 128
        // by 144 becomes 160 instead of 149.
        if (screenWidth == 176 && screenHeight == 144) {
            screenHeight = 208;
        }
        if (screenHeight == 144 && screenWidth == 128) {
            screenHeight = 160;
        }
        // Height 179 maps to 205, and any other height from 161 to 207 maps to 204; a 240 by 180
        // screen thus ends at 204 and counts as small.
        if (screenHeight == 179) {
            screenHeight = 205;
        } else if (screenHeight > 160 && screenHeight < 208) {
            screenHeight = 204;
        }
        // Heights from 129 to 150 become 149, 127 becomes 128, and anything below 127 becomes 116.
        if (screenHeight > 128 && screenHeight <= 150) {
            screenHeight = 149;
        }
        if (screenHeight == 127) {
            screenHeight = 128;
        }
        if (screenHeight < 127) {
            screenHeight = 116;
        }
        if (screenHeight == 204 || screenHeight == 205 || screenHeight == 149 || screenHeight == 116) {
            smallScreen = true;
        }
    }

    public static int mapKeyCode(int keyCode) {
        // Codes are compared by absolute value, so -21 and 21 are treated alike except in the
        // W958c table.
        int key = Math.abs(keyCode);

        // This platform has its own complete table and returns before the small-screen and device
        // rules; codes 8 to 16 become '1' to '9', and unlisted codes pass through unchanged.
        if (core.device.Platform.type == 1) {
            int result;
            switch (key) {
                case 7:
                    result = 7;
                    break;
                case 8:
                    result = '1';
                    break;
                case 9:
                    result = '2';
                    break;
                case 10:
                    result = '3';
                    break;
                case 11:
                    result = '4';
                    break;
                case 12:
                    result = '5';
                    break;
                case 13:
                    result = '6';
                    break;
                case 14:
                    result = '7';
                    break;
                case 15:
                    result = '8';
                    break;
                case 16:
                    result = '9';
                    break;
                case 19:
                    result = 1;
                    break;
                case 20:
                    result = 2;
                    break;
                case 21:
                    result = 3;
                    break;
                case 22:
                    result = 4;
                    break;
                case 23:
                case 66:
                    result = 5;
                    break;
                case 45:
                    result = 6;
                    break;
                case 57:
                    result = '*';
                    break;
                case 58:
                    result = '#';
                    break;
                case 77:
                    result = '0';
                    break;
                default:
                    result = key;
            }
            return result;
        }

        // Small-screen layouts remap 1, 2, 5 and 6 and return at once, ahead of the device tables;
        // with smallScreen set, keyCode -5 returns 4.
        if (smallScreen) {
            switch (key) {
                case 1:
                    return 1;
                case 2:
                    return 3;
                case 5:
                    return 4;
                case 6:
                    return 2;
            }
        }

        // The two branches differ only in which of 21 and 22 yields 7 and which yields 6; codes
        // 10, 11 and 20 map the same way in both.
        if (DeviceInfo.isDevice("E2") || DeviceInfo.isDevice("V8")) {
            switch (key) {
                case 10:
                case 22:
                    return 7;
                case 11:
                case 21:
                    return 6;
                case 20:
                    return 5;
            }
        } else {
            switch (key) {
                case 10:
                case 21:
                    return 7;
                case 11:
                case 22:
                    return 6;
                case 20:
                    return 5;
            }
        }

        // Letter key codes on this device map to digits, '*' and '#'.
        if (DeviceInfo.isDevice("E62")) {
            switch (key) {
                case 98:
                    return '8';
                case 102:
                    return '4';
                case 104:
                    return '6';
                case 106:
                    return '#';
                case 109:
                    return '0';
                case 110:
                    return '9';
                case 114:
                    return '1';
                case 116:
                    return '2';
                case 117:
                    return '*';
                case 118:
                    return '7';
                case 121:
                    return '3';
            }
        } else if (DeviceInfo.isDevice("W958c")) {
            // This switch uses the signed keyCode, so the negative codes -4 and -3 can match here.
            switch (keyCode) {
                case -4:
                    return '#';
                case -3:
                    return '*';
                case 32:
                    return '0';
                case 98:
                case 118:
                    return '8';
                case 99:
                case 120:
                    return '7';
                case 100:
                case 102:
                    return '4';
                case 101:
                case 114:
                    return '1';
                case 103:
                case 104:
                    return '5';
                case 105:
                case 117:
                    return '3';
                case 106:
                case 107:
                    return '6';
                case 109:
                case 110:
                    return '9';
                case 116:
                case 121:
                    return '2';
            }
        }

        // Any code not matched above is returned as its absolute value.
        return key;
    }

    protected void paint(Graphics g) {
    }
}
