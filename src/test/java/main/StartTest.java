package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The MIDlet starts through the logos, the sound prompt and the loading bar to the title. */
public class StartTest {
    @Test
    public void startsToTheTitleMenu() throws Exception {
        Emu.start();
        Emu.waitState(8, 20000);
        Emu.key(Emu.LEFT_SOFT);
        assertTrue(GameData.soundOn);
        Emu.waitState(5, 30000);
        int first = GameData.menuIndex;
        Emu.key(Emu.DOWN);
        Thread.sleep(1500);
        assertEquals(first % 7 + 1, GameData.menuIndex);
    }
}
