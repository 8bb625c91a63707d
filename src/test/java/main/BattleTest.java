package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * A battle in the emulator, by keys: a battle started as the events start one, on the field of a new
 * game, fought with attacks and won; the rewards, the level-up and the return to the field. The
 * helpers serve the other battle tests (one emulator per test class).
 */
public class BattleTest {
    static BattleScene battle() {
        return GameScreen.battleScene;
    }

    static int uiState() throws Exception {
        Field f = BattleScene.class.getDeclaredField("uiState");
        f.setAccessible(true);
        return f.getInt(battle());
    }

    /** A new game by keys, then the field free of boxes. */
    static void newGame() throws Exception {
        main.Field.newGame();
        Emu.waitFor("the field", 20000, () -> GameData.gameState == 7 && !GameData.autoPlay
                && !GameData.dialogActive && !GameScreen.gameMenu.hasMessage);
    }

    /** Starts a fixed battle as the events do and waits until the first hero is to be picked. */
    static void fight(int... enemies) throws Exception {
        battle().setupFixedBattle(enemies, true);
        waitUi(13);
    }

    static void waitUi(final int ui) throws Exception {
        Emu.waitFor("battle menu " + ui, 30000, () -> battle().getPhase() == 3 && uiState() == ui
                && !GameScreen.gameMenu.hasMessage);
    }

    /** The battle message up now; OK closes it. */
    static String message() throws Exception {
        Emu.waitFor("a message", 3000, () -> GameScreen.gameMenu.hasMessage);
        String shown = null;
        for (int i = 0; shown == null; i++) {
            shown = GameScreen.gameMenu.messages[i];
        }
        Emu.key(Emu.OK);
        return shown;
    }

    /** Attacks with every hero, turn after turn, until the battle leaves phase 3. */
    static void attackUntilTheEnd() throws Exception {
        long end = System.currentTimeMillis() + 180000;
        while (battle().getPhase() <= 3 && System.currentTimeMillis() < end) {
            int ui = uiState();
            if (battle().getPhase() == 3 && (ui == 13 || ui == 15 || ui == 14)) {
                Emu.key(Emu.OK);
            } else {
                Thread.sleep(50);
            }
        }
    }

    @Test
    public void wonBattlePaysLevelsUpAndReturnsToTheField() throws Exception {
        newGame();
        int money = SaveData.money;
        int potions = SaveData.itemAmount(5);
        int stones = SaveData.itemAmount(10);
        assertEquals(1, SaveData.skillCount(0));
        fight(0, 1, -1);
        BattleActor enemy = battle().actors[4];
        int hp = enemy.hp;
        assertEquals(SaveData.getEnemyMaxHp(4, false), hp);

        Emu.key(Emu.OK);
        waitUi(15);
        Emu.key(Emu.OK);
        waitUi(14);
        Emu.key(Emu.OK);
        waitUi(13);
        int damage = SaveData.attack(0) - SaveData.getEnemyDefense(4, false);
        int lost = hp - enemy.hp;
        assertTrue("attack less defense, doubled on a critical, none on a dodge: " + lost,
                lost == damage || lost == 2 * damage || lost == 0);

        attackUntilTheEnd();
        assertEquals(5, battle().getPhase());
        Emu.key(Emu.OK);
        Thread.sleep(300);
        assertEquals("experience 70 over two heroes: both reach level 2", 2, SaveData.getLevel(0));
        assertEquals(2, SaveData.getLevel(1));
        for (int i = 0; i < 10 && GameData.inBattle; i++) {
            Emu.key(Emu.OK);
        }
        assertFalse(GameData.inBattle);
        assertEquals(2, SaveData.skillCount(0));
        assertEquals("the enemies' gold", money + 10 + 15, SaveData.money);
        assertEquals(potions + 1, SaveData.itemAmount(5));
        assertEquals(stones + 1, SaveData.itemAmount(10));
        assertTrue(GameData.fieldActive);
        assertEquals(7, GameData.gameState);
    }
}
