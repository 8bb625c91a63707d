/*
 * Plays a random battle and then a lost battle by keys in the emulator, reading game state between
 * steps. The first half walks a map until a battle starts, checks the enemy slots and uses the
 * escape item from the bag. The second half starts a fixed battle and attacks until both heroes
 * fall. The helpers come from BattleTest.
 */
package main;

import static main.BattleTest.attackUntilTheEnd;
import static main.BattleTest.battle;
import static main.BattleTest.fight;
import static main.BattleTest.newGame;
import static main.BattleTest.waitUi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Random battle and defeat by keys: walking on the map with an encounter area brings a battle with enemies of the
 * area's group, left with the escape item; then the tribulation opponent beats the new party: the
 * defeat screen, then the title.
 */
public class BattleDefeatTest {
    @Test
    public void randomBattleEscapedThenBattleLost() throws Exception {
        newGame();
        World.enter(401, 0);
        Emu.waitFor("map 401", 20000, () -> GameData.gameState == 7 && GameData.mapId == 401);
        assertEquals("the map's encounter area", 1, GameData.currentArea);
        // Alternating one-second holds of RIGHT and LEFT keep the hero walking back and forth, for
        // at most 20 holds, stopping once a battle begins.
        for (int i = 0; i < 20 && !GameData.inBattle; i++) {
            Emu.hold(i % 2 == 0 ? Emu.RIGHT : Emu.LEFT, 1000);
        }
        assertTrue("walking brings a random battle", GameData.inBattle);
        waitUi(13);
        int enemies = 0;
        // Slots 3 to 5 are the enemies; a negative templateIndex marks an empty slot, and every
        // filled one must have a dataId of at most 2.
        for (int i = 3; i < 6; i++) {
            if (battle().actors[i].templateIndex >= 0) {
                enemies++;
                assertTrue(battle().actors[i].dataId <= 2);
            }
        }
        assertTrue(enemies >= 1 && enemies <= 3);
        int money = SaveData.money;
        int escapes = SaveData.itemAmount(9);
        Emu.key(Emu.OK);
        waitUi(15);
        // RIGHT picks the item command, and OK opens the bag (ui 8); after DOWN, the short sleep
        // lets the cursor settle before the second entry is checked to be item 9.
        Emu.key(Emu.RIGHT);
        Emu.key(Emu.OK);
        waitUi(8);
        Emu.key(Emu.DOWN);
        Thread.sleep(300);
        assertEquals(9, SaveData.itemAt(1, GameScreen.gameMenu.currentIndex()));
        Emu.key(Emu.OK);
        waitUi(19);
        // OK confirms the target (ui 19), and the battle ends with one escape item fewer and no
        // gold lost.
        Emu.key(Emu.OK);
        Emu.waitFor("the escape", 10000, () -> !GameData.inBattle);
        assertEquals(escapes - 1, SaveData.itemAmount(9));
        assertEquals(money, SaveData.money);
        assertEquals(7, GameData.gameState);

        fight(-1, 87, -1);
        // attackUntilTheEnd returns once the phase passes 3, or after three minutes.
        attackUntilTheEnd();
        assertEquals(6, battle().getPhase());
        assertEquals(0, SaveData.getHp(0));
        assertEquals(0, SaveData.getHp(1));
        // Waits out the defeat screen before OK leads to the title (gameState 5).
        Thread.sleep(5000);
        Emu.key(Emu.OK);
        Emu.waitState(5, 5000);
        assertFalse(GameData.inBattle);
    }
}
