/*
 * Drives the running game with emulated key presses to check what NPC events start. It covers
 * quest 0's states, the main panel entry that moves the player to map 505, and the shop, crafting,
 * rank and board screens. It also covers the warp, faction, hint and challenge boxes, films and
 * the scroller, and a fixed battle. Tests run in name order and share one game, so each test
 * begins where the previous one left off. Most tests reach an NPC through event, which stands the
 * player below it, presses OK and pages until no dialog is active.
 */
package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** By keys in the emulator: the quest, the illusion realm and the NPC events' entry points. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EventTest {
    /** Talks to the NPC at tx, ty and pages its lines until something else is up. */
    private static void event(int tx, int ty) throws Exception {
        // Fully qualified because java.lang.reflect.Field is imported for filmId; talkTo stands on
        // the tile below tx, ty facing up and presses OK.
        main.Field.talkTo(tx, ty);
        // Whatever the event opens after its lines, such as a box, a screen or a film, is left up
        // for the caller; okUntil gives up after 60 seconds.
        main.Field.okUntil("the event's screen", () -> !GameData.dialogActive);
        // Gives the event's screen time to settle before the caller asserts on it.
        Thread.sleep(300);
    }

    private static int filmId() throws Exception {
        // The film's id is read by reflection; getInt(null) reads it as a static field.
        Field f = GameScreen.class.getDeclaredField("filmId");
        f.setAccessible(true);
        return f.getInt(null);
    }

    /** Pages a film with OK, slowly, until it has ended. */
    private static void watchFilm() throws Exception {
        // State 4 is the film; the loop ends once the game leaves it, to the field or, after the
        // ending, to the title.
        while (GameData.gameState == 4) {
            Emu.key(Emu.OK);
            Thread.sleep(600);
        }
    }

    @Test
    public void j11QuestIsAcceptedDoneAndHandedInAndKey7ShowsIt() throws Exception {
        // A fresh game has quest 0 at state 1 before the NPC at 7, 3 is met.
        main.Field.newGame();
        assertEquals(1, QuestManager.getState(0));
        event(7, 3);
        assertEquals(2, QuestManager.getState(0));
        assertEquals(GameText.messages[132], GameScreen.gameMenu.messages[0]);
        main.Field.closeAll();
        // Talking again before the task is done leaves the quest at 2.
        event(7, 3);
        assertEquals(2, QuestManager.getState(0));
        main.Field.closeAll();
        // Key 7 opens the panel (state 17) on submenu 5, whose list holds quest 0.
        Emu.key('7');
        Emu.waitState(17, 3000);
        assertEquals(5, GameData.subMenuState);
        assertArrayEquals(new short[] {0}, cMIDlet.screen.selectionList);
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitState(7, 3000);
        event(17, 2);
        assertEquals(3, QuestManager.getState(0));
        // Level and exp are taken after the task at 17, 2 so that only the hand-in's reward is
        // measured.
        int level = SaveData.getLevel(0), exp = SaveData.exp(0);
        event(7, 3);
        assertEquals(4, QuestManager.getState(0));
        assertEquals(GameText.messages[133], GameScreen.gameMenu.messages[0]);
        // Either value rising passes, so the check holds whether or not the reward brings a new
        // level.
        assertTrue(SaveData.getLevel(0) > level || SaveData.exp(0) > exp);
        main.Field.closeAll();
    }

    @Test
    public void j16dMainPanelEntry4GoesTo505AndItsGateBack() throws Exception {
        // Three DOWNs from the panel's first entry reach entry 4, which moves the player to 505 at
        // tile 5, 9.
        main.Field.place(9, 13, 2);
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitState(17, 3000);
        Emu.key(Emu.DOWN, 3);
        Emu.key(Emu.OK);
        Emu.waitFor("map 505", 20000, () -> GameData.gameState == 7 && GameData.mapId == 505);
        assertEquals(5, main.Field.tileX());
        assertEquals(9, main.Field.tileY());
        // Walking down onto the gate back returns to 9, 13 on 307 facing right (direction 2).
        Emu.hold(Emu.DOWN, 1500);
        Emu.waitFor("map 307", 20000, () -> GameData.gameState == 7 && GameData.mapId == 307);
        assertEquals(9, main.Field.tileX());
        assertEquals(13, main.Field.tileY());
        assertEquals(2, GameData.actors[0].direction);
    }

    @Test
    public void j21aShopCraftingRankAndBoardOpenTheirScreens() throws Exception {
        // The two-choice box's first answer opens the shop (state 14) on tab 1, the second answer
        // on tab 0.
        event(2, 3);
        assertTrue(GameScreen.gameMenu.twoChoiceOpen);
        Emu.key(Emu.OK);
        Emu.waitState(14, 3000);
        assertEquals(1, GameScreen.gameMenu.tab);
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitState(7, 3000);
        event(2, 3);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.OK);
        Emu.waitState(14, 3000);
        assertEquals(0, GameScreen.gameMenu.tab);
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitState(7, 3000);
        // These are the same NPCs MenuTest visits: 3, 12 opens crafting (action state 3), 11, 3
        // the rank submenu 4, and 15, 12 the board (state 21).
        event(3, 12);
        assertEquals(14, GameData.gameState);
        assertEquals(3, cMIDlet.screen.actionMenuState);
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitState(7, 3000);
        event(11, 3);
        assertEquals(17, GameData.gameState);
        assertEquals(4, GameData.subMenuState);
        cMIDlet.screen.closeSubMenu();
        event(15, 12);
        assertEquals(21, GameData.gameState);
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitState(7, 3000);
    }

    @Test
    public void j21bWarpFactionHintAndChallengeBoxes() throws Exception {
        // Actor x and y hold pixels shifted left by 8, so accepting the warp puts the player at
        // warpTable's first pair of pixel positions.
        event(13, 9);
        assertTrue(GameScreen.gameMenu.twoChoiceOpen);
        Emu.key(Emu.OK);
        Thread.sleep(300);
        assertEquals(SaveData.warpTable[0] << 8, GameData.actors[0].x);
        assertEquals(SaveData.warpTable[1] << 8, GameData.actors[0].y);
        event(17, 12);
        assertTrue(GameScreen.gameMenu.dialogOpen);
        // Two RIGHTs, then OK, choose faction 2.
        Emu.key(Emu.RIGHT);
        Emu.key(Emu.RIGHT);
        Emu.key(Emu.OK);
        assertEquals(2, SaveData.faction);
        event(6, 12);
        assertTrue(GameScreen.gameMenu.digitsVisible);
        Emu.key('9');
        Thread.sleep(300);
        assertFalse(GameScreen.gameMenu.digitsVisible);
        // Key 9 closes the digit entry and leaves 99 in hintTable[0][7].
        assertEquals(99, GameData.hintTable[0][7]);
        Emu.key('9');
        event(3, 8);
        assertTrue(GameScreen.gameMenu.twoChoiceOpen);
        // The challenge box's second answer declines, so no battle starts.
        Emu.key(Emu.DOWN);
        Emu.key(Emu.OK);
        Thread.sleep(300);
        assertFalse(GameScreen.gameMenu.twoChoiceOpen);
        assertFalse(GameData.inBattle);
    }

    @Test
    public void j21cFilmsAndTheScrollerByFlag116() throws Exception {
        event(15, 3);
        assertEquals(4, GameData.gameState);
        assertEquals(2, filmId());
        watchFilm();
        assertEquals(7, GameData.gameState);
        assertEquals(1, SaveData.getFlag(StageData.FILM_FLAG));
        // With the flag at 8, the same NPC opens the scroller (state 16) instead; its right soft
        // key starts film 11, and on the next visit film 10.
        SaveData.setFlag(StageData.FILM_FLAG, 8);
        event(15, 3);
        assertEquals(16, GameData.gameState);
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitState(4, 3000);
        assertEquals(11, filmId());
        watchFilm();
        assertEquals(7, GameData.gameState);
        event(15, 3);
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitState(4, 3000);
        assertEquals(10, filmId());
        // Film 10 is the ending: the title follows.
        watchFilm();
        assertEquals(5, GameData.gameState);
        // Script -1 means no stage script is left running.
        assertEquals(-1, StageData.script);
    }

    @Test
    public void j21dFixedBattleKeepsItsScriptToContinue() throws Exception {
        // j21c ends on the title (state 5); the field helpers need a game on the field.
        if (GameData.gameState == 5) {
            main.Field.newGame();
        }
        main.Field.toMap(401, 0);
        // The NPC at 12, 7 on map 401 starts a fixed battle that keeps script 16 to continue
        // afterwards.
        event(12, 7);
        assertTrue(GameData.inBattle);
        assertEquals(16, BattleScene.afterBattleScript);
    }
}
