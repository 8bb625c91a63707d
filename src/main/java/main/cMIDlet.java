package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts. It builds the GameScreen and its canvas once and runs the game
 * loop on a thread of its own.
 */
public class cMIDlet extends MIDlet implements Runnable {
    static cMIDlet instance;
    static GameCanvas canvas;
    static GameScreen screen;

    protected void startApp() {
        if (instance != null) {
            GameScreen.resume();
            return;
        }
        instance = this;
        canvas = new GameCanvas();
        // The screen exists before the canvas is shown: hideNotify pauses through its sound.
        screen = new GameScreen();
        Display.getDisplay(this).setCurrent(canvas);
        new Thread(this).start();
    }

    protected void pauseApp() {
        GameScreen.pause();
    }

    protected void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    public void run() {
        screen.gameLoop();
    }

    /** After a lost battle: back to the title. */
    void showGameOver() {
        screen.showTitle();
    }
}
