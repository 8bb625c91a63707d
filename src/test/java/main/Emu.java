package main;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Test helper: runs the game in the headless MicroEmulator, as the host runs it, and presses
 * the emulator's keys. One emulator per test JVM (surefire forks one JVM per test class).
 */
final class Emu {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    private static boolean started;

    /** Starts main.cMIDlet in the headless emulator and waits for its first state. */
    static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        started = true;
        System.setProperty("java.awt.headless", "true");
        Thread t = new Thread(new Runnable() {
            public void run() {
                org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "main.cMIDlet"});
            }
        });
        t.setDaemon(true);
        t.start();
        waitFor("the MIDlet starts", 20000, new Callable<Boolean>() {
            public Boolean call() {
                return cMIDlet.instance != null && GameData.gameState != 0;
            }
        });
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(cMIDlet.instance).getDisplayAccess();
    }

    /** Presses and releases the key as the emulator's keypad does, a few frames apart. */
    static void key(int code) throws InterruptedException {
        DisplayAccess display = display();
        display.keyPressed(code);
        Thread.sleep(200);
        display.keyReleased(code);
        Thread.sleep(200);
    }

    static void key(int code, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            key(code);
        }
    }

    /** Holds the key down for ms milliseconds. */
    static void hold(int code, long ms) throws InterruptedException {
        display().keyPressed(code);
        Thread.sleep(ms);
        display().keyReleased(code);
        Thread.sleep(200);
    }

    /** The host hides the canvas behind another screen, then shows it again. */
    static void hideCanvas() {
        Display.getDisplay(cMIDlet.instance).setCurrent(new Form("host"));
    }

    static void showCanvas() {
        Display.getDisplay(cMIDlet.instance).setCurrent(cMIDlet.canvas);
    }

    /** On the field, opens the field menu (left soft) and picks entry n (0..7). */
    static void fieldMenuEntry(int n) throws Exception {
        if (GameData.gameState != 20) {
            key(LEFT_SOFT);
            waitState(20, 3000);
        }
        java.lang.reflect.Field index = GameScreen.class.getDeclaredField("fieldMenuIndex");
        index.setAccessible(true);
        for (int i = 0; index.getInt(cMIDlet.screen) != n; i++) {
            if (i > 8) {
                throw new AssertionError("no field menu entry " + n);
            }
            key(DOWN);
        }
        key(OK);
    }

    /** Writes the emulator's last painted frame to a PNG file, to look at. */
    static void screenshot(String file) throws Exception {
        java.lang.reflect.Field f = org.microemu.app.Common.class.getDeclaredField("emulatorContext");
        f.setAccessible(true);
        Object component = ((org.microemu.EmulatorContext) f.get(MIDletBridge.getMicroEmulator())).getDisplayComponent();
        java.lang.reflect.Field img = component.getClass().getDeclaredField("displayImage");
        img.setAccessible(true);
        java.awt.Image frame = ((org.microemu.device.j2se.J2SEMutableImage) img.get(component)).getImage();
        javax.imageio.ImageIO.write((java.awt.image.BufferedImage) frame, "png", new java.io.File(file));
    }

    static void waitFor(String what, long ms, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting until " + what + " (gameState " + GameData.gameState + ")");
            }
            Thread.sleep(50);
        }
    }

    static void waitState(final int state, long ms) throws Exception {
        waitFor("gameState " + state, ms, new Callable<Boolean>() {
            public Boolean call() {
                return GameData.gameState == state;
            }
        });
    }

    /** From the start to the title menu: the logos, the sound prompt (left soft: on), the loading bar. */
    static void toTitle() throws Exception {
        start();
        if (GameData.gameState != 5) {
            waitState(8, 20000);
            key(LEFT_SOFT);
            waitState(5, 30000);
        }
    }

    /** On the title menu, scrolls down to entry n (1..7) and presses OK. */
    static void titleEntry(final int n) throws Exception {
        for (int i = 0; GameData.menuIndex != n; i++) {
            if (GameData.gameState != 5 || i > 14) {
                throw new AssertionError("no title entry " + n + " (gameState " + GameData.gameState + ")");
            }
            key(DOWN);
            Thread.sleep(400);
        }
        key(OK);
    }
}
