/*
 * These tests drive the running emulator with keys and poll GameData.gameState. The three tests
 * run in name order and share static fields. j14a saves into slot 0, changes the game, records
 * some values and overwrites the save. j14b loads the slot from the title and compares against
 * those values. j14c deletes the slot, so the next run starts with slot 0 empty again.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Saving and loading by keys: save into an empty slot and over a used one, load it from the title, delete it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveLoadTest {
    /**
     * The values are recorded by j14a after its changes and checked by j14b after loading. This
     * works only when both tests run in order in one JVM.
     */
    private static int x, y, money, potions;

    /**
     * Opens field menu entry 6 and waits for state 18, which these tests treat as the slot list.
     */
    private static void saveMenuFromTheField() throws Exception {
        Emu.fieldMenuEntry(6);
        Emu.waitState(18, 3000);
    }

    private static void titleFromTheField() throws Exception {
        Emu.fieldMenuEntry(7);
        Emu.waitState(9, 3000);
        Emu.key(Emu.UP);
        Emu.key(Emu.OK);
        Emu.key(Emu.LEFT_SOFT);
        // Waits for state 5, the same state TitleTest waits for after leaving a title page.
        Emu.waitState(5, 5000);
    }

    @Test
    public void j14aSavesIntoAnEmptySlotThenOverwritesIt() throws Exception {
        Field.newGame();
        saveMenuFromTheField();
        assertFalse(SaveData.slotUsed[0]);
        Emu.key(Emu.OK);
        Emu.key(Emu.OK);
        // The save is detected by polling the slot flag rather than by a fixed sleep.
        Emu.waitFor("the save", 3000, () -> SaveData.slotUsed[0]);
        // Calendar.MONTH counts from 0, while the slot stores months from 1, hence the +1.
        assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, SaveData.slotMonth[0]);
        Emu.key(Emu.RIGHT_SOFT);
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitState(7, 3000);
        // Moving the leader and changing gold and potions makes the loaded values differ from the
        // first save.
        Field.place(4, 10, 2);
        SaveData.addGold(123);
        SaveData.adjustItem(5, 2, -1);
        x = GameData.actors[0].x;
        y = GameData.actors[0].y;
        money = SaveData.money;
        potions = SaveData.itemAmount(5);
        saveMenuFromTheField();
        // A used slot takes three OK presses against two for an empty one. After a fixed 500 ms
        // wait, the state must be 18 again.
        Emu.key(Emu.OK);
        Emu.key(Emu.OK);
        Emu.key(Emu.OK);
        Thread.sleep(500);
        assertEquals("the overwrite is done and the menu is back at the slots", 18, GameData.gameState);
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitState(20, 3000);
        // Ends at the title so that j14b can start there.
        titleFromTheField();
    }

    @Test
    public void j14bLoadsTheSlotFromTheTitle() throws Exception {
        Emu.titleEntry(2);
        Emu.waitState(18, 3000);
        assertTrue(SaveData.slotUsed[0]);
        Emu.key(Emu.OK);
        Emu.key(Emu.OK);
        Emu.key(Emu.OK);
        // Loading can take up to 20 seconds before the field state 7 returns.
        Emu.waitState(7, 20000);
        assertEquals(307, GameData.mapId);
        assertEquals(x, GameData.actors[0].x);
        assertEquals(y, GameData.actors[0].y);
        assertEquals(2, GameData.actors[0].direction);
        assertEquals(money, SaveData.money);
        assertEquals(potions, SaveData.itemAmount(5));
        assertEquals(0, SaveData.party[0]);
    }

    @Test
    public void j14cDeletesTheSlotFromTheTitle() throws Exception {
        // j14b ends in the field, so this test returns to the title first.
        titleFromTheField();
        Emu.titleEntry(2);
        Emu.waitState(18, 3000);
        Emu.key(Emu.OK);
        // The RIGHT press between the OK presses picks a different action on the slot than the one
        // j14b used.
        Emu.key(Emu.RIGHT);
        Emu.key(Emu.OK);
        Emu.key(Emu.OK);
        Emu.waitFor("the delete", 3000, () -> !SaveData.slotUsed[0]);
    }
}
