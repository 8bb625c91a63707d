/*
 * Runs the game's frame loop and draws every screen as a state machine keyed on the shared
 * gameState. gameLoop repaints about every 80 ms. Each paint first turns the raw key bits into
 * newly pressed bits, then one branch draws and updates the current screen, often by handing off
 * to GameMenu, BattleScene, StageData, ActorData and MapRenderer. Startup runs the logos (1), a
 * sound prompt (8), a ten-step loader (6) and the title (5); the title leads to the save menu
 * (18), which starts a film (4) or the map loader (2), which ends in field play (7) and its menus.
 * Key state, menu indices, stateTimer and images live in statics that these screens share, so each
 * screen resets what the next one expects before handing over, and every masked key check goes
 * through keyLockMask and checkKeys.
 */
package main;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.FrameTimer;
import unnamed.GraphicsUtil;
import unnamed.ImageLoader;
import unnamed.MapRenderer;
import unnamed.Screen;
import unnamed.SoundPlayer;
import unnamed.TextRenderer;

/**
 * Most state read here, such as gameState, stateTimer, menuIndex, previousState and the key bit
 * fields, is inherited static state shared by every instance, and the constructor replaces the
 * static managers below.
 */
public final class GameScreen extends GameData implements Screen {
    /**
     * Updated once per gameLoop pass, even while suspended; the field function menu calls
     * OptionData.open with 1 and 3 to 7.
     */
    private static OptionData sceneManager;
    static SoundPlayer sound;
    static ActorData actorManager;
    static StageData stageManager;
    static GameMenu gameMenu;
    static BattleScene battleScene;
    Image selectorImage;
    Image battleBackground;
    /**
     * itemIcons, skillIconImage and nameBackground are loaded at loading step 20; nameBackground
     * backs the speaker name in drawDialog.
     */
    private Image nameBackground;
    Image itemIcons;
    Image skillIconImage;
    /**
     * Indexed by ActorInfo.imageId and sized 110 in loadAnimations, so every imageId must stay
     * below 110. Entries load lazily in loadActorImages and resetImages clears them all.
     */
    static Image[] actorImages;
    static Image digitImage;
    /**
     * Filled at loading step 60 from hitnum1.png to hitnum5.png; numImages is filled the same way
     * from num1.png.
     */
    static Image[] hitNumImages = new Image[5];
    static Image[] numImages = new Image[1];
    static Image lineImage;
    static Image pointImage;
    /**
     * Only indices 1 to 3 are ever loaded, because each loading loop starts at 1. Index 1 is the
     * backdrop of the sound prompt, loader, title, save menu and scroller, 2 holds the title
     * arrows and 3 the title labels. resetImages clears all four, so each path back to the title
     * reloads them.
     */
    private static Image[] splashImages = new Image[4];
    private static Image dialogImage;
    static Image actor3Image;
    static Image arrowImage;
    static Image markerImage;
    static Image effectImage;
    static Image missImage;
    /**
     * Sub-state shared by drawTitleMenu (0 idle, 1 and 2 scrolling) and drawSaveMenu (0 to 7); the
     * end of the logo sequence sets it to 0.
     */
    private static int menuState;
    public static boolean pausedFlag;
    /**
     * Step of the map loader in gameState 2, run in the order 0, 1, 2, 3, 4, 5, 8, 9 and then back
     * to 0; values 6 and 7 are never set.
     */
    private int mapLoadStep;
    /**
     * Index into GameText.tipTexts for the loading screen; nextTip advances it once for each map
     * load that shows tips.
     */
    private int tipIndex = 0;
    /**
     * The key-lock mask checked by isKeyMasked.
     */
    static int keyLockMask = 0;
    /**
     * Selected row of the field function menu (gameState 20). Only the back key resets it to 0, so
     * other exits reopen the menu on the same row.
     */
    private int fieldMenuIndex = 0;
    /**
     * Cleared when an action menu or a sub-menu closes.
     */
    short[] selectionList;
    /**
     * Code of the current shop or crafting screen while in gameState 14; the comment on that state
     * lists the values.
     */
    int actionMenuState;
    /**
     * Reset to 0 whenever an action menu opens.
     */
    int tradeCount;
    /**
     * Film artwork set by playFilm. Only film 1 fills all four slots, the film scenes draw from
     * index 0 only, and endFilm drops every slot.
     */
    private Image[] cgImages = new Image[4];
    /**
     * filmId selects the film drawn in gameState 4, filmScene its current scene and animFrame the
     * frame count inside a timed scene; endFilm zeroes all three.
     */
    private static int filmId = 0;
    static int filmScene = 0;
    private static int animFrame = 0;
    /**
     * Highlighted save slot; drawSaveMenu keeps it in 0 to 2 by wrapping.
     */
    private int saveSlot = 0;
    /**
     * True when the save menu was opened from the title. Then a used slot offers load or delete,
     * and an empty slot starts a new game instead of saving.
     */
    private boolean saveMenuFromTitle = false;
    /**
     * Cleared at the start of every map load.
     */
    static boolean skipRequested;
    /**
     * Set by the pause menu's quit entry; while it is true the pause screen shows only the quit
     * question.
     */
    private boolean quitConfirmOpen = false;
    /**
     * Loader percentage, raised by 10 per frame in drawLoading and reset to 0 once it reaches 100.
     */
    private int loadProgress;
    /**
     * Set at the start of each map load and cleared by showTitle; the back key on the settings
     * pages uses it to choose between the title and the pause menu.
     */
    private boolean gameLoaded;
    /**
     * Which page gameState 11 shows: 2 the sound toggle, 3 the introduction pages, 4 the
     * manufacturerInfo pages. The title maps its entries 4 to 6 onto 2 to 4, and the pause menu
     * opens page 3.
     */
    private byte settingsPage;
    private Image logoSmallImage;
    private Image logoCompanyImage;
    private byte[][] adjacentEntries = new byte[][]{{1, 2, 3, 4, 5, 6, 0}, {6, 0, 1, 2, 3, 4, 5}, {5, 6, 0, 1, 2, 3, 4}, {2, 3, 4, 5, 6, 0, 1}};
    /**
     * Counter from 0 to 11 for the title arrow bob; arrowPhase / 3 % 3 yields offsets 0, 1, 2, 0,
     * each held for three frames.
     */
    private int arrowPhase = 0;
    /**
     * Dialog state shared by startDialog and drawDialog: eventId picks the text, dialogType the
     * source and presentation, dialogLines the lines, dialogLineIndex the current line, and
     * dialogSpeaker and dialogText are that line's two split parts.
     */
    private static int eventId;
    private static int dialogLineIndex;
    private static int dialogType;
    private static String[] dialogLines;
    private static String dialogSpeaker;
    private static String dialogText;
    /**
     * True while drawDialog holds a speaker portrait image in portraitActor; it is released
     * whenever the line advances.
     */
    private boolean portraitLoaded = false;
    private boolean portraitFlag = false;

    /**
     * The static managers are built first because paint and the key checks reach them through
     * static fields. Music track 0 then starts with the loop flag set, the two logos for state 1
     * load, and gameState 1 also lets the gameLoop loop run.
     */
    public GameScreen() {
        sceneManager = new OptionData();
        sound = new SoundPlayer();
        actorManager = new ActorData();
        stageManager = new StageData();
        gameMenu = new GameMenu(this);
        battleScene = new BattleScene(this);
        sound.play(GameMenu.BGM_FILES[0], true, 1);
        this.logoSmallImage = ImageLoader.load("/logo_s.png");
        this.logoCompanyImage = ImageLoader.load("/logo_c.png");
        gameState = 1;
    }

    /**
     * Loads each distinct actor image the current map needs, once. mapActors is read as records
     * mapActorStride entries long whose first entry is an actor index; with a stride of 4, entries
     * 0, 4 and 8 are read. An image already present is skipped, so two actors sharing imageId 7
     * load Actor7.png only once.
     */
    static void loadActorImages() {
        for (int i = 0; i < mapActors.length; i += mapActorStride) {
            int imageId = actors[mapActors[i]].imageId;
            if (actorImages[imageId] == null) {
                actorImages[imageId] = ImageLoader.load(new StringBuffer().append("/m_s_image/Actor").append(imageId).append(".png").toString());
            }
        }

        // Every one of the actor records refreshes, including actors not on this map.
        for (int i = 0; i < actors.length; ++i) {
            actors[i].updateImage();
        }
    }

    /**
     * Frees per-map and title imagery before a map load or a return to the title: the effect
     * image, all actor images and all four splash slots, then the ActorData, MapRenderer and menu
     * effect images, followed by a garbage collection request. The releaseAll argument is not
     * read. Callers that then draw the title must reload splashImages, as showTitle and
     * backToTitle do.
     */
    private static void resetImages(boolean releaseAll) {
        effectImage = null;

        int i;
        for (i = 0; i < actorImages.length; ++i) {
            actorImages[i] = null;
        }

        for (i = 0; i < splashImages.length; ++i) {
            splashImages[i] = null;
        }

        ActorData.releaseImages();
        MapRenderer.release();
        gameMenu.clearEffects();
        System.gc();
    }

    /**
     * Loops until gameState drops to 0 or below (the title's exit entries set 0 and -1), then
     * shuts the stage down and destroys the MIDlet.
     */
    public final void gameLoop() {
        Thread.yield();

        long elapsed;
        while (gameState > 0) {
            Thread.yield();
            // sceneManager updates on every pass, even while suspended.
            sceneManager.update();
            // While suspended nothing repaints and inputDelay stops counting down.
            if (!suspended) {
                if (inputDelay > 0) {
                    --inputDelay;
                }

                // frameStartTime is taken before the repaint, so the 80 ms budget includes the
                // drawing time.
                frameStartTime = System.currentTimeMillis();
                cMIDlet.canvas.repaint();
                // serviceRepaints returns only after the pending paint has run, so the wait below
                // starts after the frame is drawn.
                cMIDlet.canvas.serviceRepaints();
            }

            // Pads each pass to 80 ms, about 12 frames a second: a paint taking 30 ms leaves 50 ms
            // of yielding. The wait also ends as soon as the difference is not positive, and while
            // suspended frameStartTime is stale, so the wait ends at once.
            do {
                Thread.yield();
            } while ((elapsed = System.currentTimeMillis() - frameStartTime) < 80L && elapsed > 0L);
        }

        // Reached only after gameState becomes 0 or negative.
        StageData.shutdown();
        cMIDlet.instance.destroyApp(true);
    }

    /**
     * Draws one frame and advances the current screen's logic in the same pass, so every screen
     * reads the key state computed at the top.
     */
    public final void paint(Graphics graphics) {
        // pressedKeys keeps only bits that are down now but were not last frame: previous 32 and
        // current 32 give 0, while previous 32 and current 33 give 1. previousKeys then takes the
        // current bits, which is why the held-key checks read previousKeys.
        pressedKeys = ~previousKeys & currentKeys;
        previousKeys = currentKeys;
        // Stored in the shared static so helpers such as drawTips, drawMenu and drawSaveMenu draw
        // into this frame's Graphics.
        GameData.graphics = graphics;
        GraphicsUtil.begin(graphics);

        // An exception from any screen is printed and swallowed; that frame's key reset at the
        // bottom is then skipped, but the loop goes on.
        try {
            // While the resume prompt is up, every screen is frozen and the else branch draws the
            // prompt instead.
            if (!resumePrompt) {
                // Every handled case leaves through break drawState, which jumps to the key reset
                // after the switch.
                drawState: {
                    switch (gameState) {
                        // Logo sequence: stateTimer counts paints, so the small logo shows while
                        // stateTimer is 1 to 19 and the company logo while it is 20 to 39, about
                        // 1.5 s each at the 80 ms pace.
                        case 1:
                            ++stateTimer;
                            if (stateTimer < 20) {
                                // Fills the 176 by 208 screen white; anchor 3 is HCENTER plus
                                // VCENTER, so the logo is centred on 88, 104.
                                graphics.setColor(16777215);
                                graphics.fillRect(0, 0, 176, 208);
                                if (this.logoSmallImage != null) {
                                    graphics.drawImage(this.logoSmallImage, 88, 104, 3);
                                }
                                break drawState;
                            } else if (stateTimer < 40) {
                                graphics.setColor(16777215);
                                graphics.fillRect(0, 0, 176, 208);
                                if (this.logoCompanyImage != null) {
                                    graphics.drawImage(this.logoCompanyImage, 88, 104, 3);
                                }
                                break drawState;
                            } else {
                                // The logos are dropped and a collection is requested before the
                                // splash art loads, so their memory can be reclaimed first.
                                this.logoSmallImage = null;
                                this.logoCompanyImage = null;
                                System.gc();

                                for (int i = 1; i < splashImages.length; ++i) {
                                    splashImages[i] = ImageLoader.load(new StringBuffer().append("/UI/splash").append(i).append(".png").toString());
                                }

                                ImageLoader.load("/logo/box.png");
                                // Moves on to the sound prompt (state 8) with both shared counters
                                // reset.
                                gameState = 8;
                                stateTimer = 0;
                                menuState = 0;
                                break drawState;
                            }
                        // Map loader, one step per frame: reset and fade out (0), finish the fade
                        // and enter the gate (1), draw the tips page (2), load the map and its
                        // images (3), run or arm the stage (4), wait out any dialog and start the
                        // fade-in (5), draw the map under the fade (8), then hand over to field
                        // play (9).
                        case 2:
                            // Clears the per-map counters, the dialog event, the menu digits and
                            // the text state, marks the map and screen for redraw and starts the
                            // fade-out.
                            if (this.mapLoadStep == 0) {
                                SaveData.gameGate = 0;
                                ActorData.resetAll();
                                stepCounter = 0;
                                eventId = -1;
                                this.gameLoaded = true;
                                eventStep = 0;
                                gameMenu.toastTimer = 0;
                                skipRequested = false;
                                needsRedraw = true;
                                mapDirty = true;
                                gameMenu.digitsVisible = false;
                                gameMenu.setDigits(-1, -1);
                                TextRenderer.reset(false);
                                GameMenu.setTab(0, 0);
                                GraphicsUtil.startFadeOut();
                                // The gate read here is the one entered in step 1, once the
                                // fade-out has finished.
                                SaveData.gameGate = SaveData.loadGameGate();
                                System.out.println(new StringBuffer().append("GameGate >>>>>>>>>= ").append(SaveData.gameGate).toString());
                                this.mapLoadStep = 1;
                                break drawState;
                            } else if (this.mapLoadStep == 1) {
                                // drawFade returns false once the fade is over; only then is the
                                // gate entered.
                                if (!GraphicsUtil.drawFade(graphics)) {
                                    this.mapLoadStep = 2;
                                    StageData.enterGate(SaveData.gameGate);
                                }
                                break drawState;
                            } else if (this.mapLoadStep == 2) {
                                // Drawn once. Step 3 draws nothing while it loads, so what shows
                                // during the load is whatever this frame left; auto-play skips the
                                // tips and leaves a black screen.
                                GraphicsUtil.clear(graphics, 0);
                                if (!autoPlay) {
                                    this.drawTips();
                                    TextRenderer.drawOutlinedString(graphics, GameText.messages[50], -1, 188, 16777215, 0, 20);
                                    this.nextTip();
                                }

                                this.mapLoadStep = 3;
                                break drawState;
                            } else if (this.mapLoadStep == 3) {
                                // Drops held keys and sets a three-frame input delay, then frees
                                // the old images before loading, so the old and new map images are
                                // not both referenced.
                                clearKeys(3);
                                resetImages(true);
                                stageManager.init(mapId);
                                StageData.loadMap(mapId);
                                // The tileset number is the hundreds part of mapId below 10000:
                                // mapId 307 gives 307 % 10000 = 307 and 307 / 100 = 3, so
                                // map3_1.png and map3_2.png load; 12345 gives 2345 / 100 = 23.
                                int tilesetIndex = mapId % 10000 / 100;
                                MapRenderer.load(new StringBuffer().append("/m_image/map").append(tilesetIndex).append("_1.png").toString(), new StringBuffer().append("/m_image/map").append(tilesetIndex).append("_2.png").toString(), null, true);
                                loadActorImages();
                                actorManager.setup();
                                GameMenu.playMusic(1);
                                this.mapLoadStep = 4;
                                break drawState;
                            } else if (this.mapLoadStep == 4) {
                                // In auto-play the stage is prepared and updated once here;
                                // otherwise gameMenu.toastTimer is set to 30.
                                if (autoPlay) {
                                    StageData.prepare();
                                    stageManager.update();
                                } else {
                                    gameMenu.toastTimer = 30;
                                }

                                this.mapLoadStep = 5;
                                break drawState;
                            } else if (this.mapLoadStep == 5) {
                                // A dialog opened by step 4 holds the loader here until it closes;
                                // drawDialog handles its input meanwhile.
                                if (dialogActive) {
                                    this.drawDialog();
                                    break drawState;
                                }

                                // Actors start and refresh only after any opening dialog has
                                // closed, just before the fade-in begins.
                                actorManager.start();
                                ActorData.refreshAll();
                                GraphicsUtil.startFadeIn();
                                this.mapLoadStep = 8;
                                break drawState;
                            } else if (this.mapLoadStep == 8) {
                                // The map and actors are redrawn under the fade each frame until
                                // drawFade reports that the fade has finished.
                                MapRenderer.draw(viewX, viewY, graphics);
                                actorManager.draw();
                                if (!GraphicsUtil.drawFade(graphics)) {
                                    this.mapLoadStep = 9;
                                }
                                break drawState;
                            } else if (this.mapLoadStep == 9) {
                                // Reset to 0 so the next map load starts from the first step.
                                this.mapLoadStep = 0;
                                gameState = 7;
                                break drawState;
                            }
                        // Map-loader step values not handled above also end up here.
                        default:
                            break drawState;
                        // Film player: filmId chooses the film, filmScene its scene and animFrame
                        // counts frames inside a timed scene. Every film finishes through endFilm;
                        // only film 1 sets the next gameState itself, and film 10 goes to the
                        // title.
                        case 4:
                            System.out.println(new StringBuffer().append("FilmID = ").append(filmId).toString());
                            switch (filmId) {
                                // Film 1 shows six chapter-intro pages, each until drawStoryText
                                // reports it finished, then ends and starts the map loader; the
                                // save menu's new-game path plays it.
                                case 1:
                                    GraphicsUtil.clear(graphics, 0);
                                    switch (filmScene) {
                                        case 0:
                                        case 1:
                                        case 2:
                                        case 3:
                                        case 4:
                                        case 5:
                                            if (GameMenu.drawStoryText(GameText.chapterIntroTexts[filmScene], -1, 0, 176, 208, 16777215)) {
                                                ++filmScene;
                                            }
                                            break;
                                        case 6:
                                            this.endFilm();
                                            gameState = 2;
                                    }
                                    break drawState;
                                // Film 2 is a run of scenes over cg2_1. Scenes 0 to 5 last 16, 18,
                                // 10, 16, 12 and 10 frames as counted by animFrame, and scenes 6
                                // to 17 last one frame each, alternating pictures and fill colours
                                // to flash.
                                case 2:
                                    GraphicsUtil.clear(graphics, 0);
                                    switch (filmScene) {
                                        case 0:
                                            GraphicsUtil.drawRegion(graphics, this.cgImages[0], 0, 2, 176, 73, 29, 0);
                                            GraphicsUtil.drawRegion(graphics, this.cgImages[0], 86, 2, 67, 73, 0, 73);
                                            // Fade-in overlay: the alpha is 255 at frame 0, 127 at
                                            // frame 8 and 15 at frame 15, shifted into the top
                                            // byte of the colour passed to fillAlphaRect.
                                            int alpha = 255 - (animFrame << 4);
                                            GraphicsUtil.fillAlphaRect(graphics, 0, 2, 176, 73, alpha << 24);
                                            ++animFrame;
                                            if (animFrame >= 16) {
                                                animFrame = 0;
                                                ++filmScene;
                                            }
                                            break drawState;
                                        case 1:
                                            // Both regions' arguments shift by animFrame, one
                                            // pixel per frame for 18 frames.
                                            GraphicsUtil.drawRegion(graphics, this.cgImages[0], 0, 2, 176, 73, 29 - animFrame, 0);
                                            GraphicsUtil.drawRegion(graphics, this.cgImages[0], 86 - animFrame, 2, 67, 73, 0, 73);
                                            ++animFrame;
                                            if (animFrame >= 18) {
                                                animFrame = 0;
                                                ++filmScene;
                                            }
                                            break drawState;
                                        case 2:
                                            GraphicsUtil.drawRegion(graphics, this.cgImages[0], 0, 2, 176, 73, 11, 0);
                                            GraphicsUtil.drawRegion(graphics, this.cgImages[0], 68, 2, 67, 73, 0, 73);
                                            ++animFrame;
                                            if (animFrame >= 10) {
                                                animFrame = 0;
                                                ++filmScene;
                                            }
                                            break drawState;
                                        case 3:
                                            GraphicsUtil.drawRegion(graphics, this.cgImages[0], 0, 2, 176, 73, 0, 146);
                                            // The clip limits the transformed draw to the 35-pixel
                                            // strip at the right edge, x 141 to 175.
                                            GraphicsUtil.setClip(graphics, 141, 2, 35, 73);
                                            GraphicsUtil.drawTransformed(graphics, this.cgImages[0], 39, -71, 1);
                                            GraphicsUtil.drawRegion(graphics, this.cgImages[0], 0, 2, 35, 73, 67, 73);
                                            int fadeAlpha = 255 - (animFrame << 4);
                                            GraphicsUtil.fillAlphaRect(graphics, 0, 2, 176, 73, fadeAlpha << 24);
                                            ++animFrame;
                                            if (animFrame >= 16) {
                                                animFrame = 0;
                                                ++filmScene;
                                            }
                                            break drawState;
                                        case 4:
                                            GraphicsUtil.drawRegion(graphics, this.cgImages[0], 0, 2, 176, 73, 0, 146);
                                            // The strip narrows from its left side as animFrame
                                            // grows: at frame 11 the clip is x 152 and width 24.
                                            GraphicsUtil.setClip(graphics, 141 + animFrame, 2, 35 - animFrame, 73);
                                            GraphicsUtil.drawTransformed(graphics, this.cgImages[0], 39 + animFrame, -71, 1);
                                            GraphicsUtil.drawRegion(graphics, this.cgImages[0], 0, 2, 35 - animFrame, 73, 67 + animFrame, 73);
                                            ++animFrame;
                                            if (animFrame >= 12) {
                                                animFrame = 0;
                                                ++filmScene;
                                            }
                                            break drawState;
                                        case 5:
                                            // animFrame moves the second region's last argument
                                            // from 294 to 303 over ten frames.
                                            GraphicsUtil.drawRegion(graphics, this.cgImages[0], 0, 2, 176, 73, 0, 219);
                                            GraphicsUtil.drawRegion(graphics, this.cgImages[0], 0, 2, 176, 73, 0, 294 + animFrame);
                                            ++animFrame;
                                            if (animFrame >= 10) {
                                                animFrame = 0;
                                                ++filmScene;
                                            }
                                            break drawState;
                                        // Scenes 6 to 9 each last one frame, alternating the
                                        // region pair with a plain 16777215 fill.
                                        case 6:
                                        case 8:
                                            GraphicsUtil.drawRegion(graphics, this.cgImages[0], 0, 2, 176, 73, 0, 219);
                                            GraphicsUtil.drawRegion(graphics, this.cgImages[0], 0, 2, 176, 73, 0, 304);
                                            ++filmScene;
                                            break drawState;
                                        case 7:
                                        case 9:
                                            GraphicsUtil.fillRect(graphics, 0, 2, 176, 73, 16777215);
                                            ++filmScene;
                                            break drawState;
                                        // Scenes 10 to 17 alternate two fill colours behind the
                                        // same region, one frame each, giving four flashes before
                                        // scene 18 ends the film.
                                        case 10:
                                        case 12:
                                        case 14:
                                        case 16:
                                            GraphicsUtil.fillRect(graphics, 0, 2, 176, 73, 16777215);
                                            GraphicsUtil.drawRegion(graphics, this.cgImages[0], 0, 2, 176, 73, 0, 379);
                                            ++filmScene;
                                            break drawState;
                                        case 11:
                                        case 13:
                                        case 15:
                                        case 17:
                                            GraphicsUtil.fillRect(graphics, 0, 2, 176, 73, 16765403);
                                            GraphicsUtil.drawRegion(graphics, this.cgImages[0], 0, 2, 176, 73, 0, 379);
                                            ++filmScene;
                                            break drawState;
                                        case 18:
                                            this.endFilm();
                                            break drawState;
                                        default:
                                            break drawState;
                                    }
                                // Film 3: scene 0 waits for FrameTimer.elapsed(5), scene 1 slides
                                // for 16 frames, scene 2 lasts one frame, scenes 3 to 10 each wait
                                // for FrameTimer.elapsed(1) with a different overlay region, 11
                                // jitters until elapsed(8), 12 to 15 alternate two pictures per
                                // timer tick, and 16 to 20 flash one frame each before scene 21
                                // ends it.
                                case 3:
                                    GraphicsUtil.clear(graphics, 0);
                                    switch (filmScene) {
                                        case 0:
                                            GraphicsUtil.drawRegion(graphics, this.cgImages[0], 0, 2, 176, 73, 0, 16);
                                            GraphicsUtil.drawRegion(graphics, this.cgImages[0], 78, 21, 21, 41, 203, 110);
                                            if (FrameTimer.elapsed(5)) {
                                                ++filmScene;
                                            }
                                            break drawState;
                                        case 1:
                                            GraphicsUtil.drawRegion(graphics, this.cgImages[0], 0, 2, 176, 73, 0, 16 - animFrame);
                                            GraphicsUtil.drawRegion(graphics, this.cgImages[0], 78, 21 + animFrame, 21, 41, 203, 110);
                                            ++animFrame;
                                            if (animFrame >= 16) {
                                                animFrame = 0;
                                                ++filmScene;
                                            }
                                            break drawState;
                                        case 2:
                                            GraphicsUtil.drawRegion(graphics, this.cgImages[0], 0, 2, 176, 73, 0, 0);
                                            GraphicsUtil.drawRegion(graphics, this.cgImages[0], 78, 37, 21, 41, 203, 110);
                                            ++filmScene;
                                            break drawState;
                                        case 3:
                                            GraphicsUtil.drawRegion(graphics, this.cgImages[0], 0, 2, 176, 73, 0, 0);
                                            GraphicsUtil.drawRegion(graphics, this.cgImages[0], 78, 37, 21, 41, 203, 110);
                                            GraphicsUtil.drawRegion(graphics, this.cgImages[0], 0, 27, 21, 37, 192, 73);
                                            if (FrameTimer.elapsed(1)) {
                                                ++filmScene;
                                            }
                                            break drawState;
                                        case 4:
                                            GraphicsUtil.drawRegion(graphics, this.cgImages[0], 0, 2, 176, 73, 0, 0);
                                            GraphicsUtil.drawRegion(graphics, this.cgImages[0], 78, 37, 21, 41, 203, 110);
                                            GraphicsUtil.drawRegion(graphics, this.cgImages[0], 4, 28, 37, 37, 176, 73);
                                            if (FrameTimer.elapsed(1)) {
                                                ++filmScene;
                                            }
                                            break drawState;
                                        case 5:
                                            GraphicsUtil.drawRegion(graphics, this.cgImages[0], 0, 2, 176, 73, 0, 0);
                                            GraphicsUtil.drawRegion(graphics, this.cgImages[0], 78, 37, 21, 41, 203, 110);
                                            GraphicsUtil.drawRegion(graphics, this.cgImages[0], 33, 36, 27, 27, 216, 78);
                                            if (FrameTimer.elapsed(1)) {
                                                ++filmScene;
                                            }
                                            break drawState;
                                        case 6:
                                            GraphicsUtil.drawRegion(graphics, this.cgImages[0], 0, 2, 176, 73, 0, 0);
                                            GraphicsUtil.drawRegion(graphics, this.cgImages[0], 78, 37, 21, 41, 203, 110);
                                            GraphicsUtil.drawRegion(graphics, this.cgImages[0], 41, 36, 27, 27, 216, 78);
                                            if (FrameTimer.elapsed(1)) {
                                                ++filmScene;
                                            }
                                            break drawState;
                                        case 7:
                                            GraphicsUtil.drawRegion(graphics, this.cgImages[0], 0, 2, 176, 73, 0, 0);
                                            GraphicsUtil.drawRegion(graphics, this.cgImages[0], 78, 37, 21, 41, 203, 110);
                                            GraphicsUtil.drawRegion(graphics, this.cgImages[0], 60, 43, 18, 18, 246, 82);
                                            if (FrameTimer.elapsed(1)) {
                                                ++filmScene;
                                            }
                                            break drawState;
                                        case 8:
                                            GraphicsUtil.drawRegion(graphics, this.cgImages[0], 0, 2, 176, 73, 0, 0);
                                            GraphicsUtil.drawRegion(graphics, this.cgImages[0], 78, 37, 21, 41, 203, 110);
                                            GraphicsUtil.drawRegion(graphics, this.cgImages[0], 77, 38, 30, 41, 89, 110);
                                            if (FrameTimer.elapsed(1)) {
                                                ++filmScene;
                                            }
                                            break drawState;
                                        case 9:
                                            GraphicsUtil.drawRegion(graphics, this.cgImages[0], 0, 2, 176, 73, 0, 0);
                                            GraphicsUtil.drawRegion(graphics, this.cgImages[0], 73, 33, 41, 41, 122, 110);
                                            if (FrameTimer.elapsed(1)) {
                                                ++filmScene;
                                            }
                                            break drawState;
                                        case 10:
                                            GraphicsUtil.drawRegion(graphics, this.cgImages[0], 0, 2, 176, 73, 0, 0);
                                            GraphicsUtil.drawRegion(graphics, this.cgImages[0], 74, 34, 26, 41, 170, 110);
                                            if (FrameTimer.elapsed(1)) {
                                                ++filmScene;
                                            }
                                            break drawState;
                                        case 11:
                                            // animFrame % 2 alternates the last argument between 0
                                            // and 1 on each frame until FrameTimer.elapsed(8)
                                            // reports true.
                                            GraphicsUtil.drawRegion(graphics, this.cgImages[0], 0, 2, 176, 73, 0, animFrame % 2);
                                            ++animFrame;
                                            if (FrameTimer.elapsed(8)) {
                                                animFrame = 0;
                                                ++filmScene;
                                            }
                                            break drawState;
                                        case 12:
                                        case 14:
                                            GraphicsUtil.drawRegion(graphics, this.cgImages[0], 0, 2, 176, 73, 0, 0);
                                            GraphicsUtil.drawRegion(graphics, this.cgImages[0], 80, 38, 19, 41, 231, 110);
                                            // This runs on leaving both scene 12 and scene 14, so
                                            // music 10 is requested twice.
                                            if (FrameTimer.elapsed(1)) {
                                                GameMenu.playMusic(10);
                                                ++filmScene;
                                            }
                                            break drawState;
                                        case 13:
                                        case 15:
                                            GraphicsUtil.drawRegion(graphics, this.cgImages[0], 0, 2, 176, 73, 0, 0);
                                            GraphicsUtil.drawRegion(graphics, this.cgImages[0], 0, 2, 97, 73, 176, 0);
                                            if (FrameTimer.elapsed(1)) {
                                                ++filmScene;
                                            }
                                            break drawState;
                                        case 16:
                                        case 18:
                                        case 20:
                                            GraphicsUtil.fillRect(graphics, 0, 2, 176, 73, 16777215);
                                            ++filmScene;
                                            break drawState;
                                        case 17:
                                        case 19:
                                            GraphicsUtil.fillRect(graphics, 0, 2, 176, 73, 16711680);
                                            ++filmScene;
                                            break drawState;
                                        case 21:
                                            this.endFilm();
                                        default:
                                            break drawState;
                                    }
                                // Films 4 to 8 and 10 share this shape: scene 0 fades the picture
                                // in over 16 frames, scene 1 shows story text under it until
                                // drawStoryText reports it finished, and scene 2 calls endFilm.
                                case 4:
                                    GraphicsUtil.clear(graphics, 0);
                                    switch (filmScene) {
                                        case 0:
                                            // Shift binds after subtraction, so this is (176 -
                                            // width) >> 1, which centres the picture: a 160-pixel
                                            // image lands at x 8.
                                            GraphicsUtil.drawImage(graphics, this.cgImages[0], 176 - this.cgImages[0].getWidth() >> 1, 0);
                                            int alpha4 = 255 - (animFrame << 4);
                                            GraphicsUtil.fillAlphaRect(graphics, 0, 0, 176, 208, alpha4 << 24);
                                            ++animFrame;
                                            if (animFrame >= 16) {
                                                animFrame = 0;
                                                ++filmScene;
                                            }
                                            break drawState;
                                        case 1:
                                            GraphicsUtil.drawImage(graphics, this.cgImages[0], 176 - this.cgImages[0].getWidth() >> 1, 0);
                                            // The text area starts below the picture and takes the
                                            // rest of the 208-pixel height: a 100-pixel-tall
                                            // picture leaves a 108-pixel area.
                                            if (GameMenu.drawStoryText(GameText.romanceTexts[0], -1, this.cgImages[0].getHeight(), 176, 208 - this.cgImages[0].getHeight(), 16777215)) {
                                                ++filmScene;
                                            }
                                            break drawState;
                                        case 2:
                                            this.endFilm();
                                        default:
                                            break drawState;
                                    }
                                case 5:
                                    GraphicsUtil.clear(graphics, 0);
                                    switch (filmScene) {
                                        case 0:
                                            GraphicsUtil.drawImage(graphics, this.cgImages[0], 176 - this.cgImages[0].getWidth() >> 1, 0);
                                            int alpha5 = 255 - (animFrame << 4);
                                            GraphicsUtil.fillAlphaRect(graphics, 0, 0, 176, 208, alpha5 << 24);
                                            ++animFrame;
                                            if (animFrame >= 16) {
                                                animFrame = 0;
                                                ++filmScene;
                                            }
                                            break drawState;
                                        case 1:
                                            GraphicsUtil.drawImage(graphics, this.cgImages[0], 176 - this.cgImages[0].getWidth() >> 1, 0);
                                            if (GameMenu.drawStoryText(GameText.battleSceneTexts[0], -1, this.cgImages[0].getHeight(), 176, 208 - this.cgImages[0].getHeight(), 16777215)) {
                                                ++filmScene;
                                            }
                                            break drawState;
                                        case 2:
                                            this.endFilm();
                                        default:
                                            break drawState;
                                    }
                                case 6:
                                    GraphicsUtil.clear(graphics, 0);
                                    switch (filmScene) {
                                        case 0:
                                            GraphicsUtil.drawImage(graphics, this.cgImages[0], 176 - this.cgImages[0].getWidth() >> 1, 0);
                                            int alpha6 = 255 - (animFrame << 4);
                                            GraphicsUtil.fillAlphaRect(graphics, 0, 0, 176, 208, alpha6 << 24);
                                            ++animFrame;
                                            if (animFrame >= 16) {
                                                animFrame = 0;
                                                ++filmScene;
                                            }
                                            break drawState;
                                        case 1:
                                            GraphicsUtil.drawImage(graphics, this.cgImages[0], 176 - this.cgImages[0].getWidth() >> 1, 0);
                                            if (GameMenu.drawStoryText(GameText.betrayalTexts[0], -1, this.cgImages[0].getHeight(), 176, 208 - this.cgImages[0].getHeight(), 16777215)) {
                                                ++filmScene;
                                            }
                                            break drawState;
                                        case 2:
                                            this.endFilm();
                                        default:
                                            break drawState;
                                    }
                                case 7:
                                    GraphicsUtil.clear(graphics, 0);
                                    switch (filmScene) {
                                        case 0:
                                            GraphicsUtil.drawImage(graphics, this.cgImages[0], 176 - this.cgImages[0].getWidth() >> 1, 0);
                                            int alpha7 = 255 - (animFrame << 4);
                                            GraphicsUtil.fillAlphaRect(graphics, 0, 0, 176, 208, alpha7 << 24);
                                            ++animFrame;
                                            if (animFrame >= 16) {
                                                animFrame = 0;
                                                ++filmScene;
                                            }
                                            break drawState;
                                        case 1:
                                            GraphicsUtil.drawImage(graphics, this.cgImages[0], 176 - this.cgImages[0].getWidth() >> 1, 0);
                                            if (GameMenu.drawStoryText(GameText.dialogueTexts[0], -1, this.cgImages[0].getHeight(), 176, 208 - this.cgImages[0].getHeight(), 16777215)) {
                                                ++filmScene;
                                            }
                                            break drawState;
                                        case 2:
                                            this.endFilm();
                                        default:
                                            break drawState;
                                    }
                                // Films 8 and 10 share the picture and the text; only film 10
                                // returns to the title, calling showTitle before endFilm.
                                case 8:
                                case 10:
                                    GraphicsUtil.clear(graphics, 0);
                                    switch (filmScene) {
                                        case 0:
                                            GraphicsUtil.drawImage(graphics, this.cgImages[0], 176 - this.cgImages[0].getWidth() >> 1, 0);
                                            int alpha8 = 255 - (animFrame << 4);
                                            GraphicsUtil.fillAlphaRect(graphics, 0, 0, 176, 208, alpha8 << 24);
                                            ++animFrame;
                                            if (animFrame >= 16) {
                                                animFrame = 0;
                                                ++filmScene;
                                            }
                                            break drawState;
                                        case 1:
                                            GraphicsUtil.drawImage(graphics, this.cgImages[0], 176 - this.cgImages[0].getWidth() >> 1, 0);
                                            if (GameMenu.drawStoryText(GameText.ellipsisText[0], -1, this.cgImages[0].getHeight(), 176, 208 - this.cgImages[0].getHeight(), 16777215)) {
                                                ++filmScene;
                                            }
                                            break drawState;
                                        case 2:
                                            if (filmId == 10) {
                                                this.showTitle();
                                            }

                                            this.endFilm();
                                        default:
                                            break drawState;
                                    }
                                // Film 9 holds its picture until FrameTimer.elapsed(20) reports
                                // true, then ends.
                                case 9:
                                    GraphicsUtil.clear(graphics, 0);
                                    GraphicsUtil.clear(graphics, 0);
                                    switch (filmScene) {
                                        case 0:
                                            GraphicsUtil.drawImage(graphics, this.cgImages[0], 0, 2);
                                            if (FrameTimer.elapsed(20)) {
                                                ++filmScene;
                                            }
                                            break drawState;
                                        case 1:
                                            this.endFilm();
                                        default:
                                            break drawState;
                                    }
                                // Film 11 centres the picture on both axes, fades it in over 16
                                // frames, holds it for 10 more and ends; it shows no text.
                                case 11:
                                    GraphicsUtil.clear(graphics, 0);
                                    switch (filmScene) {
                                        case 0:
                                            GraphicsUtil.drawImage(graphics, this.cgImages[0], 176 - this.cgImages[0].getWidth() >> 1, 208 - this.cgImages[0].getHeight() >> 1);
                                            int alpha11 = 255 - (animFrame << 4);
                                            GraphicsUtil.fillAlphaRect(graphics, 0, 0, 176, 208, alpha11 << 24);
                                            ++animFrame;
                                            if (animFrame >= 16) {
                                                animFrame = 0;
                                                ++filmScene;
                                            }
                                            break drawState;
                                        case 1:
                                            GraphicsUtil.drawImage(graphics, this.cgImages[0], 176 - this.cgImages[0].getWidth() >> 1, 208 - this.cgImages[0].getHeight() >> 1);
                                            ++animFrame;
                                            if (animFrame >= 10) {
                                                animFrame = 0;
                                                ++filmScene;
                                            }
                                            break drawState;
                                        case 2:
                                            this.endFilm();
                                        default:
                                            break drawState;
                                    }
                                // Any filmId outside 1 to 11 draws nothing here.
                                default:
                                    break drawState;
                            }
                        case 5:
                            this.drawTitleMenu();
                            break;
                        case 6:
                            this.drawLoading();
                            break;
                        // Outside battle the first pending item wins, in this order: title
                        // request, dialog, message, two-choice box, dialog box, flash. Only when
                        // none is up do the stage and actors update normally.
                        case 7:
                            // A battle draws and runs over the field; its messages hold its input.
                            if (inBattle) {
                                battleScene.paint();
                                if (gameMenu.hasMessage) {
                                    gameMenu.updateMessage();
                                } else {
                                    battleScene.update();
                                }
                            } else
                            if (titleRequested) {
                                // backToTitle leaves gameState unchanged, and titleRequested stays
                                // set until resetGame clears it, so this branch runs on every such
                                // frame.
                                this.backToTitle();
                            } else if (dialogActive) {
                                actorManager.draw();
                                this.drawDialog();
                            } else if (gameMenu.hasMessage) {
                                actorManager.draw();
                                gameMenu.updateMessage();
                            } else if (gameMenu.twoChoiceOpen) {
                                actorManager.draw();
                                gameMenu.drawTwoChoiceBox();
                            } else if (gameMenu.dialogOpen) {
                                actorManager.draw();
                                gameMenu.updateDialog();
                            } else if (gameMenu.isFlashing()) {
                                // The flash branch skips stageManager.draw and sets flashMode only
                                // around the actor draw.
                                stageManager.update();
                                actorManager.update();
                                MapRenderer.flashMode = true;
                                actorManager.draw();
                                MapRenderer.flashMode = false;
                            } else {
                                stageManager.update();
                                actorManager.update();
                                // Stage or actor updates can switch gameState; the field is drawn
                                // only while still in state 7, so a screen entered this frame gets
                                // no field drawn over it.
                                if (gameState == 7) {
                                    stageManager.draw();
                                    actorManager.draw();
                                }
                            }
                            break;
                        // Sound prompt: the 32768 key turns sound on and starts music 0, and the
                        // 65536 key turns it off; both go to the loader (state 6). It reads
                        // pressedKeys directly, so keyLockMask does not apply and no key sound
                        // plays.
                        case 8:
                            GraphicsUtil.drawImage(graphics, splashImages[1], 0, 0);
                            // The text is centred in a 26-pixel band starting at 155: with a
                            // 16-pixel font, 155 + ((26 - 16) >> 1) = 160.
                            TextRenderer.drawOutlinedString(graphics, new StringBuffer().append(GameText.messages[64]).append(GameText.separators[6]).toString(), -1, 155 + (26 - Screen.fontHeight >> 1), 16770143, 0, 20);
                            TextRenderer.drawSoftKeys(graphics, "\u662f", "\u5426");
                            if ((pressedKeys & 32768) != 0) {
                                gameState = 6;
                                GameMenu.playMusic(0);
                                soundOn = true;
                            } else if (((pressedKeys & 65536) != 0)) {
                                gameState = 6;
                                soundOn = false;
                            }
                            break;
                        // Pause menu. The map and actors are painted only while stateTimer is 0,
                        // and later frames draw just the menu on top, so every handler that
                        // changes what is shown resets stateTimer to repaint the field under it.
                        case 9:
                            if (stateTimer == 0) {
                                MapRenderer.draw(viewX, viewY, graphics);
                                actorManager.draw();
                                ++stateTimer;
                            }

                            if (this.quitConfirmOpen) {
                                GraphicsUtil.clear(graphics, 0);
                                // Vertically centred at (208 - fontHeight) >> 1, which is 96 for a
                                // 16-pixel font.
                                TextRenderer.drawOutlinedString(graphics, new StringBuffer().append(GameText.messages[66]).append(GameText.separators[6]).toString(), -1, 208 - Screen.fontHeight >> 1, 16711680, 16777215, 20);
                                TextRenderer.drawSoftKeys(graphics, "\u662f", "\u5426");
                                if (this.isKeyPressed(32768)) {
                                    this.quitConfirmOpen = false;
                                    this.showTitle();
                                } else if (this.isKeyPressed(65536)) {
                                    this.quitConfirmOpen = false;
                                    stateTimer = 0;
                                }
                            } else {
                                // The sound entry's label follows soundOn on every frame.
                                GameText.pauseMenuOptions[1] = soundOn ? GameText.messages[130] : GameText.messages[131];
                                if (GameText.pauseMenuOptions != null) {
                                    drawMenu(GameText.pauseMenuOptions, menuIndex);
                                    if (gameMenu.hasMessage) {
                                        gameMenu.updateMessage();
                                        stateTimer = 0;
                                    } else {
                                        // Up and down wrap: with four options, up from 0 goes to 3
                                        // and down from 3 goes to 0.
                                        if (this.upPressed(true)) {
                                            --menuIndex;
                                            if (menuIndex < 0) {
                                                menuIndex = GameText.pauseMenuOptions.length - 1;
                                            }

                                            stateTimer = 0;
                                        }

                                        if (this.downPressed(true)) {
                                            ++menuIndex;
                                            if (menuIndex >= GameText.pauseMenuOptions.length) {
                                                menuIndex = 0;
                                            }

                                            stateTimer = 0;
                                        }

                                        // 49184 is 32768 + 16384 + 32, the bits of the -6 key, the
                                        // -5 key and the 5 key, so any of them confirms.
                                        if (this.isKeyPressed(49184)) {
                                            // Row 0 resumes field play with music 1, row 1 toggles
                                            // sound, row 2 opens the introduction pages, and row 3
                                            // asks before quitting to the title.
                                            switch (menuIndex) {
                                                case 0:
                                                    gameState = 7;
                                                    stateTimer = 0;
                                                    GameMenu.playMusic(1);
                                                    break;
                                                case 1:
                                                    soundOn = !soundOn;
                                                    break;
                                                case 2:
                                                    gameState = 11;
                                                    this.settingsPage = 3;
                                                    break;
                                                case 3:
                                                    this.quitConfirmOpen = true;
                                            }

                                            stateTimer = 0;
                                        } else if (this.isKeyPressed(65536)) {
                                            gameState = 20;
                                            stateTimer = 0;
                                        }
                                    }
                                }
                            }
                            break;
                        // Settings and text pages. The 65536 key returns to the title when no game
                        // is loaded (gameLoaded false), otherwise to the pause menu. stateTimer is
                        // reset so the pause menu redraws the map.
                        case 11:
                            if ((pressedKeys & 65536) != 0) {
                                if (!this.gameLoaded) {
                                    gameState = 5;
                                } else {
                                    stateTimer = 0;
                                    gameState = 9;
                                }

                                TextRenderer.resetPage();
                            } else if (this.settingsPage == 2) {
                                GraphicsUtil.clear(graphics, 866139);
                                GraphicsUtil.fillRect(graphics, 0, 0, 176, 7, 2440273);
                                GraphicsUtil.fillRect(graphics, 0, 7, 176, 7, 70433);
                                GraphicsUtil.drawLine(graphics, 0, 14, 176, 14, 0);
                                GraphicsUtil.drawLine(graphics, 0, 15, 176, 15, 3568808);
                                GraphicsUtil.drawLine(graphics, 0, 184, 176, 184, 0);
                                GraphicsUtil.drawLine(graphics, 0, 185, 176, 185, 3568808);
                                GraphicsUtil.fillRect(graphics, 0, 186, 176, 11, 2440273);
                                GraphicsUtil.fillRect(graphics, 0, 197, 176, 11, 70433);
                                String soundLabel = soundOn ? new StringBuffer().append(GameText.messages[70]).append(GameText.separators[0]).append("\u5f00").toString() : new StringBuffer().append(GameText.messages[70]).append(GameText.separators[0]).append("\u5173").toString();
                                // The label is centred: (176 - width) >> 1.
                                TextRenderer.drawOutlinedString(graphics, soundLabel, 176 - Screen.font.stringWidth(soundLabel) >> 1, 104, 0, 16777215, 20);
                                TextRenderer.drawSoftKeys(graphics, "\u66f4\u6539", "\u8fd4\u56de");
                                if (this.isKeyPressed(49184)) {
                                    soundOn = !soundOn;
                                    GameMenu.playMusic(0);
                                }
                            } else if (this.settingsPage == 4) {
                                TextRenderer.drawPages(graphics, GameText.manufacturerInfo());
                                TextRenderer.drawSoftKeys(graphics, null, "\u8fd4\u56de");
                                // Paging uses the held form (fresh false), which reads
                                // previousKeys, so holding a direction turns a page on every
                                // frame.
                                if (downPressed(false)) {
                                    TextRenderer.nextPage();
                                } else if (upPressed(false)) {
                                    TextRenderer.previousPage();
                                }
                            } else if (this.settingsPage == 3) {
                                TextRenderer.drawPages(graphics, GameText.introductionText());
                                TextRenderer.drawSoftKeys(graphics, null, "\u8fd4\u56de");
                                if (downPressed(false)) {
                                    TextRenderer.nextPage();
                                } else if (upPressed(false)) {
                                    TextRenderer.previousPage();
                                }
                            }
                            break;
                        // Action screens, grouped by tens in actionMenuState: 1 buying and 2
                        // selling (the bool argument is buying), times 10 the goods grid, 100 the
                        // quantity and 1000 the confirm; 3 the crafting categories, 30 the recipe
                        // list, 300 the recipe text and 3000 the craft confirm.
                        case 14:
                            // Each frame redraws the static field, then the panel for
                            // actionMenuState, then runs that panel's update unless a message is
                            // up; the draw and update switches must list the same codes.
                            MapRenderer.draw(viewX, viewY, graphics);
                            actorManager.drawStatic();
                            switch (this.actionMenuState) {
                                case 1:
                                    gameMenu.drawShopFrame(-32, -56, true);
                                    gameMenu.drawShopGrid(-32, -56, true, false);
                                    break;
                                case 2:
                                    gameMenu.drawShopFrame(-32, -56, false);
                                    gameMenu.drawShopGrid(-32, -56, false, false);
                                    break;
                                case 3:
                                    gameMenu.drawCraftCategories(-32, -56);
                                    break;
                                case 10:
                                    gameMenu.drawShopFrame(-32, -56, true);
                                    gameMenu.drawShopGrid(-32, -56, true, true);
                                    break;
                                case 20:
                                    gameMenu.drawShopFrame(-32, -56, false);
                                    gameMenu.drawShopGrid(-32, -56, false, true);
                                    break;
                                case 30:
                                    gameMenu.drawRecipeList(-32, -56);
                                    break;
                                case 100:
                                    gameMenu.drawShopFrame(-32, -56, true);
                                    gameMenu.drawShopGrid(-32, -56, true, false);
                                    gameMenu.drawQuantity(false, true, true);
                                    break;
                                case 200:
                                    gameMenu.drawShopFrame(-32, -56, false);
                                    gameMenu.drawShopGrid(-32, -56, false, false);
                                    gameMenu.drawQuantity(false, true, false);
                                    break;
                                case 300:
                                    gameMenu.drawRecipeText(-32, -56);
                                    break;
                                case 1000:
                                    gameMenu.drawShopConfirm(-32, -56, true);
                                    break;
                                case 2000:
                                    gameMenu.drawShopConfirm(-32, -56, false);
                                    break;
                                case 3000:
                                    gameMenu.drawCraftConfirm(-32, -56);
                            }

                            // A pending message takes the input first, and the stage does not
                            // update until it is gone.
                            if (gameMenu.hasMessage) {
                                gameMenu.updateMessage();
                            } else {
                                stageManager.update();
                                switch (this.actionMenuState) {
                                    case 1:
                                        gameMenu.updateShopSide(true);
                                        break;
                                    case 2:
                                        gameMenu.updateShopSide(false);
                                        break;
                                    case 3:
                                        gameMenu.updateCraftCategories();
                                        break;
                                    case 10:
                                        gameMenu.updateShopGrid(true);
                                        break;
                                    case 20:
                                        gameMenu.updateShopGrid(false);
                                        break;
                                    case 30:
                                        gameMenu.updateRecipeList();
                                        break;
                                    case 100:
                                        gameMenu.updateShopQuantity(true);
                                        break;
                                    case 200:
                                        gameMenu.updateShopQuantity(false);
                                        break;
                                    case 300:
                                        gameMenu.updateRecipeText();
                                        break;
                                    case 1000:
                                        gameMenu.updateShopConfirm(true);
                                        break;
                                    case 2000:
                                        gameMenu.updateShopConfirm(false);
                                        break;
                                    case 3000:
                                        gameMenu.updateCraftConfirm();
                                }
                            }
                            break;
                        // Scrolling text over the splash art; once drawScroller reports done it
                        // returns to previousState, which must hold the screen to go back to. The
                        // 65536 key skips ahead.
                        case 16:
                            GraphicsUtil.drawImage(graphics, splashImages[1], 0, 0);
                            if (TextRenderer.drawScroller(graphics)) {
                                gameState = previousState;
                            } else if (this.isKeyPressed(65536)) {
                                TextRenderer.skip();
                            }
                            break;
                        // The draw switch maps several subMenuState codes onto one panel. The
                        // update switch dispatches every code separately, so adding a code needs
                        // an entry in both switches.
                        case 17:
                            // Every bag code from 2 to 2000000 draws the same bag screen, while
                            // 10000 adds the stat deltas over the equipment screen.
                            MapRenderer.draw(viewX, viewY, graphics);
                            actorManager.drawStatic();
                            switch (GameData.subMenuState) {
                                case 0:
                                    gameMenu.drawMainMenu();
                                    break;
                                case 1:
                                case 10:
                                    gameMenu.drawEquipScreen(-32, -56);
                                    break;
                                case 2:
                                case 20:
                                case 200:
                                case 2000:
                                case 20000:
                                case 200000:
                                case 2000000:
                                    gameMenu.drawBagScreen(-32, -56);
                                    break;
                                case 3:
                                    gameMenu.drawSkillScreen(-32, -56);
                                    break;
                                case 4:
                                    gameMenu.drawRankList(-32, -56);
                                    break;
                                case 5:
                                    gameMenu.drawQuestLog(-32, -56);
                                    break;
                                case 30:
                                    gameMenu.drawSkillUpgrade(-32, -56);
                                    break;
                                case 40:
                                    gameMenu.drawRankPromotion(-32, -56);
                                    break;
                                case 100:
                                    gameMenu.drawEquipPicker(-32, -56);
                                    break;
                                case 400:
                                case 4000:
                                case 40000:
                                case 400000:
                                    gameMenu.drawFusionScreen(-32, -56);
                                    break;
                                case 10000:
                                    gameMenu.drawEquipScreen(-32, -56);
                                    gameMenu.drawStatDeltas(-32, -56);
                                    break;
                            }

                            // A pending message takes the input first; the stage and the panel
                            // update only when none is up.
                            if (gameMenu.hasMessage) {
                                gameMenu.updateMessage();
                            } else {
                                stageManager.update();
                                switch (GameData.subMenuState) {
                                    case 0:
                                        gameMenu.updateMainMenu();
                                        break;
                                    case 1:
                                        gameMenu.updateEquipSlots();
                                        break;
                                    case 2:
                                        gameMenu.updateBagTabs();
                                        break;
                                    case 3:
                                        gameMenu.updateSkillScreen();
                                        break;
                                    case 4:
                                        gameMenu.updateRankList();
                                        break;
                                    case 5:
                                        gameMenu.updateQuestLog();
                                        break;
                                    case 10:
                                        gameMenu.updateEquipActions();
                                        break;
                                    case 20:
                                        gameMenu.updateBagGrid();
                                        break;
                                    case 30:
                                        gameMenu.updateSkillUpgrade();
                                        break;
                                    case 40:
                                        gameMenu.updateRankPromotion();
                                        break;
                                    case 100:
                                        gameMenu.updateEquipPicker();
                                        break;
                                    case 200:
                                        gameMenu.updateBagActions();
                                        break;
                                    case 400:
                                        gameMenu.updateFusionScreen();
                                        break;
                                    case 2000:
                                        gameMenu.updateBagTarget();
                                        break;
                                    case 4000:
                                        gameMenu.updateFusionMemberChoice();
                                        break;
                                    case 10000:
                                        gameMenu.updateStatDeltas();
                                        break;
                                    case 20000:
                                    case 200000:
                                    case 2000000:
                                        gameMenu.updateBagDiscard();
                                        break;
                                    case 40000:
                                        gameMenu.updateFusionFirstGains();
                                        break;
                                    case 400000:
                                        gameMenu.updateFusionSecondGains();
                                }
                            }
                            break;
                        case 18:
                            this.drawSaveMenu();
                            break;
                        // Field function menu: redraws the map and actors each frame, moves the
                        // selection with wrap-around, and on confirm opens an OptionData page, the
                        // save menu or the pause menu.
                        case 20:
                            MapRenderer.draw(viewX, viewY, graphics);
                            actorManager.draw();
                            drawMenu(GameText.functionMenuOptions, this.fieldMenuIndex);
                            if (this.upPressed(true)) {
                                --this.fieldMenuIndex;
                                if (this.fieldMenuIndex < 0) {
                                    this.fieldMenuIndex = GameText.functionMenuOptions.length - 1;
                                }
                            }

                            if (this.downPressed(true)) {
                                ++this.fieldMenuIndex;
                                if (this.fieldMenuIndex >= GameText.functionMenuOptions.length) {
                                    this.fieldMenuIndex = 0;
                                }
                            }

                            if (this.isKeyPressed(49184)) {
                                // Rows 0 to 5 open OptionData pages 3, 1, 4, 5, 6 and 7. Row 6
                                // opens the save menu with state 20 remembered. Row 7 enters the
                                // pause menu with its index and repaint counter at 0, requesting
                                // music 9 and then stopping the sound.
                                switch (this.fieldMenuIndex) {
                                    case 0:
                                        OptionData.open(3);
                                        break;
                                    case 1:
                                        OptionData.open(1);
                                        break;
                                    case 2:
                                        OptionData.open(4);
                                        break;
                                    case 3:
                                        OptionData.open(5);
                                        break;
                                    case 4:
                                        OptionData.open(6);
                                        break;
                                    case 5:
                                        OptionData.open(7);
                                        break;
                                    case 6:
                                        openSaveMenu();
                                        break;
                                    case 7:
                                        GameMenu.playMusic(9);
                                        gameState = 9;
                                        menuIndex = 0;
                                        stateTimer = 0;
                                        sound.stop();
                                }
                            } else if (this.isKeyPressed(65536)) {
                                GameMenu.playMusic(1);
                                gameState = 7;
                                this.fieldMenuIndex = 0;
                            }
                            break;
                        // The ranking board draws and updates itself in one frame.
                        case 21:
                            gameMenu.drawRankingBoard();
                            gameMenu.updateRankingBoard();
                    }
                }
            } else {
                // Resume prompt: a white line across the middle with message 52 above it and
                // message 51 below. The line is 40 pixels wider than message 51 and centred, so a
                // 96-pixel message gives a 136-pixel line from x 20.
                GraphicsUtil.clear(graphics, 0);
                int lineWidth = 40 + Screen.font.stringWidth(GameText.messages[51]);
                int lineX = 176 - lineWidth >> 1;
                graphics.setColor(16777215);
                graphics.drawLine(lineX, 104, lineX + lineWidth, 104);
                TextRenderer.drawOutlinedString(graphics, GameText.messages[52], -1, 104 - Screen.fontHeight - 2, 16777215, 12189714, 20);
                TextRenderer.drawOutlinedString(graphics, GameText.messages[51], -1, 106, 16777215, 12189714, 20);
            }

            // A nonzero keyReleaseFlag drops every held key after this frame, so the next frame
            // sees nothing down; the flag is cleared every frame either way.
            if (keyReleaseFlag != 0) {
                currentKeys = 0;
            }

            keyReleaseFlag = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Draws the loading tip box: two nested frames, a heading and the current tip wrapped to fit.
     * Lines start at y 61, 81 and 101; a fourth line at 121 would run past the box bottom at 126.
     */
    final void drawTips() {
        GraphicsUtil.drawFrame(graphics, 0, 36, 176, 90, new int[]{0, 13428728});
        GraphicsUtil.drawFrame(graphics, 1, 37, 174, 88, new int[]{13428728, 5294815});
        TextRenderer.drawOutlinedString(graphics, GameText.messages[49], -1, 41, 15597476, 6362880, 20);
        // The wrap width counts characters, 176 divided by the width of the sample character, less
        // one: a 12-pixel character gives 14 - 1 = 13 characters per line.
        String[] lines = TextRenderer.wrap(GameText.tipTexts[this.tipIndex], 176 / Screen.font.stringWidth("\u8fdb") - 1);

        for (int i = 0; i < lines.length; ++i) {
            TextRenderer.drawOutlinedString(graphics, lines[i], -1, 61 + i * 20, 15259487, 0, 20);
        }

    }

    /**
     * Moves to the next tip and wraps: with 5 tips, index 4 goes back to 0.
     */
    final void nextTip() {
        ++this.tipIndex;
        this.tipIndex %= GameText.tipTexts.length;
    }

    /**
     * Drops keys and sound, raises the resume prompt unless OptionData is busy or gameState is 0
     * or below, and sets suspended, which stops gameLoop from repainting until resume.
     */
    public static void pause() {
        clearKeys(0);
        sound.stop();
        if (!OptionData.busy && gameState > 0) {
            resumePrompt = true;
        }

        suspended = true;
    }

    /**
     * Only lets repainting start again; a raised resume prompt stays up until mapKey sees the next
     * key, which also restarts the sound.
     */
    public static void resume() {
        suspended = false;
    }

    /**
     * Forgets all key state, so nothing held before counts as pressed afterwards, and sets
     * inputDelay, which gameLoop counts down by one per frame while not suspended.
     */
    public static void clearKeys(int delay) {
        inputDelay = delay;
        previousKeys = 0;
        pressedKeys = 0;
        currentKeys = 0;
        keyHoldTime = 0;
    }

    /**
     * A positive mask lets the masked key checks accept only keys that share a bit with it; 0
     * lifts the limit. checkKeys turns the lock into a full block after one accepted key.
     */
    public static void setKeyLockMask(int mask) {
        GameScreen.keyLockMask = mask;
    }

    // Translates a key code into the game's key bit mask; arrow and fire keys share bits with the number pad.
    public static int mapKey(int keyCode) {
        // While the resume prompt is up, the first key only dismisses it: the prompt clears, sound
        // restarts if it is on, the text page resets and the key maps to 0.
        if (resumePrompt) {
            resumePrompt = false;
            if (soundOn) {
                sound.restart(sound.lastFile, sound.lastLoop, 1);
            }

            TextRenderer.resetPage();
            return 0;
        } else {
            // Negative codes get a bit of their own plus a number key's bit: -5 gives 16416 =
            // 16384 + 32 (the 5 key), -4 gives 8192 + 64 (6), -3 gives 4096 + 16 (4), -2 gives
            // 2048 + 256 (8) and -1 gives 1024 + 4 (2). Codes 48 to 57 are the number keys 0 to 9
            // with bits 1 to 512; 42 and 35 are the star and pound keys.
            switch (keyCode) {
                case -7:
                    return 65536;
                case -6:
                    return 32768;
                case -5:
                    return 16416;
                case -4:
                    return 8256;
                case -3:
                    return 4112;
                case -2:
                    return 2304;
                case -1:
                    return 1028;
                case 35:
                    return 524288;
                case 42:
                    return 262144;
                case 48:
                    return 1;
                case 49:
                    return 2;
                case 50:
                    return 4;
                case 51:
                    return 8;
                case 52:
                    return 16;
                case 53:
                    return 32;
                case 54:
                    return 64;
                case 55:
                    return 128;
                case 56:
                    return 256;
                case 57:
                    return 512;
                default:
                    return 0;
            }
        }
    }

    /**
     * Shared by every masked key check. Once a key matching the mask is accepted while the key
     * lock in keyLockMask is active, the lock is replaced by 1048576 (bit 20). mapKey never returns
     * bit 20, so from then on isKeyMasked rejects every key until keyLockMask is set again. Menu-like
     * states also play effect 6 on each accepted key.
     */
    private static boolean checkKeys(int keys, int mask) {
        if ((keys & mask) != 0) {
            if (keyLockMask > 0) {
                keyLockMask = 1048576;
            }

            // Only menu-like states 5, 8, 9, 11, 14, 17, 18, 20 and 21 play the key sound; field
            // play, films and loaders do not.
            if (gameState == 5 || gameState == 8 || gameState == 9 || gameState == 11 || gameState == 14 || gameState == 17 || gameState == 18 || gameState == 20 || gameState == 21) {
                GameMenu.playMusic(6);
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * The lock test here is on the requested mask, not on the keys pressed: with keyLockMask 32 a
     * call with 49184 passes (49184 contains 32), and then any of that mask's keys is accepted.
     */
    public static boolean isKeyPressed(int mask) {
        if (isKeyMasked(mask)) {
            return false;
        } else {
            return checkKeys(pressedKeys, mask);
        }
    }

    /**
     * The same new-press test with no lock, no auto-play or dialog gate and no key sound.
     */
    public static boolean isKeyJustPressed(int mask) {
        if ((pressedKeys & mask) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * New-press confirm on 16416, the -5 and 5 keys; fresh is not read. It is false while a dialog
     * is up or in auto-play, and the lock test uses the pressed keys, so with keyLockMask 64 a
     * press of 5 is refused.
     */
    static boolean confirmPressed(boolean fresh) {
        if (!dialogActive && !autoPlay) {
            int keys = pressedKeys;
            if (isKeyMasked(keys)) {
                return false;
            } else {
                return checkKeys(keys, 16416);
            }
        } else {
            return false;
        }
    }

    /**
     * With fresh true this tests keys that went down this frame; with false it tests previousKeys,
     * which paint has just set to the keys held now, so a held key answers true on every frame.
     * 2304 covers the -2 and 8 keys.
     */
    static boolean downPressed(boolean fresh) {
        if (!dialogActive && !autoPlay) {
            int keys = fresh ? pressedKeys : previousKeys;
            if (isKeyMasked(keys)) {
                return false;
            } else {
                return checkKeys(keys, 2304);
            }
        } else {
            return false;
        }
    }

    /**
     * Same as downPressed for 1028, the -1 and 2 keys.
     */
    static boolean upPressed(boolean fresh) {
        if (!dialogActive && !autoPlay) {
            int keys = fresh ? pressedKeys : previousKeys;
            if (isKeyMasked(keys)) {
                return false;
            } else {
                return checkKeys(keys, 1028);
            }
        } else {
            return false;
        }
    }

    /**
     * Always reads previousKeys whatever fresh says, so left answers true on every frame while
     * held. 4112 covers the -3 and 4 keys.
     */
    static boolean leftPressed(boolean fresh) {
        if (!dialogActive && !autoPlay) {
            int keys = previousKeys;
            if (isKeyMasked(keys)) {
                return false;
            } else {
                return checkKeys(keys, 4112);
            }
        } else {
            return false;
        }
    }

    /**
     * 8256 covers the -4 and 6 keys; like leftPressed it reads held keys whatever fresh says.
     */
    static boolean rightPressed(boolean fresh) {
        if (!dialogActive && !autoPlay) {
            int keys = previousKeys;
            if (isKeyMasked(keys)) {
                return false;
            } else {
                return checkKeys(keys, 8256);
            }
        } else {
            return false;
        }
    }

    /**
     * New-press test on the 7 key (bit 128); fresh is not read. key9Pressed and key0Pressed follow
     * the same pattern for bits 512 and 1.
     */
    static boolean key7Pressed(boolean fresh) {
        if (!dialogActive && !autoPlay) {
            int keys = pressedKeys;
            if (isKeyMasked(keys)) {
                return false;
            } else {
                return checkKeys(keys, 128);
            }
        } else {
            return false;
        }
    }

    static boolean key9Pressed(boolean fresh) {
        if (!dialogActive && !autoPlay) {
            int keys = pressedKeys;
            if (isKeyMasked(keys)) {
                return false;
            } else {
                return checkKeys(keys, 512);
            }
        } else {
            return false;
        }
    }

    static boolean key0Pressed(boolean fresh) {
        if (!dialogActive && !autoPlay) {
            int keys = pressedKeys;
            if (isKeyMasked(keys)) {
                return false;
            } else {
                return checkKeys(keys, 1);
            }
        } else {
            return false;
        }
    }

    /**
     * The Hit forms test only this frame's new presses, with no dialog or auto-play gate, no lock,
     * no key sound, and fresh unread; this one matches 16416, the -5 and 5 keys.
     */
    static boolean confirmHit(boolean fresh) {
        if ((pressedKeys & 16416) != 0) {
            return true;
        } else {
            return false;
        }
    }

    static boolean downHit(boolean fresh) {
        if ((pressedKeys & 2304) != 0) {
            return true;
        } else {
            return false;
        }
    }

    static boolean upHit(boolean fresh) {
        if ((pressedKeys & 1028) != 0) {
            return true;
        } else {
            return false;
        }
    }

    static boolean leftHit(boolean fresh) {
        if ((pressedKeys & 4112) != 0) {
            return true;
        } else {
            return false;
        }
    }

    static boolean rightHit(boolean fresh) {
        if ((pressedKeys & 8256) != 0) {
            return true;
        } else {
            return false;
        }
    }

    static boolean key7Hit(boolean fresh) {
        if ((pressedKeys & 128) != 0) {
            return true;
        } else {
            return false;
        }
    }

    static boolean key9Hit(boolean fresh) {
        if ((pressedKeys & 512) != 0) {
            return true;
        } else {
            return false;
        }
    }

    static boolean key0Hit(boolean fresh) {
        if ((pressedKeys & 1) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * When keyLockMask is positive, only keys sharing a bit with it get through. With keyLockMask 0
     * nothing is masked.
     */
    private static boolean isKeyMasked(int keys) {
        if (keyLockMask > 0 && (keyLockMask & keys) == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Creates the 110 actor records and their image slots, reading /anim/0.anim to /anim/109.anim,
     * then the two UI sprites from ids -1 and -2, that is /anim/-1.anim and /anim/-2.anim. Loading
     * step 10 runs this before step 30 sets uiSprites[0].image.
     */
    private void loadAnimations() {
        actors = new ActorInfo[110];
        actorImages = new Image[110];

        int i;
        for (i = 0; i < 110; ++i) {
            ActorInfo actor = new ActorInfo();
            actors[i] = actor;
            this.loadAnim(i, actor);
        }

        uiSprites = new ActorInfo[2];

        for (i = 0; i < 2; ++i) {
            ActorInfo actor = new ActorInfo();
            uiSprites[i] = actor;
            this.loadAnim(-(i + 1), actor);
        }

    }

    /**
     * Any exception while opening or reading is printed with the id and swallowed, and the actor
     * keeps whatever state load reached.
     */
    private void loadAnim(int animId, ActorInfo actor) {
        try {
            DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(new StringBuffer().append("/anim/").append(animId).append(".anim").toString()));
            actor.load(stream, animId);
            stream.close();
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("LoadAnim:err-ID=").append(animId).toString());
        }

    }

    /**
     * Type 2 fills the shop list of mode 0 but is stored as actionMenuState 1, so it uses the type-1
     * screens with tab 0. Type 3 clears the tab to -1.
     */
    final void openActionMenu(int type) {
        switch (type) {
            case 1:
                gameMenu.fillShopList(1);
                gameMenu.tab = 1;
                break;
            case 2:
                gameMenu.fillShopList(0);
                gameMenu.tab = 0;
                type = 1;
                break;
            case 3:
                gameMenu.tab = -1;
                break;
        }

        // gameState 14 then draws and runs the screen for actionMenuState every frame.
        this.actionMenuState = type;
        this.tradeCount = 0;
        gameState = 14;
    }

    /**
     * Returns to field play with the shop code, selection list, tab and both scroll positions
     * reset, so the next openActionMenu starts clean.
     */
    final void closeActionMenu() {
        this.selectionList = null;
        this.actionMenuState = 0;
        gameMenu.tab = 0;
        gameMenu.resetScroll();
        gameMenu.resetTextScroll();
        gameState = 7;
    }

    /**
     * Loads the film's artwork and switches to gameState 4. filmScene and animFrame are not reset
     * here, so they must already be 0, as endFilm leaves them. Films 8, 10 and 11 share cg8_1.png,
     * and an id outside 1 to 11 loads nothing.
     */
    public final void playFilm(int filmId) {
        switch (filmId) {
            case 1:
                this.cgImages[0] = ImageLoader.load("/CG/cg1_1.png");
                this.cgImages[1] = ImageLoader.load("/CG/cg1_2.png");
                this.cgImages[2] = ImageLoader.load("/CG/cg1_3.png");
                this.cgImages[3] = ImageLoader.load("/CG/cg1_4.png");
                break;
            case 2:
                this.cgImages[0] = ImageLoader.load("/CG/cg2_1.png");
                break;
            case 3:
                this.cgImages[0] = ImageLoader.load("/CG/cg3_1.png");
                break;
            case 4:
                this.cgImages[0] = ImageLoader.load("/CG/cg4_1.png");
                break;
            case 5:
                this.cgImages[0] = ImageLoader.load("/CG/cg5_1.png");
                break;
            case 6:
                this.cgImages[0] = ImageLoader.load("/CG/cg6_1.png");
                break;
            case 7:
                this.cgImages[0] = ImageLoader.load("/CG/cg7_1.png");
                break;
            case 8:
            case 10:
            case 11:
                this.cgImages[0] = ImageLoader.load("/CG/cg8_1.png");
                break;
            case 9:
                this.cgImages[0] = ImageLoader.load("/CG/cg9_1.png");
        }

        GameScreen.filmId = filmId;
        gameState = 4;
    }

    /**
     * Drops all film artwork, requesting a collection after each slot, zeroes the three film
     * counters and updates the stage once. It does not change gameState.
     */
    private void endFilm() {
        for (int i = 0; i < this.cgImages.length; ++i) {
            this.cgImages[i] = null;
            System.gc();
        }

        filmId = filmScene = animFrame = 0;
        stageManager.update();
    }

    /**
     * Opens sub-menu panel type under gameState 17 after requesting sound 9, with tab 0 and a
     * freshly built member list.
     */
    final void openSubMenu(int type) {
        GameMenu.playMusic(9);
        gameMenu.tab = 0;
        gameMenu.buildMemberList();
        GameData.subMenuState = type;
        gameState = 17;
    }

    /**
     * Returns to field play with the main menu index, its animation frame, tab, scrolls and text
     * state reset and subMenuState 0, so the next openSubMenu starts clean.
     */
    final void closeSubMenu() {
        this.selectionList = null;
        gameMenu.mainMenuIndex = 0;
        gameMenu.menuAnimFrame = 0;
        FrameTimer.elapsed(0);
        gameMenu.tab = 0;
        gameMenu.resetScroll();
        gameMenu.resetTextScroll();
        TextRenderer.reset(false);
        GameData.subMenuState = 0;
        gameState = 7;
    }

    /**
     * Remembers the calling state, so back returns there and drawSaveMenu knows whether to draw
     * the title backdrop (previousState 5) or the field.
     */
    private static void openSaveMenu() {
        previousState = gameState;
        gameState = 18;
    }

    /**
     * Draws three save slots over the backdrop and runs the menuState chain that saves, loads,
     * deletes or starts a game. Slots are 53 pixels tall and 59 apart, at y 0, 59 and 118.
     */
    private void drawSaveMenu() {
        if (previousState == 5) {
            GraphicsUtil.drawImage(graphics, splashImages[1], 0, 0);
        } else {
            MapRenderer.draw(viewX, viewY, graphics);
            actorManager.draw();
        }

        for (int slot = 0; slot < 3; ++slot) {
            graphics.setColor(0);
            if (slot != this.saveSlot) {
                // Unselected slots get 2130706432 (0x7F000000) and the selected one
                // Integer.MAX_VALUE (0x7FFFFFFF); the two differ only in the low 24 bits.
                GraphicsUtil.fillAlphaRect(graphics, 2, 0 + slot * 59, 172, 53, 2130706432);
            } else {
                GraphicsUtil.fillAlphaRect(graphics, 2, 0 + slot * 59, 172, 53, Integer.MAX_VALUE);
            }

            if (this.saveSlot == slot) {
                graphics.setColor(16777215);
                graphics.drawRect(2, 0 + slot * 59, 172, 53);
                if (SaveData.slotUsed[slot]) {
                    // A used slot shows its stored month, day, hours and minutes, with the minutes
                    // padded to two digits: 7 becomes 07 and 42 stays 42.
                    String slotInfo = new StringBuffer().append(SaveData.slotMonth[slot]).append(GameText.messages[54]).append(SaveData.slotDay[slot]).append(GameText.messages[55]).append(" ").append(SaveData.slotHours[slot]).append(GameText.separators[0]).append(SaveData.slotMinutes[slot] < 10 ? "0" : "").append(SaveData.slotMinutes[slot]).toString();
                    TextRenderer.drawOutlinedString(graphics, slotInfo, 4, 2 + 0 + slot * 59, 0, 12369084, 20);
                    // continue skips the unselected-slot drawing below.
                    continue;
                }

                // An empty slot shows messages 57 and 56 vertically centred in its 53-pixel box.
                TextRenderer.drawOutlinedString(graphics, new StringBuffer().append(GameText.messages[57]).append(GameText.messages[56]).toString(), -1, 0 + (53 - Screen.fontHeight >> 1) + slot * 59, 0, 12369084, 20);
                continue;
            }

            graphics.setColor(0);
            graphics.drawRect(2, 0 + slot * 59, 172, 53);
            if (SaveData.slotUsed[slot]) {
                String slotInfo = new StringBuffer().append(SaveData.slotMonth[slot]).append(GameText.messages[54]).append(SaveData.slotDay[slot]).append(GameText.messages[55]).append(" ").append(SaveData.slotHours[slot]).append(GameText.separators[0]).append(SaveData.slotMinutes[slot] < 10 ? "0" : "").append(SaveData.slotMinutes[slot]).toString();
                TextRenderer.drawOutlinedString(graphics, slotInfo, 4, 2 + 0 + slot * 59, 15597476, 7553536, 20);
                continue;
            }

            TextRenderer.drawOutlinedString(graphics, new StringBuffer().append(GameText.messages[57]).append(GameText.messages[56]).toString(), -1, 0 + (53 - Screen.fontHeight >> 1) + slot * 59, 15597476, 7553536, 20);
        }

        TextRenderer.drawSoftKeys(graphics, "\u786e\u5b9a", "\u8fd4\u56de");
        String prompt;
        // menuState is shared with the title menu. Both screens expect it to be 0 when entered.
        // States used here: from the title (saveMenuFromTitle), a used slot goes to 5 (load or
        // delete) and an empty slot goes to 6 (new game). In play, a used slot goes to 1
        // (overwrite or load) and an empty slot goes to 7 (save).
        switch (menuState) {
            case 0:
                // 49184 confirms and 65536 goes back. 5140 (the -1 and -3 bits with the 2 and 4
                // keys) moves up and 10560 (the -2 and -4 bits with the 8 and 6 keys) moves down,
                // each wrapping among slots 0 to 2.
                if (this.isKeyPressed(49184)) {
                    if (SaveData.slotUsed[this.saveSlot]) {
                        TextRenderer.reset(false);
                        if (this.saveMenuFromTitle) {
                            menuState = 5;
                        } else {
                            menuState = 1;
                        }
                    } else if (this.saveMenuFromTitle) {
                        menuState = 6;
                    } else {
                        menuState = 7;
                    }
                } else if (this.isKeyPressed(65536)) {
                    gameState = previousState;
                    this.saveMenuFromTitle = false;
                }

                if (this.isKeyPressed(5140)) {
                    --this.saveSlot;
                    if (this.saveSlot < 0) {
                        this.saveSlot = 2;
                    }
                } else if (this.isKeyPressed(10560)) {
                    ++this.saveSlot;
                    if (this.saveSlot > 2) {
                        this.saveSlot = 0;
                    }
                }
                break;
            case 1:
                // A two-way choice between messages 58 and 59: the first leads to the overwrite
                // confirmation (4), the second to the load confirmation (2). Any other result
                // keeps this state for the next frame.
                switch (gameMenu.choose(GameText.messages[58], GameText.messages[59])) {
                    case 1:
                        TextRenderer.reset(false);
                        menuState = 4;
                        break;
                    case 2:
                        TextRenderer.reset(false);
                        menuState = 2;
                }

                // In each of states 1 to 7 the 65536 key cancels back to state 0.
                if (this.isKeyPressed(65536)) {
                    TextRenderer.reset(false);
                    menuState = 0;
                }
                break;
            case 2:
                prompt = new StringBuffer().append(GameText.messages[59]).append(GameText.messages[56]).append(GameText.separators[6]).toString();
                // On confirm resetGame runs before loadFromSlot, so any value the load sets wins
                // over resetGame's defaults such as mapId 307, and then the map loader (gameState
                // 2) starts.
                switch (gameMenu.drawConfirm(prompt, "\u786e\u5b9a", "\u53d6\u6d88", -1)) {
                    case 1:
                        if (gameState == 17) {
                            GameData.subMenuState = 0;
                            gameMenu.resetScroll();
                        }

                        resetGame(true);
                        SaveData.loadFromSlot(this.saveSlot);
                        TextRenderer.reset(false);
                        gameState = 2;
                        menuState = 0;
                        this.saveMenuFromTitle = false;
                        break;
                    case 2:
                        menuState = 0;
                        TextRenderer.reset(false);
                }

                if (this.isKeyPressed(65536)) {
                    TextRenderer.reset(false);
                    menuState = 0;
                }
                break;
            case 3:
                prompt = new StringBuffer().append(GameText.messages[61]).append(GameText.messages[56]).append(GameText.separators[6]).toString();
                // Deletes the record store named recordStoreName followed by the slot number (slot
                // 2 gives recordStoreName + "2") and marks the slot unused. A RecordStoreException
                // is ignored, and the slot is marked unused either way.
                switch (gameMenu.drawConfirm(prompt, "\u786e\u5b9a", "\u53d6\u6d88", -1)) {
                    case 1:
                        try {
                            RecordStore.deleteRecordStore(new StringBuffer().append(SaveData.recordStoreName).append(this.saveSlot).toString());
                        } catch (RecordStoreException e) {
                        }

                        SaveData.slotUsed[this.saveSlot] = false;
                        TextRenderer.reset(false);
                        menuState = 0;
                        break;
                    case 2:
                        menuState = 0;
                        TextRenderer.reset(false);
                }

                if (this.isKeyPressed(65536)) {
                    TextRenderer.reset(false);
                    menuState = 0;
                }
                break;
            case 4:
                prompt = new StringBuffer().append(GameText.messages[60]).append(GameText.messages[56]).append(GameText.separators[6]).toString();
                // Overwrites the used slot after confirmation and stays in the save menu.
                switch (gameMenu.drawConfirm(prompt, "\u786e\u5b9a", "\u53d6\u6d88", -1)) {
                    case 1:
                        TextRenderer.reset(false);
                        SaveData.saveToSlot(this.saveSlot);
                        menuState = 0;
                        break;
                    case 2:
                        menuState = 0;
                        TextRenderer.reset(false);
                }

                if (this.isKeyPressed(65536)) {
                    TextRenderer.reset(false);
                    menuState = 0;
                }
                break;
            case 5:
                // From the title, a used slot offers load (state 2) or delete (state 3).
                switch (gameMenu.choose(GameText.messages[59], GameText.messages[61])) {
                    case 1:
                        TextRenderer.reset(false);
                        menuState = 2;
                        break;
                    case 2:
                        TextRenderer.reset(false);
                        menuState = 3;
                }

                if (this.isKeyPressed(65536)) {
                    TextRenderer.reset(false);
                    menuState = 0;
                }
                break;
            case 6:
                prompt = new StringBuffer().append(GameText.messages[62]).append(GameText.separators[6]).toString();
                // New game on an empty slot: resets the game and plays film 1, which ends in the
                // map loader; nothing is written to the slot here.
                switch (gameMenu.drawConfirm(prompt, "\u786e\u5b9a", "\u53d6\u6d88", -1)) {
                    case 1:
                        if (gameState == 17) {
                            GameData.subMenuState = 0;
                            gameMenu.resetScroll();
                        }

                        resetGame(true);
                        menuState = 0;
                        this.saveMenuFromTitle = false;
                        TextRenderer.reset(false);
                        this.playFilm(1);
                        break;
                    case 2:
                        menuState = 0;
                        TextRenderer.reset(false);
                }

                if (this.isKeyPressed(65536)) {
                    TextRenderer.reset(false);
                    menuState = 0;
                }
                break;
            case 7:
                prompt = new StringBuffer().append(GameText.messages[63]).append(GameText.separators[6]).toString();
                // Saves into an empty slot during play after confirmation and stays in the save
                // menu.
                switch (gameMenu.drawConfirm(prompt, "\u786e\u5b9a", "\u53d6\u6d88", -1)) {
                    case 1:
                        TextRenderer.reset(false);
                        SaveData.saveToSlot(this.saveSlot);
                        menuState = 0;
                        break;
                    case 2:
                        menuState = 0;
                        TextRenderer.reset(false);
                }

                if (this.isKeyPressed(65536)) {
                    TextRenderer.reset(false);
                    menuState = 0;
                }
        }

    }

    /**
     * Ten-step loader, one step per frame: each multiple of 10 in loadProgress loads one batch,
     * then progress rises by 10. Values 0, 70 and 80 load nothing, and 100 resets progress to 0
     * and opens the title without incrementing.
     */
    private void drawLoading() {
        GraphicsUtil.drawImage(graphics, splashImages[1], 0, 0);
        TextRenderer.drawOutlinedString(graphics, new StringBuffer().append(GameText.messages[50]).append(this.loadProgress).append(GameText.separators[2]).toString(), -1, 158, 15597476, 6362880, 20);
        // The bar scales progress to the 176-pixel width: 50 gives 88, 100 gives 176.
        int barWidth = this.loadProgress * 176 / 100;
        graphics.setColor(16711680);
        graphics.drawLine(0, 207, 176, 207);
        graphics.setColor(16777215);
        graphics.drawLine(0, 207, barWidth, 207);
        switch (this.loadProgress) {
            // Animations load first because step 30 sets uiSprites[0].image, which needs the array
            // made here.
            case 10:
                this.loadAnimations();
                break;
            case 20:
                this.itemIcons = ImageLoader.load("/UI/resicon.png");
                this.skillIconImage = ImageLoader.load("/UI/skillsicon.png");
                this.nameBackground = ImageLoader.load("/UI/namebk.png");
                dialogImage = ImageLoader.load("/UI/dalog.png");
                arrowImage = ImageLoader.load("/UI/listIcon.png");
                digitImage = ImageLoader.load("/UI/moneynum.png");
                markerImage = ImageLoader.load("/UI/NpcIcon.png");
                missImage = ImageLoader.load("/UI/miss.png");
                break;
            case 30:
                if (pointImage == null) {
                    pointImage = ImageLoader.load("/UI/point.png");
                }

                uiSprites[0].image = ImageLoader.load("/UI/actor0.png");
                break;
            case 40:
                ImageLoader.load("/UI/speedkey.png");
                break;
            case 50:
                lineImage = ImageLoader.load("/UI/line.png");
                break;
            case 60:
                actor3Image = ImageLoader.load("/m_s_image/Actor3.png");

                for (int i = 0; i < hitNumImages.length; ++i) {
                    hitNumImages[i] = ImageLoader.load(new StringBuffer().append("/UI/hitnum").append(i + 1).append(".png").toString());
                }

                for (int i = 0; i < numImages.length; ++i) {
                    numImages[i] = ImageLoader.load(new StringBuffer().append("/UI/num").append(i + 1).append(".png").toString());
                }
                break;
            case 90:
                MapRenderer.init();
                break;
            case 100:
                this.loadProgress = 0;
                this.showTitle();
                return;
        }

        this.loadProgress += 10;
    }

    /**
     * Frees the map imagery, reloads the splash art, requests music 0, drops the stage script and
     * sets previousState to 5.
     */
    private void backToTitle() {
        resetImages(true);

        for (int i = 1; i < splashImages.length; ++i) {
            splashImages[i] = ImageLoader.load(new StringBuffer().append("/UI/splash").append(i).append(".png").toString());
        }

        GameMenu.playMusic(0);
        StageData.dropScript(null);
        previousState = 5;
    }

    /**
     * menuIndex runs from 1 to optionCount. adjacentEntries rows are rotations of 0 to 6: row 0 is the
     * next index, row 1 the previous, row 2 two back, row 3 two ahead. Each row has seven entries,
     * so menuIndex must stay within 1 to 7.
     */
    private void drawTitleMenu() {
        GraphicsUtil.drawImage(graphics, splashImages[1], 0, 0);
        gameMenu.drawEffects();
        GraphicsUtil.fillAlphaRect(graphics, 0, 158, 176, 21, Integer.MAX_VALUE);
        // The two arrows bob outward together: offsets 0, 1, 2, 0 put the left one at x 1, 0, -1,
        // 1 and the mirrored right one at 141, 142, 143, 141.
        GraphicsUtil.drawImage(graphics, splashImages[2], 1 - this.arrowPhase / 3 % 3, 159);
        GraphicsUtil.drawRegionMirrored(graphics, splashImages[2], 141 + this.arrowPhase / 3 % 3, 159, 33, 19, 0, 0);
        ++this.arrowPhase;
        this.arrowPhase %= 12;
        gameMenu.updateEffects(1);
        int optionCount = GameText.mainMenuOptions.length;
        switch (menuState) {
            case 0:
                // At rest the previous label sits above at y 140, the current one in the middle at
                // 160 from the larger 107 by 18 strip, and the next one below at 180.
                GraphicsUtil.drawRegion(graphics, splashImages[3], 51, 140, 74, 15, 107, this.adjacentEntries[1][menuIndex - 1] * 15);
                GraphicsUtil.drawRegion(graphics, splashImages[3], 34, 160, 107, 18, 0, (menuIndex - 1) * 18);
                GraphicsUtil.drawRegion(graphics, splashImages[3], 51, 180, 74, 15, 107, this.adjacentEntries[0][menuIndex - 1] * 15);
                if (this.isKeyPressed(49184)) {
                    // Entries 1 and 2 both read every slot's summary and open the save menu in
                    // title mode. Entry 3 sets gameState -1 and entry 7 sets 0, either of which
                    // ends gameLoop. Entries 4 to 6 open settings pages 2 to 4.
                    switch (menuIndex) {
                        case 1:
                        case 2:
                            for (int slot = 0; slot < SaveData.slotUsed.length; ++slot) {
                                SaveData.readSlotInfo(slot);
                            }

                            this.saveMenuFromTitle = true;
                            openSaveMenu();
                            break;
                        case 3:
                            gameState = -1;
                            break;
                        case 4:
                        case 5:
                        case 6:
                            stateTimer = 0;
                            this.settingsPage = (byte) (menuIndex - 2);
                            gameState = 11;
                            break;
                        case 7:
                            gameState = 0;
                    }

                    stateTimer = 0;
                    menuState = 0;
                }
                break;
            case 1:
                // Scroll up: the labels move down 4 pixels a frame for five frames (stateTimer 0,
                // 4, 8, 12, 16), the lower label is clipped away and the label two back slides in
                // from above; then menuIndex steps back, wrapping from 1 to optionCount.
                GraphicsUtil.drawRegion(graphics, splashImages[3], 51, 140 + stateTimer, 74, 15, 107, this.adjacentEntries[1][menuIndex - 1] * 15);
                GraphicsUtil.drawRegion(graphics, splashImages[3], 51, 160 + stateTimer, 74, 15, 107, (menuIndex - 1) * 15);
                graphics.setClip(51, 180 + stateTimer, 74, 15 - stateTimer);
                graphics.drawImage(splashImages[3], -56, 180 + stateTimer - this.adjacentEntries[0][menuIndex - 1] * 15, 20);
                graphics.setClip(51, 140, 74, stateTimer - 4 < 0 ? 0 : stateTimer - 4);
                graphics.drawImage(splashImages[3], -56, 120 + stateTimer - this.adjacentEntries[2][menuIndex - 1] * 15, 20);
                stateTimer += 4;
                if (stateTimer >= 20) {
                    stateTimer = 0;
                    menuState = 0;
                    --menuIndex;
                    if (menuIndex < 1) {
                        menuIndex = optionCount;
                    }
                }
                break;
            case 2:
                // Scroll down, mirrored: the labels move up and the label two ahead (row 3) slides
                // in at the bottom; then menuIndex steps forward, wrapping past optionCount to 1.
                graphics.setClip(51, 140, 74, 15 - stateTimer);
                graphics.drawImage(splashImages[3], -56, 140 - stateTimer - this.adjacentEntries[1][menuIndex - 1] * 15, 20);
                GraphicsUtil.drawRegion(graphics, splashImages[3], 51, 160 - stateTimer, 74, 15, 107, (menuIndex - 1) * 15);
                GraphicsUtil.drawRegion(graphics, splashImages[3], 51, 180 - stateTimer, 74, 15, 107, this.adjacentEntries[0][menuIndex - 1] * 15);
                graphics.setClip(51, 200 - stateTimer, 74, stateTimer > 15 ? 15 : stateTimer);
                graphics.drawImage(splashImages[3], -56, 200 - stateTimer - this.adjacentEntries[3][menuIndex - 1] * 15, 20);
                stateTimer += 4;
                if (stateTimer >= 20) {
                    stateTimer = 0;
                    menuState = 0;
                    ++menuIndex;
                    if (menuIndex > optionCount) {
                        menuIndex = 1;
                    }
                }
        }

        // Scroll keys are read on every frame, even during a scroll; they switch menuState without
        // resetting stateTimer.
        if (this.isKeyPressed(5140)) {
            menuState = 1;
        } else if (this.isKeyPressed(10560)) {
            menuState = 2;
        }

    }

    /**
     * Reloads the splash images after the reset because resetImages cleared them. Clearing
     * gameLoaded makes the settings screen return here instead of to the pause menu.
     */
    public final void showTitle() {
        resetImages(true);

        for (int i = 1; i < splashImages.length; ++i) {
            splashImages[i] = ImageLoader.load(new StringBuffer().append("/UI/splash").append(i).append(".png").toString());
        }

        effectImage = ImageLoader.load("/CG/yezi.png");
        stateTimer = 0;
        menuIndex = 1;
        this.gameLoaded = false;
        GameMenu.playMusic(0);
        gameState = 5;
    }

    /**
     * Draws a vertically centred option list over the UI panel. rowHeight works out to fontHeight
     * + 3: with a 16-pixel font and 4 options the list is 76 tall and starts at (208 - 76) >> 1 =
     * 66, and each label sits (22 - 16) >> 1 = 3 pixels into its row.
     */
    private static void drawMenu(String[] options, int selected) {
        int totalHeight = (Screen.fontHeight + 3) * options.length;
        int rowHeight = totalHeight / options.length;
        int top = 208 - totalHeight >> 1;
        gameMenu.drawUIMuster(0, 0, 126, false);

        for (int i = 0; i < options.length; ++i) {
            // The selected row gets one colour pair; unselected rows get a second pair in the
            // pause menu (state 9) or for the last two options, and a third pair otherwise.
            if (selected == i) {
                TextRenderer.drawOutlinedString(graphics, options[i], -1, top + i * rowHeight + (22 - Screen.fontHeight >> 1), 0, 16777215, 20);
            } else if (i >= options.length - 2 || gameState == 9) {
                TextRenderer.drawOutlinedString(graphics, options[i], -1, top + i * rowHeight + (22 - Screen.fontHeight >> 1), 14796032, 804964, 20);
            } else {
                TextRenderer.drawOutlinedString(graphics, options[i], -1, top + i * rowHeight + (22 - Screen.fontHeight >> 1), 1461638, 15232256, 20);
            }
        }

    }

    /**
     * Clears the title, dialog and message flags, resets the stage, save data and quests, and sets
     * the start to spawn point 0 on map 307. The full argument is not read.
     */
    private static void resetGame(boolean full) {
        titleRequested = false;
        dialogActive = false;
        gameMenu.hasMessage = false;
        stageManager.reset();
        SaveData.reset(true);
        QuestManager.reset();
        spawnPoint = 0;
        mapId = 307;
        pausedFlag = false;
    }

    /**
     * Ignored while a dialog is already active. type % 10 picks the text source and type / 10
     * picks the presentation (0 is the boxed dialog, 1 is full-screen text). For example, type 11
     * shows quest text [eventId][1] full-screen. Source values above 3 leave dialogLines as it
     * was. The first line is read at once, so the chosen array must not be empty.
     */
    public static void startDialog(int event, int type) {
        if (!dialogActive) {
            dialogType = type;
            dialogLineIndex = 0;
            eventId = event;
            dialogActive = true;
            TextRenderer.reset(false);
            switch (dialogType % 10) {
                case 0:
                    dialogLines = GameText.eventDialog(eventId);
                    break;
                case 1:
                    dialogLines = GameText.questDialogs[eventId][1];
                    break;
                case 2:
                    dialogLines = GameText.questDialogs[eventId][3];
                    break;
                case 3:
                    dialogLines = GameText.questDialogs[eventId][4];
            }

            // A line without a separator leaves dialogSpeaker null, which drawDialog shows as a
            // box with no name or portrait.
            dialogSpeaker = splitSpeakerAndText(dialogLines[dialogLineIndex])[0];
            dialogText = splitSpeakerAndText(dialogLines[dialogLineIndex])[1];
        }
    }

    /**
     * Draws the current dialog line and moves to the next one on the confirm keys once the text
     * has fully appeared. When the last line closes, it runs the follow-up for the dialog's
     * source: an event hook, a quest state step or quest completion.
     */
    private void drawDialog() {
        if (dialogActive) {
            // The text area is the dialog image's width less 8 and holds as many whole lines as
            // fit in 48 pixels: a 14-pixel font gives 16-pixel lines, 3 lines, 48 high; an
            // 18-pixel font gives 2 lines, 40 high.
            int textWidth = dialogImage.getWidth() - 8;
            int lineHeight = Screen.fontHeight + 2;
            int lineCount = 48 / lineHeight;
            int textHeight = lineCount * lineHeight;
            if (dialogType / 10 == 0) {
                if (dialogSpeaker != null) {
                    GraphicsUtil.drawImage(graphics, dialogImage, 0, 208 - dialogImage.getHeight());
                    // Ten speaker names map to portrait actor ids 99 to 108, and any other name
                    // maps to -1, meaning no portrait. portraitLoaded is set only when the image
                    // had to be loaded here, so the lookup repeats on each frame until then.
                    if (!this.portraitLoaded) {
                        portraitFlag = false;
                        int actorId;
                        if (dialogSpeaker.equals(GameText.entityNames[0])) {
                            actorId = 99;
                        } else if (dialogSpeaker.equals(GameText.entityNames[1])) {
                            actorId = 101;
                        } else if (dialogSpeaker.equals(GameText.entityNames[2])) {
                            actorId = 102;
                        } else if (dialogSpeaker.equals(GameText.entityNames[47])) {
                            actorId = 100;
                        } else if (dialogSpeaker.equals(GameText.entityNames[65])) {
                            actorId = 103;
                        } else if (dialogSpeaker.equals(GameText.entityNames[55])) {
                            actorId = 104;
                        } else if (dialogSpeaker.equals(GameText.entityNames[69])) {
                            actorId = 105;
                        } else if (dialogSpeaker.equals(GameText.entityNames[45])) {
                            actorId = 106;
                        } else if (dialogSpeaker.equals(GameText.entityNames[75])) {
                            actorId = 107;
                        } else if (dialogSpeaker.equals(GameText.entityNames[76])) {
                            actorId = 108;
                        } else {
                            actorId = -1;
                        }

                        if (actorId != -1) {
                            portraitActor = new ActorInfo();
                            this.loadAnim(actorId, portraitActor);
                            if (portraitActor.image == null) {
                                portraitActor.image = ImageLoader.load(new StringBuffer().append("/m_s_image/Actor").append(actorId).append(".png").toString());
                                this.portraitLoaded = true;
                            }
                        }
                    }

                    if (this.portraitLoaded) {
                        gameMenu.drawPortrait(176, 156, false);
                    }

                    GraphicsUtil.drawImage(graphics, nameBackground, 0, 128);
                    // The name is centred in the 92-pixel name plate, so a 40-pixel name starts at
                    // x 26; y centres the font within the plate's 28 pixels from 128.
                    TextRenderer.drawShadowString(graphics, dialogSpeaker, 255, 92 - Screen.font.stringWidth(dialogSpeaker) >> 1, 128 + (28 - Screen.fontHeight >> 1), 20);
                    // The text box is centred in the bottom 52 pixels: with 48 pixels of text it
                    // starts at 156 + 2 = 158. Without a speaker, the same box sits lower-down
                    // from y 78 instead.
                    TextRenderer.drawTextBox(graphics, dialogText, 0, 176 - textWidth >> 1, 208 - 52 + (52 - textHeight >> 1), textWidth, textHeight, true, 8838624);
                } else {
                    GraphicsUtil.drawImage(graphics, dialogImage, 0, 78);
                    TextRenderer.drawTextBox(graphics, dialogText, 0, 176 - textWidth >> 1, 78 + (52 - textHeight >> 1), textWidth, textHeight, true, 8838624);
                }
            } else if (dialogType / 10 == 1) {
                // Full-screen form: black background and the same centred box, with 16777215 as
                // the text colour instead of 0.
                GraphicsUtil.clear(graphics, 0);
                TextRenderer.drawTextBox(graphics, dialogText, 16777215, 176 - textWidth >> 1, 78 + (52 - textHeight >> 1), textWidth, textHeight, false, 8838624);
            }

            // Advancing needs both the confirm keys and completed text, so a press while the text
            // is still appearing does not advance the line.
            if (this.isKeyPressed(49184) && TextRenderer.isTextComplete()) {
                ++dialogLineIndex;
                // A portrait belongs to one line only; it is dropped on every advance and looked
                // up again for the next speaker.
                if (this.portraitLoaded) {
                    portraitActor.image = null;
                    portraitActor = null;
                    this.portraitLoaded = false;
                    gameMenu.portraitFrame = 0;
                }

                System.gc();
                // After the last line the dialog closes and the follow-up is chosen by the source,
                // dialogType % 10.
                if (dialogLineIndex >= dialogLines.length) {
                    dialogLineIndex = 0;
                    dialogActive = false;
                    dialogLines = null;
                    switch (dialogType % 10) {
                        case 0:
                            switch (eventId) {
                                // Event 418 triggers stage script 26 once the film flag has
                                // reached 8, otherwise script 27.
                                case 418:
                                    if (SaveData.getFlag(StageData.FILM_FLAG) >= 8) {
                                        stageManager.trigger(26);
                                    } else {
                                        stageManager.trigger(27);
                                    }
                                    break;
                            }
                            break;
                        case 1:
                            // Quest dialogs step the quest state: 1 becomes 2 and announces a new
                            // quest, 2 becomes 3, and 3 goes back to 2; other states are left
                            // alone.
                            switch (QuestManager.getState(eventId)) {
                                case 1:
                                    QuestManager.setState(eventId, 2);
                                    QuestManager.announceNewQuest();
                                    break;
                                case 2:
                                    QuestManager.setState(eventId, 3);
                                    break;
                                case 3:
                                    QuestManager.setState(eventId, 2);
                            }
                            break;
                        case 2:
                            // Source 2 completes the quest; source 3 has no follow-up.
                            QuestManager.finish(eventId);
                            break;
                    }

                    TextRenderer.reset(false);
                } else {
                    dialogSpeaker = splitSpeakerAndText(dialogLines[dialogLineIndex])[0];
                    dialogText = splitSpeakerAndText(dialogLines[dialogLineIndex])[1];
                }
            }

        }
    }

    // Splits a dialog line at the first separator into speaker name and text.
    private static String[] splitSpeakerAndText(String line) {
        String[] parts = new String[2];
        // Only the first separator splits, and the text starts one character after it, so the
        // separator is taken as one character long: with the separator at index 4, the speaker is
        // characters 0 to 3 and the text starts at 5.
        int separatorIndex = line.indexOf(GameText.separators[0]);
        if (separatorIndex >= 0) {
            parts[0] = line.substring(0, separatorIndex);
            parts[1] = line.substring(separatorIndex + 1);
        } else {
            // With no separator the speaker is null and the whole line is text.
            parts[0] = null;
            parts[1] = line;
        }

        return parts;
    }
}
