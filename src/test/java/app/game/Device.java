package app.game;

import org.microemu.app.Headless;

/**
 * Test fixture, not a test: gives unit tests a real MIDP device (MicroEmulator's
 * headless default device, 176x220) so that javax.microedition.lcdui Image, Font
 * and Graphics work. Call Device.start() first; it starts the device once per JVM.
 */
public final class Device {
    private static boolean started;

    private Device() {
    }

    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        System.setProperty("java.awt.headless", "true");
        // No jar or MIDlet named: MicroEmulator sets up its device and runs only its own launcher.
        Headless.main(new String[0]);
    }
}
