package main;

import java.io.DataInputStream;
import java.io.InputStream;

import unnamed.MapRenderer;
import unnamed.RandomUtil;
import unnamed.TextRenderer;

/**
 * The map and the event runner. loadMap reads /map/{id}.map, big-endian: byte version; short
 * cols, rows; short area (-1 none); byte minSteps, maxSteps (encounter interval); cols*rows bytes
 * each of ground tiles, upper tiles (255 empty) and blocked flags; byte n and n spawns (short tx,
 * ty; byte direction); byte n and n gates (short tx, ty, tw, th, destMap; byte destSpawn; destMap
 * -1 leads back from the illusion realm); byte n and n map actor records of 11 shorts.
 * An event is a script of SCRIPTS: op codes with their arguments, one op run a frame while the
 * field is idle, so each op waits for what the one before it opened.
 */
final class StageData {
    /** TALK d: event dialog d. */
    static final short TALK = 1;
    /** QUEST q d: the giver's talk by quest q's state; d is the reminder while it is open. */
    static final short QUEST = 2;
    /** DELIVER q d: in progress, dialog d and quest q is ready to hand in; otherwise dialog d+1. */
    static final short DELIVER = 3;
    /** SHOP t: action menu t (1 items, 2 equipment, 3 crafting). */
    static final short SHOP = 4;
    /** RANK: the cultivation rank screen. */
    static final short RANK = 5;
    /** BOARD: the ranking board. */
    static final short BOARD = 6;
    /** FIGHT e s: fixed battle with enemy e; script s runs after it is won. */
    static final short FIGHT = 7;
    /** FILM: the next film, counted in flag 116 (2..9, then 11, then 10, which ends the game). */
    static final short FILM = 8;
    /** SCROLL: the story scroller. */
    static final short SCROLL = 9;
    /** CHOICE t a: two-choice box t (0 warp to SaveData.warpTable row a, 1 scripts 9/10, 2 fight enemy a). */
    static final short CHOICE = 10;
    /** FACTION: the three-option box of the faction. */
    static final short FACTION = 11;
    /** HINT k: key hint k over the player (7 is key 9). */
    static final short HINT = 12;
    /** The number of arguments of each op. */
    static final int[] ARGS = {0, 1, 2, 2, 1, 0, 0, 2, 0, 0, 2, 0, 1};
    static final int FILM_FLAG = 116;

    /** Scripts by event id: NPC records name them, trigger(scriptId) starts them. */
    static final short[][] SCRIPTS = new short[28][];

    static {
        SCRIPTS[1] = new short[] {TALK, 1};
        SCRIPTS[2] = new short[] {TALK, 2, CHOICE, 1, 0};
        SCRIPTS[3] = new short[] {QUEST, 0, 3};
        SCRIPTS[4] = new short[] {DELIVER, 0, 5};
        SCRIPTS[5] = new short[] {TALK, 7, SHOP, 3};
        SCRIPTS[6] = new short[] {TALK, 8, RANK};
        SCRIPTS[7] = new short[] {TALK, 9, BOARD};
        SCRIPTS[8] = new short[] {TALK, 10, CHOICE, 2, 1};
        SCRIPTS[9] = new short[] {SHOP, 1};
        SCRIPTS[10] = new short[] {SHOP, 2};
        SCRIPTS[11] = new short[] {TALK, 11, CHOICE, 0, 0};
        SCRIPTS[12] = new short[] {TALK, 12, FACTION};
        SCRIPTS[13] = new short[] {TALK, 13, HINT, 7};
        SCRIPTS[14] = new short[] {TALK, 418};
        SCRIPTS[15] = new short[] {TALK, 14, FIGHT, 2, 16};
        SCRIPTS[16] = new short[] {TALK, 15};
        SCRIPTS[26] = new short[] {SCROLL, FILM};
        SCRIPTS[27] = new short[] {FILM};
    }

    /** Blocked flags of the current map, row by row. */
    static byte[] block = new byte[0];
    /** Spawn points: tx, ty, direction. */
    static int[] spawns = new int[0];
    /** Gates: tx, ty, tw, th, destMap, destSpawn. */
    static int[] gates = new int[0];
    static int minSteps;
    static int maxSteps;
    /** Steps after which the next random battle comes. */
    static int encounterSteps;
    /** The running script, -1 none; GameData.eventStep is its position. */
    static int script = -1;
    /** A film this runner started is on; its end returns to the field. */
    static boolean filmPlaying;

    /** The purchased gate: the stand-in grants none, and gate 0 changes nothing. */
    static void enterGate(int gate) {
    }

    /** Per-map state: no script runs into a new map. */
    void init(int mapId) {
        script = -1;
        filmPlaying = false;
    }

    /** Reads map mapId and hands its grid to MapRenderer. A missing map is only logged. */
    static void loadMap(int mapId) {
        InputStream stream = StageData.class.getResourceAsStream("/map/" + mapId % 10000 + ".map");
        try {
            DataInputStream in = new DataInputStream(stream);
            in.readByte();
            int cols = in.readShort();
            int rows = in.readShort();
            GameData.currentArea = in.readShort();
            minSteps = in.readByte();
            maxSteps = in.readByte();
            byte[] ground = new byte[cols * rows];
            byte[] upper = new byte[cols * rows];
            byte[] blocked = new byte[cols * rows];
            in.readFully(ground);
            in.readFully(upper);
            in.readFully(blocked);
            int[] newSpawns = new int[in.readByte() * 3];
            for (int i = 0; i < newSpawns.length; i += 3) {
                newSpawns[i] = in.readShort();
                newSpawns[i + 1] = in.readShort();
                newSpawns[i + 2] = in.readByte();
            }
            int[] newGates = new int[in.readByte() * 6];
            for (int i = 0; i < newGates.length; i += 6) {
                for (int j = 0; j < 5; j++) {
                    newGates[i + j] = in.readShort();
                }
                newGates[i + 5] = in.readByte();
            }
            short[] records = new short[in.readByte() * GameData.mapActorStride];
            for (int i = 0; i < records.length; i++) {
                records[i] = in.readShort();
            }
            in.close();
            MapRenderer.cols = cols;
            MapRenderer.rows = rows;
            MapRenderer.ground = ground;
            MapRenderer.upper = upper;
            block = blocked;
            spawns = newSpawns;
            gates = newGates;
            GameData.mapActors = records;
            encounterSteps = RandomUtil.range(minSteps, maxSteps);
        } catch (Exception e) {
            System.out.println("loadMap:err-ID=" + mapId);
        }
    }

    /** True outside the map and on blocked tiles. */
    static boolean isBlocked(int tx, int ty) {
        return tx < 0 || ty < 0 || tx >= MapRenderer.cols || ty >= MapRenderer.rows
                || block[ty * MapRenderer.cols + tx] != 0;
    }

    /** The index in gates of the gate covering tile tx, ty; -1 none. */
    static int gateAt(int tx, int ty) {
        for (int i = 0; i < gates.length; i += 6) {
            if (tx >= gates[i] && ty >= gates[i + 1] && tx < gates[i] + gates[i + 2] && ty < gates[i + 1] + gates[i + 3]) {
                return i;
            }
        }
        return -1;
    }

    /** For an opening script (autoPlay): it runs from its start. */
    static void prepare() {
        GameData.eventStep = 0;
    }

    /**
     * Runs the next op of the running script while the field is idle. After a film it started
     * (GameScreen.endFilm calls this with gameState still 4) it returns the game to the field.
     */
    void update() {
        if (filmPlaying) {
            filmPlaying = false;
            if (GameData.gameState == 4) {
                GameData.gameState = 7;
            } else {
                script = -1;
            }
            return;
        }
        GameMenu menu = GameScreen.gameMenu;
        if (script < 0 || GameData.gameState != 7 || GameData.dialogActive || GameData.inBattle
                || menu.hasMessage || menu.twoChoiceOpen || menu.dialogOpen) {
            return;
        }
        short[] ops = SCRIPTS[script];
        int pc = GameData.eventStep;
        if (pc >= ops.length) {
            script = -1;
            return;
        }
        GameData.eventStep = pc + 1 + ARGS[ops[pc]];
        run(ops, pc);
    }

    private void run(short[] ops, int pc) {
        GameScreen screen = cMIDlet.screen;
        GameMenu menu = GameScreen.gameMenu;
        int a = ARGS[ops[pc]] > 0 ? ops[pc + 1] : 0;
        int b = ARGS[ops[pc]] > 1 ? ops[pc + 2] : 0;
        switch (ops[pc]) {
            case TALK:
                GameScreen.startDialog(a, 0);
                break;
            case QUEST:
                switch (QuestManager.getState(a)) {
                    case 1:
                        GameScreen.startDialog(a, 1);
                        break;
                    case 3:
                        GameScreen.startDialog(a, 2);
                        break;
                    case 4:
                        GameScreen.startDialog(a, 3);
                        break;
                    default:
                        GameScreen.startDialog(b, 0);
                }
                break;
            case DELIVER:
                if (QuestManager.getState(a) == 2) {
                    GameScreen.startDialog(b, 0);
                    QuestManager.setState(a, 3);
                } else {
                    GameScreen.startDialog(b + 1, 0);
                }
                break;
            case SHOP:
                screen.openActionMenu(a);
                break;
            case RANK:
                screen.openSubMenu(4);
                break;
            case BOARD:
                menu.openRankingBoard();
                break;
            case FIGHT:
                BattleScene.afterBattleScript = b;
                GameScreen.battleScene.setupFixedBattle(new int[] {-1, a, -1}, true);
                break;
            case FILM:
                int filmsPlayed = SaveData.getFlag(FILM_FLAG);
                SaveData.setFlag(FILM_FLAG, filmsPlayed + 1);
                filmPlaying = true;
                screen.playFilm(filmsPlayed < 8 ? filmsPlayed + 2 : filmsPlayed == 8 ? 11 : 10);
                break;
            case SCROLL:
                TextRenderer.startScroller(GameText.storyScroll);
                GameData.previousState = 7;
                GameData.gameState = 16;
                break;
            case CHOICE:
                if (a == 0) {
                    SaveData.warpIndex = b;
                } else if (a == 2) {
                    GameScreen.battleScene.setupFixedBattle(new int[] {-1, b, -1}, false);
                }
                menu.openTwoChoiceBox(a);
                break;
            case FACTION:
                menu.showDialog(0);
                break;
            case HINT:
                GameData.hintTable[0][2] = a;
                GameData.hintTable[0][7] = 0;
                menu.setDigits(a, 0);
                break;
        }
    }

    /** Draws the map under the actors. */
    void draw() {
        MapRenderer.draw(GameData.viewX, GameData.viewY, GameData.graphics);
    }

    /** New game or load: nothing runs. */
    void reset() {
        script = -1;
        filmPlaying = false;
        GameData.eventStep = 0;
    }

    /** Starts event script scriptId; unknown ids are only logged. */
    void trigger(int scriptId) {
        if (scriptId < 0 || scriptId >= SCRIPTS.length || SCRIPTS[scriptId] == null) {
            System.out.println("trigger:err-ID=" + scriptId);
            return;
        }
        script = scriptId;
        GameData.eventStep = 0;
    }

    /** Back to the title: the running script is dropped. */
    static void dropScript(Object unused) {
        script = -1;
        filmPlaying = false;
    }

    /** After the game loop: drops the map. */
    static void shutdown() {
        dropScript(null);
        MapRenderer.release();
    }
}
