package main;

import java.util.concurrent.Callable;

/** Test helper for the field: a new game by keys, and placing the player beside what a test visits. */
final class Field {
    /** Title entry 1, the first empty slot, confirm, film 1 paged with OK, the tips: the field of map 307. */
    static void newGame() throws Exception {
        Emu.toTitle();
        Emu.titleEntry(1);
        Emu.waitState(18, 5000);
        int slot = 0;
        while (SaveData.slotUsed[slot]) {
            slot++;
        }
        Emu.key(Emu.DOWN, slot);
        Emu.key(Emu.OK);
        Emu.key(Emu.OK);
        Emu.waitState(4, 5000);
        okUntil("the field", () -> GameData.gameState == 7);
    }

    /** Presses OK every half second until the condition holds. */
    static void okUntil(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting until " + what + " (gameState " + GameData.gameState + ")");
            }
            Emu.key(Emu.OK);
            Thread.sleep(100);
        }
    }

    /** OK until the dialog, the messages and the boxes are gone. */
    static void closeAll() throws Exception {
        GameMenu m = GameScreen.gameMenu;
        okUntil("the field is free", () -> GameData.gameState == 7 && !GameData.dialogActive && !m.hasMessage && !m.twoChoiceOpen && !m.dialogOpen);
    }

    /** Loads map at spawn point spawn, as a gate does. */
    static void toMap(int map, int spawn) throws Exception {
        World.enter(map, spawn);
        Emu.waitFor("map " + map, 20000, () -> GameData.gameState == 7 && GameData.mapId == map);
    }

    /** Puts the standing player on tile tx, ty facing dir (0 down, 1 left, 2 right, 3 up). */
    static void place(int tx, int ty, int dir) throws Exception {
        Emu.waitFor("the player stands", 3000, () -> !ActorData.moving);
        ActorInfo p = GameData.actors[0];
        p.x = (tx * 16 + 8) << 8;
        p.y = (ty * 16 + 15) << 8;
        p.face(dir, true);
        Thread.sleep(200);
    }

    /** Faces the actor at tx, ty from below and presses OK. */
    static void talkTo(int tx, int ty) throws Exception {
        place(tx, ty + 1, 3);
        Emu.key(Emu.OK);
    }

    static int tileX() {
        return ActorData.tileX(GameData.actors[0]);
    }

    static int tileY() {
        return ActorData.tileY(GameData.actors[0]);
    }
}
