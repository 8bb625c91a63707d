package main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The shipped field data hold together: spawns and gates stand on free tiles, each gate leads to
 * a spawn of a map that loads, every actor has its animation and sheet, every NPC event a script
 * and every dialog those scripts start a text.
 */
public class MapDataTest {
    @Test
    public void mapsGatesActorsAndEventsHoldTogether() {
        for (int map : new int[] {307, 401, 505}) {
            StageData.loadMap(map);
            int[] s = StageData.spawns, g = StageData.gates;
            short[] r = GameData.mapActors;
            assertTrue(s.length > 0);
            assertTrue(StageData.isBlocked(-1, 0));
            for (int i = 0; i < s.length; i += 3) {
                assertFalse(map + " spawn", StageData.isBlocked(s[i], s[i + 1]));
            }
            for (int i = 0; i < r.length; i += GameData.mapActorStride) {
                assertNotNull(getClass().getResource("/anim/" + r[i] + ".anim"));
                assertNotNull(getClass().getResource("/m_s_image/Actor" + r[i] + ".png"));
                assertTrue(map + " event " + r[i + 4], r[i + 4] < 0 || StageData.SCRIPTS[r[i + 4]] != null);
            }
            for (int i = 0; i < g.length; i += 6) {
                assertFalse(map + " gate", StageData.isBlocked(g[i], g[i + 1]));
                if (g[i + 4] >= 0) {
                    int spawn = g[i + 5];
                    StageData.loadMap(g[i + 4]);
                    assertTrue(map + " gate leads to a spawn", StageData.spawns.length > spawn * 3);
                    StageData.loadMap(map);
                }
            }
        }
        for (short[] script : StageData.SCRIPTS) {
            for (int pc = 0; script != null && pc < script.length; pc += 1 + StageData.ARGS[script[pc]]) {
                int op = script[pc];
                if (op == StageData.TALK || op == StageData.QUEST || op == StageData.DELIVER) {
                    assertNotSame(GameText.ellipsisText, GameText.eventDialog(script[pc + (op == StageData.TALK ? 1 : 2)]));
                }
            }
        }
    }
}
