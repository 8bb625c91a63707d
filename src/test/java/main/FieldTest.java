/*
 * Plays one game through the field with emulated keys, tests running in name order. j07 starts a
 * new game on map 307, and each later test uses the map and player position the previous one left.
 * It checks the arrival tile and toast, walking, blocking and the view's clamping, and paging an
 * NPC's lines. It also checks the gate pair between 307 and 401. On 401 it tests the mount, which
 * passes blocked tiles, lands only on free ones and keeps random battles away until the player is
 * on foot again.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.MapRenderer;

/** The new game and the field by keys in the emulator, one game through the class: arrive, walk, talk, gates, the mount. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FieldTest {
    @Test
    public void j07NewGameArrivesOn307WithItsToast() throws Exception {
        Field.newGame();
        assertEquals(307, GameData.mapId);
        assertTrue(GameScreen.gameMenu.toastTimer > 0);
        assertEquals(9, Field.tileX());
        assertEquals(12, Field.tileY());
        assertTrue(GameData.actors[1].flags[3]);
    }

    @Test
    public void j08ArrowsWalkUntilBlockedAndTheViewFollowsInsideTheMap() throws Exception {
        // Facing up at 9, 13, a single LEFT both turns the player to direction 1 and moves at
        // least one tile within 400 ms.
        Field.place(9, 13, 3);
        Emu.key(Emu.LEFT);
        Thread.sleep(400);
        assertTrue(Field.tileX() < 9);
        assertEquals(1, GameData.actors[0].direction);
        Emu.hold(Emu.RIGHT, 5000);
        // The wall east of column 18 stops the player; the view stops at the map's edge.
        assertEquals(18, Field.tileX());
        assertEquals(13, Field.tileY());
        // The view is 176 by 208 pixels on a 320 by 256 map, so it clamps at 144 and 48.
        assertEquals(320 - 176, GameData.viewX);
        assertEquals(256 - 208, GameData.viewY);
        Emu.hold(Emu.LEFT, 1500);
        int x = GameData.actors[0].x >> 8;
        assertTrue(x < 18 * 16);
        // Walking back, the view centres the player: x minus half the view width, 88, clamped to
        // 0..144; at x 200, for example, viewX is 112.
        assertEquals(Math.min(Math.max(x - 88, 0), 144), GameData.viewX);
        // The pillar at 13..14, 5..6 stops a walk from below.
        Field.place(13, 8, 3);
        Emu.hold(Emu.UP, 1000);
        // Row 7 is just below the pillar, so the player stops there, still facing up (3).
        assertEquals(7, Field.tileY());
        assertEquals(3, GameData.actors[0].direction);
    }

    @Test
    public void j09OkFacingAnNpcShowsItsLinesPageByPage() throws Exception {
        // talkTo stands on 9, 10 facing up; each 1.5 second pause lets a page appear before the
        // next OK.
        Field.talkTo(9, 9);
        Thread.sleep(1500);
        assertTrue(GameData.dialogActive);
        // Direction 0, down: the NPC has turned to face the player.
        assertEquals(0, GameData.actors[1].direction);
        Emu.key(Emu.OK);
        Thread.sleep(1500);
        // Line 2 is the hero's: his portrait.
        assertNotNull(GameData.portraitActor);
        Emu.key(Emu.OK);
        Thread.sleep(1500);
        assertTrue(GameData.dialogActive);
        Emu.key(Emu.OK);
        Thread.sleep(300);
        assertFalse(GameData.dialogActive);
        // Nobody in front: OK does nothing.
        Field.place(9, 12, 0);
        Emu.key(Emu.OK);
        Thread.sleep(300);
        assertFalse(GameData.dialogActive);
    }

    @Test
    public void j10GateLoadsTheOtherMapAndTheGateBackReturns() throws Exception {
        // Facing right at 18, 8, one RIGHT steps onto the gate to 401, a 16-column map in area 1,
        // arriving at 1, 7; the gate back lands on 18, 8 with no area (-1).
        Field.place(18, 8, 2);
        Emu.key(Emu.RIGHT);
        Emu.waitFor("map 401", 20000, () -> GameData.gameState == 7 && GameData.mapId == 401);
        assertEquals(16, MapRenderer.cols);
        assertEquals(1, GameData.currentArea);
        assertEquals(1, Field.tileX());
        assertEquals(7, Field.tileY());
        Emu.key(Emu.LEFT);
        Emu.waitFor("map 307", 20000, () -> GameData.gameState == 7 && GameData.mapId == 307);
        assertEquals(-1, GameData.currentArea);
        assertEquals(18, Field.tileX());
        assertEquals(8, Field.tileY());
    }

    @Test
    public void j22MountFliesOverWallsLandsOnlyOnFreeTilesAndKeepsBattlesAway() throws Exception {
        // At 3, 4 the tile to the east is blocked, so on foot RIGHT leaves the column at 3.
        Field.toMap(401, 0);
        Field.place(3, 4, 2);
        Emu.key(Emu.RIGHT);
        Thread.sleep(400);
        assertEquals(3, Field.tileX());
        // Key 9 mounts: riding is set and the mount actor's flag 3 turns on, and the same RIGHT
        // now passes the blocked tile.
        Emu.key('9');
        Thread.sleep(300);
        assertTrue(ActorData.riding);
        assertTrue(GameData.actors[ActorData.MOUNT].flags[3]);
        Emu.key(Emu.RIGHT);
        Thread.sleep(300);
        assertTrue(Field.tileX() > 3);
        Field.place(4, 4, 2);
        // At 4, 4 key 9 leaves the player riding and queues a message, since landing needs a free
        // tile.
        Emu.key('9');
        Thread.sleep(300);
        assertTrue(ActorData.riding);
        assertTrue(GameScreen.gameMenu.hasMessage);
        Field.closeAll();
        // Riding, many steps on the encounter map bring no battle.
        for (int i = 0; i < 3; i++) {
            Emu.hold(Emu.RIGHT, 1000);
            Emu.hold(Emu.LEFT, 1000);
        }
        assertFalse(GameData.inBattle);
        // The step counter passes maxSteps while riding, so only riding kept the battle away.
        assertTrue(GameData.stepCounter > StageData.maxSteps);
        Field.place(6, 2, 2);
        // 6, 2 is free, so key 9 dismounts; with the counter already past maxSteps, one step on
        // foot starts a battle within 3 seconds.
        Emu.key('9');
        Thread.sleep(300);
        assertFalse(ActorData.riding);
        assertFalse(GameData.actors[ActorData.MOUNT].flags[3]);
        // On foot the next steps do.
        Emu.key(Emu.RIGHT);
        Emu.waitFor("a random battle", 3000, () -> GameData.inBattle);
    }
}
