/*
 * These tests drive the title menu with emulator keys and check GameData after each step. page()
 * reads the text renderer's private static page field by reflection. Each page test waits for
 * state 11 after opening a page and for state 5 after leaving it.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** The title's sound, help and about pages, and the pause when the host hides the canvas. */
public class TitleTest {
    private static int page() throws Exception {
        // The field is static, so getInt is given null instead of an instance.
        Field f = unnamed.TextRenderer.class.getDeclaredField("page");
        f.setAccessible(true);
        return f.getInt(null);
    }

    @Test
    public void soundPageTogglesSound() throws Exception {
        Emu.toTitle();
        Emu.titleEntry(4);
        Emu.waitState(11, 3000);
        boolean before = GameData.soundOn;
        // Each OK press flips the sound setting. Two presses restore it, so the test leaves sound
        // as it found it.
        Emu.key(Emu.OK);
        Thread.sleep(300);
        assertEquals(!before, GameData.soundOn);
        Emu.key(Emu.OK);
        Thread.sleep(300);
        assertEquals(before, GameData.soundOn);
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitState(5, 3000);
    }

    @Test
    public void helpPagesTurnAndAboutShows() throws Exception {
        Emu.toTitle();
        Emu.titleEntry(5);
        Emu.waitState(11, 3000);
        assertEquals(0, page());
        Emu.key(Emu.DOWN);
        assertTrue(page() > 0);
        // Four UP presses are enough to bring the help text back to page 0.
        Emu.key(Emu.UP, 4);
        assertEquals(0, page());
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitState(5, 3000);
        // Entry 6 opens the about page in the same state 11 that help uses.
        Emu.titleEntry(6);
        Emu.waitState(11, 3000);
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitState(5, 3000);
    }

    @Test
    public void hidingTheCanvasPausesUntilAKey() throws Exception {
        Emu.toTitle();
        Emu.hideCanvas();
        // Hiding the canvas sets both flags. Showing it again clears only suspended, so the prompt
        // waits for a key.
        Emu.waitFor("the pause", 3000, () -> GameData.suspended && GameData.resumePrompt);
        Emu.showCanvas();
        Emu.waitFor("the resume", 3000, () -> !GameData.suspended);
        assertTrue(GameData.resumePrompt);
        int index = GameData.menuIndex;
        // The DOWN press only ends the pause. menuIndex and the state must be unchanged.
        Emu.key(Emu.DOWN);
        Thread.sleep(800);
        assertFalse(GameData.resumePrompt);
        assertEquals("the key that ends the pause does nothing else", index, GameData.menuIndex);
        assertEquals(5, GameData.gameState);
    }
}
