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
    /** Ids of the actors on this map, in record order; records[i] is the record's offset. */
    static int[] ids = new int[0];
    static int[] records = new int[0];
    /** The player is between two tiles, stepsLeft pixels from the next. */
    static boolean moving;
    static int stepsLeft;
    static boolean riding;

    /** Before a map loads: nobody is on the map. The player's position stays for spawnPoint -1. */
    static void resetAll() {
        for (int i = 0; i < ids.length; i++) {
            GameData.actors[ids[i]].flags[3] = false;
        }
        ids = new int[0];
        records = new int[0];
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
        short[] m = GameData.mapActors;
        int n = m.length / GameData.mapActorStride;
        ids = new int[n];
        records = new int[n];
        for (int i = 0; i < n; i++) {
            int r = i * GameData.mapActorStride;
            ActorInfo a = GameData.actors[m[r]];
            ids[i] = m[r];
            records[i] = r;
            if (m[r] != PLAYER) {
                a.x = m[r + 7] << 8;
                a.y = m[r + 8] << 8;
                a.face(m[r + 9], true);
                a.flags[3] = m[r] != MOUNT;
            }
        }
        ActorInfo p = GameData.actors[PLAYER];
        int s = GameData.spawnPoint * 3;
        if (s >= 0 && s < StageData.spawns.length) {
            p.x = (StageData.spawns[s] * TILE + TILE / 2) << 8;
            p.y = (StageData.spawns[s + 1] * TILE + TILE - 1) << 8;
            p.direction = StageData.spawns[s + 2];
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

    /** The actor (other than the player and the mount) standing on tile tx, ty; -1 none. */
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
        stepsLeft = TILE;
        walk(p);
    }

    /** Moves a step on; on the next tile the step counts: a gate warps, else a battle may come. */
    private static void walk(ActorInfo p) {
        int speed = riding ? 8 : 4;
        p.x += dx(p.direction) * speed << 8;
        p.y += dy(p.direction) * speed << 8;
        stepsLeft -= speed;
        if (stepsLeft > 0) {
            return;
        }
        moving = false;
        GameData.stepCounter++;
        int g = StageData.gateAt(tileX(p), tileY(p));
        if (g >= 0) {
            int[] gates = StageData.gates;
            if (gates[g + 4] < 0) {
                World.leave();
            } else {
                World.enter(gates[g + 4], gates[g + 5]);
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
        int i = actorAt(tileX(p) + dx(p.direction), tileY(p) + dy(p.direction));
        if (i < 0) {
            return;
        }
        int event = GameData.mapActors[records[i] + 4];
        if (event >= 0) {
            GameData.actors[ids[i]].face(3 - p.direction, true);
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
        menu.drawBattleBackdrop();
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
