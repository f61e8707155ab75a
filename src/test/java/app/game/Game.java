package app.game;

import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Test helper: the game booted once per JVM from /boot.ms, stepped by hand (no loop thread). */
final class Game {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private Game() {
    }

    static synchronized void boot() {
        if (XMidlet.canvas != null) {
            return;
        }
        Device.start();
        new XMidlet();
        XMidlet.display = Display.getDisplay(XMidlet.instance);
        new GameEngine();
        steps(3);
    }

    /** Map 1 reloaded, player at (x, y), no other actors, no open window. */
    static Actor fresh(int x, int y) {
        boot();
        awaitLoopStopped();
        DialogBox.dialogs.removeAllElements();
        ListPanel.removeAt(-1);
        MessageBox.popups.removeAllElements();
        GameEngine.textPanel = null;
        GameEngine.commandQueue.removeAllElements();
        GameEngine.scriptQueue.removeAllElements();
        GameEngine.setupPlayer();
        GameEngine.gold = 0;
        GameEngine.exp = 0;
        Achievement.resetAchievements();
        GameEngine.executeCommand("004,1," + x + "," + y);
        steps(2);
        while (GameEngine.actors.size() > 1) {
            GameEngine.actors.removeElementAt(1);
        }
        GameEngine.statusList.removeAllElements();
        java.util.Arrays.fill(ItemInfo.cooldowns, 0);
        GameEngine.executeCommand("072");
        GameEngine.executeCommand("070,0,0");
        GameEngine.executeCommand("071,1,0");
        GameEngine.executeCommand("071,2,1");
        GameEngine.enemiesAlive = 0;
        GameEngine.dialogTimer = 0;
        return GameEngine.player;
    }

    /**
     * Waits until the display has delivered the events queued so far (the canvas's showNotify that an earlier
     * test's setCurrent left), then stops the loop threads that showNotify started and waits for their last step.
     */
    private static void awaitLoopStopped() {
        final CountDownLatch delivered = new CountDownLatch(1);
        XMidlet.display.callSerially(new Runnable() {
            public void run() {
                delivered.countDown();
            }
        });
        try {
            delivered.await();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        for (boolean looping = true; looping;) {
            GameEngine.pauseGame();
            looping = false;
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                for (StackTraceElement frame : stack) {
                    looping |= frame.getClassName().equals("app.game.GameEngine") && frame.getMethodName().equals("run");
                }
            }
            Thread.yield();
        }
    }

    static Actor spawn(int row, int x, int y) {
        GameEngine.executeCommand("003," + row + "," + x + "," + y);
        return (Actor) GameEngine.actors.lastElement();
    }

    /** n ticks of the loop: a step and a repaint each, as GameEngine.run does. */
    static void steps(int n) {
        for (int i = 0; i < n; i++) {
            GameEngine.step();
            paint();
        }
    }

    static void press(int keyCode) {
        XMidlet.canvas.keyPressed(keyCode);
        XMidlet.canvas.keyReleased(keyCode);
    }

    /** Opens the soft-key menu (/menu.ms), presses key the given number of times and fires. */
    static void chooseFromMenu(int key, int presses) {
        press(SOFT_LEFT);
        steps(1);
        for (int i = 0; i < presses; i++) {
            press(key);
        }
        press(FIRE);
        steps(1);
    }

    static Image paint() {
        Image image = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        XMidlet.canvas.paint(image.getGraphics());
        return image;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    static Graphics graphics() {
        return Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight).getGraphics();
    }
}
