/*
 * This test works through the save slots with direct SaveData calls once the emulator is at the
 * title. It builds a changed game, saves it into slots 2 and 1, wipes the game, and then rereads
 * slot 1's header and loads it. Finally it deletes the slot's record store and checks that the
 * other slot survives.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The save slots' rules in the running emulator: a slot's header and game survive a new session. */
public class SaveSlotTest {
    @Test
    public void savedSlotLoadsBackAndDeletingLeavesTheOthers() throws Exception {
        Emu.toTitle();
        SaveData.reset(true);
        SaveData.addGold(777);
        SaveData.addItem(157, 2);
        SaveData.addExp(1, SaveData.maxExp(1));
        SaveData.party[2] = 2;
        SaveData.setFlag(116, 8);
        SaveData.questStates[3] = 2;
        SaveData.equip(0, 0);
        GameData.mapId = 402;
        GameData.actors[0].x = 40 << 8;
        GameData.actors[0].direction = 2;
        // Slot 2 is saved too, so the test can later show that deleting slot 1 leaves slot 2.
        SaveData.saveToSlot(2);
        SaveData.saveToSlot(1);
        // HP after the level-up is kept so the load can be checked for an exact match.
        int hp = SaveData.getHp(1);
        assertTrue(SaveData.slotUsed[1]);
        assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, SaveData.slotMonth[1]);

        SaveData.reset(true);
        GameData.mapId = 307;
        GameData.actors[0].x = 0;
        // The flag is cleared by hand, so readSlotInfo must set it again from storage.
        SaveData.slotUsed[1] = false;
        SaveData.readSlotInfo(1);
        assertTrue(SaveData.slotUsed[1]);
        SaveData.loadFromSlot(1);
        // 1277 is the new game's 500 plus the 777 added before saving.
        assertEquals(1277, SaveData.money);
        assertEquals(5, SaveData.itemAmount(157));
        assertEquals(2, SaveData.getLevel(1));
        assertEquals(hp, SaveData.getHp(1));
        // Setting party[2] added a third member, so a new game's team of 2 becomes 3.
        assertEquals(3, Team.size());
        assertEquals(8, SaveData.getFlag(116));
        assertEquals(2, SaveData.questStates[3]);
        assertEquals(0, SaveData.equipment[0][0]);
        assertEquals(402, GameData.mapId);
        assertEquals(-1, GameData.spawnPoint);
        assertEquals(40 << 8, GameData.actors[0].x);
        assertEquals(2, GameData.actors[0].direction);

        // Each slot's record store is named by the prefix plus the slot number, so slot 1 uses
        // recordStoreName + "1". Once that store is gone, readSlotInfo reports the slot as unused.
        RecordStore.deleteRecordStore(SaveData.recordStoreName + 1);
        SaveData.readSlotInfo(1);
        SaveData.readSlotInfo(2);
        assertFalse(SaveData.slotUsed[1]);
        assertTrue(SaveData.slotUsed[2]);
        // Deleting slot 2 as well leaves no store behind for later runs.
        RecordStore.deleteRecordStore(SaveData.recordStoreName + 2);
    }
}
