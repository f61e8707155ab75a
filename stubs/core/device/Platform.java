// Stand-in for the device SDK's core.device.Platform: the device platform flag.
// 0 = MIDP phone key codes, 1 = Android-style key codes (see app.game.GameCanvas.mapKeyCode).
// Settable, so both key maps can be tried.
package core.device;

public class Platform {
    public static int type;
}
