package main;

import static main.BattleTest.battle;
import static main.BattleTest.fight;
import static main.BattleTest.message;
import static main.BattleTest.newGame;
import static main.BattleTest.waitUi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The battle's hero commands by keys in one battle: special refused, buying refused when gold is short
 * and then paid, a skill refused without MP and then paid in MP, an item healing an ally, and a
 * heal-over-time buff that runs out, the escape item refused in a fixed battle.
 */
public class BattleCommandsTest {
    /** The current hero picks command entry (0 centre attack, UP special, DOWN buy, LEFT skill, RIGHT item). */
    static void command(int key, int screen) throws Exception {
        waitUi(13);
        Emu.key(Emu.OK);
        waitUi(15);
        if (key != 0) {
            Emu.key(key);
        }
        Emu.key(Emu.OK);
        if (screen > 0) {
            waitUi(screen);
        }
    }

    /** A potion (the bag's first entry) on the first hero. */
    static void potion() throws Exception {
        command(Emu.RIGHT, 8);
        Emu.key(Emu.OK);
        waitUi(19);
        Emu.key(Emu.OK);
    }

    @Test
    public void heroCommandsAndTheirRefusals() throws Exception {
        newGame();
        fight(-1, 0, -1);
        command(Emu.UP, 0);
        assertEquals("special is a purchase", GameText.messages[142], message());

        Emu.key(Emu.DOWN);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.OK);
        waitUi(20);
        int potions = SaveData.itemAmount(5);
        SaveData.money = 49;
        Emu.key(Emu.OK, 3);
        assertEquals("a potion costs 50", GameText.messages[78], message());
        assertEquals(potions, SaveData.itemAmount(5));
        assertEquals(49, SaveData.money);
        SaveData.money = 500;
        Emu.key(Emu.OK);
        Emu.key(Emu.RIGHT);
        Emu.key(Emu.OK, 2);
        assertTrue(message().startsWith(GameText.messages[77]));
        assertEquals(potions + 2, SaveData.itemAmount(5));
        assertEquals(400, SaveData.money);

        Emu.key(Emu.RIGHT_SOFT);
        waitUi(15);
        Emu.key(Emu.LEFT);
        Emu.key(Emu.OK);
        waitUi(7);
        int mp = SaveData.getMp(0);
        while (SaveData.hasMpFor(0, 1, 0)) {
            SaveData.consumeMp(0, 1, 0);
        }
        Emu.key(Emu.OK);
        assertEquals("not enough MP", GameText.messages[80], message());
        SaveData.restoreMp(0, mp);

        // Instead, a potion (the bag's first entry) on the first hero; the second hero waits.
        SaveData.damageActor(0, 100);
        int hurt = SaveData.getHp(0);
        potions = SaveData.itemAmount(5);
        Emu.key(Emu.RIGHT_SOFT);
        waitUi(15);
        Emu.key(Emu.RIGHT, 2);
        Emu.key(Emu.OK);
        waitUi(8);
        Emu.key(Emu.OK);
        waitUi(19);
        Emu.key(Emu.OK);
        waitUi(13);
        assertEquals(hurt + 80, SaveData.getHp(0));
        assertEquals(potions - 1, SaveData.itemAmount(5));

        // The second hero's heal skill costs its MP and puts a two-turn regeneration on the first
        // hero; its mark goes after the first hero has acted twice and a new turn begins.
        mp = SaveData.getMp(1);
        command(Emu.LEFT, 7);
        Emu.key(Emu.OK);
        waitUi(19);
        Emu.key(Emu.OK);
        waitUi(13);
        assertEquals(mp - SaveData.getSkillMpCost(1, 2), SaveData.getMp(1));
        BattleActor mark = battle().actors[1 + 6];
        assertTrue(mark.flags[3]);
        potion();
        potion();
        waitUi(13);
        assertTrue(mark.flags[3]);
        potion();
        potion();
        waitUi(13);
        assertFalse("the buff ran out", mark.flags[3]);

        command(Emu.RIGHT, 8);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.OK);
        assertEquals("escaping is for random battles", GameText.messages[136], message());
    }
}
