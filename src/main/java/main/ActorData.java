package main;

import unnamed.GraphicsUtil;
import unnamed.MapRenderer;
import unnamed.RandomUtil;

/**
 * The live actors of the map: GameData.actors[id] placed from the map's records, the player
 * being actor 0. Each field frame the player walks tile by tile on the held arrows, talks on OK,
 * passes gates, meets random battles and rides the mount (key 9), and the camera follows.
 */
final class ActorData {
    static final int PLAYER = 0;
    static final int MOUNT = 21;
    private static final int TILE = MapRenderer.TILE;
    /** Ids of the actors on this map, in record order; recordOffsets[i] is the record's offset. */
    static int[] ids = new int[0];
    static int[] recordOffsets = new int[0];
    /** The player is between two tiles, pixelsLeft pixels from the next. */
    static boolean moving;
    static int pixelsLeft;
    static boolean riding;

    /** Before a map loads: nobody is on the map. The player's position stays for spawnPoint -1. */
    static void resetAll() {
        for (int i = 0; i < ids.length; i++) {
            GameData.actors[ids[i]].flags[3] = false;
        }
        ids = new int[0];
        recordOffsets = new int[0];
        moving = false;
        riding = false;
    }

    /** Frames and camera for the first drawn frame. */
    static void refreshAll() {
        follow();
    }

    static void releaseImages() {
        for (int i = 0; i < ids.length; i++) {
            GameData.actors[ids[i]].image = null;
        }
    }

    /**
     * Places the actors of GameData.mapActors: each at its record's x, y and facing, the mount
     * hidden, the player (record 0) at spawn point GameData.spawnPoint (-1: where it already is,
     * as a loaded game or the way back from the illusion realm put it).
     */
    void setup() {
        short[] mapActors = GameData.mapActors;
        int n = mapActors.length / GameData.mapActorStride;
        ids = new int[n];
        recordOffsets = new int[n];
        for (int i = 0; i < n; i++) {
            int r = i * GameData.mapActorStride;
            ActorInfo a = GameData.actors[mapActors[r]];
            ids[i] = mapActors[r];
            recordOffsets[i] = r;
            if (mapActors[r] != PLAYER) {
                a.x = mapActors[r + 7] << 8;
                a.y = mapActors[r + 8] << 8;
                a.face(mapActors[r + 9], true);
                a.flags[3] = mapActors[r] != MOUNT;
            }
        }
        ActorInfo p = GameData.actors[PLAYER];
        int spawn = GameData.spawnPoint * 3;
        if (spawn >= 0 && spawn < StageData.spawns.length) {
            p.x = (StageData.spawns[spawn] * TILE + TILE / 2) << 8;
            p.y = (StageData.spawns[spawn + 1] * TILE + TILE - 1) << 8;
            p.direction = StageData.spawns[spawn + 2];
        }
        p.face(p.direction, true);
        p.flags[3] = true;
    }

    void start() {
        moving = false;
    }

    /** One field frame. Nothing happens during a battle or outside the field. */
    void update() {
        if (GameData.inBattle || GameData.gameState != 7) {
            return;
        }
        GameMenu.handleMapInput();
        if (GameData.gameState != 7) {
            return;
        }
        ActorInfo p = GameData.actors[PLAYER];
        if (moving) {
            walk(p);
        } else if (GameScreen.key9Pressed(true)) {
            toggleMount();
        } else if (GameScreen.confirmPressed(true)) {
            talk();
        } else if (GameScreen.upPressed(false)) {
            step(p, 3);
        } else if (GameScreen.downPressed(false)) {
            step(p, 0);
        } else if (GameScreen.leftPressed(true)) {
            step(p, 1);
        } else if (GameScreen.rightPressed(true)) {
            step(p, 2);
        } else if (p.anim != p.direction * 2) {
            p.face(p.direction, true);
        }
        follow();
    }

    static int tileX(ActorInfo a) {
        return (a.x >> 8) / TILE;
    }

    static int tileY(ActorInfo a) {
        return (a.y >> 8) / TILE;
    }

    private static int dx(int dir) {
        return dir == 1 ? -1 : dir == 2 ? 1 : 0;
    }

    private static int dy(int dir) {
        return dir == 3 ? -1 : dir == 0 ? 1 : 0;
    }

    /** The index in ids of the actor (not the player or the mount) on tile tx, ty; -1 none. */
    static int actorAt(int tx, int ty) {
        for (int i = 0; i < ids.length; i++) {
            ActorInfo a = GameData.actors[ids[i]];
            if (ids[i] != PLAYER && ids[i] != MOUNT && a.flags[3] && tileX(a) == tx && tileY(a) == ty) {
                return i;
            }
        }
        return -1;
    }

    /** Turns the player to dir and starts a step when the tile there is free. Riding flies over blocked tiles. */
    static void step(ActorInfo p, int dir) {
        int tx = tileX(p) + dx(dir), ty = tileY(p) + dy(dir);
        boolean outside = tx < 0 || ty < 0 || tx >= MapRenderer.cols || ty >= MapRenderer.rows;
        if (outside || !riding && StageData.isBlocked(tx, ty) || actorAt(tx, ty) >= 0) {
            p.face(dir, true);
            return;
        }
        if (p.anim != dir * 2 + 1) {
            p.face(dir, false);
            p.setAnim(dir * 2 + 1);
        }
        moving = true;
        pixelsLeft = TILE;
        walk(p);
    }

    /** Moves a step on; on the next tile the step counts: a gate warps, else a battle may come. */
    private static void walk(ActorInfo p) {
        int speed = riding ? 8 : 4;
        p.x += dx(p.direction) * speed << 8;
        p.y += dy(p.direction) * speed << 8;
        pixelsLeft -= speed;
        if (pixelsLeft > 0) {
            return;
        }
        moving = false;
        GameData.stepCounter++;
        int gate = StageData.gateAt(tileX(p), tileY(p));
        if (gate >= 0) {
            int[] gates = StageData.gates;
            if (gates[gate + 4] < 0) {
                World.leave();
            } else {
                World.enter(gates[gate + 4], gates[gate + 5]);
            }
        } else if (!riding && GameData.currentArea >= 0 && StageData.minSteps > 0
                && GameData.stepCounter >= StageData.encounterSteps) {
            GameData.stepCounter = 0;
            StageData.encounterSteps = RandomUtil.range(StageData.minSteps, StageData.maxSteps);
            GameScreen.battleScene.setupRandomBattle();
        }
    }

    /** OK facing an actor with an event: it turns to the player and its event starts. */
    private static void talk() {
        ActorInfo p = GameData.actors[PLAYER];
        int index = actorAt(tileX(p) + dx(p.direction), tileY(p) + dy(p.direction));
        if (index < 0) {
            return;
        }
        int event = GameData.mapActors[recordOffsets[index] + 4];
        if (event >= 0) {
            GameData.actors[ids[index]].face(3 - p.direction, true);
            GameScreen.stageManager.trigger(event);
        }
    }

    /** Key 9: the mount comes, or lands, which a blocked tile refuses (message 129). */
    static void toggleMount() {
        ActorInfo p = GameData.actors[PLAYER];
        GameMenu menu = GameScreen.gameMenu;
        if (riding) {
            if (StageData.isBlocked(tileX(p), tileY(p))) {
                menu.addMessage(GameText.messages[129]);
                return;
            }
            riding = false;
        } else {
            riding = true;
        }
        GameData.actors[MOUNT].flags[3] = riding;
        if (menu.digitsVisible && GameData.hintTable[0][2] == 7) {
            GameData.hintTable[0][7] = 99;
            menu.setDigits(-1, -1);
        }
    }

    /** Camera on the player, kept inside the map; a map smaller than the screen is centred. */
    static void follow() {
        ActorInfo p = GameData.actors[PLAYER];
        GameData.viewX = clamp((p.x >> 8) - 88, MapRenderer.cols * TILE - 176);
        GameData.viewY = clamp((p.y >> 8) - 104, MapRenderer.rows * TILE - 208);
    }

    private static int clamp(int v, int max) {
        if (max < 0) {
            return max / 2;
        }
        return v < 0 ? 0 : v > max ? max : v;
    }

    /** Actors by y, then the field HUD. */
    void draw() {
        if (GameData.inBattle) {
            return;
        }
        if (MapRenderer.flashMode) {
            GameScreen.gameMenu.updateFlash();
        }
        drawActors(true);
        GameMenu menu = GameScreen.gameMenu;
        menu.drawMapOverlay();
        menu.drawToast();
        menu.drawDigits();
        GraphicsUtil.resetClip(GameData.graphics);
    }

    /** Under menus: the actors as they stand. */
    void drawStatic() {
        drawActors(false);
    }

    private static void drawActors(boolean animate) {
        int n = ids.length;
        int[] order = new int[n];
        int count = 0;
        for (int i = 0; i < n; i++) {
            if (!GameData.actors[ids[i]].flags[3]) {
                continue;
            }
            int j = count++;
            while (j > 0 && sortY(order[j - 1]) > sortY(ids[i])) {
                order[j] = order[j - 1];
                j--;
            }
            order[j] = ids[i];
        }
        ActorInfo p = GameData.actors[PLAYER];
        GameData.actors[MOUNT].x = p.x;
        GameData.actors[MOUNT].y = p.y;
        GameData.actors[MOUNT].direction = p.direction;
        for (int i = 0; i < count; i++) {
            ActorInfo a = GameData.actors[order[i]];
            if (animate && (order[i] != PLAYER || moving)) {
                a.loop();
            }
            int lift = order[i] == PLAYER && riding ? 6 : 0;
            a.draw((a.x >> 8) - GameData.viewX, (a.y >> 8) - GameData.viewY - lift, false);
        }
    }

    /** The mount goes under its rider. */
    private static int sortY(int id) {
        return id == MOUNT ? GameData.actors[PLAYER].y - 1 : GameData.actors[id].y;
    }
}
