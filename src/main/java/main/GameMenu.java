/*
 * Each screen pairs an update method, which reads keys, with a draw method, and both work off
 * Engine.subMenuState, game.actionMenuState or the tab and cursor fields here. Update methods
 * mostly set pending-move flags, change the state number, or write SaveData. Draw methods render
 * from SaveData and then apply the pending cursor and scroll moves, so a move takes effect on the
 * next draw. One cursor, scroll offset, tab, selectedIndex and screenData buffer serve every grid,
 * list and result screen, so entering or leaving a screen resets them. In most handlers the 65536
 * key backs out, 0x8000 | 0x4020 confirms, 1028 and 2304 move up and down, and 4112 and 8256 move
 * left and right. Outcomes go to a ten-slot message queue that updateMessage shows one box at a
 * time.
 */
package main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws and drives the in-game menus: item grids, ranking board, choice and confirm boxes, the
 * message queue, and the equipment, skill, rank, fusion, shop and crafting screens. Most screens
 * nest through Engine.subMenuState or game.actionMenuState. A screen goes one level deeper by multiplying
 * the state by 10 or 100 and goes back by dividing by the same factor. A mismatched factor lands
 * on a different screen.
 */
final class GameMenu {

    /**
     * Owning screen. This class reads and replaces its selectionList, reads itemIcons and
     * skillIconImage, and steps its actionMenuState and tradeCount.
     */
    private GameScreen game;
    /**
     * Position of the highlight inside the visible window: a cell number 0..cols*3-1 in grids, and
     * a row 0..2 or 0..4 in lists. currentIndex() adds scrollOffset to it.
     */
    private int cursor = 0;
    /**
     * Index of the first visible entry. Grids move it by whole rows (cols at a time) and lists
     * move it by one entry.
     */
    private int scrollOffset = 0;
    /**
     * The four pending flags are set by update methods or requestUp/Down/Left/Right. Whichever
     * grid or list draw runs next consumes and clears them. A flag set while no such draw runs
     * stays set until one does.
     */
    private boolean scrollUpPending = false;
    private boolean scrollDownPending = false;
    private boolean scrollLeftPending = false;
    private boolean scrollRightPending = false;
    /**
     * Highlighted row of drawChoices and drawMemberPicker; both use this one value.
     */
    private int selectedIndex = 0;
    /**
     * Highlighted button of drawConfirm, choose and updateDialog: 0 is the left button, 1 the
     * right one, and 2 the third in updateDialog. They share it, so each resets it to 0 when it
     * returns a choice.
     */
    private int dialogChoice = 0;
    /**
     * True while updateDialog's three-button box is shown. showDialog sets it and confirming
     * clears it.
     */
    boolean dialogOpen = false;
    private int dialogType;
    /**
     * drawText's scroll state: phase 0 waits at the top, 1 scrolls down, 2 waits at the bottom,
     * and 3 scrolls back. textScrollOffset is the pixel shift. resetTextScroll must run when the
     * text changes, or the new text starts at the old offset.
     */
    private int textScrollPhase = 0;
    private int textScrollOffset = 0;
    /**
     * True while any messages slot is filled. addMessage sets it, and updateMessage clears it once
     * all slots are empty.
     */
    boolean hasMessage = false;
    /**
     * Fixed queue of pending message boxes, where a null slot is free. An eleventh message
     * arriving while all ten are filled is dropped.
     */
    String[] messages = new String[10];
    /**
     * True while drawTwoChoiceBox is shown. openTwoChoiceBox sets it and confirming clears it.
     */
    boolean twoChoiceOpen = false;
    private boolean secondChoiceSelected = false;
    private int twoChoiceType;
    /**
     * 0 when idle. startImageFlash sets it to 1 and drawImageFlash counts it up.
     */
    private int imageFlashPhase = 0;
    /**
     * Steps left in the screen-clear flash run by updateFlash. 0 means off, a positive value
     * counts down, and a negative value keeps the screen cleared until setFlash changes it.
     */
    private int flashTimer = 0;
    /**
     * Layout table read by drawUIMuster. It is built once in the constructor and never changed.
     */
    private final short[] elementLayout;
    /**
     * Call counter for drawPortrait's short animation, 0..22.
     */
    int portraitFrame;
    /**
     * Calls left for drawToast to show the map name; each call that shows it uses one.
     */
    int toastTimer;
    private int digitBlink;
    /**
     * Row of Engine.hintTable whose key drawDigits is waiting for, or -1 for none.
     */
    int hintRow;
    boolean digitsVisible;
    /**
     * Four entries filled by setDigits, ones first: 1234 gives {4, 3, 2, 1}. drawDigits draws a
     * marker for each entry above 0.
     */
    private int[] digits;
    private int digitActor;
    /**
     * Highlighted main-menu entry, 0..4 with wrap. Confirming sets Engine.subMenuState to this
     * value plus 1.
     */
    int mainMenuIndex;
    int menuAnimFrame;
    /**
     * Amount chosen in the discard quantity step. It is kept between states 20000 and 200000 until
     * the confirm box answers.
     */
    private int discardCount;
    /**
     * Position in memberIds of the member shown by the equipment and skill screens. It is a
     * position, not a member id.
     */
    private int memberColumn;
    private int equipSlot;
    /**
     * Bag tab 0..3 for the bag, shop-sell and fusion screens, and tab 0..2 of the ranking board.
     * One field serves both, and the ranking board resets it to 0 on close.
     */
    int tab;
    /**
     * Scratch int buffer whose layout depends on the screen: ranking triples, collection item ids,
     * or six stat deltas for the equip and fusion result screens. Each owner allocates it on entry
     * and sets it to null on exit.
     */
    private int[] screenData;
    /**
     * Amount shown by drawQuantity. It starts at 1 and goes back to 1 after each confirm or back
     * press.
     */
    private short quantity;
    /**
     * The two member ids chosen for fusion, with -1 marking an empty slot.
     */
    private int[] fusionPair;
    /**
     * Names parallel to memberIds, one per party member in party order. buildMemberList fills both
     * arrays.
     */
    private String[] memberNames;
    /**
     * Member ids of the current party in party order. Screens index it with memberColumn or a
     * chosen row to get a member id.
     */
    private int[] memberIds;
    /**
     * Which half of fusionPair the next member choice fills, 0 or 1.
     */
    private int fusionSlot;
    /**
     * Quest log page: 0 shows the current quest's log and 1 shows the quest list.
     */
    private int pageIndex;
    /**
     * Thirty effect slots of seven ints each: [0] type (0 is free), [1] x, [2] animation frame,
     * [3] ticks on that frame, [4] x step, [5] y step, [6] y.
     */
    private int[][] effectSlots;
    /**
     * Counts updateEffects calls. A new effect spawns when the count reaches 10, and the count
     * then restarts at 0.
     */
    private int effectCounter;
    /**
     * Sound files indexed by playMusic. Index 4 serves the plain battle cue and the
     * scene-dependent music in cue 1. Index 13 serves cue 10 and map 315.
     */
    static final String[] BGM_FILES = {"menu.mid", "city.mid", "yewai.mid", "shandong.mid", "battle.mid", "win.mid",
            "fail.mid", "box.mid", "skills.wav", "ui.wav", "attack.wav", "firebattle.wav", "system.wav", "cg.mid"};

    /**
     * Builds the layout table once and sets every counter, selection and buffer to its starting
     * value.
     */
    GameMenu(GameScreen game)
    {
        // Entries not set below stay 0.
        short[] elementTable = new short[512];
        elementTable[2] = 1;
        elementTable[3] = 1;
        elementTable[6] = 2;
        elementTable[7] = 1;
        elementTable[10] = 3;
        elementTable[11] = 1;
        elementTable[14] = 4;
        elementTable[15] = 1;
        elementTable[18] = 5;
        elementTable[19] = 1;
        elementTable[22] = 6;
        elementTable[23] = 1;
        elementTable[26] = 7;
        elementTable[27] = 1;
        elementTable[30] = 8;
        elementTable[31] = 1;
        elementTable[34] = 9;
        elementTable[35] = 1;
        elementTable[38] = 10;
        elementTable[39] = 1;
        elementTable[42] = 11;
        elementTable[43] = 1;
        elementTable[46] = 12;
        elementTable[47] = 1;
        elementTable[50] = 13;
        elementTable[51] = 1;
        elementTable[54] = 14;
        elementTable[55] = 1;
        elementTable[58] = 15;
        elementTable[59] = 1;
        elementTable[62] = 16;
        elementTable[63] = 1;
        elementTable[66] = 17;
        elementTable[67] = 1;
        elementTable[70] = 18;
        elementTable[71] = 1;
        elementTable[74] = 19;
        elementTable[75] = 1;
        elementTable[78] = 20;
        elementTable[79] = 1;
        elementTable[82] = 26;
        elementTable[83] = 1;
        elementTable[86] = 23;
        elementTable[87] = 1;
        elementTable[90] = 24;
        elementTable[91] = 1;
        elementTable[94] = 25;
        elementTable[95] = 1;
        elementTable[98] = 21;
        elementTable[99] = 1;
        elementTable[100] = 94;
        elementTable[101] = 263;
        elementTable[102] = 22;
        elementTable[103] = 1;
        elementTable[104] = 94;
        elementTable[105] = 288;
        elementTable[106] = 27;
        elementTable[107] = 1;
        elementTable[110] = 2;
        elementTable[114] = 3;
        elementTable[118] = 4;
        elementTable[122] = 5;
        elementTable[126] = 6;
        elementTable[130] = 7;
        elementTable[134] = 8;
        elementTable[138] = 9;
        elementTable[142] = 10;
        elementTable[146] = 11;
        elementTable[150] = 12;
        elementTable[154] = 13;
        elementTable[158] = 14;
        elementTable[162] = 15;
        elementTable[166] = 16;
        elementTable[170] = 17;
        elementTable[174] = 18;
        elementTable[178] = 19;
        elementTable[182] = 20;
        elementTable[186] = 21;
        elementTable[190] = 22;
        elementTable[194] = 31;
        elementTable[198] = 36;
        elementTable[202] = 27;
        elementTable[206] = 23;
        elementTable[210] = 24;
        elementTable[214] = 25;
        elementTable[218] = 26;
        elementTable[222] = 28;
        elementTable[226] = 29;
        elementTable[230] = 30;
        elementTable[234] = 33;
        elementTable[238] = 34;
        elementTable[242] = 35;
        elementTable[246] = 32;
        elementTable[250] = 37;
        elementTable[254] = 38;
        elementTable[258] = 39;
        elementTable[262] = 40;
        elementTable[266] = 41;
        elementTable[270] = 42;
        elementTable[274] = 43;
        elementTable[278] = 44;
        elementTable[282] = 45;
        elementTable[286] = 46;
        elementTable[290] = 47;
        elementTable[294] = 48;
        elementTable[298] = 49;
        elementTable[302] = 50;
        elementTable[306] = 51;
        elementTable[310] = 52;
        elementTable[314] = 53;
        elementTable[318] = 54;
        elementTable[322] = 55;
        elementTable[326] = 56;
        elementTable[330] = 57;
        elementTable[334] = 58;
        elementTable[338] = 59;
        elementTable[342] = 60;
        elementTable[346] = 61;
        elementTable[350] = 62;
        elementTable[354] = 63;
        elementTable[358] = 64;
        elementTable[362] = 65;
        elementTable[366] = 66;
        elementTable[370] = 67;
        elementTable[374] = 68;
        elementTable[378] = 69;
        elementTable[382] = 70;
        elementTable[386] = 71;
        elementTable[390] = 72;
        elementTable[394] = 73;
        elementTable[398] = 74;
        elementTable[402] = 75;
        elementTable[406] = 76;
        elementTable[410] = 77;
        elementTable[412] = -3;
        elementTable[413] = -3;
        elementTable[414] = 78;
        elementTable[418] = 59;
        elementTable[422] = 79;
        elementTable[426] = 80;
        elementTable[430] = 81;
        elementTable[434] = 82;
        elementTable[438] = 83;
        elementTable[442] = 84;
        elementTable[446] = 85;
        elementTable[450] = 86;
        elementTable[454] = 87;
        elementTable[458] = 88;
        elementTable[462] = 89;
        elementTable[466] = 90;
        elementTable[470] = 91;
        elementTable[474] = 92;
        elementTable[478] = 93;
        elementTable[482] = 94;
        elementTable[486] = 95;
        elementTable[490] = 96;
        elementTable[494] = 97;
        elementTable[498] = 98;
        elementTable[502] = 99;
        elementTable[510] = 100;
        // Only drawUIMuster reads this table. It holds 512 shorts, four per element index.
        elementLayout = elementTable;
        portraitFrame = 0;
        toastTimer = 0;
        digitBlink = 0;
        hintRow = -1;
        digitsVisible = false;
        digits = new int[4];
        digitActor = 0;
        mainMenuIndex = 0;
        menuAnimFrame = 0;
        discardCount = 0;
        memberColumn = 0;
        equipSlot = 0;
        tab = 0;
        quantity = 1;
        // Both fusion slots start empty, and updateFusionScreen refuses to fuse while either slot
        // is -1.
        fusionPair = new int[]{
            -1, -1
        };
        fusionSlot = 0;
        pageIndex = 0;
        // All slots start with type 0, so every slot is free.
        effectSlots = new int[30][7];
        effectCounter = 0;
        this.game = game;
    }

    /**
     * Draws up to three rows of cols icons from bag number bag, plus a scrollbar, and then applies
     * any pending move with whole-row scrolling.
     */
    final void drawBagGrid(Graphics graphics, int bag, int x, int y, int cols, int rows, boolean focused)
    {
        int count;
        // An empty bag draws nothing, and any pending moves stay set until the bag has items.
        if((count = SaveData.itemCount(bag)) <= 0)
            return;
        // At most three rows show. With cols 5, 12 items give visible 12 and 20 items give visible
        // 15.
        int visible = cols * 3;
        if(count < visible)
            visible = count;
        // The cursor frame is drawn before the icons here, so icons paint over it. drawSelectionGrid
        // draws it after the icons.
        if(focused)
            drawUIMuster(x - 3 + cursor % cols * 30, y - 3 + cursor / cols * 26, 72, true);
        // Cell i shows item scrollOffset + i. The check skips cells past the end on the last row.
        for(int i = 0; i < visible; i++)
        {
            if(i + scrollOffset < count)
            {
                drawIcon(game.itemIcons, x + i % cols * 30, y + i / cols * 26, SaveData.itemAt(bag, i + scrollOffset));
                // Amounts are drawn for every bag except bag 0, whose items show only their icons.
                if(bag != 0)
                    unnamed.Paint.drawNumber(Engine.graphics, GameScreen.numImages[0], SaveData.itemAmountAt(bag, i + scrollOffset), x + 19 + i % cols * 30, y + 19 - 7 + i / cols * 26, 6, 7, 1);
            }
        }

        // Up and down arrows frame a 69px track to the right of the last column.
        unnamed.Paint.drawRegion(Engine.graphics, GameScreen.arrowImage, x - 8 + cols * 30, y - 5, 6, 4, 0, 0);
        unnamed.Paint.drawRegion(Engine.graphics, GameScreen.arrowImage, x - 8 + cols * 30, y + 75 - 10 + 5, 6, 4, 0, 4);
        unnamed.Paint.drawFrame(graphics, x - 8 + cols * 30 + 1, y, 4, 69, new int[] {
            2312813
        });
        // Number of grid rows, rounded up: 17 items in 5 columns give 3 full rows plus one, so 4.
        int pages = count / cols + (count % cols > 0 ? 1 : 0);
        // The thumb is 69 / pages tall and sits at the current row. With 4 rows it is 17px tall,
        // and item 12 (row 2) puts it 34px down.
        unnamed.Paint.drawFrame(graphics, x - 8 + cols * 30, y + currentIndex() / cols * (69 / pages), 6, 69 / pages, new int[] {
            2312813, 16772700
        });
        // Moving up from the top row scrolls the window back one row instead of moving the cursor.
        if(scrollUpPending)
        {
            if(cursor >= cols)
                cursor -= cols;
            else
            if(scrollOffset >= cols)
                scrollOffset -= cols;
            scrollUpPending = false;
        }
        // Moving down steps one row inside the window. From the bottom row it scrolls the window
        // by one row while more rows exist.
        if(scrollDownPending)
        {
            if(cursor < cols * 3 - cols)
            {
                cursor += cols;
                // Landing past the last item pulls the cursor back onto it. With 12 items, cols 5
                // and cursor 8, moving down gives index 13, so the cursor drops by 2 to 11.
                if(currentIndex() > count - 1)
                    cursor -= currentIndex() - (count - 1);
            } else
            if(currentIndex() / cols < pages - 1)
            {
                // The cursor keeps its cell, so the same clamp is needed after scrolling.
                scrollOffset += cols;
                if(currentIndex() > count - 1)
                    cursor -= currentIndex() - (count - 1);
            }
            scrollDownPending = false;
        }
        // Left from cell 0 scrolls back one row and lands on the end of the new top row. With cols
        // 5, cursor 0 becomes 4, which is the entry just before the old first one.
        if(scrollLeftPending)
        {
            if(cursor > 0)
                cursor--;
            else
            if(scrollOffset > 0)
            {
                scrollOffset -= cols;
                cursor = cursor + cols - 1;
            }
            scrollLeftPending = false;
        }
        // Right stops at the last item. From the last visible cell it scrolls forward one row and
        // lands in the bottom row: cursor 14 with cols 5 becomes 10, the entry right after the old
        // one.
        if(scrollRightPending)
        {
            if(cursor < visible - 1 && currentIndex() < count - 1)
                cursor++;
            else
            if(currentIndex() < count - 1)
            {
                scrollOffset += cols;
                cursor = cursor - cols + 1;
            }
            scrollRightPending = false;
        }
    }

    /**
     * Draws up to three skill rows of the given member, scrolled by scrollOffset, each with icon,
     * name and level. It then applies pending moves one row at a time.
     */
    final void drawSkillList(int member, int x, int y, int width, int height)
    {
        if(SaveData.skillCount(member) <= 0)
            return;
        int count = SaveData.skillCount(member);
        // Vertical padding that centres one font line in a 27px row. Shift binds after
        // subtraction, so this is (27 - fontHeight) / 2.
        int pad = 27 - unnamed.Fonts.fontHeight >> 1;
        int rows = 3;
        if(count < 3)
            rows = count;
        // The highlight bar is drawn before the rows, so the text paints over it.
        if(!Engine.simpleMode)
            drawUIMuster(0, cursor * 27, 102, false);
        for(int i = 0; i < rows; i++)
        {
            // Row i shows the member's skill at scrollOffset + i. rows is at most count, so the
            // read stays in range when count is below 3.
            short skill = SaveData.skillAt(member, i + scrollOffset);
            String name = SaveData.skillName(skill);
            String level = new StringBuffer(String.valueOf(SaveData.skillLevelAt(member, i + scrollOffset))).append(GameText.messages[83]).toString();
            // The icon sheet holds six 16px icons per row. Skill 8 is read from column 2, row 1,
            // at (32, 16).
            if(skill >= 0)
                unnamed.Paint.drawRegion(Engine.graphics, game.skillIconImage, x - 20, y + 1 + pad + i * 27, 16, 16, skill % 6 << 4, skill / 6 << 4);
            // The highlighted row uses the first text colour and the others use the second. In
            // simple mode only the name is drawn.
            if(i == cursor)
            {
                unnamed.Text.drawString(Engine.graphics, name, 1447749, x + (85 - unnamed.Fonts.font.stringWidth(name) >> 1), y + pad + i * 27, 20);
                if(!Engine.simpleMode)
                    unnamed.Text.drawString(Engine.graphics, level, 1447749, x + 86 + (42 - unnamed.Fonts.font.stringWidth(level) >> 1), y + pad + i * 27, 20);
            } else
            {
                unnamed.Text.drawString(Engine.graphics, name, 13428728, x + (85 - unnamed.Fonts.font.stringWidth(name) >> 1), y + pad + i * 27, 20);
                if(!Engine.simpleMode)
                    unnamed.Text.drawString(Engine.graphics, level, 13428728, x + 86 + (42 - unnamed.Fonts.font.stringWidth(level) >> 1), y + pad + i * 27, 20);
            }
        }

        // Without the level column, the scrollbar moves 40px left.
        if(Engine.simpleMode)
            x -= 40;
        unnamed.Paint.drawRegion(Engine.graphics, GameScreen.arrowImage, x + 136 - 7, y + 2, 6, 4, 0, 0);
        unnamed.Paint.drawRegion(Engine.graphics, GameScreen.arrowImage, x + 136 - 7, y + 2 + 8 + rows * 27 - 15, 6, 4, 0, 4);
        unnamed.Paint.drawFrame(Engine.graphics, x + 136 - 6, y + 2 + 8, 4, rows * 27 - 16, new int[] {
            2312813
        });
        // The track is rows * 27 - 16 pixels and the thumb is track / count tall. With 6 skills
        // and 3 rows the track is 65, the thumb 10px, and index 4 puts it 4 * 65 / 6 = 43px down.
        unnamed.Paint.drawFrame(Engine.graphics, x + 136 - 7, y + 2 + 8 + (scrollOffset + cursor) * (rows * 27 - 16) / count, 6, (rows * 27 - 16) / count, new int[] {
            2312813, 16772700
        });
        // Lists scroll one entry at a time. Up from row 0 pulls the window back, and down from the
        // last row pushes it on while entries remain.
        if(scrollUpPending)
        {
            if(cursor > 0)
                cursor--;
            else
            if(cursor == 0 && scrollOffset > 0)
                scrollOffset--;
            scrollUpPending = false;
        }
        if(scrollDownPending)
        {
            if(cursor < rows - 1)
                cursor++;
            else
            if(cursor == rows - 1 && scrollOffset + cursor < count - 1)
                scrollOffset++;
            scrollDownPending = false;
        }
    }

    /**
     * Ranking and collection board with three tabs. Tabs 0 and 1 read screenData as triples; tab 2
     * reads it as item ids, where -1 shows as unknown.
     */
    final void drawRankingBoard()
    {
        // Draws the board background, the header for the current tab, and the frame before any
        // data, so an empty board still shows them.
        drawUIMuster(0, 0, 119, false);
        drawUIMuster(0, 0, 121 + tab, false);
        drawUIMuster(0, 0, 120, false);
        // screenData stays null until openRankingBoard or a tab change loads a list.
        if(screenData == null)
            return;
        // Tabs 0 and 1 hold three ints per entry, so 15 record ints plus the player's triple (18
        // ints) make 6 rows. Tab 2 has one int per row.
        int count = 0;
        switch(tab)
        {
        case 0:
            count = screenData.length / 3;
            break;

        case 1:
            count = screenData.length / 3;
            break;

        case 2:
            count = screenData.length;
            break;

        default:
            break;
        }
        // Rows are 25px tall; this centres the text line in one.
        int pad = 25 - unnamed.Fonts.fontHeight >> 1;
        int rows = 5;
        if(count < 5)
            rows = count;
        String name = "";
        String value = "";
        for(int i = 0; i < rows; i++)
        {
            // Absolute list index of row i. It becomes the shown position after the increment
            // below.
            int index = scrollOffset + i;
            switch(tab)
            {
            case 0:
            case 1:
                // Triple layout: [0] indexes entityNames, [2] selects a faction's rank titles, and [1]
                // is the entry within it and the sort key.
                name = GameText.entityNames[screenData[index * 3]];
                value = GameText.getFactionRankTitles(screenData[index * 3 + 2])[screenData[index * 3 + 1]];
                break;

            case 2:
                if(screenData[index] >= 0)
                    name = SaveData.itemName(screenData[index]);
                else
                    name = "???";
                value = "";
                break;

            default:
                break;
            }
            // Shown positions start at 1, so the first entry at scrollOffset 0 is labelled 1.
            index++;
            if(i == cursor)
            {
                unnamed.Text.drawString(Engine.graphics, new StringBuffer(String.valueOf(index)).append(".").append(name).toString(), 9699328, 8, pad + 50 + i * 25, 20);
                unnamed.Text.drawString(Engine.graphics, value, 9699328, 158 - unnamed.Fonts.font.stringWidth(value), pad + 50 + i * 25, 20);
            } else
            {
                unnamed.Text.drawString(Engine.graphics, new StringBuffer(String.valueOf(index)).append(".").append(name).toString(), 0, 8, pad + 50 + i * 25, 20);
                unnamed.Text.drawString(Engine.graphics, value, 0, 158 - unnamed.Fonts.font.stringWidth(value), pad + 50 + i * 25, 20);
            }
            // Draws a rule under each row, one pixel below the text line.
            unnamed.Paint.drawLine(Engine.graphics, 8, 50 + unnamed.Fonts.fontHeight + 1 + pad + i * 25, 158, 50 + unnamed.Fonts.fontHeight + 1 + pad + i * 25, 3240634);
        }

        unnamed.Paint.drawRegion(Engine.graphics, GameScreen.arrowImage, 161, 52, 6, 4, 0, 0);
        unnamed.Paint.drawRegion(Engine.graphics, GameScreen.arrowImage, 161, 60 + rows * 25 - 15, 6, 4, 0, 4);
        unnamed.Paint.drawFrame(Engine.graphics, 162, 60, 4, rows * 25 - 16, new int[] {
            2312813
        });
        // Same thumb sizing as drawSkillList, with 25px rows over at most five rows.
        unnamed.Paint.drawFrame(Engine.graphics, 161, 60 + (scrollOffset + cursor) * (rows * 25 - 16) / count, 6, (rows * 25 - 16) / count, new int[] {
            2312813, 16772700
        });
        if(scrollUpPending)
        {
            if(cursor > 0)
                cursor--;
            else
            if(cursor == 0 && scrollOffset > 0)
                scrollOffset--;
            scrollUpPending = false;
        }
        if(scrollDownPending)
        {
            if(cursor < rows - 1)
                cursor++;
            else
            if(cursor == rows - 1 && scrollOffset + cursor < count - 1)
                scrollOffset++;
            scrollDownPending = false;
        }
    }

    /**
     * Input for the ranking board. Tab changes wrap over 0..2, reset the scroll and reload the
     * list. Up and down only set flags, which drawRankingBoard applies.
     */
    final void updateRankingBoard()
    {
        // Any of these keys closes the board, including the confirm keys, and returns to the state
        // openRankingBoard saved. screenData is dropped and tab reset, so the next open starts on
        // tab 0.
        if(GameScreen.isKeyPressed(0x10000 | 0x8000 | 0x4020))
        {
            screenData = null;
            tab = 0;
            resetScroll();
            Engine.gameState = Engine.previousState;
            return;
        }
        // Tabs wrap: left from tab 0 goes to 2, and right from 2 goes back to 0. Each change
        // reloads and re-sorts the list.
        if(GameScreen.isKeyPressed(4112))
        {
            tab--;
            if(tab < 0)
                tab = 2;
            resetScroll();
            loadList();
            return;
        }
        if(GameScreen.isKeyPressed(8256))
        {
            tab++;
            if(tab > 2)
                tab = 0;
            resetScroll();
            loadList();
            return;
        }
        // Up and down only set the pending flags; drawRankingBoard moves the cursor.
        if(GameScreen.isKeyPressed(1028))
        {
            scrollUpPending = true;
            return;
        }
        if(GameScreen.isKeyPressed(2304))
        {
            scrollDownPending = true;
        }
    }

    /**
     * Stores the state to return to. updateRankingBoard restores it when the board is closed.
     */
    final void openRankingBoard()
    {
        Engine.previousState = Engine.gameState;
        tab = 0;
        // The list is loaded before the state switch, so the first draw already has screenData.
        loadList();
        Engine.gameState = 21;
    }

    /**
     * Fills screenData for the current tab. Tabs 0 and 1 copy the records with three spare slots for
     * the player's entry, which sortList fills. Their record arrays must be a multiple of 3 long.
     */
    private void loadList()
    {
        int length;
        switch(tab)
        {
        case 0:
            length = SaveData.scoreRecords.length;
            // Three extra ints at the end hold the player's triple, so 15 record ints become 18
            // and give 6 rows.
            screenData = new int[length + 3];
            System.arraycopy(SaveData.scoreRecords, 0, screenData, 0, length);
            sortList();
            return;

        case 1:
            length = SaveData.timeRecords.length;
            screenData = new int[length + 3];
            System.arraycopy(SaveData.timeRecords, 0, screenData, 0, length);
            sortList();
            return;

        case 2:
            length = SaveData.collection.length;
            screenData = new int[length];
            break;

        default:
            return;
        }
        // Only tab 2 reaches this copy; tabs 0 and 1 return inside the switch.
        System.arraycopy(SaveData.collection, 0, screenData, 0, length);
        // Items the player owns none of and has not discovered become -1, which drawRankingBoard shows as
        // unknown.
        for(int j = 0; j < screenData.length; j++)
            if(SaveData.itemAmount(screenData[j]) <= 0 && !SaveData.isDiscovered(screenData[j]))
                screenData[j] = -1;

    }

    // Appends the player's own entry and sorts the triples by their value, highest first.
    private void sortList()
    {
        // Overwrites the last triple with the player's own entry, then runs an exchange sort over
        // all triples.
        int length = screenData.length;
        // The player's entry uses member index 0, SaveData.rank as the value and
        // SaveData.faction as the table.
        screenData[length - 3] = 0;
        screenData[length - 2] = SaveData.rank;
        screenData[length - 1] = SaveData.faction;
        // For each position j, every later triple with a larger value swaps into j, so j ends
        // holding the largest remaining value. Values 5, 9, 7 become 9, 5, 7 and then 9, 7, 5.
        // Equal values never swap.
        for(int j = 0; j < screenData.length / 3 - 1; j++)
        {
            for(int k = j + 1; k < screenData.length / 3; k++)
            {
                int swap = 0;
                // Only column 1 is compared. The three swaps below move the whole triple, so name,
                // value and table stay together.
                if(screenData[j * 3 + 1] < screenData[k * 3 + 1])
                {
                    swap = screenData[j * 3 + 1];
                    screenData[j * 3 + 1] = screenData[k * 3 + 1];
                    screenData[k * 3 + 1] = swap;
                    swap = screenData[j * 3];
                    screenData[j * 3] = screenData[k * 3];
                    screenData[k * 3] = swap;
                    swap = screenData[j * 3 + 2];
                    screenData[j * 3 + 2] = screenData[k * 3 + 2];
                    screenData[k * 3 + 2] = swap;
                }
            }

        }

    }

    /**
     * With input false, draws a centred option box and returns -1. With input true, reads keys
     * only: it returns the chosen index on confirm, -2 on cancel, and -1 otherwise. selectedIndex
     * is shared with drawMemberPicker, so the draw and input calls must use the same list.
     */
    private int drawChoices(Graphics graphics, String options[], int width, boolean input)
    {
        if(!input)
        {
            // Box height is 24px per option plus 8px of border. Three options give 80px, centred
            // at (208 - 80) / 2 = 64.
            int height = options.length * 24 + 8;
            int top = 208 - height >> 1;
            unnamed.Paint.drawFrame(graphics, 176 - width >> 1, top, width, height, new int[] {
                2072249, 2312811, 2072249, 2312811
            });
            for(int i = 0; i < options.length; i++)
            {
                // Each row is sized to its text plus 32px, capped at width - 8, and centred. The
                // selected row is drawn 8px wider.
                int rowWidth = unnamed.Fonts.font.stringWidth(options[i]) + 8 + 24;
                if(rowWidth > width - 8)
                    rowWidth = width - 8;
                if(selectedIndex == i)
                {
                    unnamed.Paint.drawFrame(graphics, 176 - rowWidth - 8 >> 1, top + 4 + selectedIndex * 24, rowWidth + 8, 24, new int[] {
                        1990500, 4635603, 13428728
                    });
                    unnamed.Text.drawOutlinedString(graphics, options[i], -1, top + 4 + i * 24 + (24 - unnamed.Fonts.fontHeight >> 1), 1447749, 14416364, 20);
                } else
                {
                    unnamed.Paint.drawFrame(graphics, 176 - rowWidth >> 1, top + 4 + i * 24, rowWidth, 24, new int[] {
                        2584479, 4635603, 2072249
                    });
                    unnamed.Text.drawOutlinedString(graphics, options[i], -1, top + 4 + i * 24 + (24 - unnamed.Fonts.fontHeight >> 1), 13428728, 4826003, 20);
                }
            }

            return -1;
        }
        // In the input path, width and the label texts are ignored. Only options.length bounds the
        // cursor, so the caller must pass an array as long as the one it draws.
        int result = -1;
        if(GameScreen.isKeyPressed(0x8000 | 0x4020))
        {
            // Picking resets the highlight to the first row, so the next box opens at the top.
            result = selectedIndex;
            selectedIndex = 0;
        } else
        if(GameScreen.isKeyPressed(65536))
        {
            selectedIndex = 0;
            result = -2;
        } else
        if(GameScreen.isKeyPressed(1028))
        {
            // Up and down stop at the ends instead of wrapping.
            if(selectedIndex > 0)
                selectedIndex--;
        } else
        if(GameScreen.isKeyPressed(2304) && selectedIndex < options.length - 1)
            selectedIndex++;
        return result;
    }

    /**
     * Party list with an HP and MP bar per member, 39px per row. memberIds must already hold
     * Team.size() member ids; buildMemberList builds it.
     */
    private int drawMemberPicker(Graphics graphics, int width, boolean input)
    {
        if(!input)
        {
            // 39px per member plus 8px of border, so three members give 125px.
            int height = Team.size() * 39 + 8;
            int top = 208 - height >> 1;
            unnamed.Paint.drawFrame(graphics, 22, top, 132, height, new int[] {
                2072249, 2312811, 2072249, 2312811
            });
            for(int i = 0; i < Team.size(); i++)
            {
                if(selectedIndex == i)
                    unnamed.Paint.drawFrame(graphics, 26, top + 4 + i * 39, 124, 39, new int[] {
                        2584479, 4635603, 2072249
                    });
                // memberIds maps row i to a member id, and member + 77 selects that member's
                // portrait element.
                int member = memberIds[i];
                drawUIMuster(30, top + 4 + i * 39 + 13, member + 77, true);
                int rowY = top + 4 + i * 39 + 6;
                unnamed.Paint.drawRegion(Engine.graphics, GameScreen.digitImage, 104, rowY, 7, 7, 70, 0);
                // Current and maximum HP sit either side of a separator glyph, with different
                // alignment values for the two numbers.
                unnamed.Paint.drawNumber(Engine.graphics, GameScreen.digitImage, SaveData.getHp(member), 103, rowY, 7, 7, 1);
                unnamed.Paint.drawNumber(Engine.graphics, GameScreen.digitImage, SaveData.getMaxHp(member), 112, rowY, 7, 7, 0);
                // Bar width is proportional: 30 of 120 HP gives 66 * 30 / 120 = 16px over the 66px
                // background bar.
                int hpBar = 66 * SaveData.getHp(member) / SaveData.getMaxHp(member);
                unnamed.Paint.drawFrame(Engine.graphics, 74, rowY + 7, 66, 5, new int[] {
                    3355443, 6292738
                });
                unnamed.Paint.drawFrame(Engine.graphics, 74, rowY + 7, hpBar, 5, new int[] {
                    3355443, 16711680
                });
                unnamed.Paint.drawRegion(Engine.graphics, GameScreen.digitImage, 104, rowY + 13, 7, 7, 70, 0);
                unnamed.Paint.drawNumber(Engine.graphics, GameScreen.digitImage, SaveData.getMp(member), 103, rowY + 13, 7, 7, 1);
                unnamed.Paint.drawNumber(Engine.graphics, GameScreen.digitImage, SaveData.getMaxMp(member), 112, rowY + 13, 7, 7, 0);
                int mpBar = 66 * SaveData.getMp(member) / SaveData.getMaxMp(member);
                unnamed.Paint.drawFrame(Engine.graphics, 74, rowY + 7 + 13, 66, 5, new int[] {
                    3355443, 2964570
                });
                unnamed.Paint.drawFrame(Engine.graphics, 74, rowY + 7 + 13, mpBar, 5, new int[] {
                    3355443, 6210815
                });
            }

            return -1;
        }
        int result = -1;
        // Returns the member id at the row, not the row. Unlike drawChoices it keeps
        // selectedIndex, so the picker reopens on the same row.
        if(GameScreen.isKeyPressed(0x8000 | 0x4020))
            result = memberIds[selectedIndex];
        else
        if(GameScreen.isKeyPressed(65536))
        {
            selectedIndex = 0;
            result = -2;
        } else
        if(GameScreen.isKeyPressed(1028))
        {
            if(selectedIndex > 0)
                selectedIndex--;
        } else
        if(GameScreen.isKeyPressed(2304) && selectedIndex < Team.size() - 1)
            selectedIndex++;
        return result;
    }

    /**
     * Same grid and movement rules as drawBagGrid, but over game.selectionList, with the cursor frame
     * drawn on top of the icons.
     */
    final void drawSelectionGrid(Graphics graphics, int x, int y, int cols, int rows, boolean focused)
    {
        // With no list, nothing is drawn and pending moves stay pending.
        if(game.selectionList == null)
            return;
        int visible = cols * 3;
        if(game.selectionList.length < visible)
            visible = game.selectionList.length;
        for(int i = 0; i < visible; i++)
            if(i + scrollOffset < game.selectionList.length)
                drawIcon(game.itemIcons, x + i % cols * 30, y + i / cols * 26, game.selectionList[i + scrollOffset]);

        if(focused)
            drawUIMuster(x - 3 + cursor % cols * 30, y - 3 + cursor / cols * 26, 72, true);
        unnamed.Paint.drawRegion(Engine.graphics, GameScreen.arrowImage, x - 8 + cols * 30, y - 5, 6, 4, 0, 0);
        unnamed.Paint.drawRegion(Engine.graphics, GameScreen.arrowImage, x - 8 + cols * 30, y + 75 - 10 + 5, 6, 4, 0, 4);
        unnamed.Paint.drawFrame(graphics, x - 8 + cols * 30 + 1, y, 4, 69, new int[] {
            2312813
        });
        // Same row count and thumb as drawBagGrid, computed from selectionList's length.
        int pages = game.selectionList.length / cols + (game.selectionList.length % cols > 0 ? 1 : 0);
        unnamed.Paint.drawFrame(graphics, x - 8 + cols * 30, y + currentIndex() / cols * (69 / pages), 6, 69 / pages, new int[] {
            2312813, 16772700
        });
        if(scrollUpPending)
        {
            if(cursor >= cols)
                cursor -= cols;
            else
            if(scrollOffset >= cols)
                scrollOffset -= cols;
            scrollUpPending = false;
        }
        if(scrollDownPending)
        {
            if(cursor < cols * 3 - cols)
            {
                cursor += cols;
                if(currentIndex() > game.selectionList.length - 1)
                    cursor -= currentIndex() - (game.selectionList.length - 1);
            } else
            if(currentIndex() / cols < pages - 1)
            {
                scrollOffset += cols;
                if(currentIndex() > game.selectionList.length - 1)
                    cursor -= currentIndex() - (game.selectionList.length - 1);
            }
            scrollDownPending = false;
        }
        if(scrollLeftPending)
        {
            if(cursor > 0)
                cursor--;
            else
            if(scrollOffset > 0)
            {
                scrollOffset -= cols;
                cursor = cursor + cols - 1;
            }
            scrollLeftPending = false;
        }
        if(scrollRightPending)
        {
            if(cursor < visible - 1 && currentIndex() < game.selectionList.length - 1)
                cursor++;
            else
            if(currentIndex() < game.selectionList.length - 1)
            {
                scrollOffset += cols;
                cursor = cursor - cols + 1;
            }
            scrollRightPending = false;
        }
    }

    /**
     * requestUp, requestDown, requestLeft and requestRight let the screen's owner queue a move for
     * the next grid or list draw.
     */
    final void requestUp()
    {
        scrollUpPending = true;
    }

    final void requestDown()
    {
        scrollDownPending = true;
    }

    final void requestLeft()
    {
        scrollLeftPending = true;
    }

    final void requestRight()
    {
        scrollRightPending = true;
    }

    /**
     * Puts the highlight on the first entry. This is needed whenever the list behind the cursor
     * changes, since the old index may be past its end.
     */
    final void resetScroll()
    {
        cursor = 0;
        scrollOffset = 0;
    }

    /**
     * Index of the highlighted entry in the full list: cursor 3 with scrollOffset 10 gives 13.
     */
    final int currentIndex()
    {
        return scrollOffset + cursor;
    }

    /**
     * Mode 0 draws only, mode 1 reads keys only, and -1 does both. Returns 1 for the left button,
     * 2 for the right button or the 65536 key, and 0 while undecided.
     */
    final int drawConfirm(String text, String yes, String no, int mode)
    {
        // The text box pages forward on its own. The two button labels are centred in 54px boxes
        // at x 8 and x 115.
        if(mode == 0 || mode == -1)
        {
            unnamed.Paint.drawFrame(Engine.graphics, 0, 73, 176, 62, new int[] {
                1778207, 7000780
            });
            unnamed.Paint.fillRect(Engine.graphics, 3, 76, 170, 56, 2072249);
            unnamed.Paint.fillRect(Engine.graphics, 5, 78, 166, 24, 9432551);
            unnamed.Text.drawTextBox(Engine.graphics, text, 4600143, 176 - (174 - unnamed.Fonts.margin) + 4 >> 1, 78 + (24 - unnamed.Fonts.fontHeight >> 1), 176 - unnamed.Fonts.margin, unnamed.Fonts.fontHeight, false, 0);
            if(dialogChoice == 0)
                unnamed.Paint.drawFrame(Engine.graphics, 8, 103, 54, 25, new int[] {
                    4600143, 6150130
                });
            else
            if(dialogChoice == 1)
                unnamed.Paint.drawFrame(Engine.graphics, 115, 103, 54, 25, new int[] {
                    4600143, 6150130
                });
            unnamed.Text.drawTextShadow(Engine.graphics, yes, 8 + (54 - unnamed.Fonts.font.stringWidth(yes) >> 1), 103 + (25 - unnamed.Fonts.fontHeight >> 1), 16776967, 0, 20);
            unnamed.Text.drawTextShadow(Engine.graphics, no, 115 + (54 - unnamed.Fonts.font.stringWidth(no) >> 1), 103 + (25 - unnamed.Fonts.fontHeight >> 1), 16776967, 0, 20);
            // Long text pages forward on Clock.elapsed(10) while more remains.
            if(unnamed.Text.hasMore() && unnamed.Clock.elapsed(10))
                unnamed.Text.nextPage();
        }
        if(mode == 1 || mode == -1)
        {
            if(GameScreen.isKeyPressed(0x8000 | 0x4020))
            {
                GameScreen.clearKeys(0);
                unnamed.Text.reset(false);
                // Either answer resets dialogChoice, so the next box starts on the left button.
                if(dialogChoice == 0)
                {
                    dialogChoice = 0;
                    return 1;
                }
                dialogChoice = 0;
                return 2;
            }
            if(GameScreen.isKeyPressed(65536))
            {
                GameScreen.clearKeys(0);
                unnamed.Text.reset(false);
                dialogChoice = 0;
                return 2;
            }
            // Left and right set the choice directly, so repeated presses do not step further.
            if(GameScreen.isKeyPressed(4112))
            {
                GameScreen.clearKeys(0);
                dialogChoice = 0;
            } else
            if(GameScreen.isKeyPressed(8256))
            {
                GameScreen.clearKeys(0);
                dialogChoice = 1;
            }
        }
        // Also returned in draw-only mode, where no keys are read.
        return 0;
    }

    /**
     * Draws a two-button box and reads keys in the same call, returning 1 or 2 on the 0x8000 |
     * 0x4020 keys and 0 otherwise. There is no back-key path, so the box stays until a button is
     * chosen.
     */
    final int choose(String first, String second)
    {
        unnamed.Paint.drawFrame(Engine.graphics, 6, 83, 164, 42, new int[] {
            0, 13428728
        });
        unnamed.Paint.drawFrame(Engine.graphics, 9, 86, 158, 36, new int[] {
            13428728, 5294815
        });
        if(dialogChoice == 0)
            unnamed.Paint.drawFrame(Engine.graphics, 14, 93, 46, 25, new int[] {
                0, 12630930
            });
        else
        if(dialogChoice == 1)
            unnamed.Paint.drawFrame(Engine.graphics, 106, 93, 46, 25, new int[] {
                0, 12630930
            });
        unnamed.Text.drawTextShadow(Engine.graphics, first, 14 + (46 - unnamed.Fonts.font.stringWidth(first) >> 1), 93 + (25 - unnamed.Fonts.fontHeight >> 1), 15259487, 0, 20);
        unnamed.Text.drawTextShadow(Engine.graphics, second, 106 + (46 - unnamed.Fonts.font.stringWidth(second) >> 1), 93 + (25 - unnamed.Fonts.fontHeight >> 1), 15259487, 0, 20);
        // dialogChoice is 0 or 1 here, so confirming always returns one of the two results.
        if(GameScreen.isKeyPressed(0x8000 | 0x4020))
        {
            unnamed.Text.reset(false);
            if(dialogChoice == 0)
            {
                dialogChoice = 0;
                return 1;
            }
            if(dialogChoice == 1)
            {
                dialogChoice = 0;
                return 2;
            }
        } else
        if(GameScreen.isKeyPressed(4112))
        {
            if(dialogChoice > 0)
                dialogChoice--;
        } else
        if(GameScreen.isKeyPressed(8256) && dialogChoice < 1)
            dialogChoice++;
        return 0;
    }

    /**
     * The box appears on the next updateDialog call. dialogChoice is not reset here; after any
     * confirmed box it is already 0.
     */
    final void showDialog(int type)
    {
        dialogType = type;
        dialogOpen = true;
    }

    /**
     * Three-option dialog whose labels are at dialogOptions[type * 3 .. type * 3 + 2]. Type 0
     * stores the chosen index as the faction. It always returns false; callers read dialogOpen
     * instead.
     */
    final boolean updateDialog()
    {
        if(dialogOpen)
        {
            // Type 0 reads entries 0..2 and type 1 reads entries 3..5.
            String first = GameText.dialogOptions[dialogType * 3];
            String second = GameText.dialogOptions[dialogType * 3 + 1];
            String third = GameText.dialogOptions[dialogType * 3 + 2];
            unnamed.Paint.drawFrame(Engine.graphics, 6, 83, 164, 42, new int[] {
                0, 13428728
            });
            unnamed.Paint.drawFrame(Engine.graphics, 9, 86, 158, 36, new int[] {
                13428728, 5294815
            });
            if(dialogChoice == 0)
                unnamed.Paint.drawFrame(Engine.graphics, 14, 93, 46, 25, new int[] {
                    0, 12630930
                });
            else
            if(dialogChoice == 1)
                unnamed.Paint.drawFrame(Engine.graphics, 60, 93, 46, 25, new int[] {
                    0, 12630930
                });
            else
            if(dialogChoice == 2)
                unnamed.Paint.drawFrame(Engine.graphics, 106, 93, 46, 25, new int[] {
                    0, 12630930
                });
            unnamed.Text.drawTextShadow(Engine.graphics, first, 14 + (46 - unnamed.Fonts.font.stringWidth(first) >> 1), 93 + (25 - unnamed.Fonts.fontHeight >> 1), 15259487, 0, 20);
            unnamed.Text.drawTextShadow(Engine.graphics, second, 60 + (46 - unnamed.Fonts.font.stringWidth(second) >> 1), 93 + (25 - unnamed.Fonts.fontHeight >> 1), 15259487, 0, 20);
            unnamed.Text.drawTextShadow(Engine.graphics, third, 106 + (46 - unnamed.Fonts.font.stringWidth(third) >> 1), 93 + (25 - unnamed.Fonts.fontHeight >> 1), 15259487, 0, 20);
            // Only type 0 writes state: the chosen button index becomes SaveData.faction. Every
            // type closes on confirm.
            if(GameScreen.isKeyPressed(0x8000 | 0x4020))
            {
                switch(dialogType)
                {
                case 0:
                    switch(dialogChoice)
                    {
                    case 0:
                        SaveData.faction = 0;
                        break;

                    case 1:
                        SaveData.faction = 1;
                        break;

                    case 2:
                        SaveData.faction = 2;
                        break;

                    default:
                        break;
                    }
                    break;

                default:
                    break;
                }
                // Resets the shared text state and the button before closing.
                unnamed.Text.reset(false);
                dialogChoice = 0;
                dialogOpen = false;
            } else
            if(GameScreen.isKeyPressed(4112))
            {
                if(dialogChoice > 0)
                    dialogChoice--;
            } else
            if(GameScreen.isKeyPressed(8256) && dialogChoice < 2)
                dialogChoice++;
        }
        return false;
    }

    /**
     * Draws text wrapped to width inside a clip rectangle. Text taller than height scrolls down
     * and back in a loop driven by textScrollPhase.
     */
    final void drawText(String text, int x, int y, int width, int height, int color)
    {
        if(text == null)
            return;
        // Lines outside the box are cut off by this clip rather than skipped.
        unnamed.Paint.setClip(Engine.graphics, x, y, width, height);
        String lines[];
        if((lines = unnamed.Text.wrap(text, unnamed.Fonts.font, width)) == null)
            return;
        int overflow;
        // overflow is how much taller the text is than the box. Five lines at fontHeight 12 take
        // 65px, so in a 43px box the overflow is 22.
        if((overflow = lines.length * (unnamed.Fonts.fontHeight + 1) - height) > 0)
        {
            // The shift uses the offset from the previous call; the switch below updates it for
            // the next call.
            y -= textScrollOffset;
            switch(textScrollPhase)
            {
            // Phases 0 and 2 are pauses that end when Clock.elapsed(10) reports true.
            case 0:
            case 2:
                if(unnamed.Clock.elapsed(10))
                    textScrollPhase++;
                break;

            case 1:
                // Scrolls 2px per call, so an overflow of 22 takes 11 calls to reach the bottom,
                // where phase 2 starts.
                textScrollOffset += 2;
                if(textScrollOffset >= overflow)
                {
                    textScrollOffset = overflow;
                    textScrollPhase = 2;
                }
                break;

            case 3:
                textScrollOffset -= 2;
                if(textScrollOffset <= 0)
                {
                    textScrollOffset = 0;
                    textScrollPhase = 0;
                }
                break;

            default:
                break;
            }
        }
        // Lines are fontHeight + 1 apart, the same pitch used to compute overflow.
        for(int i = 0; i < lines.length; i++)
            unnamed.Text.drawString(Engine.graphics, lines[i], color, x, y + i * (unnamed.Fonts.fontHeight + 1), 20);

    }

    /**
     * Call this whenever the text shown by drawText changes.
     */
    final void resetTextScroll()
    {
        textScrollPhase = 0;
        textScrollOffset = 0;
    }

    /**
     * Fills the lowest free slot. With all ten filled, the text is dropped and hasMessage is left
     * as it was.
     */
    final void addMessage(String text)
    {
        for(int i = 0; i < messages.length; i++)
        {
            if(messages[i] != null)
                continue;
            messages[i] = text;
            hasMessage = true;
            break;
        }

    }

    /**
     * Shows the filled slot with the lowest index and returns. Once every slot is empty, it clears
     * hasMessage.
     */
    final void updateMessage()
    {
        for(int i = 0; i < messages.length; i++)
        {
            if(messages[i] == null)
                continue;
            // Box height grows by one line pitch per wrapped line after the first, so a three-line
            // message is 30 + 2 * (fontHeight + 1) tall.
            int height = 30 + (unnamed.Fonts.fontHeight + 1) * (unnamed.Text.wrap(messages[i], unnamed.Fonts.font, 176 - unnamed.Fonts.margin).length - 1);
            // Centred vertically: a height of 56 gives top (208 - 56) / 2 = 76.
            int top = 208 - height >> 1;
            unnamed.Paint.drawFrame(Engine.graphics, 0, top, 176, height, new int[] {
                0, 13428728
            });
            unnamed.Paint.drawFrame(Engine.graphics, 3, top + 3, 170, height - 6, new int[] {
                13428728, 5294815
            });
            unnamed.Text.drawParagraph(Engine.graphics, messages[i], 0, 176 - (174 - unnamed.Fonts.margin) + 4 >> 1, top + 5 + (20 - unnamed.Fonts.fontHeight >> 1), 176 - unnamed.Fonts.margin);
            // The message stays until the 0x4020 | 0x8000 keys register as just pressed. Its slot
            // is then freed and the keys are cleared.
            if(GameScreen.isKeyJustPressed(0x4020 | 0x8000))
            {
                unnamed.Text.reset(false);
                messages[i] = null;
                GameScreen.clearKeys(1);
            }
            // Only one message is handled per call. Because a freed low slot is reused first, a
            // message added later can show before older ones in higher slots.
            return;
        }

        hasMessage = false;
    }

    /**
     * Every open starts with the first option highlighted.
     */
    final void openTwoChoiceBox(int type)
    {
        secondChoiceSelected = false;
        twoChoiceType = type;
        twoChoiceOpen = true;
    }

    /**
     * Two-option info box whose texts are at choiceTexts[type * 2] and [type * 2 + 1]. secondChoiceSelected
     * marks the second option. Confirming acts on the choice and closes the box either way.
     */
    final void drawTwoChoiceBox()
    {
        // Both texts wrap to 168px, and each option's height follows from its line count.
        String firstLines[] = unnamed.Text.wrap(GameText.choiceTexts[twoChoiceType << 1], unnamed.Fonts.font, 168);
        String secondLines[] = unnamed.Text.wrap(GameText.choiceTexts[(twoChoiceType << 1) + 1], unnamed.Fonts.font, 168);
        // The first block gets one extra pixel. With 2 and 3 lines at fontHeight 12 the box is 27
        // + 39 + 6 = 72px tall.
        int firstHeight = firstLines.length * (unnamed.Fonts.fontHeight + 1) + 1;
        int secondHeight = secondLines.length * (unnamed.Fonts.fontHeight + 1);
        int height = firstHeight + secondHeight + 6;
        int top = 208 - height >> 1;
        unnamed.Paint.drawFrame(Engine.graphics, 0, top, 176, height, new int[] {
            0, 13428728
        });
        unnamed.Paint.drawFrame(Engine.graphics, 3, top + 3, 170, height - 6, new int[] {
            13428728, 4826003
        });
        Engine.graphics.setColor(5294815);
        // The highlighted option gets the filled background and the first text colour. The other
        // option is drawn without a fill, in the second colour.
        if(!secondChoiceSelected)
        {
            Engine.graphics.fillRect(5, top + 5, 166, firstHeight - 2);
            for(int i = 0; i < firstLines.length; i++)
                unnamed.Text.drawOutlinedString(Engine.graphics, firstLines[i], -1, top + 6 + i * (unnamed.Fonts.fontHeight + 1), 16776967, 0, 20);

            Engine.graphics.setColor(0);
            for(int i = 0; i < secondLines.length; i++)
                unnamed.Text.drawOutlinedString(Engine.graphics, secondLines[i], -1, top + 2 + firstHeight + i * (unnamed.Fonts.fontHeight + 1), 7105644, 0, 20);

        } else
        {
            Engine.graphics.fillRect(5, top + 1 + firstHeight, 166, secondHeight);
            Engine.graphics.setColor(0);
            for(int i = 0; i < firstLines.length; i++)
                unnamed.Text.drawOutlinedString(Engine.graphics, firstLines[i], -1, top + 5 + i * (unnamed.Fonts.fontHeight + 1), 7105644, 0, 20);

            for(int i = 0; i < secondLines.length; i++)
                unnamed.Text.drawOutlinedString(Engine.graphics, secondLines[i], -1, top + 2 + firstHeight + i * (unnamed.Fonts.fontHeight + 1), 16776967, 0, 20);

        }
        // Any key in this mask toggles the highlight; with only two options, one toggle covers
        // both directions.
        if(GameScreen.isKeyPressed(3332))
        {
            secondChoiceSelected = !secondChoiceSelected;
            return;
        }
        if(GameScreen.isKeyPressed(0x4020 | 0x8000))
        {
            switch(twoChoiceType)
            {
            case 0:
                // Type 0 moves the player to one of two points in the six-int warp entry: x, y and
                // facing for the first option, then the same three for the second. A negative
                // warpIndex only closes the box.
                if(SaveData.warpIndex >= 0)
                    if(!secondChoiceSelected)
                    {
                        // Table values are shifted into actor coordinates, which carry 8
                        // fractional bits (drawDigits shifts them back with >> 8). A value of 120
                        // becomes 30720.
                        Engine.actors[ActorData.PLAYER].x = SaveData.warpTable[SaveData.warpIndex * 6] << 8;
                        Engine.actors[ActorData.PLAYER].y = SaveData.warpTable[SaveData.warpIndex * 6 + 1] << 8;
                        Engine.actors[ActorData.PLAYER].flags[3] = true;
                        Engine.actors[ActorData.PLAYER].face(SaveData.warpTable[SaveData.warpIndex * 6 + 2], true);
                    } else
                    {
                        Engine.actors[ActorData.PLAYER].x = SaveData.warpTable[SaveData.warpIndex * 6 + 3] << 8;
                        Engine.actors[ActorData.PLAYER].y = SaveData.warpTable[SaveData.warpIndex * 6 + 4] << 8;
                        Engine.actors[ActorData.PLAYER].flags[3] = true;
                        Engine.actors[ActorData.PLAYER].face(SaveData.warpTable[SaveData.warpIndex * 6 + 5], true);
                    }
                break;

            case 1:
                // Type 1 fires stage trigger 9 or 10, depending on the option.
                if(!secondChoiceSelected)
                    GameScreen.stageManager.trigger(9);
                else
                    GameScreen.stageManager.trigger(10);
                break;

            case 2:
                // Type 2 starts a battle only on the first option; the second option just closes
                // the box.
                if(!secondChoiceSelected)
                    GameScreen.battleScene.setupBattle(true);
                break;

            default:
                break;
            }
            // The box closes on confirm for every type, including types with no case.
            twoChoiceOpen = false;
        }
    }

    /**
     * The next two drawImageFlash calls cover the screen.
     */
    final void startImageFlash()
    {
        imageFlashPhase = 1;
    }

    /**
     * After startImageFlash the flash image covers the screen for two frames, then the phase returns to
     * 0.
     */
    final void drawImageFlash()
    {
        // Phases 1 and 2 draw and advance. The call that finds phase 3 draws nothing and resets to
        // 0.
        if(imageFlashPhase != 0)
        {
            if(imageFlashPhase <= 2)
            {
                unnamed.Paint.drawImage(Engine.graphics, GameScreen.flashImage, 0, 0);
                imageFlashPhase++;
                return;
            }
            imageFlashPhase = 0;
        }
    }

    /**
     * Returns false when no flash runs. Otherwise it clears the screen with a colour chosen by
     * flashTimer and returns true.
     */
    final boolean updateFlash()
    {
        if(flashTimer == 0)
        {
            unnamed.Clock.tickFlash(0);
            return false;
        }
        // A negative timer never counts down, so the screen stays cleared until setFlash sets
        // another value.
        if(flashTimer < 0)
        {
            unnamed.Paint.clear(Engine.graphics, 0);
            return true;
        }
        // The timer modulo 4 picks the clear colour. After setFlash(5), timer values 5 down to 1
        // give cases 1, 0, 3, 2, 1 in turn.
        switch(flashTimer % 4)
        {
        case 0:
        case 3:
            unnamed.Paint.clear(Engine.graphics, 0);
            break;

        case 1:
            unnamed.Paint.clear(Engine.graphics, 0xffffff);
            break;

        case 2:
            unnamed.Paint.clear(Engine.graphics, 0xff0000);
            break;

        default:
            break;
        }
        // The timer steps down only when Clock.tickFlash(2) reports true. Once it reaches 0, the
        // next call returns false.
        if(unnamed.Clock.tickFlash(2))
            flashTimer--;
        return true;
    }

    final void setFlash(int timer)
    {
        flashTimer = timer;
    }

    /**
     * True both while counting down and in the negative, held state.
     */
    final boolean isFlashing()
    {
        if(flashTimer != 0)
            return true;
        else
            return false;
    }

    /**
     * Keeps the low bit of both frame counters and adds i * 2, so i picks a pair of frames:
     * leftFrame 5 with i 3 becomes 1 + 6 = 7. frameHold is set to hold.
     */
    static void setTab(int i, int hold)
    {
        Engine.leftFrame %= 2;
        Engine.rightFrame %= 2;
        int offset = i << 1;
        Engine.leftFrame += offset;
        Engine.rightFrame += offset;
        Engine.frameHold = hold;
    }

    /**
     * With absolute false, x and y are measured from (88, 104), the middle of the 176 by 208 area;
     * with absolute true they are used as given. The table's offsets are added in both cases.
     */
    final void drawUIMuster(int x, int y, int index, boolean absolute)
    {
        // elementLayout holds four shorts per element index: x offset, y offset, frame and sprite
        // slot. With 512 entries, index must stay below 128.
        short sprite = elementLayout[(index << 2) + 3];
        // An element whose sprite has no frames is reported on the console and skipped.
        if(Engine.uiSprites[sprite].frames == null)
        {
            System.out.println(new StringBuffer("err:showUImuster ").append(index).toString());
            return;
        }
        if(!absolute)
        {
            x += 88;
            y += 104;
        }
        Engine.uiSprites[sprite].draw(x + elementLayout[index << 2], y + elementLayout[(index << 2) + 1], false, false, elementLayout[(index << 2) + 2]);
    }

    /**
     * portraitFrame cycles 0..22. Calls 21 and 22 show frames 2 and 1, every other call frame 0, so
     * the short animation repeats every 23 calls.
     */
    final void drawPortrait(int x, int y, boolean mirrored)
    {
        // Without a portrait actor, nothing draws and the counter does not advance.
        if(Engine.portraitActor == null)
            return;
        switch(portraitFrame)
        {
        case 21:
            Engine.portraitActor.draw(x, 156, mirrored, false, 2);
            break;

        case 22:
            Engine.portraitActor.draw(x, 156, mirrored, false, 1);
            break;

        default:
            Engine.portraitActor.draw(x, 156, mirrored, false, 0);
            break;
        }
        portraitFrame++;
        if(portraitFrame > 22)
            portraitFrame = 0;
    }

    /**
     * Returns true while the map-name toast is showing. During battle, or on a map without a name,
     * it returns false without using up toastTimer.
     */
    final boolean drawToast()
    {
        if(toastTimer > 0 && !Engine.inBattle)
        {
            String mapName;
            if((mapName = GameText.getMapName(Engine.mapId)) == null)
                return false;
            // Centred both ways, with an underline that runs 8px past the text on each side.
            int width = unnamed.Fonts.font.stringWidth(mapName);
            int x = 176 - width >> 1;
            int y = 208 - unnamed.Fonts.fontHeight >> 1;
            unnamed.Text.drawOutlinedString(Engine.graphics, GameText.getMapName(Engine.mapId), x, y, 0, 0xffffff, 20);
            unnamed.Paint.drawLine(Engine.graphics, x - 8, y + 1 + unnamed.Fonts.fontHeight, x + width + 8, y + 1 + unnamed.Fonts.fontHeight, 0xffffff);
            // Each showing call uses one tick, so a toastTimer of n shows the name for n calls.
            toastTimer--;
            return true;
        }
        return false;
    }

    /**
     * Shows value as up to four markers over an actor, and a negative value hides them. While
     * markers are shown, new values are ignored until setDigits gets a negative value.
     */
    final void setDigits(int value, int actor)
    {
        // Hiding also fills all four entries with the negative value, which drawDigits skips.
        if(value < 0)
        {
            digits[0] = value;
            digits[1] = value;
            digits[2] = value;
            digits[3] = value;
            digitsVisible = false;
            return;
        }
        if(digitsVisible)
            return;
        if(actor < 0)
            digitActor = 0;
        else
            digitActor = actor;
        // Splits the value into decimal digits, ones first: 307 gives {7, 0, 3, 0}. Entry 3 takes
        // all the thousands, so 12345 puts 12 there.
        digits[0] = value % 10;
        digits[1] = (value / 10) % 10;
        digits[2] = (value / 100) % 10;
        digits[3] = value / 1000;
        digitsVisible = true;
    }

    /**
     * Draws the markers set by setDigits around an actor. In battle it then waits for the key
     * named by the current hint row and queues a prompt message when hintMode is on.
     */
    final void drawDigits()
    {
        if(!digitsVisible)
            return;
        // Actor coordinates carry 8 fractional bits, so >> 8 gives pixels; subtracting the view
        // origin gives the screen position. The base point is 9px left of and 18px above the
        // actor.
        int baseX = (Engine.actors[digitActor].x >> 8) - Engine.viewX - 9;
        int baseY = (Engine.actors[digitActor].y >> 8) - Engine.viewY - 18;
        for(int i = 0; i < digits.length; i++)
        {
            // Zero entries, such as the tens digit of 307, draw nothing.
            if(digits[i] <= 0)
                continue;
            int x;
            int y;
            // Around actor 0 the digit value picks the spot: 1 sits 52px above, 2 to the left, 4
            // to the right, and every other value 34px above. For other actors every marker uses
            // one spot, offset by box[1].
            if(digitActor == 0)
            {
                switch(digits[i])
                {
                case 1:
                    x = baseX;
                    y = baseY - 18 - 34;
                    break;

                case 2:
                    x = baseX - 18;
                    y = baseY - 14;
                    break;

                case 4:
                    x = baseX + 18;
                    y = baseY - 14;
                    break;

                default:
                    x = baseX;
                    y = baseY - 34;
                    break;
                }
            } else
            {
                x = baseX;
                y = baseY + Engine.actors[digitActor].box[1];
            }
            // Each marker is an 18px square cut from markerImage by clipping and offsetting.
            Engine.graphics.setClip(x, y, 18, 18);
            // digitBlink % 6 switches between two frames every three calls. The first three calls
            // draw the background at image x 0 and glyph row 0; the next three use image x 18 and
            // glyph row 12.
            if(digitBlink % 6 < 3)
            {
                Engine.graphics.drawImage(GameScreen.markerImage, x, y - 24, 20);
                // Glyphs are 12px wide, one per digit value starting at 1, so digit 3 is read 24px
                // into the image.
                int digit = digits[i] - 1;
                int innerY = y + 3;
                int innerX = x + 3;
                Engine.graphics.setClip(innerX, innerY, 12, 12);
                Engine.graphics.drawImage(GameScreen.markerImage, innerX - digit * 12, innerY, 20);
            } else
            {
                Engine.graphics.drawImage(GameScreen.markerImage, x - 18, y - 24, 20);
                int digit = digits[i] - 1;
                int innerY = y + 3;
                int innerX = x + 3;
                Engine.graphics.setClip(innerX, innerY, 12, 12);
                Engine.graphics.drawImage(GameScreen.markerImage, innerX - digit * 12, innerY - 12, 20);
            }
        }

        // Counts draw calls for the blink above.
        digitBlink++;
        // The !hasMessage check means a prompt is queued only while no message is showing, so at
        // most one prompt is waiting at a time.
        if(Engine.inBattle && hintRow != -1 && !hasMessage)
        {
            String hintText = "";
            // Column 2 names the expected input, 1 through 8, and each case checks its own key.
            switch(Engine.hintTable[hintRow][2])
            {
            case 1:
                if(GameScreen.upPressed(true))
                {
                    // Marks the hint row done with 99 in column 7, hides the markers and stops
                    // waiting. The return skips the prompt below.
                    Engine.hintTable[hintRow][7] = 99;
                    setDigits(-1, -1);
                    hintRow = -1;
                    return;
                }
                hintText = GameText.keyNames()[3];
                break;

            case 2:
                if(GameScreen.leftPressed(true))
                {
                    Engine.hintTable[hintRow][7] = 99;
                    setDigits(-1, -1);
                    hintRow = -1;
                    return;
                }
                hintText = GameText.keyNames()[5];
                break;

            case 3:
                if(GameScreen.downPressed(true))
                {
                    Engine.hintTable[hintRow][7] = 99;
                    setDigits(-1, -1);
                    hintRow = -1;
                    return;
                }
                hintText = GameText.keyNames()[4];
                break;

            case 4:
                if(GameScreen.rightPressed(true))
                {
                    Engine.hintTable[hintRow][7] = 99;
                    setDigits(-1, -1);
                    hintRow = -1;
                    return;
                }
                hintText = GameText.keyNames()[6];
                break;

            case 5:
                if(GameScreen.confirmPressed(true))
                {
                    Engine.hintTable[hintRow][7] = 99;
                    setDigits(-1, -1);
                    hintRow = -1;
                    return;
                }
                hintText = GameText.keyNames()[7];
                break;

            case 6:
                if(GameScreen.key7Pressed(true))
                {
                    Engine.hintTable[hintRow][7] = 99;
                    setDigits(-1, -1);
                    hintRow = -1;
                    return;
                }
                hintText = GameText.keyNames()[15];
                break;

            case 7:
                if(GameScreen.key9Pressed(true))
                {
                    Engine.hintTable[hintRow][7] = 99;
                    setDigits(-1, -1);
                    hintRow = -1;
                    return;
                }
                hintText = GameText.keyNames()[17];
                break;

            case 8:
                if(GameScreen.key0Pressed(true))
                {
                    Engine.hintTable[hintRow][7] = 99;
                    setDigits(-1, -1);
                    hintRow = -1;
                    return;
                }
                hintText = GameText.keyNames()[8];
                break;

            default:
                break;
            }
            // Reached only when the expected key was not pressed, and the keys are cleared after
            // queueing. A column 2 value with no case queues the prompt with an empty key name.
            if(Engine.hintMode != 0)
            {
                addMessage(new StringBuffer(String.valueOf(GameText.messages[82])).append(hintText).toString());
                GameScreen.clearKeys(0);
            }
        }
    }

    /**
     * In battle phase 0 it only fills the top and bottom 20px with colour 0. Otherwise it draws
     * the two map corner elements when allowed.
     */
    final void drawMapOverlay()
    {
        // Because of this early return, the corner elements never draw during that battle phase.
        if(Engine.inBattle && GameScreen.battleScene.getPhase() == 0)
        {
            unnamed.Paint.resetClip(Engine.graphics);
            unnamed.Paint.fillRect(Engine.graphics, 0, 0, 176, 20, 0);
            unnamed.Paint.fillRect(Engine.graphics, 0, 188, 176, 20, 0);
            return;
        }
        // Elements 125 and 124 are anchored at the bottom corners of the area. They show only in
        // gameState 7, with no message queued and the UI not hidden.
        if(!Engine.hideUi && !hasMessage && Engine.gameState == 7)
        {
            drawUIMuster(0, 208, 125, true);
            drawUIMuster(176, 208, 124, true);
        }
    }

    /**
     * Map-screen keys, active only in state 7 and not during battle phase 0. The 65536 key
     * opens sub-menu panel 0 only while member 0 has HP. The 32768 key enters state 20 and
     * stops the music.
     */
    static void handleMapInput()
    {
        if(Engine.simpleMode)
            return;
        // && binds before ||, so this returns during battle phase 0 or in any state other than 7.
        if(Engine.inBattle && GameScreen.battleScene.getPhase() == 0 || Engine.gameState != 7)
            return;
        // Only one of the 65536 and 32768 keys is handled per call; key 7 below is checked either
        // way.
        if(GameScreen.isKeyPressed(65536))
        {
            if(SaveData.getHp(0) > 0)
            {
                unnamed.Text.reset(false);
                cMIDlet.canvas.openSubMenu(0);
            }
        } else
        if(GameScreen.isKeyPressed(32768))
        {
            // The current state is saved before switching to 20.
            Engine.previousState = Engine.gameState;
            Engine.gameState = 20;
            GameScreen.sound.stop();
        } else
            GameScreen.isKeyPressed(262144);
        // Key 7 opens sub-menu panel 5, the quest log, and lists the active quests.
        if(GameScreen.key7Hit(true))
        {
            cMIDlet.canvas.openSubMenu(5);
            Story.listActiveQuests();
            return;
        }
        if(GameScreen.key9Hit(true))
            return;
    }

    /**
     * Five entries. Confirm records the entry in Engine.subMenuState as mainMenuIndex + 1, so
     * entry 0 opens state 1 and entry 2 opens state 3.
     */
    final void updateMainMenu()
    {
        if(GameScreen.isKeyPressed(65536))
        {
            game.closeSubMenu();
            return;
        }
        if(GameScreen.isKeyPressed(0x4020 | 0x8000))
        {
            unnamed.Clock.elapsed(0);
            GameScreen.clearKeys(0);
            Engine.subMenuState = mainMenuIndex + 1;
            switch(mainMenuIndex)
            {
            // Entry 3 closes the menu and moves the player to map 505, after saving position,
            // facing and map. When the player is already on 505, it only closes the menu.
            case 3:
                game.closeSubMenu();
                if(Engine.mapId != 505)
                {
                    SaveData.savedX = Engine.actors[ActorData.PLAYER].x;
                    SaveData.savedY = Engine.actors[ActorData.PLAYER].y;
                    SaveData.savedDirection = Engine.actors[ActorData.PLAYER].direction;
                    SaveData.savedMap = Engine.mapId;
                    World.enter(505, 1);
                }
                return;

            case 4:
                // Entry 4 refreshes the active quest list before its screen opens.
                Story.listActiveQuests();
                break;

            default:
                break;
            }
            return;
        }
        // Both masks step through the five entries with wrap, so going back from 0 gives 4.
        if(GameScreen.isKeyPressed(5140))
        {
            mainMenuIndex--;
            if(mainMenuIndex < 0)
                mainMenuIndex = 4;
        } else
        if(GameScreen.isKeyPressed(10560))
        {
            mainMenuIndex++;
            if(mainMenuIndex > 4)
                mainMenuIndex = 0;
        }
    }

    /**
     * Draws the static label for the entry, then one of its three animation frames.
     */
    final void drawMainMenu()
    {
        drawUIMuster(0, 0, 27 + mainMenuIndex, false);
        // The animated element is 32 + index * 3 + menuAnimFrame, three frames per entry, advancing on
        // Clock.elapsed(3).
        drawUIMuster(0, 0, 32 + mainMenuIndex * 3 + menuAnimFrame, false);
        if(unnamed.Clock.elapsed(3))
        {
            menuAnimFrame++;
            menuAnimFrame %= 3;
        }
    }

    /**
     * Equipment slot selection: memberColumn is the member and equipSlot is one of five slots, both
     * wrapping. A filled slot goes *10 to the action box (updateEquipActions). An empty slot builds the
     * candidate list and goes *100 to the picker.
     */
    final void updateEquipSlots()
    {
        // Backing out returns to top state 0 and forgets the member and slot.
        if(GameScreen.isKeyPressed(65536))
        {
            Engine.subMenuState = 0;
            memberColumn = 0;
            equipSlot = 0;
            return;
        }
        if(GameScreen.isKeyPressed(0x8000 | 0x4020))
        {
            // equipment holds one item per slot, with -1 for empty. A filled slot multiplies by 10
            // into the action box, which drawEquipScreen shows at state 10.
            if(SaveData.equipment[memberIds[memberColumn]][equipSlot] >= 0)
            {
                Engine.subMenuState *= 10;
                return;
            }
            // An empty slot goes straight to the picker by ×100. That is the same depth the action
            // box reaches with its own ×10, so both paths land on one picker state.
            buildSlotList(equipSlot);
            Engine.subMenuState *= 100;
            unnamed.Text.reset(false);
            return;
        }
        // Left and right wrap over party members; up and down wrap over the five slots.
        if(GameScreen.isKeyPressed(4112))
        {
            memberColumn--;
            if(memberColumn < 0)
                memberColumn = Team.size() - 1;
        } else
        if(GameScreen.isKeyPressed(8256))
        {
            memberColumn++;
            if(memberColumn >= Team.size())
                memberColumn = 0;
        } else
        if(GameScreen.isKeyPressed(1028))
        {
            equipSlot--;
            if(equipSlot < 0)
                equipSlot = 4;
        } else
        if(GameScreen.isKeyPressed(2304))
        {
            equipSlot++;
            if(equipSlot >= 5)
                equipSlot = 0;
        }
    }

    /**
     * Draws the shared base, the rank name, the item 157 count and six stats of the shown member,
     * plus the action box while in state 10.
     */
    final void drawEquipScreen(int x, int y)
    {
        drawEquipBase(-32, -56);
        drawUIMuster(0, 0, 49, false);
        unnamed.Text.drawTextShadow(Engine.graphics, SaveData.rankName(SaveData.rank), 90 + (85 - unnamed.Fonts.font.stringWidth(SaveData.rankName(SaveData.rank)) >> 1), 45 + (26 - unnamed.Fonts.fontHeight >> 1), 13428728, 1382466, 20);
        unnamed.Paint.drawNumber(Engine.graphics, GameScreen.digitImage, SaveData.itemAmount(157), 147, 174, 7, 7, 2);
        // Stats are read for the member id, not for the column.
        int member = memberIds[memberColumn];
        unnamed.Paint.drawRegion(Engine.graphics, GameScreen.digitImage, 135, 74, 7, 7, 70, 0);
        unnamed.Paint.drawNumber(Engine.graphics, GameScreen.digitImage, SaveData.getHp(member), 134, 74, 7, 7, 1);
        unnamed.Paint.drawNumber(Engine.graphics, GameScreen.digitImage, SaveData.getMaxHp(member), 143, 74, 7, 7, 0);
        unnamed.Paint.drawRegion(Engine.graphics, GameScreen.digitImage, 135, 89, 7, 7, 70, 0);
        unnamed.Paint.drawNumber(Engine.graphics, GameScreen.digitImage, SaveData.getMp(member), 134, 89, 7, 7, 1);
        unnamed.Paint.drawNumber(Engine.graphics, GameScreen.digitImage, SaveData.getMaxMp(member), 143, 89, 7, 7, 0);
        unnamed.Paint.drawNumber(Engine.graphics, GameScreen.digitImage, SaveData.attack(member), 135, 103, 7, 7, 2);
        unnamed.Paint.drawNumber(Engine.graphics, GameScreen.digitImage, SaveData.getDefense(member), 135, 117, 7, 7, 2);
        unnamed.Paint.drawNumber(Engine.graphics, GameScreen.digitImage, SaveData.getCritRate(member), 135, 131, 7, 7, 2);
        unnamed.Paint.drawNumber(Engine.graphics, GameScreen.digitImage, SaveData.getDodgeRate(member), 135, 145, 7, 7, 2);
        // State 10 is the action box over a filled slot. Its labels must match those updateEquipActions
        // reads input against.
        if(Engine.subMenuState == 10)
            drawChoices(Engine.graphics, new String[] {
                GameText.messages[85], GameText.messages[86], GameText.messages[87]
            }, 176, false);
    }

    /**
     * x and y shift only the slot icons and the numbers; the elements use fixed positions.
     */
    private void drawEquipBase(int x, int y)
    {
        int member = memberIds[memberColumn];
        drawUIMuster(0, 0, 47, false);
        drawUIMuster(0, 0, 48, false);
        drawUIMuster(0, 0, member + 58, false);
        // Unselected member tabs are spaced 57px apart. The selected tab is drawn after the loop,
        // so it overlaps them.
        for(int k = 0; k < Team.size(); k++)
        {
            if(memberColumn == k)
                continue;
            drawUIMuster(k * 57, 0, 50, false);
            drawUIMuster(k * 57, 0, 55 + memberIds[k], false);
        }

        drawUIMuster(57 * memberColumn, 0, 51, false);
        drawUIMuster(57 * memberColumn, 0, member + 52, false);
        // One icon per equipment slot, 24px apart. drawIcon skips any item whose icon index is
        // negative.
        for(int i = 0; i < SaveData.equipment[member].length; i++)
            drawIcon(game.itemIcons, x + 43, y + 111 + i * 24, SaveData.equipment[member][i]);

        // Slot highlight, moved 24px per slot to match the icons.
        drawUIMuster(0, 24 * equipSlot, 61, false);
        unnamed.Paint.drawNumber(Engine.graphics, GameScreen.digitImage, SaveData.money, x + 100, y + 252, 7, 7, 0);
        unnamed.Paint.drawNumber(Engine.graphics, GameScreen.digitImage, SaveData.getLevel(member), x + 99, y + 208, 7, 7, 2);
        unnamed.Paint.drawRegion(Engine.graphics, GameScreen.digitImage, x + 77, y + 227, 7, 7, 70, 0);
        unnamed.Paint.drawNumber(Engine.graphics, GameScreen.digitImage, SaveData.exp(member), x + 77 - 1, y + 227, 7, 7, 1);
        unnamed.Paint.drawNumber(Engine.graphics, GameScreen.digitImage, SaveData.maxExp(member), x + 77 + 8, y + 227, 7, 7, 0);
    }

    final void updateEquipActions()
    {
        // Option 0 changes the item, 1 removes it and 2 closes the box. The labels must be the
        // three that drawEquipScreen draws.
        switch(drawChoices(Engine.graphics, new String[] {
            GameText.messages[85], GameText.messages[86], GameText.messages[87]
        }, 0, true))
        {
        case -2:
            Engine.subMenuState /= 10;
            return;

        case 0:
            // Change builds the candidate list and goes one level deeper, from 10 to the picker.
            buildSlotList(equipSlot);
            Engine.subMenuState *= 10;
            return;

        case 1:
            // Remove puts the item back into the bag before emptying the slot, then falls through
            // to go back one level.
            SaveData.addItem(SaveData.equipment[memberIds[memberColumn]][equipSlot], 1);
            SaveData.equipment[memberIds[memberColumn]][equipSlot] = -1;
            // fall through
        case 2:
            Engine.subMenuState /= 10;
            break;

        default:
            break;
        }
    }

    /**
     * Collects the bag 0 positions whose item fits the slot and is owned by anyone (owner 0) or by
     * the shown member (owner id + 1). It counts first, then allocates and fills.
     */
    private void buildSlotList(int slot)
    {
        // Slot s uses bit 128 << s, so slot 0 is 128 and slot 4 is 2048.
        int slotBits[] = {
            128, 256, 512, 1024, 2048
        };
        int count = 0;
        int index;
        for(index = 0; index < SaveData.itemCount(0); index++)
        {
            int flags = SaveData.itemFlags(SaveData.itemAt(0, index));
            // Owner 0 fits every member; owner 3 fits only member id 2.
            if((flags & slotBits[slot]) != 0 && (SaveData.itemOwner(SaveData.itemAt(0, index)) == 0 || SaveData.itemOwner(SaveData.itemAt(0, index)) == memberIds[memberColumn] + 1))
                count++;
        }

        // With no candidates, game.selectionList is left unchanged and the picker still opens.
        if(count == 0)
            return;
        game.selectionList = new short[count];
        index = 0;
        // Stores bag positions, not item ids. drawEquipPicker turns them back into ids with
        // itemAt(0, pos).
        for(short pos = 0; pos < SaveData.itemCount(0); pos++)
        {
            int flags = SaveData.itemFlags(SaveData.itemAt(0, pos));
            if((flags & slotBits[slot]) != 0 && (SaveData.itemOwner(SaveData.itemAt(0, pos)) == 0 || SaveData.itemOwner(SaveData.itemAt(0, pos)) == memberIds[memberColumn] + 1))
                game.selectionList[index++] = pos;
        }

    }

    final void updateEquipPicker()
    {
        // Backing out clears the list, the text state and the scroll, then divides by 100 back to
        // the slot screen.
        if(GameScreen.isKeyPressed(65536))
        {
            game.selectionList = null;
            unnamed.Text.reset(false);
            resetScroll();
            Engine.subMenuState /= 100;
            return;
        }
        if(GameScreen.isKeyPressed(0x8000 | 0x4020))
        {
            if(game.selectionList == null)
                return;
            // applyEquip changes the state itself: success multiplies by 100 into the stat result
            // screen, which updateStatDeltas later divides by 10000, and failure divides by 100.
            // The list is dropped in both cases.
            applyEquip(memberIds[memberColumn], game.selectionList[currentIndex()]);
            game.selectionList = null;
            return;
        }
        if(game.selectionList != null)
        {
            if(GameScreen.isKeyPressed(1028))
            {
                resetTextScroll();
                scrollUpPending = true;
                return;
            }
            if(GameScreen.isKeyPressed(2304))
            {
                resetTextScroll();
                scrollDownPending = true;
                return;
            }
            if(GameScreen.isKeyPressed(4112))
            {
                resetTextScroll();
                scrollLeftPending = true;
                return;
            }
            if(GameScreen.isKeyPressed(8256))
            {
                resetTextScroll();
                scrollRightPending = true;
            }
        }
    }

    /**
     * Draws the equipment base, a 3 by 3 picker of the candidates from buildSlotList, and the
     * description of the highlighted candidate.
     */
    final void drawEquipPicker(int x, int y)
    {
        drawEquipBase(-32, -56);
        drawUIMuster(0, 0, 62, false);
        Graphics graphics = Engine.graphics;
        int top = 72;
        int left = 98;
        int count;
        // Fixed 3 × 3 grid. Movement follows drawBagGrid with 3 columns, 23px across and 24px down.
        if(game.selectionList != null && (count = game.selectionList.length) > 0)
        {
            // Nine cells at most, each 23px across and 24px down.
            int visible = 9;
            if(count < 9)
                visible = count;
            for(int i = 0; i < visible; i++)
                if(i + scrollOffset < count)
                    drawIcon(game.itemIcons, left + i % 3 * 23, top + i / 3 * 24, SaveData.itemAt(0, game.selectionList[i + scrollOffset]));

            // The cursor frame is drawn after the icons, so it paints over them.
            drawUIMuster(left + cursor % 3 * 23, top + cursor / 3 * 24, 103, true);
            unnamed.Paint.drawRegion(Engine.graphics, GameScreen.arrowImage, left - 3 + 69, top - 5, 6, 4, 0, 0);
            unnamed.Paint.drawRegion(Engine.graphics, GameScreen.arrowImage, left - 3 + 69, top + 69 - 10 + 5, 6, 4, 0, 4);
            unnamed.Paint.drawFrame(graphics, left - 3 + 69 + 1, top, 4, 63, new int[] {
                2312813
            });
            // Same row count and thumb rule as drawBagGrid, on a 63px track: 7 candidates give 3
            // rows and a 21px thumb.
            int pages = count / 3 + (count % 3 > 0 ? 1 : 0);
            unnamed.Paint.drawFrame(graphics, left - 3 + 69, top + currentIndex() / 3 * (63 / pages), 6, 63 / pages, new int[] {
                2312813, 16772700
            });
            if(scrollUpPending)
            {
                if(cursor >= 3)
                    cursor -= 3;
                else
                if(scrollOffset >= 3)
                    scrollOffset -= 3;
                scrollUpPending = false;
            }
            if(scrollDownPending)
            {
                // cursor < 6 means the cursor is in one of the top two rows.
                if(cursor < 6)
                {
                    cursor += 3;
                    if(currentIndex() > count - 1)
                        cursor -= currentIndex() - (count - 1);
                } else
                if(currentIndex() / 3 < pages - 1)
                {
                    scrollOffset += 3;
                    if(currentIndex() > count - 1)
                        cursor -= currentIndex() - (count - 1);
                }
                scrollDownPending = false;
            }
            if(scrollLeftPending)
            {
                if(cursor > 0)
                    cursor--;
                else
                if(scrollOffset > 0)
                {
                    scrollOffset -= 3;
                    cursor = cursor + 3 - 1;
                }
                scrollLeftPending = false;
            }
            if(scrollRightPending)
            {
                if(cursor < visible - 1 && currentIndex() < count - 1)
                    cursor++;
                else
                if(currentIndex() < count - 1)
                {
                    scrollOffset += 3;
                    cursor = cursor - 3 + 1;
                }
                scrollRightPending = false;
            }
        }
        // messages[24] is shown when there is no candidate list.
        String description = GameText.messages[24];
        if(game.selectionList != null)
            description = SaveData.describeItem(SaveData.itemAt(0, game.selectionList[currentIndex()]), 0, true, false);
        drawText(description, 94, 149, 77, 29, 4600143);
    }

    /**
     * One row per screenData entry, 16px apart: a sign glyph followed by the magnitude.
     */
    final void drawStatDeltas(int x, int y)
    {
        drawUIMuster(0, 0, 80, false);
        for(int k = 0; k < screenData.length; k++)
        {
            // Zero counts as non-negative and gets the first glyph.
            if(screenData[k] >= 0)
                unnamed.Paint.drawRegion(Engine.graphics, GameScreen.digitImage, x + 120 - 8, y + 111 + (k << 4), 7, 7, 84, 0);
            else
                unnamed.Paint.drawRegion(Engine.graphics, GameScreen.digitImage, x + 120 - 8, y + 111 + (k << 4), 7, 7, 91, 0);
            unnamed.Paint.drawNumber(Engine.graphics, GameScreen.digitImage, Math.abs(screenData[k]), x + 120, y + 111 + (k << 4), 7, 7, 0);
        }

    }

    /**
     * Any of these keys drops the deltas and divides by 10000, undoing the ×10 and ×100 that led
     * here from the slot screen.
     */
    final void updateStatDeltas()
    {
        if(GameScreen.isKeyPressed(0x8000 | 0x4020 | 0x10000))
        {
            screenData = null;
            Engine.subMenuState /= 10000;
        }
    }

    /**
     * Bag screen: tabs 0..3 without wrap. Confirm, or any key in 0x900, enters the tab. menuAnimFrame
     * blinks between 0 and 1.
     */
    final void updateBagTabs()
    {
        // Blink of the tab highlight: menuAnimFrame alternates between 0 and 1 on
        // Clock.elapsed(3).
        if(unnamed.Clock.elapsed(3))
        {
            menuAnimFrame++;
            menuAnimFrame %= 2;
        }
        if(GameScreen.isKeyPressed(65536))
        {
            unnamed.Clock.elapsed(0);
            menuAnimFrame = 0;
            Engine.subMenuState = 0;
            resetTextScroll();
            return;
        }
        // Entering a tab multiplies by 10, from the tab screen at 2 to the grid at 20.
        if(GameScreen.isKeyPressed(0x8000 | 0x4020 | 0x900))
        {
            unnamed.Clock.elapsed(0);
            menuAnimFrame = 0;
            Engine.subMenuState *= 10;
            return;
        }
        // Tabs stop at 0 and 3 instead of wrapping, and every change resets the cursor and the
        // text scroll.
        if(GameScreen.isKeyPressed(4112))
        {
            if(tab > 0)
                tab--;
            resetScroll();
            resetTextScroll();
            return;
        }
        if(GameScreen.isKeyPressed(8256))
        {
            if(tab < 3)
                tab++;
            resetScroll();
            resetTextScroll();
        }
    }

    /**
     * At the grid (20), back divides by 10 to the tabs and confirm multiplies by 10 into the
     * action box at 200.
     */
    final void updateBagGrid()
    {
        if(GameScreen.isKeyPressed(65536))
        {
            resetScroll();
            Engine.subMenuState /= 10;
            return;
        }
        if(GameScreen.isKeyPressed(0x8000 | 0x4020))
        {
            // Tab 3 and empty tabs have no action box.
            if(tab != 3 && SaveData.itemCount(tab) > 0)
                Engine.subMenuState *= 10;
            return;
        }
        if(GameScreen.isKeyPressed(1028))
        {
            resetTextScroll();
            scrollUpPending = true;
            return;
        }
        if(GameScreen.isKeyPressed(2304))
        {
            resetTextScroll();
            scrollDownPending = true;
            return;
        }
        if(GameScreen.isKeyPressed(4112))
        {
            resetTextScroll();
            scrollLeftPending = true;
            return;
        }
        if(GameScreen.isKeyPressed(8256))
        {
            resetTextScroll();
            scrollRightPending = true;
        }
    }

    /**
     * Action box at 200. Tabs 0 and 1 have three options, tab 2 has two, and tab 3 has none.
     */
    final void updateBagActions()
    {
        switch(tab)
        {
        case 0:
        case 1:
            // Only this array's length is read in the input path; it must match the labels
            // drawBagScreen draws at 200.
            switch(drawChoices(Engine.graphics, new String[] {
                "1", "2", "3"
            }, 176, true))
            {
            case -2:
                Engine.subMenuState /= 10;
                return;

            case 0:
                // Option 0 on item 157 opens the fusion screen at 400 directly. Any other item
                // goes to the target choice at 2000.
                if(SaveData.itemAt(tab, currentIndex()) == 157)
                {
                    Engine.subMenuState = 400;
                    return;
                }
                Engine.subMenuState *= 10;
                return;

            case 1:
                // Option 1 opens the discard step at 20000.
                Engine.subMenuState *= 100;
                return;

            // The last option closes the box: 200 / 10 = 20.
            case 2:
                Engine.subMenuState /= 10;
                break;

            default:
                break;
            }
            return;

        case 2:
            // Tab 2 has no use option. Option 0 discards (200 × 100 = 20000) and option 1 closes.
            switch(drawChoices(Engine.graphics, new String[] {
                "1", "2"
            }, 176, true))
            {
            case -2:
                Engine.subMenuState /= 10;
                return;

            case 0:
                Engine.subMenuState *= 100;
                return;

            case 1:
                Engine.subMenuState /= 10;
                return;

            default:
                return;
            }

        default:
            break;
        }
    }

    /**
     * Target choice at state 2000. Tab 0 equips the item at the cursor on the chosen member. Tab 1
     * uses it on the member id that drawMemberPicker returns.
     */
    final void updateBagTarget()
    {
        switch(tab)
        {
        case 0:
            {
                int choice;
                // Tab 0 picks by name from memberNames. A result of -1 means no key decided yet,
                // so the box stays open.
                switch(choice = drawChoices(Engine.graphics, memberNames, 176, true))
                {
                case -2:
                    Engine.subMenuState /= 100;
                    return;

                case -1:
                    return;

                default:
                    // Passes memberIds[choice] as the member and currentIndex() as the item.
                    // applyEquip then moves from 2000 to 200000 on success, or back to 20 on
                    // failure.
                    applyEquip(memberIds[choice], currentIndex());
                    return;
                }
            }

        case 1:
            {
                int member;
                // Tab 1 uses the HP and MP picker, which returns a member id.
                switch(member = drawMemberPicker(Engine.graphics, 132, true))
                {
                case -2:
                    Engine.subMenuState /= 100;
                    return;

                case 0:
                case 1:
                case 2:
                    // Only member ids 0, 1 and 2 use the item. The state stays at 2000, so several
                    // members can be chosen in a row.
                    SaveData.useItem(member, SaveData.itemAt(tab, currentIndex()));
                    return;

                default:
                    return;
                }
            }

        default:
            break;
        }
    }

    /**
     * Snapshots six stats, equips, and keeps after minus before: attack 20 becomes 26, so
     * screenData[2] is 6. Success goes *100 to the delta screen. Failure drops the buffer and goes
     * /100.
     */
    private void applyEquip(int member, int item)
    {
        // Baseline of the six stats in this fixed order, which drawStatDeltas shows top to bottom.
        screenData = new int[6];
        screenData[0] = SaveData.getMaxHp(member);
        screenData[1] = SaveData.getMaxMp(member);
        screenData[2] = SaveData.attack(member);
        screenData[3] = SaveData.getDefense(member);
        screenData[4] = SaveData.getCritRate(member);
        screenData[5] = SaveData.getDodgeRate(member);
        // On failure no stats are compared, and the buffer is dropped.
        if(SaveData.equip(member, item))
        {
            screenData[0] = SaveData.getMaxHp(member) - screenData[0];
            screenData[1] = SaveData.getMaxMp(member) - screenData[1];
            screenData[2] = SaveData.attack(member) - screenData[2];
            screenData[3] = SaveData.getDefense(member) - screenData[3];
            screenData[4] = SaveData.getCritRate(member) - screenData[4];
            screenData[5] = SaveData.getDodgeRate(member) - screenData[5];
            // From the bag target, 2000 becomes 200000; from the equip picker, the same ×100 leads
            // to the stat result screen.
            Engine.subMenuState *= 100;
            addMessage(GameText.messages[88]);
            return;
        }
        // Failure divides by 100: 2000 goes back to the bag grid at 20.
        screenData = null;
        Engine.subMenuState /= 100;
        addMessage(GameText.messages[89]);
    }

    /**
     * Handles bag states 20000, 200000 and 2000000.
     */
    final void updateBagDiscard()
    {
        // At 20000, tab 0 asks yes or no for a single item, while tabs 1 and 2 first ask for a
        // quantity.
        if(Engine.subMenuState == 20000)
        {
            switch(tab)
            {
            case 0:
                // Input only: the question is drawn by drawBagScreen, so these strings never show.
                switch(drawConfirm("1", "2", "3", 1))
                {
                case 1:
                    // Removes one item. If the cursor now points past the end of the tab, the grid
                    // resets to the first item.
                    SaveData.adjustItem(SaveData.itemAt(tab, currentIndex()), 1, -1);
                    if(currentIndex() >= SaveData.itemCount(tab))
                        resetScroll();
                    Engine.subMenuState /= 1000;
                    return;

                case 2:
                    Engine.subMenuState /= 1000;
                    break;

                default:
                    break;
                }
                return;

            case 1:
            case 2:
                // drawQuantity returns -1 on back, 0 while still choosing, and the amount on
                // confirm.
                discardCount = drawQuantity(true, false, false);
                switch(discardCount)
                {
                case -1:
                    Engine.subMenuState /= 100;
                    return;

                case 0:
                    return;

                default:
                    // The amount is kept in discardCount, and the confirm box opens at 200000.
                    Engine.subMenuState *= 10;
                    return;
                }

            default:
                break;
            }
            return;
        }
        // 200000 is also where applyEquip leaves the bag after a successful equip from tab 0.
        if(Engine.subMenuState == 200000)
        {
            switch(tab)
            {
            case 0:
                // Tab 0 reaches this state only after equipping, so it moves on to the stat result
                // at 2000000.
                Engine.subMenuState *= 10;
                return;

            case 1:
            case 2:
                // Confirm removes discardCount items and returns to the grid: 200000 / 10000 = 20.
                // discardCount is cleared on either answer.
                switch(drawConfirm("1", "2", "3", 1))
                {
                case 1:
                    SaveData.adjustItem(SaveData.itemAt(tab, currentIndex()), discardCount, -1);
                    if(currentIndex() >= SaveData.itemCount(tab))
                        resetScroll();
                    discardCount = 0;
                    Engine.subMenuState /= 10000;
                    return;

                case 2:
                    discardCount = 0;
                    Engine.subMenuState /= 10000;
                    return;

                default:
                    return;
                }

            default:
                break;
            }
            return;
        }
        // Any of these keys closes the stat result: 2000000 / 100000 = 20.
        if(Engine.subMenuState == 2000000 && GameScreen.isKeyPressed(0x8000 | 0x4020 | 0x10000))
        {
            screenData = null;
            Engine.subMenuState /= 100000;
        }
    }

    /**
     * Draws the bag frame, money and grid, then the overlay for the deepest open state: 200
     * actions, 2000 target, 20000 quantity or question, 200000 question with count, 2000000 stat
     * deltas.
     */
    final void drawBagScreen(int x, int y)
    {
        drawUIMuster(0, 0, 64, false);
        drawUIMuster(0, 0, 65, false);
        drawUIMuster(0, 0, 66, false);
        drawUIMuster(0, 0, 67, false);
        // The tab highlight has two variants, 5 elements apart, switched by the blink in
        // updateBagTabs.
        drawUIMuster(0, 0, 68 + (menuAnimFrame == 0 ? 0 : 5) + tab, false);
        unnamed.Paint.drawNumber(Engine.graphics, GameScreen.digitImage, SaveData.money, 68, 196, 7, 7, 0);
        // The grid cursor and the description appear only from 20 upward, not on the tab screen at
        // 2.
        drawBagGrid(Engine.graphics, tab, 16, 55, 5, 3, Engine.subMenuState >= 20);
        if(Engine.subMenuState >= 20)
            drawText(SaveData.describeItem(SaveData.itemAt(tab, currentIndex()), 0, true, false), 10, 142, 157, 43, 13428728);
        // Tabs 0 and 1 get three labels and tab 2 gets two, matching updateBagActions.
        if(Engine.subMenuState == 200)
        {
            switch(tab)
            {
            case 0:
                drawChoices(Engine.graphics, new String[] {
                    GameText.messages[90], GameText.messages[91], "\u53d6\u6d88"
                }, 176, false);
                return;

            case 1:
                drawChoices(Engine.graphics, new String[] {
                    GameText.messages[92], GameText.messages[91], "\u53d6\u6d88"
                }, 176, false);
                return;

            case 2:
                drawChoices(Engine.graphics, new String[] {
                    GameText.messages[91], "\u53d6\u6d88"
                }, 176, false);
                break;

            default:
                break;
            }
            return;
        }
        // Tab 0 chooses by name and tab 1 through the HP and MP picker, matching the input side in
        // updateBagTarget.
        if(Engine.subMenuState == 2000)
        {
            switch(tab)
            {
            case 0:
                drawChoices(Engine.graphics, memberNames, 176, false);
                return;

            case 1:
                drawMemberPicker(Engine.graphics, 132, false);
                return;

            default:
                return;
            }
        }
        if(Engine.subMenuState == 20000)
        {
            switch(tab)
            {
            case 0:
                String itemName = SaveData.itemName(SaveData.itemAt(tab, currentIndex()));
                drawConfirm(new StringBuffer("\u662f\u5426").append(GameText.messages[91]).append(itemName).append(GameText.separators[6]).toString(), "\u662f", "\u5426", 0);
                return;

            case 1:
            case 2:
                drawQuantity(false, false, false);
                break;

            default:
                break;
            }
            return;
        }
        if(Engine.subMenuState == 200000)
        {
            switch(tab)
            {
            case 1:
            case 2:
                String itemName = SaveData.itemName(SaveData.itemAt(tab, currentIndex()));
                drawConfirm(new StringBuffer("\u662f\u5426").append(GameText.messages[91]).append(itemName).append("x").append(discardCount).append(GameText.separators[6]).toString(), "\u662f", "\u5426", 0);
                break;

            default:
                break;
            }
            return;
        }
        if(Engine.subMenuState == 2000000)
        {
            switch(tab)
            {
            case 0:
                drawStatDeltas(-32, -56);
                break;

            default:
                break;
            }
        }
    }

    /**
     * With input false, draws the quantity box and returns 0. With input true, reads keys and
     * returns -1 on back, the amount on confirm, or 0. showPrice adds the total price; buying uses
     * the buy price of the selection-list entry instead of the sell price of the bag item.
     */
    final int drawQuantity(boolean input, boolean showPrice, boolean buying)
    {
        if(!input)
        {
            unnamed.Paint.drawFrame(Engine.graphics, 0, 74, 176, 60, new int[] {
                1778207, 7000780, 4176853
            });
            Engine.graphics.setColor(9432551);
            Engine.graphics.fillRect(4, 82, 64, 20);
            Engine.graphics.fillRect(69, 82, 101, 20);
            unnamed.Paint.drawRegion(Engine.graphics, GameScreen.pointImage, 114, 73, 11, 11, 22, 0);
            unnamed.Paint.drawRegion(Engine.graphics, GameScreen.pointImage, 114, 99, 11, 11, 33, 0);
            unnamed.Text.drawOutlinedString(Engine.graphics, GameText.messages[93], 4 + (64 - unnamed.Fonts.font.stringWidth(GameText.messages[93]) >> 1), 82 + (20 - unnamed.Fonts.fontHeight >> 1), 0, 10542272, 20);
            unnamed.Text.drawOutlinedString(Engine.graphics, String.valueOf(quantity), 69 + (101 - unnamed.Fonts.font.stringWidth(String.valueOf(quantity)) >> 1), 82 + (20 - unnamed.Fonts.fontHeight >> 1), 4600143, 10542272, 20);
            if(!showPrice)
                unnamed.Text.drawOutlinedString(Engine.graphics, new StringBuffer(String.valueOf(GameText.messages[94])).append(GameText.messages[93]).toString(), -1, 112, 16776967, 0, 20);
            else
            {
                int total;
                // Total is amount times unit price, so 3 at a buy price of 40 shows 120.
                if(buying)
                    total = quantity * SaveData.buyPrice(game.selectionList[currentIndex()]);
                else
                    total = quantity * SaveData.sellPrice(SaveData.itemAt(tab, currentIndex()));
                unnamed.Text.drawOutlinedString(Engine.graphics, new StringBuffer(String.valueOf(GameText.messages[95])).append(total).append("\u91d1\u5e01").toString(), -1, 112, 16776967, 0, 20);
            }
        }
        // 0 means undecided. A confirmed amount is never 0, because quantity never drops below 1.
        short result = 0;
        if(input)
            if(GameScreen.isKeyPressed(65536))
            {
                result = -1;
                quantity = 1;
            } else
            if(GameScreen.isKeyPressed(0x4020 | 0x8000))
            {
                result = quantity;
                quantity = 1;
            } else
            if(GameScreen.isKeyPressed(6416))
            {
                // Decreasing stops at 1. Increasing is unbounded when buying and stops at the
                // amount owned when selling or discarding.
                if(quantity > 1)
                    quantity--;
            } else
            if(GameScreen.isKeyPressed(9284))
                if(buying)
                    quantity++;
                else
                if(quantity < SaveData.itemAmount(SaveData.itemAt(tab, currentIndex())))
                    quantity++;
        return result;
    }

    /**
     * Skill screen: left and right change the member with wrap and reset the list, up and down set
     * pending moves, and confirm opens the upgrade panel one level deeper.
     */
    final void updateSkillScreen()
    {
        if(GameScreen.isKeyPressed(65536))
        {
            resetScroll();
            resetTextScroll();
            Engine.subMenuState = 0;
            memberColumn = 0;
            return;
        }
        if(GameScreen.isKeyPressed(0x8000 | 0x4020))
        {
            resetTextScroll();
            Engine.subMenuState *= 10;
            return;
        }
        if(GameScreen.isKeyPressed(4112))
        {
            resetScroll();
            resetTextScroll();
            memberColumn--;
            if(memberColumn < 0)
                memberColumn = Team.size() - 1;
        } else
        if(GameScreen.isKeyPressed(8256))
        {
            resetScroll();
            resetTextScroll();
            memberColumn++;
            if(memberColumn >= Team.size())
                memberColumn = 0;
        } else
        if(GameScreen.isKeyPressed(1028))
        {
            resetTextScroll();
            scrollUpPending = true;
        } else
        if(GameScreen.isKeyPressed(2304))
        {
            resetTextScroll();
            scrollDownPending = true;
        }
    }

    /**
     * Upgrade panel: keys other than back and confirm do nothing. Either of those two returns one
     * level up, and confirm first tries the upgrade.
     */
    final void updateSkillUpgrade()
    {
        if(!GameScreen.isKeyPressed(65536))
        {
            if(!GameScreen.isKeyPressed(0x8000 | 0x4020))
                return;
            short level = SaveData.skillLevelAt(memberIds[memberColumn], currentIndex());
            short skill = SaveData.skillAt(memberIds[memberColumn], currentIndex());
            // Level 7 is the cap. At the cap, only a message naming the skill is queued.
            if(level < 7)
            {
                // The cost is that of the next level, so level 3 checks upgradeCost(4, skill).
                if(SaveData.hasGold(SaveData.upgradeCost(level + 1, skill)))
                {
                    int material;
                    // Reports messages[97] when a required material is not owned. Nothing is charged
                    // in that case.
                    if((material = SaveData.upgradeMaterial(level + 1, skill)) >= 0 && (material < 0 || SaveData.itemAmount(material) < 1))
                        addMessage(GameText.messages[97]);
                    else
                    {
                        // Gold, one of the material and the level change together, in this order,
                        // and only after both checks pass.
                        SaveData.spendGold(SaveData.upgradeCost(level + 1, skill));
                        SaveData.adjustItem(material, 1, -1);
                        SaveData.upgradeSkill(memberIds[memberColumn], currentIndex());
                        addMessage(GameText.messages[96]);
                    }
                } else
                {
                    addMessage(GameText.messages[98]);
                }
            } else
            {
                addMessage(new StringBuffer(String.valueOf(SaveData.skillName(skill))).append(GameText.messages[99]).toString());
            }
        }
        // Reached for both back and confirm; the early return above keeps the panel open on any
        // other key.
        resetTextScroll();
        Engine.subMenuState /= 10;
    }

    /**
     * Skill learning screen for the member at memberColumn. The text falls back to messages[79] when
     * the member has no skills.
     */
    final void drawSkillScreen(int x, int y)
    {
        drawUIMuster(0, 0, 81, false);
        drawUIMuster(0, 0, 100, false);
        drawUIMuster(0, 0, 101, false);
        drawUIMuster(0, 0, 67, false);
        for(int k = 0; k < Team.size(); k++)
        {
            if(memberColumn == k)
                continue;
            drawUIMuster(k * 57, 0, 50, false);
            drawUIMuster(k * 57, 0, 55 + memberIds[k], false);
        }

        drawUIMuster(57 * memberColumn, 0, 51, false);
        drawUIMuster(57 * memberColumn, 0, 52 + memberIds[memberColumn], false);
        unnamed.Paint.drawNumber(Engine.graphics, GameScreen.digitImage, SaveData.money, 68, 196, 7, 7, 0);
        // Lists the shown member's skills in a 136 by 82 area. The text box below describes the
        // highlighted skill.
        drawSkillList(memberIds[memberColumn], 32, 49, 136, 82);
        String text = GameText.messages[79];
        if(SaveData.skillCount(memberIds[memberColumn]) > 0)
            text = SaveData.skillText(memberIds[memberColumn], currentIndex());
        drawText(text, 10, 142, 157, 43, 13428728);
    }

    /**
     * Builds the upgrade text for the highlighted skill. At level 7 or above it is a max-level
     * line; otherwise it lists the gold cost, any material with the amount owned out of 1, and a
     * closing prompt.
     */
    final void drawSkillUpgrade(int x, int y)
    {
        drawUIMuster(0, 0, 85, false);
        unnamed.Paint.drawNumber(Engine.graphics, GameScreen.digitImage, SaveData.money, 68, 196, 7, 7, 0);
        unnamed.Paint.drawFrame(Engine.graphics, 0, 0, 176, 190, new int[] {
            2072249, 2312811, 2072249, 2312811
        });
        short level = SaveData.skillLevelAt(memberIds[memberColumn], currentIndex());
        short skill = SaveData.skillAt(memberIds[memberColumn], currentIndex());
        StringBuffer stringbuffer = new StringBuffer();
        if(level >= 7)
            stringbuffer.append(new StringBuffer(String.valueOf(SaveData.skillName(skill))).append(GameText.messages[99]).append(GameText.separators[4]).toString());
        else
        {
            stringbuffer.append(new StringBuffer("<").append(SaveData.skillName(skill)).append(">\n").append(GameText.messages[100]).append(GameText.separators[0]).append("\n").toString());
            stringbuffer.append(new StringBuffer("\u91d1\u5e01 ").append(SaveData.upgradeCost(level + 1, skill)).toString());
            int material;
            // A negative material means there is no material line.
            if((material = SaveData.upgradeMaterial(level + 1, skill)) >= 0)
                stringbuffer.append(new StringBuffer("\n").append(GameText.messages[101]).append(" ").append(SaveData.itemName(material)).append("(").append(SaveData.itemAmount(material)).append("/1)").toString());
            stringbuffer.append(new StringBuffer("\n").append(GameText.messages[102]).append(GameText.separators[6]).toString());
        }
        drawText(stringbuffer.toString(), 5, 5, 166, 180, 13428728);
    }

    /**
     * Rank list input. Confirm goes deeper only while a higher rank exists; otherwise messages[141]
     * is queued.
     */
    final void updateRankList()
    {
        // Back closes the whole menu, not just one level.
        if(GameScreen.isKeyPressed(65536))
        {
            game.closeSubMenu();
            return;
        }
        if(GameScreen.isKeyPressed(0x8000 | 0x4020))
        {
            // Rank titles run from 0 to length - 1, so confirm needs rank + 1 to be a valid title.
            if(SaveData.rank + 1 < GameText.getRankTitles().length)
            {
                Engine.subMenuState *= 10;
                return;
            }
            addMessage(GameText.messages[141]);
            return;
        }
        if(GameScreen.isKeyPressed(1028))
        {
            resetTextScroll();
            scrollUpPending = true;
            return;
        }
        if(GameScreen.isKeyPressed(2304))
        {
            resetTextScroll();
            scrollDownPending = true;
        }
    }

    /**
     * Lists up to three ranks above the current one, plus a text with the cost of the highlighted
     * rank. At the top rank only the header parts draw.
     */
    final void drawRankList(int x, int y)
    {
        drawUIMuster(0, 0, 91, false);
        drawUIMuster(0, 0, 92, false);
        drawUIMuster(0, 0, 93, false);
        unnamed.Paint.drawNumber(Engine.graphics, GameScreen.digitImage, SaveData.money, 68, 196, 7, 7, 0);
        unnamed.Paint.drawNumber(Engine.graphics, GameScreen.digitImage, SaveData.getLevel(0), 60, 162, 7, 7, 2);
        unnamed.Text.drawTextShadow(Engine.graphics, SaveData.rankName(SaveData.rank), 2 + (85 - unnamed.Fonts.font.stringWidth(SaveData.rankName(SaveData.rank)) >> 1), 26 + (26 - unnamed.Fonts.fontHeight >> 1), 13428728, 1382466, 20);
        if(SaveData.rank + 1 >= GameText.getRankTitles().length)
            return;
        Graphics graphics = Engine.graphics;
        int top = 32;
        int left = 93;
        int remaining;
        // With 10 titles and rank 6, three ranks remain and all three rows show.
        if((remaining = GameText.getRankTitles().length - (SaveData.rank + 1)) > 0)
        {
            int pad = 25 - unnamed.Fonts.fontHeight >> 1;
            int rows = 3;
            if(remaining < 3)
                rows = remaining;
            drawUIMuster(0, 0 + cursor * 25, 94, false);
            for(int i = 0; i < rows; i++)
            {
                // Row i shows rank rank + 1 + scrollOffset + i, so currentIndex() 0 is the next
                // rank.
                String title = SaveData.rankName(SaveData.rank + 1 + i + scrollOffset);
                if(i == cursor)
                    unnamed.Text.drawOutlinedString(graphics, title, left + (64 - unnamed.Fonts.font.stringWidth(title) >> 1), top + pad + i * 25, 13428728, 1382466, 20);
                else
                    unnamed.Text.drawOutlinedString(graphics, title, left + (64 - unnamed.Fonts.font.stringWidth(title) >> 1), top + pad + i * 25, 1382466, 13428728, 20);
            }

            unnamed.Paint.drawRegion(Engine.graphics, GameScreen.arrowImage, left + 75 - 7, top + 4, 6, 4, 0, 0);
            unnamed.Paint.drawRegion(Engine.graphics, GameScreen.arrowImage, left + 75 - 7, top + 3 + 8 + rows * 25 - 15, 6, 4, 0, 4);
            unnamed.Paint.drawFrame(graphics, left + 75 - 6, top + 2 + 8, 4, rows * 25 - 16, new int[] {
                2312813
            });
            unnamed.Paint.drawFrame(graphics, left + 75 - 7, top + 2 + 8 + (scrollOffset + cursor) * (rows * 25 - 16) / remaining, 6, (rows * 25 - 16) / remaining, new int[] {
                2312813, 16772208
            });
            if(scrollUpPending)
            {
                if(cursor > 0)
                    cursor--;
                else
                if(cursor == 0 && scrollOffset > 0)
                    scrollOffset--;
                scrollUpPending = false;
            }
            if(scrollDownPending)
            {
                if(cursor < rows - 1)
                    cursor++;
                else
                if(cursor == rows - 1 && scrollOffset + cursor < remaining - 1)
                    scrollOffset++;
                scrollDownPending = false;
            }
        }
        // Names the highlighted rank and the rank just below it, and gives the cost of the
        // highlighted one.
        String text = new StringBuffer(String.valueOf(GameText.messages[103])).append(SaveData.rankName(SaveData.rank + 1 + currentIndex())).append(GameText.messages[104]).append(SaveData.rankName(SaveData.rank + currentIndex())).append(GameText.messages[105]).append(SaveData.rankCost(SaveData.rank + 1 + currentIndex())).toString();
        // The extra line appears when the highlighted rank is the one after 9.
        if(SaveData.rank + currentIndex() == 9)
            text = new StringBuffer(String.valueOf(text)).append(GameText.messages[106]).toString();
        drawText(new StringBuffer(String.valueOf(text)).append(GameText.separators[4]).toString(), 92, 128, 77, 49, 13428728);
    }

    /**
     * Back returns one level. Confirm promotes by one rank when the item 157 count covers the cost
     * and the next rank is highlighted.
     */
    final void updateRankPromotion()
    {
        if(GameScreen.isKeyPressed(65536))
        {
            Engine.subMenuState /= 10;
            return;
        }
        if(GameScreen.isKeyPressed(0x8000 | 0x4020))
        {
            // The cost is checked against the item 157 count; at rank 3 with index 0, that is
            // rankCost(4).
            if(SaveData.itemAmount(157) >= SaveData.rankCost(SaveData.rank + 1 + currentIndex()))
            {
                // This holds only when currentIndex() is 0, so only the rank directly above the
                // current one can be bought. Picking a later row shows messages[109] instead.
                if(SaveData.rank >= SaveData.rank + currentIndex())
                {
                    // The last promotion closes the menu, sets finalRank, starts the tribulation
                    // battle and queues scene 32 instead of showing a message.
                    if(SaveData.rank + currentIndex() == 9)
                    {
                        // The menu closes before rank and items change. A fixed battle with 87 as
                        // its middle entry then starts, with scene 32 queued.
                        game.closeSubMenu();
                        SaveData.finalRank = true;
                        SaveData.rank++;
                        // After the increment, rank + currentIndex() is the new rank, so this
                        // charges the cost that was checked. At rank 3 the check used rankCost(4);
                        // rank becomes 4, and rankCost(4) is removed.
                        SaveData.adjustItem(157, SaveData.rankCost(SaveData.rank + currentIndex()), -1);
                        GameScreen.battleScene.setupFixedBattle(new int[] {
                            -1, 87, -1
                        }, true);
                        Team.pendingScene = 32;
                        return;
                    }
                    SaveData.rank++;
                    SaveData.adjustItem(157, SaveData.rankCost(SaveData.rank + currentIndex()), -1);
                    addMessage(new StringBuffer(String.valueOf(GameText.messages[107])).append(SaveData.rankName(SaveData.rank)).append(GameText.messages[108]).toString());
                    // Once no higher rank exists, the list has no rows left, so the screen steps
                    // back to it.
                    if(SaveData.rank + 1 >= GameText.getRankTitles().length)
                        Engine.subMenuState /= 10;
                } else
                {
                    addMessage(GameText.messages[109]);
                }
            } else
            {
                addMessage(GameText.messages[110]);
            }
            // Every confirm, successful or not, restarts the text scroll because the text has
            // changed.
            resetTextScroll();
        }
    }

    /**
     * Compares the current rank's bonuses with those of the highlighted rank, and shows the item
     * 157 cost against the amount owned.
     */
    final void drawRankPromotion(int x, int y)
    {
        drawUIMuster(0, 0, 85, false);
        unnamed.Paint.drawNumber(Engine.graphics, GameScreen.digitImage, SaveData.money, 68, 196, 7, 7, 0);
        unnamed.Paint.drawFrame(Engine.graphics, 0, 0, 176, 190, new int[] {
            2072249, 2312811, 2072249, 2312811
        });
        StringBuffer stringbuffer;
        (stringbuffer = new StringBuffer()).append(new StringBuffer(String.valueOf(GameText.messages[111])).append("<").append(SaveData.rankName(SaveData.rank)).append(">").append(GameText.messages[112]).toString());
        stringbuffer.append(new StringBuffer("\n").append(GameText.messages[26]).append(GameText.messages[34]).append(GameText.separators[5]).append(SaveData.rankHpBonus(SaveData.rank)).toString());
        stringbuffer.append(new StringBuffer("\n").append(GameText.messages[27]).append(GameText.messages[34]).append(GameText.separators[5]).append(SaveData.rankMpBonus(SaveData.rank)).toString());
        stringbuffer.append(new StringBuffer("\n").append(GameText.messages[28]).append(GameText.separators[5]).append(SaveData.rankAttackBonus(SaveData.rank)).toString());
        stringbuffer.append(new StringBuffer("\n").append(GameText.messages[30]).append(GameText.separators[5]).append(SaveData.rankDefenseBonus(SaveData.rank)).toString());
        stringbuffer.append(new StringBuffer("\n").append(GameText.messages[113]).append("<").append(SaveData.rankName(SaveData.rank + 1 + currentIndex())).append(">").append(GameText.messages[112]).toString());
        stringbuffer.append(new StringBuffer("\n").append(GameText.messages[26]).append(GameText.messages[34]).append(GameText.separators[5]).append(SaveData.rankHpBonus(SaveData.rank + 1 + currentIndex())).toString());
        stringbuffer.append(new StringBuffer("\n").append(GameText.messages[27]).append(GameText.messages[34]).append(GameText.separators[5]).append(SaveData.rankMpBonus(SaveData.rank + 1 + currentIndex())).toString());
        stringbuffer.append(new StringBuffer("\n").append(GameText.messages[28]).append(GameText.separators[5]).append(SaveData.rankAttackBonus(SaveData.rank + 1 + currentIndex())).toString());
        stringbuffer.append(new StringBuffer("\n").append(GameText.messages[30]).append(GameText.separators[5]).append(SaveData.rankDefenseBonus(SaveData.rank + 1 + currentIndex())).toString());
        stringbuffer.append(new StringBuffer("\n").append(GameText.messages[114]).append("<").append(SaveData.rankName(SaveData.rank + currentIndex())).append(">").append(GameText.messages[108]).toString());
        stringbuffer.append(new StringBuffer("\n").append(GameText.messages[115]).append(SaveData.rankCost(SaveData.rank + 1 + currentIndex())).append(GameText.messages[116]).append("(").append(SaveData.itemAmount(157)).append("/").append(SaveData.rankCost(SaveData.rank + 1 + currentIndex())).append(")").toString());
        if(SaveData.rank + currentIndex() == 9)
            stringbuffer.append(new StringBuffer("\n").append(GameText.messages[117]).toString());
        stringbuffer.append(new StringBuffer("\n").append(GameText.messages[102]).toString());
        drawText(stringbuffer.toString(), 5, 5, 166, 180, 13428728);
    }

    /**
     * Draws the two fusion slots with the chosen member names and the bonus each slot gives. By
     * state, it adds the member choice box (4000) or the gained stats (40000 and 400000).
     */
    final void drawFusionScreen(int x, int y)
    {
        drawUIMuster(0, 0, 83, false);
        drawUIMuster(0, 0, 82, false);
        drawUIMuster(0, 0, 67, false);
        unnamed.Paint.drawNumber(Engine.graphics, GameScreen.digitImage, SaveData.money, 68, 196, 7, 7, 0);
        // The slot highlight element follows fusionSlot.
        drawUIMuster(0, 0, 104 + fusionSlot, false);
        unnamed.Text.drawString(Engine.graphics, new StringBuffer(String.valueOf(GameText.messages[118])).append(GameText.separators[0]).toString(), 16777215, 24 + (64 - unnamed.Fonts.font.stringWidth(new StringBuffer(String.valueOf(GameText.messages[118])).append(GameText.separators[0]).toString()) >> 1), 60 + (26 - unnamed.Fonts.fontHeight >> 1), 20);
        unnamed.Text.drawString(Engine.graphics, new StringBuffer(String.valueOf(GameText.messages[119])).append(GameText.separators[0]).toString(), 16777215, 24 + (64 - unnamed.Fonts.font.stringWidth(new StringBuffer(String.valueOf(GameText.messages[119])).append(GameText.separators[0]).toString()) >> 1), 92 + (26 - unnamed.Fonts.fontHeight >> 1), 20);
        // An empty slot (-1) shows only its label.
        if(fusionPair[0] >= 0)
            unnamed.Text.drawString(Engine.graphics, GameText.entityNames[fusionPair[0]], 0, 88 + (64 - unnamed.Fonts.font.stringWidth(GameText.entityNames[fusionPair[0]]) >> 1), 60 + (26 - unnamed.Fonts.fontHeight >> 1), 20);
        if(fusionPair[1] >= 0)
            unnamed.Text.drawString(Engine.graphics, GameText.entityNames[fusionPair[1]], 0, 88 + (64 - unnamed.Fonts.font.stringWidth(GameText.entityNames[fusionPair[1]]) >> 1), 92 + (26 - unnamed.Fonts.fontHeight >> 1), 20);
        StringBuffer stringbuffer;
        (stringbuffer = new StringBuffer()).append(new StringBuffer(String.valueOf(GameText.messages[118])).append(GameText.messages[120]).append(GameText.separators[0]).toString());
        stringbuffer.append(new StringBuffer(String.valueOf(GameText.messages[26])).append(GameText.messages[34]).append(GameText.separators[5]).append(SaveData.fusionHpBonus(0)).toString());
        stringbuffer.append(new StringBuffer(" ").append(GameText.messages[27]).append(GameText.messages[34]).append(GameText.separators[5]).append(SaveData.fusionMpBonus(0)).toString());
        stringbuffer.append(new StringBuffer(" ").append(GameText.messages[28]).append(GameText.separators[5]).append(SaveData.fusionAttackBonus(0)).toString());
        stringbuffer.append(new StringBuffer(" ").append(GameText.messages[30]).append(GameText.separators[5]).append(SaveData.fusionDefenseBonus(0)).toString());
        stringbuffer.append(new StringBuffer("\n").append(GameText.messages[119]).append(GameText.messages[120]).append(GameText.separators[0]).toString());
        stringbuffer.append(new StringBuffer(" ").append(GameText.messages[26]).append(GameText.messages[34]).append(GameText.separators[5]).append(SaveData.fusionHpBonus(1)).toString());
        stringbuffer.append(new StringBuffer(" ").append(GameText.messages[27]).append(GameText.messages[34]).append(GameText.separators[5]).append(SaveData.fusionMpBonus(1)).toString());
        stringbuffer.append(new StringBuffer(" ").append(GameText.messages[28]).append(GameText.separators[5]).append(SaveData.fusionAttackBonus(1)).toString());
        stringbuffer.append(new StringBuffer(" ").append(GameText.messages[30]).append(GameText.separators[5]).append(SaveData.fusionDefenseBonus(1)).toString());
        drawText(stringbuffer.toString(), 10, 142, 157, 43, 13428728);
        if(Engine.subMenuState == 4000)
        {
            drawChoices(Engine.graphics, memberNames, 176, false);
            return;
        }
        if(Engine.subMenuState == 40000 || Engine.subMenuState == 400000)
        {
            drawUIMuster(0, 0, 80, false);
            for(int l = 0; l < screenData.length; l++)
            {
                // Only non-negative values get a sign glyph; the magnitude is drawn for every row.
                if(screenData[l] >= 0)
                    unnamed.Paint.drawRegion(Engine.graphics, GameScreen.digitImage, 80, 55 + (l << 4), 7, 7, 84, 0);
                unnamed.Paint.drawNumber(Engine.graphics, GameScreen.digitImage, Math.abs(screenData[l]), 88, 55 + (l << 4), 7, 7, 0);
            }

        }
    }

    /**
     * Fills memberIds and memberNames from the non-negative entries of SaveData.party, in order,
     * so party {2, -1, 0} gives ids {2, 0}. Team.size() must equal the number of such entries.
     */
    final void buildMemberList()
    {
        memberNames = null;
        memberIds = null;
        // The old arrays are released and a collection is requested before the new ones are
        // allocated.
        System.gc();
        memberNames = new String[Team.size()];
        memberIds = new int[Team.size()];
        int i = 0;
        for(int j = 0; j < SaveData.party.length; j++)
            if(SaveData.party[j] >= 0)
            {
                memberIds[i] = SaveData.party[j];
                memberNames[i] = GameText.entityNames[SaveData.party[j]];
                i++;
            }

    }

    /**
     * Fusion needs two different members. One of the item under the cursor is consumed and both
     * members gain their bonus. The first member's gains are shown now; updateFusionFirstGains shows the
     * second's.
     */
    final void updateFusionScreen()
    {
        // Backing out empties both slots and returns to the bag grid at 20.
        if(GameScreen.isKeyPressed(65536))
        {
            fusionPair[0] = -1;
            fusionPair[1] = -1;
            Engine.subMenuState = 20;
            fusionSlot = 0;
            return;
        }
        if(GameScreen.isKeyPressed(32768))
        {
            // Fusion needs both slots filled with different members, and the bag item at the
            // cursor on the current tab must be item 157.
            if(fusionPair[0] >= 0 && fusionPair[1] >= 0 && fusionPair[0] != fusionPair[1] && SaveData.itemAt(tab, currentIndex()) == 157)
            {
                // Each member's four bonus stats rise by that slot's fusion bonus; slot 0 and slot
                // 1 bonuses come from separate lookups.
                SaveData.adjustItem(SaveData.itemAt(tab, currentIndex()), 1, -1);
                SaveData.bonusStats[fusionPair[0]][0] += SaveData.fusionHpBonus(0);
                SaveData.bonusStats[fusionPair[0]][1] += SaveData.fusionMpBonus(0);
                SaveData.bonusStats[fusionPair[0]][2] += SaveData.fusionAttackBonus(0);
                SaveData.bonusStats[fusionPair[0]][3] += SaveData.fusionDefenseBonus(0);
                SaveData.bonusStats[fusionPair[1]][0] += SaveData.fusionHpBonus(1);
                SaveData.bonusStats[fusionPair[1]][1] += SaveData.fusionMpBonus(1);
                SaveData.bonusStats[fusionPair[1]][2] += SaveData.fusionAttackBonus(1);
                SaveData.bonusStats[fusionPair[1]][3] += SaveData.fusionDefenseBonus(1);
                // Shows slot 0's gains first. The last two rows stay 0 because fusion changes only
                // four stats.
                screenData = new int[6];
                screenData[0] = SaveData.fusionHpBonus(0);
                screenData[1] = SaveData.fusionMpBonus(0);
                screenData[2] = SaveData.fusionAttackBonus(0);
                screenData[3] = SaveData.fusionDefenseBonus(0);
                screenData[4] = 0;
                screenData[5] = 0;
                addMessage(new StringBuffer(String.valueOf(GameText.entityNames[fusionPair[0]])).append(GameText.messages[121]).toString());
                // 400 × 100 = 40000, the first gains screen.
                Engine.subMenuState *= 100;
                return;
            }
            // If any condition fails, only messages[122] is queued and nothing is consumed.
            addMessage(GameText.messages[122]);
            return;
        }
        // Any key in this mask opens the member choice for the slot in fusionSlot.
        if(GameScreen.isKeyPressed(16416))
        {
            Engine.subMenuState *= 10;
            return;
        }
        // fusionSlot toggles between 0 and 1 and picks which half of fusionPair the next choice
        // fills.
        if(GameScreen.isKeyPressed(1028))
        {
            fusionSlot--;
            if(fusionSlot < 0)
                fusionSlot = 1;
        } else
        if(GameScreen.isKeyPressed(2304))
        {
            fusionSlot++;
            if(fusionSlot > 1)
                fusionSlot = 0;
        }
    }

    final void updateFusionMemberChoice()
    {
        int choice;
        switch(choice = drawChoices(Engine.graphics, memberNames, 176, true))
        {
        case -2:
            Engine.subMenuState /= 10;
            return;

        case -1:
            return;

        default:
            // The pick fills the current slot and returns from 4000 to 400. Picking the same
            // member for both slots is allowed here and refused at fusion time.
            fusionPair[fusionSlot] = memberIds[choice];
            Engine.subMenuState /= 10;
            return;
        }
    }

    /**
     * Swaps the shown deltas to the second member's gains and goes one level deeper. updateFusionSecondGains
     * then divides by 1000.
     */
    final void updateFusionFirstGains()
    {
        if(GameScreen.isKeyPressed(0x8000 | 0x4020 | 0x10000))
        {
            screenData[0] = SaveData.fusionHpBonus(1);
            screenData[1] = SaveData.fusionMpBonus(1);
            screenData[2] = SaveData.fusionAttackBonus(1);
            screenData[3] = SaveData.fusionDefenseBonus(1);
            screenData[4] = 0;
            screenData[5] = 0;
            addMessage(new StringBuffer(String.valueOf(GameText.entityNames[fusionPair[1]])).append(GameText.messages[121]).toString());
            // 40000 × 10 = 400000, which updateFusionSecondGains then divides by 1000, back to
            // 400.
            Engine.subMenuState *= 10;
        }
    }

    final void updateFusionSecondGains()
    {
        if(GameScreen.isKeyPressed(0x8000 | 0x4020 | 0x10000))
        {
            screenData = null;
            // The gains buffer is dropped on the way back to the fusion screen.
            Engine.subMenuState /= 1000;
        }
    }

    /**
     * Back closes the menu, and left and right flip between the two pages and reset scrolling. On
     * page 1, up and down also scroll the list.
     */
    final void updateQuestLog()
    {
        if(GameScreen.isKeyPressed(65536))
            game.closeSubMenu();
        else
        if(GameScreen.isKeyPressed(4112))
        {
            pageIndex--;
            if(pageIndex < 0)
                pageIndex = 1;
            resetScroll();
            resetTextScroll();
        } else
        if(GameScreen.isKeyPressed(8256))
        {
            pageIndex++;
            if(pageIndex > 1)
                pageIndex = 0;
            resetScroll();
            resetTextScroll();
        }
        // Up and down reach the list only on page 1.
        if(pageIndex == 1)
        {
            if(GameScreen.isKeyPressed(1028))
            {
                resetTextScroll();
                scrollUpPending = true;
                return;
            }
            if(GameScreen.isKeyPressed(2304))
            {
                resetTextScroll();
                scrollDownPending = true;
            }
        }
    }

    final void drawQuestLog(int x, int y)
    {
        drawUIMuster(0, 0, 86, false);
        drawUIMuster(0, 0, 87 + pageIndex, false);
        drawUIMuster(0, 0, 89 + pageIndex, false);
        unnamed.Paint.drawNumber(Engine.graphics, GameScreen.digitImage, SaveData.money, 68, 196, 7, 7, 0);
        if(pageIndex == 0)
        {
            // A negative currentQuest shows messages[57] instead of a quest log.
            String questLog = SaveData.currentQuest >= 0 ? SaveData.questLog(SaveData.currentQuest) : GameText.messages[57];
            drawText(new StringBuffer(String.valueOf(GameText.messages[123])).append(GameText.separators[0]).append(questLog).toString(), 8, 51, 160, 122, 0);
            return;
        }
        if(pageIndex == 1)
        {
            drawQuestList(12, 49, 156, 82);
            drawUIMuster(0, 0, 67, false);
            // The quest list comes from game.selectionList; without one, nothing below the frame
            // is drawn.
            if(game.selectionList == null)
                return;
            if(game.selectionList.length <= 0)
                return;
            drawText(new StringBuffer(String.valueOf(GameText.messages[123])).append(GameText.separators[0]).append(Story.questText(game.selectionList[currentIndex()])).toString(), 10, 142, 157, 43, 13428728);
        }
    }

    /**
     * Draws up to three quest rows, each a title plus state label, with a scrollbar and the same
     * one-row scroll rules as drawSkillList.
     */
    private void drawQuestList(int x, int y, int width, int height)
    {
        if(game.selectionList == null)
            return;
        int count;
        if((count = game.selectionList.length) <= 0)
            return;
        int pad = 27 - unnamed.Fonts.fontHeight >> 1;
        int rows = 3;
        if(count < 3)
            rows = count;
        for(int i = 0; i < rows; i++)
        {
            short quest = game.selectionList[i + scrollOffset];
            // The quest's state from QuestManager indexes the label appended to the title.
            String line = new StringBuffer(String.valueOf(Story.questTitle(quest))).append(GameText.questStateLabels[QuestManager.getState(quest)]).toString();
            if(i == cursor)
                unnamed.Text.drawString(Engine.graphics, line, 12076620, x, y + pad + i * 27, 20);
            else
                unnamed.Text.drawString(Engine.graphics, line, 2072249, x, y + pad + i * 27, 20);
        }

        if(Engine.simpleMode)
            x -= 40;
        unnamed.Paint.drawRegion(Engine.graphics, GameScreen.arrowImage, x + 156 - 7, y + 2, 6, 4, 0, 0);
        unnamed.Paint.drawRegion(Engine.graphics, GameScreen.arrowImage, x + 156 - 7, y + 2 + 8 + rows * 27 - 15, 6, 4, 0, 4);
        unnamed.Paint.drawFrame(Engine.graphics, x + 156 - 6, y + 2 + 8, 4, rows * 27 - 16, new int[] {
            2312813
        });
        unnamed.Paint.drawFrame(Engine.graphics, x + 156 - 7, y + 2 + 8 + (scrollOffset + cursor) * (rows * 27 - 16) / count, 6, (rows * 27 - 16) / count, new int[] {
            2312813, 16772700
        });
        if(scrollUpPending)
        {
            if(cursor > 0)
                cursor--;
            else
            if(cursor == 0 && scrollOffset > 0)
                scrollOffset--;
            scrollUpPending = false;
        }
        if(scrollDownPending)
        {
            if(cursor < rows - 1)
                cursor++;
            else
            if(cursor == rows - 1 && scrollOffset + cursor < count - 1)
                scrollOffset++;
            scrollDownPending = false;
        }
    }

    /**
     * Buying shows game.selectionList; selling shows the bag on the current tab. The description
     * appears from actionMenuState 10 upward.
     */
    final void drawShopGrid(int x, int y, boolean buying, boolean focused)
    {
        // Both sides use a five-column grid placed 48px right of and 111px below x, y. The
        // description uses the same cursor index.
        if(buying)
        {
            drawSelectionGrid(Engine.graphics, x + 48, y + 111, 5, 3, focused);
            if(game.actionMenuState >= 10)
                drawText(SaveData.describeItem(game.selectionList[currentIndex()], 0, true, false), x + 42, y + 198, 157, 43, 13428728);
        } else
        {
            drawBagGrid(Engine.graphics, tab, x + 48, y + 111, 5, 3, focused);
            if(game.actionMenuState >= 10)
                drawText(SaveData.describeItem(SaveData.itemAt(tab, currentIndex()), 0, true, false), x + 42, y + 198, 157, 43, 13428728);
        }
    }

    final void updateShopGrid(boolean buying)
    {
        // Each shop step moves one level by ×10 or /10 on game.actionMenuState.
        if(GameScreen.isKeyPressed(65536))
        {
            game.actionMenuState /= 10;
            return;
        }
        if(GameScreen.isKeyPressed(0x8000 | 0x4020))
        {
            // Selling refuses confirm when the cursor is past the last bag entry, such as after
            // the tab has emptied.
            if(!buying && currentIndex() >= SaveData.itemCount(tab))
                return;
            game.actionMenuState *= 10;
            return;
        }
        if(GameScreen.isKeyPressed(1028))
        {
            resetTextScroll();
            scrollUpPending = true;
            return;
        }
        if(GameScreen.isKeyPressed(2304))
        {
            resetTextScroll();
            scrollDownPending = true;
            return;
        }
        if(GameScreen.isKeyPressed(4112))
        {
            resetTextScroll();
            scrollLeftPending = true;
            return;
        }
        if(GameScreen.isKeyPressed(8256))
        {
            resetTextScroll();
            scrollRightPending = true;
        }
    }

    /**
     * Reads the quantity. Confirm stores it in game.tradeCount and goes one level deeper, to the
     * confirm box.
     */
    final void updateShopQuantity(boolean buying)
    {
        int count;
        switch(count = drawQuantity(true, false, buying))
        {
        case -1:
            game.actionMenuState /= 10;
            return;

        case 0:
            return;

        default:
            game.tradeCount = count;
            game.actionMenuState *= 10;
            return;
        }
    }

    /**
     * Draws the frame and the unfocused grid behind a box naming the item and tradeCount. Buying
     * names the selection-list entry; selling names the bag entry.
     */
    final void drawShopConfirm(int x, int y, boolean buying)
    {
        drawShopFrame(-32, -56, buying);
        drawShopGrid(-32, -56, buying, false);
        if(buying)
        {
            drawConfirm(new StringBuffer(String.valueOf(GameText.messages[76])).append(SaveData.itemName(game.selectionList[currentIndex()])).append("x").append(game.tradeCount).append(GameText.separators[6]).toString(), "\u786e\u5b9a", "\u53d6\u6d88", 0);
            return;
        }
        drawConfirm(new StringBuffer(String.valueOf(GameText.messages[124])).append(SaveData.itemName(SaveData.itemAt(tab, currentIndex()))).append("x").append(game.tradeCount).append(GameText.separators[6]).toString(), "\u786e\u5b9a", "\u53d6\u6d88", 0);
    }

    /**
     * Buying checks total gold (count times price) before adding items; short gold only queues
     * messages[78]. Both outcomes go back /100.
     */
    final void updateShopConfirm(boolean buying)
    {
        // Shop states are side 1 or 2, grid 10 or 20, quantity 100 or 200, and confirm 1000 or
        // 2000. Every answer here divides by 100, back to the grid.
        if(buying)
        {
            // Input only, so these strings are never drawn.
            switch(drawConfirm("?", "?", "?", 1))
            {
            case 1:
                int cost;
                // The total is tradeCount times the unit price, checked before anything changes,
                // so 3 at 40 needs 120 gold.
                if(SaveData.hasGold(cost = game.tradeCount * SaveData.buyPrice(game.selectionList[currentIndex()])))
                {
                    SaveData.spendGold(cost);
                    SaveData.addItem(game.selectionList[currentIndex()], game.tradeCount);
                    addMessage(new StringBuffer(String.valueOf(GameText.messages[77])).append(SaveData.itemName(game.selectionList[currentIndex()])).append("x").append(game.tradeCount).toString());
                } else
                {
                    addMessage(GameText.messages[78]);
                }
                game.actionMenuState /= 100;
                return;

            case 2:
                game.actionMenuState /= 100;
                break;

            default:
                break;
            }
            return;
        }
        // Selling has no gold check. It pays tradeCount times the sell price, removes the items,
        // and resets the cursor if the entry emptied.
        switch(drawConfirm(GameText.separators[6], "?", "?", 1))
        {
        case 1:
            short item = SaveData.itemAt(tab, currentIndex());
            int earned;
            SaveData.addGold(earned = game.tradeCount * SaveData.sellPrice(item));
            SaveData.adjustItem(item, game.tradeCount, -1);
            if(currentIndex() >= SaveData.itemCount(tab))
                resetScroll();
            addMessage(new StringBuffer(String.valueOf(GameText.messages[77])).append(earned).append("\u91d1\u5e01").toString());
            // fall through
        case 2:
            game.actionMenuState /= 100;
            break;

        default:
            break;
        }
    }

    /**
     * Draws icon iconOf(item) from a sheet of six 16px icons per row, so icon 13 is column 1, row
     * 2, at (16, 32). A negative icon draws nothing.
     */
    private static void drawIcon(Image image, int x, int y, int item)
    {
        int icon;
        if((icon = SaveData.iconOf(item)) < 0)
            return;
        unnamed.Paint.drawRegion(Engine.graphics, image, x, y, 16, 16, icon % 6 << 4, icon / 6 << 4);
    }

    /**
     * Buying and selling share the frame and differ only in the last element, 97 or 98.
     */
    final void drawShopFrame(int x, int y, boolean buying)
    {
        drawUIMuster(0, 0, 95, false);
        drawUIMuster(0, 0, 96, false);
        drawUIMuster(0, 0, 66, false);
        drawUIMuster(0, 0, 67, false);
        unnamed.Paint.drawNumber(Engine.graphics, GameScreen.digitImage, SaveData.money, x + 100, y + 252, 7, 7, 0);
        if(buying)
        {
            drawUIMuster(0, 0, 97, false);
            return;
        }
        drawUIMuster(0, 0, 98, false);
    }

    /**
     * Any key in the 12368 mask switches from buying (1) to selling (2) and back, and resets the scroll.
     */
    final void updateShopSide(boolean buying)
    {
        // Back closes the whole shop. Confirm enters the grid: 1 × 10 when buying, 2 × 10 when
        // selling.
        if(GameScreen.isKeyPressed(65536))
        {
            game.closeActionMenu();
            return;
        }
        if(GameScreen.isKeyPressed(0x4020 | 0x8000 | 0x900))
        {
            game.actionMenuState *= 10;
            return;
        }
        if(GameScreen.isKeyPressed(12368))
        {
            game.actionMenuState = buying ? 2 : 1;
            resetScroll();
        }
    }

    /**
     * Fills game.selectionList with item ids. Mode 0 takes items whose flags contain every bit of
     * at least one of masks 1 to 5; mode 1 takes items containing every bit of masks[0]. It counts
     * first, then fills in item order.
     */
    final void fillShopList(int mode)
    {
        int count = 0;
        int masks[] = {
            20, 132, 260, 2052, 516, 1028
        };
        for(int item = 0; item < SaveData.allItemCount(); item++)
        {
            int flags = SaveData.itemFlags(item);
            switch(mode)
            {
            case 0:
                // The break stops at the first matching mask, so an item matching several masks is
                // counted and listed once.
                for(int l1 = 1; l1 < masks.length; l1++)
                {
                    if((flags & masks[l1]) != masks[l1])
                        continue;
                    count++;
                    break;
                }

                break;

            case 1:
                if((flags & masks[0]) == masks[0])
                    count++;
                break;

            default:
                break;
            }
        }

        // With no match, game.selectionList is left as it was.
        if(count == 0)
            return;
        game.selectionList = new short[count];
        count = 0;
        for(int item = 0; item < SaveData.allItemCount(); item++)
        {
            int flags = SaveData.itemFlags(item);
            switch(mode)
            {
            case 0:
                for(int i3 = 1; i3 < masks.length; i3++)
                {
                    if((flags & masks[i3]) != masks[i3])
                        continue;
                    game.selectionList[count++] = (short)item;
                    break;
                }

                break;

            case 1:
                if((flags & masks[0]) == masks[0])
                    game.selectionList[count++] = (short)item;
                break;

            default:
                break;
            }
        }

    }

    /**
     * Picks an equipment category. A pick lists every recipe whose result item's flags contain
     * every bit of that category's mask, then goes one level deeper.
     */
    final void updateCraftCategories()
    {
        int category;
        switch(category = drawChoices(Engine.graphics, GameText.equipmentCategories(), 176, true))
        {
        case -2:
            game.closeActionMenu();
            return;

        case -1:
            return;

        default:
            int count = 0;
            // Category k uses masks[k], so the array must be as long as
            // GameText.equipmentCategories().
            int masks[] = {
                136, 264, 2056, 520, 1032
            };
            for(int i = 0; i < SaveData.recipeCount(); i++)
                if((SaveData.itemFlags(SaveData.recipeResult(i)) & masks[category]) == masks[category])
                    count++;

            // With no match, selectionList keeps its previous value and the state still advances.
            if(count != 0)
            {
                game.selectionList = new short[count];
                int j = 0;
                for(short recipe = 0; recipe < SaveData.recipeCount(); recipe++)
                    if((SaveData.itemFlags(SaveData.recipeResult(recipe)) & masks[category]) == masks[category])
                        game.selectionList[j++] = recipe;

            }
            game.actionMenuState *= 10;
            return;
        }
    }

    final void drawCraftCategories(int x, int y)
    {
        drawUIMuster(0, 0, 99, false);
        unnamed.Paint.drawNumber(Engine.graphics, GameScreen.digitImage, SaveData.money, 68, 196, 7, 7, 0);
        drawChoices(Engine.graphics, GameText.equipmentCategories(), 128, false);
    }

    /**
     * Back clears scroll and text and goes up; confirm goes on to the recipe text; up and down set
     * flags that drawRecipeList applies.
     */
    final void updateRecipeList()
    {
        if(GameScreen.isKeyPressed(65536))
        {
            resetTextScroll();
            resetScroll();
            game.actionMenuState /= 10;
            return;
        }
        if(GameScreen.isKeyPressed(0x8000 | 0x4020))
        {
            game.actionMenuState *= 10;
            return;
        }
        if(GameScreen.isKeyPressed(1028))
        {
            resetTextScroll();
            scrollUpPending = true;
            return;
        }
        if(GameScreen.isKeyPressed(2304))
        {
            resetTextScroll();
            scrollDownPending = true;
        }
    }

    /**
     * Same three-row list, highlight bar and scrollbar as drawSkillList, showing each recipe's
     * result icon and name, and the description of the highlighted result.
     */
    final void drawRecipeList(int x, int y)
    {
        drawUIMuster(0, 0, 99, false);
        drawUIMuster(0, 0, 67, false);
        drawUIMuster(0, 0, 100, false);
        drawUIMuster(0, 0, 101, false);
        unnamed.Paint.drawNumber(Engine.graphics, GameScreen.digitImage, SaveData.money, 68, 196, 7, 7, 0);
        Graphics graphics = Engine.graphics;
        int top = 49;
        int left = 32;
        if(game.selectionList != null)
        {
            int count = game.selectionList.length;
            int pad = 27 - unnamed.Fonts.fontHeight >> 1;
            int rows = 3;
            if(count < 3)
                rows = count;
            drawUIMuster(0, cursor * 27, 102, false);
            for(int i = 0; i < rows; i++)
            {
                // selectionList holds recipe indexes here; recipeResult turns one into the item it
                // makes.
                short recipe = game.selectionList[i + scrollOffset];
                drawIcon(game.itemIcons, left - 20, top + 1 + pad + i * 27, SaveData.recipeResult(recipe));
                if(i == cursor)
                {
                    unnamed.Text.drawString(graphics, SaveData.itemName(SaveData.recipeResult(recipe)), 1447749, left + (85 - unnamed.Fonts.font.stringWidth(SaveData.itemName(SaveData.recipeResult(recipe))) >> 1), top + pad + i * 27, 20);
                    unnamed.Text.drawString(graphics, GameText.messages[84], 1447749, left + 86 + (42 - unnamed.Fonts.font.stringWidth(GameText.messages[84]) >> 1), top + pad + i * 27, 20);
                } else
                {
                    unnamed.Text.drawString(graphics, SaveData.itemName(SaveData.recipeResult(recipe)), 13428728, left + (85 - unnamed.Fonts.font.stringWidth(SaveData.itemName(SaveData.recipeResult(recipe))) >> 1), top + pad + i * 27, 20);
                    unnamed.Text.drawString(graphics, GameText.messages[84], 13428728, left + 86 + (42 - unnamed.Fonts.font.stringWidth(GameText.messages[84]) >> 1), top + pad + i * 27, 20);
                }
            }

            unnamed.Paint.drawRegion(Engine.graphics, GameScreen.arrowImage, left + 136 - 7, top + 2, 6, 4, 0, 0);
            unnamed.Paint.drawRegion(Engine.graphics, GameScreen.arrowImage, left + 136 - 7, top + 2 + 8 + rows * 27 - 15, 6, 4, 0, 4);
            unnamed.Paint.drawFrame(graphics, left + 136 - 6, top + 2 + 8, 4, rows * 27 - 16, new int[] {
                2312813
            });
            unnamed.Paint.drawFrame(graphics, left + 136 - 7, top + 2 + 8 + (scrollOffset + cursor) * (rows * 27 - 16) / count, 6, (rows * 27 - 16) / count, new int[] {
                2312813, 16772700
            });
            if(scrollUpPending)
            {
                if(cursor > 0)
                    cursor--;
                else
                if(cursor == 0 && scrollOffset > 0)
                    scrollOffset--;
                scrollUpPending = false;
            }
            if(scrollDownPending)
            {
                if(cursor < rows - 1)
                    cursor++;
                else
                if(cursor == rows - 1 && scrollOffset + cursor < count - 1)
                    scrollOffset++;
                scrollDownPending = false;
            }
            drawText(SaveData.describeItem(SaveData.recipeResult(game.selectionList[currentIndex()]), 0, true, false), 10, 142, 157, 43, 13428728);
        }
    }

    /**
     * Shows the recipe text for the highlighted recipe; x and y shift the money number and the
     * text.
     */
    final void drawRecipeText(int x, int y)
    {
        drawUIMuster(0, 0, 99, false);
        drawUIMuster(0, 0, 87, false);
        unnamed.Paint.drawNumber(Engine.graphics, GameScreen.digitImage, SaveData.money, x + 100, y + 252, 7, 7, 0);
        drawText(SaveData.recipeText(game.selectionList[currentIndex()]), x + 42, y + 107, 156, 122, 0);
    }

    final void updateRecipeText()
    {
        if(GameScreen.isKeyPressed(65536))
        {
            game.actionMenuState /= 10;
            return;
        }
        if(GameScreen.isKeyPressed(0x4020 | 0x8000))
            game.actionMenuState *= 10;
    }

    /**
     * Draws the recipe text with the yes or no question on top of it.
     */
    final void drawCraftConfirm(int x, int y)
    {
        drawRecipeText(-32, -56);
        drawConfirm(GameText.messages[125], "\u662f", "\u5426", 0);
    }

    /**
     * Confirm crafts the recipe under the cursor and reports success or messages[127]. Either answer
     * goes back one level.
     */
    final void updateCraftConfirm()
    {
        // Only answer 1 crafts. SaveData.craft reports success or failure, and both outcomes
        // return one level.
        int answer;
        if((answer = drawConfirm(GameText.messages[125], "\u662f", "\u5426", 1)) == 1)
        {
            // The same recipe index is read again after crafting to name the result.
            if(SaveData.craft(game.selectionList[currentIndex()]))
                addMessage(new StringBuffer(String.valueOf(GameText.messages[126])).append(GameText.messages[77]).append(GameText.separators[0]).append(SaveData.itemName(SaveData.recipeResult(game.selectionList[currentIndex()]))).toString());
            else
                addMessage(GameText.messages[127]);
            game.actionMenuState /= 10;
            return;
        }
        if(answer == 2)
            game.actionMenuState /= 10;
    }

    /**
     * Marks all 30 slots free. Positions and frames are left in place and get overwritten on the
     * next spawn.
     */
    final void clearEffects()
    {
        for(int i = 0; i < effectSlots.length; i++)
            effectSlots[i][0] = 0;

    }

    /**
     * Every 10th call spawns one effect in the first free slot; every call then moves each live
     * effect and advances its animation.
     */
    final void updateEffects(int i)
    {
        effectCounter++;
        if(effectCounter == 10)
        {
            // Start x is a multiple of 35 from Clock.nextInt(5), and type 1 shifts it a further
            // 88px right.
            int startX = unnamed.Clock.nextInt(5) * 35;
            int type = 1;
            // Only type 1 is spawned, and with all 30 slots in use the spawn is skipped.
            for(int slot = 0; slot < effectSlots.length; slot++)
            {
                if(effectSlots[slot][0] != 0)
                    continue;
                effectSlots[slot][0] = type;
                effectSlots[slot][1] = startX;
                effectSlots[slot][2] = 0;
                effectSlots[slot][3] = 0;
                switch(type)
                {
                case 1:
                    // Type 1 moves 6px left and 4px up per call.
                    effectSlots[slot][1] += 88;
                    effectSlots[slot][4] = -6;
                    effectSlots[slot][5] = -4;
                    break;

                case 2:
                    effectSlots[slot][4] = -4;
                    effectSlots[slot][5] = -8;
                    break;

                case 3:
                case 4:
                    effectSlots[slot][1] += unnamed.Clock.nextInt(35);
                    effectSlots[slot][4] = unnamed.Clock.randomSigned(2);
                    effectSlots[slot][5] = -4;
                    break;

                default:
                    break;
                }
                // Every effect starts at y 208, the bottom edge.
                effectSlots[slot][6] = 208;
                break;
            }

            effectCounter = 0;
        }
        for(int j = 0; j < effectSlots.length; j++)
        {
            if(effectSlots[j][0] <= 0)
                continue;
            // Rising effects end once fully past the left or top edge, judged by the current
            // frame's width and height. Other effects end past x 176 or y 208.
            if(effectSlots[j][5] < 0)
            {
                if(effectSlots[j][1] < -effectParam(effectSlots[j][0], effectSlots[j][2], 0) || effectSlots[j][6] < -effectParam(effectSlots[j][0], effectSlots[j][2], 1))
                {
                    effectSlots[j][0] = 0;
                    continue;
                }
            } else
            if(effectSlots[j][1] > 176 || effectSlots[j][6] > 208)
            {
                effectSlots[j][0] = 0;
                continue;
            }
            // Position changes after the despawn check, so that check sees the position from the
            // previous call.
            effectSlots[j][1] += effectSlots[j][4];
            effectSlots[j][6] += effectSlots[j][5];
            // Frame timing comes from columns 4, 5 and 6 of the current frame's row.
            int lastFrame = effectParam(effectSlots[j][0], effectSlots[j][2], 4);
            int frameTicks = effectParam(effectSlots[j][0], effectSlots[j][2], 5);
            int nextType = effectParam(effectSlots[j][0], effectSlots[j][2], 6);
            // A frame holds for frameTicks + 1 calls, so type 1's value of 3 shows each frame for
            // 4 calls.
            effectSlots[j][3]++;
            if(effectSlots[j][3] > frameTicks)
            {
                effectSlots[j][2]++;
                effectSlots[j][3] = 0;
                // Past the last frame, the animation restarts at 0 as type nextType. Type 1
                // becomes type 2 after 6 frames, and type 2 names itself, so it loops its 4
                // frames. The x and y steps stay as they were.
                if(effectSlots[j][2] > lastFrame)
                {
                    effectSlots[j][2] = 0;
                    effectSlots[j][0] = nextType;
                }
            }
        }

    }

    /**
     * Per-frame data by effect type. The columns are width, height, source x, source y, last frame
     * index, ticks per frame and next type. Types without a table read as 0.
     */
    private static int effectParam(int type, int frame, int column)
    {
        switch(type)
        {
        case 1:
            // Six frames, all sharing last frame 5, 3 ticks and next type 2.
            int type1Frames[][] = {
                {
                    30, 9, 0, 0, 5, 3, 2, 0
                }, {
                    26, 19, 30, 0, 5, 3, 2, 0
                }, {
                    12, 28, 56, 0, 5, 3, 2, 0
                }, {
                    31, 15, 68, 0, 5, 3, 2, 0
                }, {
                    29, 7, 99, 0, 5, 3, 2, 0
                }, {
                    24, 23, 128, 0, 5, 3, 2, 0
                }
            };
            return type1Frames[frame][column];

        case 2:
            // Four frames from source row 22, with last frame 3, 4 ticks and next type 2.
            int type2Frames[][] = {
                {
                    10, 6, 0, 22, 3, 4, 2, 0
                }, {
                    14, 6, 10, 22, 3, 4, 2, 0
                }, {
                    10, 5, 24, 22, 3, 4, 2, 0
                }, {
                    5, 2, 36, 22, 3, 4, 2, 0
                }
            };
            return type2Frames[frame][column];
        }
        return 0;
    }

    /**
     * Draws the current frame of each live effect from effectImage at the effect's position.
     */
    final void drawEffects()
    {
        for(int i = 0; i < effectSlots.length; i++)
        {
            if(effectSlots[i][0] == 0)
                continue;
            int x = effectSlots[i][1];
            int y = effectSlots[i][6];
            int width = effectParam(effectSlots[i][0], effectSlots[i][2], 0);
            int height = effectParam(effectSlots[i][0], effectSlots[i][2], 1);
            int srcX = effectParam(effectSlots[i][0], effectSlots[i][2], 2);
            int srcY = effectParam(effectSlots[i][0], effectSlots[i][2], 3);
            unnamed.Paint.drawRegion(Engine.graphics, GameScreen.effectImage, x, y, width, height, srcX, srcY);
        }

    }

    /**
     * Draws the text in a full-width box. Returns true only on a 0x4020 | 0x8000 key press after
     * the text has finished showing.
     */
    static boolean drawStoryText(String text, int x, int y, int width, int height, int color)
    {
        unnamed.Text.drawTextBox(Engine.graphics, text, color, 0, y, 176, height, false, 0);
        if(GameScreen.isKeyPressed(0x4020 | 0x8000))
            return unnamed.Text.isTextComplete();
        else
            return false;
    }

    /**
     * Plays or stops music by cue number. With sound off, every cue only stops playback.
     */
    public static void playMusic(int cue)
    {
        if(!Engine.soundOn)
        {
            GameScreen.sound.stop();
            return;
        }
        switch(cue)
        {
        case 0:
            GameScreen.sound.play(BGM_FILES[0], true, 1);
            break;

        case 1:
            // Cue 1 checks the scene first: four scenes get the battle track before any map rule
            // applies.
            if(SaveData.scene == 10608 || SaveData.scene == 30309 || SaveData.scene == 40202 || SaveData.scene == 50611)
            {
                GameScreen.sound.play(BGM_FILES[4], true, 1);
                break;
            }
            if(Engine.mapId == 315)
            {
                GameScreen.sound.play(BGM_FILES[13], true, 1);
                break;
            }
            // Maps are grouped by hundreds. Map 305 is group 3 and gets file 1, groups 2 and 5 get
            // file 2, and group 6 gets file 3.
            if(Engine.mapId / 100 == 1 || Engine.mapId / 100 == 3 || Engine.mapId / 100 == 4)
            {
                GameScreen.sound.play(BGM_FILES[1], true, 1);
                break;
            }
            if(Engine.mapId / 100 == 2 || Engine.mapId / 100 == 5)
            {
                GameScreen.sound.play(BGM_FILES[2], true, 1);
                break;
            }
            if(Engine.mapId / 100 == 6)
            {
                GameScreen.sound.play(BGM_FILES[3], true, 1);
                break;
            }
            if(SaveData.scene == 50611 || SaveData.scene == 30309 || SaveData.scene == 40202)
                GameScreen.sound.play(BGM_FILES[4], true, 1);
            break;

        case 2:
            GameScreen.sound.play(BGM_FILES[4], true, 1);
            break;

        case 3:
            // Cues 3 and 4 play once, with the loop flag false; cues 0, 1, 2 and 10 loop.
            GameScreen.sound.play(BGM_FILES[5], false, 1);
            break;

        case 4:
            GameScreen.sound.play(BGM_FILES[6], false, 1);
            break;

        case 10:
            GameScreen.sound.play(BGM_FILES[13], true, 1);
            break;

        default:
            break;
        }
    }

}
