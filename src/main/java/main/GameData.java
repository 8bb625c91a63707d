package main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's shared state. GameScreen inherits it and reads the fields unqualified, GameMenu
 * reaches them as Engine.X and BattleScene as GameData.X.
 */
class GameData {
    /** The Graphics of the paint in progress; null outside GameScreen.paint. */
    static Graphics graphics;
    /**
     * Top state: 1 logos, 2 map load, 4 film, 5 title, 6 loading, 7 field, 8 sound prompt,
     * 9 pause, 11 settings, 14 action screens, 16 scroller, 17 sub-menus, 18 save, 20 field
     * menu, 21 ranking board. Zero or below ends the game loop.
     */
    static int gameState;
    static int previousState;
    static int stateTimer;
    static int menuIndex;
    /** The gameState 17 panel code. */
    static int subMenuState;
    static int pressedKeys;
    static int previousKeys;
    static int currentKeys;
    static int keyReleaseFlag;
    static int keyHoldTime;
    static int inputDelay;
    static long frameStartTime;
    static boolean suspended;
    static boolean resumePrompt;
    static boolean soundOn;
    static boolean dialogActive;
    static boolean autoPlay;
    static boolean titleRequested;
    static boolean needsRedraw;
    static boolean mapDirty;
    static int stepCounter;
    static int eventStep;
    static int mapId;
    static int spawnPoint;
    /** The camera: the map pixel at the screen's top-left. */
    static int viewX;
    static int viewY;
    /** The actors by id, 0 being the player: animation template and live map state in one. */
    static ActorInfo[] actors;
    static ActorInfo[] uiSprites;
    static ActorInfo portraitActor;
    /** Map actor records, mapActorStride shorts each; field 0 is the actor id. */
    static short[] mapActors = new short[0];
    static int mapActorStride = 11;
    static boolean inBattle;
    /** GameMenu's battle layout (no level column, no map keys); BattleScene sets it with inBattle. */
    static boolean simpleMode;
    static boolean fieldActive = true;
    static boolean battleLocked;
    /** The current map's encounter area, the key of SaveData.getEnemyGroup. */
    static int currentArea = -1;
    static boolean hideUi;
    /** Tutorial hint rows: [2] the key kind 1..8, [7] 99 once done. */
    static int[][] hintTable = new int[8][8];
    static int hintMode;
    static int leftFrame;
    static int rightFrame;
    static int frameHold;
    static Image flashImage;
}
