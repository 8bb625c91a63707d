package main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** The full-screen canvas: hands paints, keys and visibility to the GameScreen. */
final class GameCanvas extends Canvas {
    GameCanvas() {
        setFullScreenMode(true);
    }

    protected void paint(Graphics g) {
        if (cMIDlet.screen != null) {
            cMIDlet.screen.paint(g);
        }
    }

    protected void keyPressed(int keyCode) {
        if (GameData.inputDelay <= 0) {
            GameData.currentKeys |= GameScreen.mapKey(keyCode);
        }
    }

    protected void keyReleased(int keyCode) {
        GameData.keyReleaseFlag = 1;
    }

    protected void hideNotify() {
        GameScreen.pause();
    }

    protected void showNotify() {
        GameScreen.resume();
    }

    /** Opens sub-menu panel over the field: 0 the main panel, 5 the quest log. */
    void openSubMenu(int panel) {
        cMIDlet.screen.openSubMenu(panel);
    }
}
