package main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The bag's use rule outside battle, which the menus rest on and SaveDataTest leaves out. */
public class MenuRulesTest {
    @Test
    public void aPartyItemHealsEveryMemberWhicheverIsChosen() {
        SaveData.reset(true);
        SaveData.damageActor(0, 100);
        SaveData.damageActor(1, 90);
        int hp0 = SaveData.getHp(0), hp1 = SaveData.getHp(1);
        // Item 7 is target mode 0: one is used, both members gain.
        assertEquals(0, SaveData.getTargetMode(7));
        SaveData.useItem(1, 7);
        assertEquals(hp0 + 60, SaveData.getHp(0));
        assertEquals(hp1 + 60, SaveData.getHp(1));
        assertEquals(0, SaveData.itemAmount(7));
        // A single-target item heals only the chosen member.
        SaveData.useItem(1, 5);
        assertEquals(hp0 + 60, SaveData.getHp(0));
        assertEquals(Math.min(hp1 + 140, SaveData.getMaxHp(1)), SaveData.getHp(1));
    }
}
