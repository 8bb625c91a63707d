/*
 * Checks the field menu and the pause menu with emulated keys in one game; the second test
 * continues from the pause menu the first one leaves open. Each of the field menu's six paid
 * entries is confirmed with OK and must leave the game on that menu (state 20). Every item amount
 * and the money must be unchanged afterwards, compared as one array built by amounts().
 */
package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** By keys: the field menu (its paid goods stay unpaid) and the pause menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FieldMenuTest {
    private static int[] amounts() {
        // One slot per item id, plus a final slot for money, so a single assertArrayEquals covers
        // both.
        int[] a = new int[SaveData.allItemCount() + 1];
        for (int i = 0; i < a.length - 1; i++) {
            a[i] = SaveData.itemAmount(i);
        }
        a[a.length - 1] = SaveData.money;
        return a;
    }

    @Test
    public void j13PaidGoodsGrantNothingAndSaveAndPauseOpen() throws Exception {
        Field.newGame();
        Emu.key(Emu.LEFT_SOFT);
        Emu.waitState(20, 3000);
        int[] before = amounts();
        // Each entry is confirmed, then DOWN moves on, so after entries 0 to 5 the cursor rests on
        // the entry that opens the save screen (state 18).
        for (int entry = 0; entry < 6; entry++) {
            Emu.key(Emu.OK);
            Thread.sleep(300);
            assertEquals("the billing stand-in answers not paid", 20, GameData.gameState);
            Emu.key(Emu.DOWN);
        }
        assertArrayEquals(before, amounts());
        Emu.key(Emu.OK);
        Emu.waitState(18, 3000);
        // Back to the field menu; the entry below then opens the pause menu, state 9.
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitState(20, 3000);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.OK);
        Emu.waitState(9, 3000);
    }

    @Test
    public void j15PauseMenuResumesTogglesSoundShowsHelpAndLeavesToTheTitle() throws Exception {
        boolean sound = GameData.soundOn;
        // From the pause menu's first entry, DOWN and OK toggle sound, and the next entry opens
        // help (state 11); two UPs reach the first entry, which resumes to the field.
        Emu.key(Emu.DOWN);
        Emu.key(Emu.OK);
        Thread.sleep(300);
        assertEquals(!sound, GameData.soundOn);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.OK);
        Emu.waitState(11, 3000);
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitState(9, 3000);
        Emu.key(Emu.UP, 2);
        Emu.key(Emu.OK);
        Emu.waitState(7, 3000);
        Emu.fieldMenuEntry(7);
        Emu.waitState(9, 3000);
        // OK on this entry asks to confirm and stays in state 9; LEFT_SOFT then confirms the
        // return to the title, state 5.
        Emu.key(Emu.UP);
        Emu.key(Emu.OK);
        Thread.sleep(300);
        assertEquals("the confirm keeps the pause menu", 9, GameData.gameState);
        Emu.key(Emu.LEFT_SOFT);
        Emu.waitState(5, 5000);
        assertFalse(GameData.dialogActive);
    }
}
