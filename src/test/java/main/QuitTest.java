package main;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The title's quit entry ends the game loop and destroys the MIDlet. */
public class QuitTest {
    @Test
    public void quitEntryDestroysTheMidlet() throws Exception {
        Emu.toTitle();
        Emu.titleEntry(7);
        Emu.waitFor("the MIDlet is destroyed", 5000, () -> MIDletBridge.getCurrentMIDlet() != cMIDlet.instance);
    }
}
