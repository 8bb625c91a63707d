package main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws and drives the in-game menus: item grids, ranking board, choice and confirm boxes, the
 * message queue, and the equipment, skill, rank, fusion, shop and crafting screens. Most screens
 * nest through Engine.subMenuState or game.tradeState. A screen goes one level deeper by multiplying
 * the state by 10 or 100 and goes back by dividing by the same factor. A mismatched factor lands
 * on a different screen.
 */
final class GameMenu {

    private GameScreen game;
    private int cursor = 0;
    private int scrollOffset = 0;
    /**
     * The scroll*Pending flags are only set by input handlers. The next draw call applies them,
     * because only the draw call knows the column count and the list length. A move therefore
     * shows one frame after the key press.
     */
    private boolean scrollUpPending = false;
    private boolean scrollDownPending = false;
    private boolean scrollLeftPending = false;
    private boolean scrollRightPending = false;
    private int selectedIndex = 0;
    private int dialogChoice = 0;
    boolean dialogOpen = false;
    private int dialogType;
    private int messageState = 0;
    private int messageScroll = 0;
    boolean hasMessage = false;
    /**
     * Fixed queue of ten messages. A null slot is free, and addMessage drops the text when all ten
     * are taken.
     */
    String[] messages = new String[10];
    boolean listOpen = false;
    private boolean flagToggled = false;
    private int currentType;
    private int animPhase = 0;
    private int flashTimer = 0;
    /**
     * Per-element layout data read by drawUIMuster. See the indexing there.
     */
    private final short[] iconCoords;
    int footerFrame;
    int toastTimer;
    private int digitBlink;
    int selectedSlot;
    boolean digitsVisible;
    private int[] digits;
    private int digitActor;
    int mainMenuIndex;
    int subIndex;
    private int chosenCount;
    private int columnIndex;
    private int rowIndex;
    int tab;
    /**
     * Shared buffer whose meaning depends on the screen. It holds ranking triples (tabs 0 and 1),
     * collection item ids with -1 for unknown (tab 2), or six stat deltas after equipping or
     * fusion.
     */
    private int[] itemList;
    private short quantity;
    /**
     * Two member ids chosen for fusion. -1 means not chosen yet.
     */
    private int[] fusionPair;
    private String[] itemNames;
    private int[] itemIds;
    private int subMode;
    private int pageIndex;
    /**
     * 30 overlay effect slots of 7 ints: [0] type (0 = free), [1] x, [2] frame, [3] tick within
     * frame, [4] dx, [5] dy, [6] y.
     */
    private int[][] effectSlots;
    private int effectCounter;
    /**
     * playMusic reads tracks by position in this array, so reordering it changes which track each
     * case plays.
     */
    static final String[] BGM_FILES = {"menu.mid", "city.mid", "yewai.mid", "shandong.mid", "battle.mid", "win.mid",
            "fail.mid", "box.mid", "skills.wav", "ui.wav", "attack.wav", "firebattle.wav", "system.wav", "cg.mid"};

    GameMenu(GameScreen game)
    {
        // Element table filled in place. Entries not set stay 0: zero offset, frame 0 of sprite
        // slot 0.
        short[] ss = new short[512];
        ss[2] = 1;
        ss[3] = 1;
        ss[6] = 2;
        ss[7] = 1;
        ss[10] = 3;
        ss[11] = 1;
        ss[14] = 4;
        ss[15] = 1;
        ss[18] = 5;
        ss[19] = 1;
        ss[22] = 6;
        ss[23] = 1;
        ss[26] = 7;
        ss[27] = 1;
        ss[30] = 8;
        ss[31] = 1;
        ss[34] = 9;
        ss[35] = 1;
        ss[38] = 10;
        ss[39] = 1;
        ss[42] = 11;
        ss[43] = 1;
        ss[46] = 12;
        ss[47] = 1;
        ss[50] = 13;
        ss[51] = 1;
        ss[54] = 14;
        ss[55] = 1;
        ss[58] = 15;
        ss[59] = 1;
        ss[62] = 16;
        ss[63] = 1;
        ss[66] = 17;
        ss[67] = 1;
        ss[70] = 18;
        ss[71] = 1;
        ss[74] = 19;
        ss[75] = 1;
        ss[78] = 20;
        ss[79] = 1;
        ss[82] = 26;
        ss[83] = 1;
        ss[86] = 23;
        ss[87] = 1;
        ss[90] = 24;
        ss[91] = 1;
        ss[94] = 25;
        ss[95] = 1;
        ss[98] = 21;
        ss[99] = 1;
        ss[100] = 94;
        ss[101] = 263;
        ss[102] = 22;
        ss[103] = 1;
        ss[104] = 94;
        ss[105] = 288;
        ss[106] = 27;
        ss[107] = 1;
        ss[110] = 2;
        ss[114] = 3;
        ss[118] = 4;
        ss[122] = 5;
        ss[126] = 6;
        ss[130] = 7;
        ss[134] = 8;
        ss[138] = 9;
        ss[142] = 10;
        ss[146] = 11;
        ss[150] = 12;
        ss[154] = 13;
        ss[158] = 14;
        ss[162] = 15;
        ss[166] = 16;
        ss[170] = 17;
        ss[174] = 18;
        ss[178] = 19;
        ss[182] = 20;
        ss[186] = 21;
        ss[190] = 22;
        ss[194] = 31;
        ss[198] = 36;
        ss[202] = 27;
        ss[206] = 23;
        ss[210] = 24;
        ss[214] = 25;
        ss[218] = 26;
        ss[222] = 28;
        ss[226] = 29;
        ss[230] = 30;
        ss[234] = 33;
        ss[238] = 34;
        ss[242] = 35;
        ss[246] = 32;
        ss[250] = 37;
        ss[254] = 38;
        ss[258] = 39;
        ss[262] = 40;
        ss[266] = 41;
        ss[270] = 42;
        ss[274] = 43;
        ss[278] = 44;
        ss[282] = 45;
        ss[286] = 46;
        ss[290] = 47;
        ss[294] = 48;
        ss[298] = 49;
        ss[302] = 50;
        ss[306] = 51;
        ss[310] = 52;
        ss[314] = 53;
        ss[318] = 54;
        ss[322] = 55;
        ss[326] = 56;
        ss[330] = 57;
        ss[334] = 58;
        ss[338] = 59;
        ss[342] = 60;
        ss[346] = 61;
        ss[350] = 62;
        ss[354] = 63;
        ss[358] = 64;
        ss[362] = 65;
        ss[366] = 66;
        ss[370] = 67;
        ss[374] = 68;
        ss[378] = 69;
        ss[382] = 70;
        ss[386] = 71;
        ss[390] = 72;
        ss[394] = 73;
        ss[398] = 74;
        ss[402] = 75;
        ss[406] = 76;
        ss[410] = 77;
        ss[412] = -3;
        ss[413] = -3;
        ss[414] = 78;
        ss[418] = 59;
        ss[422] = 79;
        ss[426] = 80;
        ss[430] = 81;
        ss[434] = 82;
        ss[438] = 83;
        ss[442] = 84;
        ss[446] = 85;
        ss[450] = 86;
        ss[454] = 87;
        ss[458] = 88;
        ss[462] = 89;
        ss[466] = 90;
        ss[470] = 91;
        ss[474] = 92;
        ss[478] = 93;
        ss[482] = 94;
        ss[486] = 95;
        ss[490] = 96;
        ss[494] = 97;
        ss[498] = 98;
        ss[502] = 99;
        ss[510] = 100;
        iconCoords = ss;
        footerFrame = 0;
        toastTimer = 0;
        digitBlink = 0;
        selectedSlot = -1;
        digitsVisible = false;
        digits = new int[4];
        digitActor = 0;
        mainMenuIndex = 0;
        subIndex = 0;
        chosenCount = 0;
        columnIndex = 0;
        rowIndex = 0;
        tab = 0;
        // Quantity pickers start at 1, and drawQuantity resets it to 1 after every confirm or
        // cancel.
        quantity = 1;
        fusionPair = new int[]{
            -1, -1
        };
        subMode = 0;
        pageIndex = 0;
        effectSlots = new int[30][7];
        effectCounter = 0;
        this.game = game;
    }

    /**
     * Draws a window of cols × 3 items from the given bag, the cursor frame and a scrollbar, then
     * applies pending moves. The window is always three rows tall whatever rows is.
     */
    final void drawGrid(Graphics graphics, int bag, int x, int y, int cols, int rows, boolean focused)
    {
        int count;
        // An empty bag returns before the pending flags are cleared, so the move is kept until the
        // bag has items again.
        if((count = SaveData.itemCount(bag)) <= 0)
            return;
        int visible = cols * 3;
        if(count < visible)
            visible = count;
        // The cursor frame is drawn before the icons here, so icons paint over it. drawItemGrid
        // draws it after the icons.
        if(focused)
            drawUIMuster(x - 3 + cursor % cols * 30, y - 3 + cursor / cols * 26, 72, true);
        for(int i = 0; i < visible; i++)
        {
            if(i + scrollOffset < count)
            {
                drawIcon(game.itemIcons, x + i % cols * 30, y + i / cols * 26, SaveData.itemAt(bag, i + scrollOffset));
                // Bag 0 shows no amounts. Other bags print the stack size at the icon's lower
                // right.
                if(bag != 0)
                    unnamed.Paint.drawNumber(Engine.graphics, GameScreen.numImages[0], SaveData.itemAmountAt(bag, i + scrollOffset), x + 19 + i % cols * 30, y + 19 - 7 + i / cols * 26, 6, 7, 1);
            }
        }

        unnamed.Paint.drawRegion(Engine.graphics, GameScreen.arrowImage, x - 8 + cols * 30, y - 5, 6, 4, 0, 0);
        unnamed.Paint.drawRegion(Engine.graphics, GameScreen.arrowImage, x - 8 + cols * 30, y + 75 - 10 + 5, 6, 4, 0, 4);
        unnamed.Paint.drawFrame(graphics, x - 8 + cols * 30 + 1, y, 4, 69, new int[] {
            2312813
        });
        // Number of rows, rounded up. 11 items at 5 columns gives 2 + 1 = 3 rows.
        int pages = count / cols + (count % cols > 0 ? 1 : 0);
        // Thumb height is 69 / rows, and the thumb sits at the row of the current item. At 3 rows
        // the thumb is 23px and row 1 starts 23px down.
        unnamed.Paint.drawFrame(graphics, x - 8 + cols * 30, y + currentIndex() / cols * (69 / pages), 6, 69 / pages, new int[] {
            2312813, 16772700
        });
        if(scrollUpPending)
        {
            // Up moves within the window, otherwise scrolls one row. On the top row of the first
            // page nothing changes.
            if(cursor >= cols)
                cursor -= cols;
            else
            if(scrollOffset >= cols)
                scrollOffset -= cols;
            scrollUpPending = false;
        }
        if(scrollDownPending)
        {
            // cursor < cols * 2 means the cursor is not on the bottom visible row, so it can move
            // within the window instead of scrolling.
            if(cursor < cols * 3 - cols)
            {
                cursor += cols;
                // Clamps to the last item. With 11 items, 5 columns, offset 0 and cursor 7, moving
                // down gives index 12, so the cursor is pulled back by 2 to index 10.
                if(currentIndex() > count - 1)
                    cursor -= currentIndex() - (count - 1);
            } else
            if(currentIndex() / cols < pages - 1)
            {
                scrollOffset += cols;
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
                // Left from the first visible cell scrolls back one row and lands on that row's
                // last cell: cursor 0 becomes cols - 1.
                scrollOffset -= cols;
                cursor = cursor + cols - 1;
            }
            scrollLeftPending = false;
        }
        if(scrollRightPending)
        {
            // Moves right within the window while another item follows. Otherwise it scrolls.
            if(cursor < visible - 1 && currentIndex() < count - 1)
                cursor++;
            else
            if(currentIndex() < count - 1)
            {
                // Right past the window end scrolls one row and steps to the next item. With
                // cursor 14 and 5 columns, the cursor becomes 10 and the offset grows by 5, so the
                // index goes from offset + 14 to offset + 15.
                scrollOffset += cols;
                cursor = cursor - cols + 1;
            }
            scrollRightPending = false;
        }
    }

    /**
     * Three-row list of a member's skills with name and level, a scrollbar, and pending up/down
     * applied after drawing.
     */
    final void drawSkillList(int member, int x, int y, int width, int height)
    {
        if(SaveData.skillCount(member) <= 0)
            return;
        int count = SaveData.skillCount(member);
        // The shift binds after the subtraction, so this is (27 - fontHeight) / 2, which centres
        // text in a 27px row. A 13px font gives 7.
        int pad = 27 - unnamed.Fonts.fontHeight >> 1;
        int rows = 3;
        if(count < 3)
            rows = count;
        // The highlight bar and the level column are both skipped in simpleMode.
        if(!Engine.simpleMode)
            drawUIMuster(0, cursor * 27, 102, false);
        for(int i = 0; i < rows; i++)
        {
            short skill = SaveData.skillAt(member, i + scrollOffset);
            String name = SaveData.skillName(skill);
            String level = new StringBuffer(String.valueOf(SaveData.skillLevelAt(member, i + scrollOffset))).append(GameText.messages[83]).toString();
            if(skill >= 0)
                unnamed.Paint.drawRegion(Engine.graphics, game.skillIconImage, x - 20, y + 1 + pad + i * 27, 16, 16, skill % 6 << 4, skill / 6 << 4);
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

        // In simpleMode the level column is not drawn, so the scrollbar moves 40px left to follow
        // the shorter row.
        if(Engine.simpleMode)
            x -= 40;
        unnamed.Paint.drawRegion(Engine.graphics, GameScreen.arrowImage, x + 136 - 7, y + 2, 6, 4, 0, 0);
        unnamed.Paint.drawRegion(Engine.graphics, GameScreen.arrowImage, x + 136 - 7, y + 2 + 8 + rows * 27 - 15, 6, 4, 0, 4);
        unnamed.Paint.drawFrame(Engine.graphics, x + 136 - 6, y + 2 + 8, 4, rows * 27 - 16, new int[] {
            2312813
        });
        // The thumb height is the track height divided by the skill count, and its position scales
        // with the absolute index. With 3 rows and 10 skills, the track is 65px, the thumb is 6px,
        // and index 4 sits 26px down.
        unnamed.Paint.drawFrame(Engine.graphics, x + 136 - 7, y + 2 + 8 + (scrollOffset + cursor) * (rows * 27 - 16) / count, 6, (rows * 27 - 16) / count, new int[] {
            2312813, 16772700
        });
        if(scrollUpPending)
        {
            // Up first moves the cursor to the top row, then scrolls one entry at a time until
            // offset 0.
            if(cursor > 0)
                cursor--;
            else
            if(cursor == 0 && scrollOffset > 0)
                scrollOffset--;
            scrollUpPending = false;
        }
        if(scrollDownPending)
        {
            // Down stops at the last skill: scrolling happens only while offset + cursor is before
            // count - 1.
            if(cursor < rows - 1)
                cursor++;
            else
            if(cursor == rows - 1 && scrollOffset + cursor < count - 1)
                scrollOffset++;
            scrollDownPending = false;
        }
    }

    /**
     * Ranking and collection board with three tabs. Tabs 0 and 1 read itemList as triples; tab 2
     * reads it as item ids, where -1 shows as unknown.
     */
    final void drawTabs()
    {
        drawUIMuster(0, 0, 119, false);
        drawUIMuster(0, 0, 121 + tab, false);
        drawUIMuster(0, 0, 120, false);
        // Background layers are drawn before the null check, so an empty board still shows its
        // frame.
        if(itemList == null)
            return;
        int count = 0;
        switch(tab)
        {
        case 0:
            // Tabs 0 and 1 store three ints per entry, so the entry count is a third of the
            // length.
            count = itemList.length / 3;
            break;

        case 1:
            count = itemList.length / 3;
            break;

        case 2:
            count = itemList.length;
            break;

        default:
            break;
        }
        int pad = 25 - unnamed.Fonts.fontHeight >> 1;
        int rows = 5;
        if(count < 5)
            rows = count;
        String name = "";
        String value = "";
        for(int i = 0; i < rows; i++)
        {
            int index = scrollOffset + i;
            switch(tab)
            {
            case 0:
            case 1:
                // Triple layout: [0] indexes memberNames, [2] selects a valueNames table, and [1]
                // is the entry within it and the sort key.
                name = GameText.entityNames[itemList[index * 3]];
                value = GameText.getFactionRankTitles(itemList[index * 3 + 2])[itemList[index * 3 + 1]];
                break;

            case 2:
                if(itemList[index] >= 0)
                    name = SaveData.itemName(itemList[index]);
                else
                    name = "???";
                value = "";
                break;

            default:
                break;
            }
            // Shifted after use as an array index, so the printed ranks start at 1.
            index++;
            if(i == cursor)
            {
                unnamed.Text.drawString(Engine.graphics, new StringBuffer(String.valueOf(index)).append(".").append(name).toString(), 9699328, 8, pad + 50 + i * 25, 20);
                // The value column is right-aligned to x = 158.
                unnamed.Text.drawString(Engine.graphics, value, 9699328, 158 - unnamed.Fonts.font.stringWidth(value), pad + 50 + i * 25, 20);
            } else
            {
                unnamed.Text.drawString(Engine.graphics, new StringBuffer(String.valueOf(index)).append(".").append(name).toString(), 0, 8, pad + 50 + i * 25, 20);
                unnamed.Text.drawString(Engine.graphics, value, 0, 158 - unnamed.Fonts.font.stringWidth(value), pad + 50 + i * 25, 20);
            }
            unnamed.Paint.drawLine(Engine.graphics, 8, 50 + unnamed.Fonts.fontHeight + 1 + pad + i * 25, 158, 50 + unnamed.Fonts.fontHeight + 1 + pad + i * 25, 3240634);
        }

        unnamed.Paint.drawRegion(Engine.graphics, GameScreen.arrowImage, 161, 52, 6, 4, 0, 0);
        unnamed.Paint.drawRegion(Engine.graphics, GameScreen.arrowImage, 161, 60 + rows * 25 - 15, 6, 4, 0, 4);
        unnamed.Paint.drawFrame(Engine.graphics, 162, 60, 4, rows * 25 - 16, new int[] {
            2312813
        });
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
     * list. Up and down only set flags, which drawTabs applies.
     */
    final void handleInput()
    {
        if(GameScreen.isKeyPressed(0x10000 | 0x8000 | 0x4020))
        {
            // Leaving drops the list and resets scroll and tab, so reopening starts on tab 0 at
            // the top.
            itemList = null;
            tab = 0;
            resetScroll();
            tab = 0;
            Engine.gameState = Engine.previousState;
            return;
        }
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
     * Stores the state to return to. handleInput restores it when the board is closed.
     */
    final void open()
    {
        Engine.previousState = Engine.gameState;
        tab = 0;
        loadList();
        Engine.gameState = 21;
    }

    /**
     * Fills itemList for the current tab. Tabs 0 and 1 copy the records with three spare slots for
     * the player's entry, which sortList fills. Their record arrays must be a multiple of 3 long.
     */
    private void loadList()
    {
        int i;
        switch(tab)
        {
        case 0:
            i = SaveData.scoreRecords.length;
            itemList = new int[i + 3];
            System.arraycopy(SaveData.scoreRecords, 0, itemList, 0, i);
            sortList();
            return;

        case 1:
            i = SaveData.timeRecords.length;
            itemList = new int[i + 3];
            System.arraycopy(SaveData.timeRecords, 0, itemList, 0, i);
            sortList();
            return;

        case 2:
            i = SaveData.collection.length;
            itemList = new int[i];
            break;

        default:
            return;
        }
        System.arraycopy(SaveData.collection, 0, itemList, 0, i);
        // Items the player owns none of and has not discovered become -1, which drawTabs shows as
        // unknown.
        for(int j = 0; j < itemList.length; j++)
            if(SaveData.itemAmount(itemList[j]) <= 0 && !SaveData.isDiscovered(itemList[j]))
                itemList[j] = -1;

    }

    // Appends the player's own entry and sorts the triples by their value, highest first.
    private void sortList()
    {
        int i = itemList.length;
        int j = 0;
        // The player's entry uses member index 0, SaveData.rank as the value and
        // SaveData.faction as the table.
        itemList[i - 3] = 0;
        itemList[i - 2] = SaveData.rank;
        itemList[i - 1] = SaveData.faction;
        // Exchange sort over whole triples, largest value first. All three fields are swapped
        // together so an entry never gets another entry's name.
        for(j = 0; j < itemList.length / 3 - 1; j++)
        {
            for(int k = j + 1; k < itemList.length / 3; k++)
            {
                int l = 0;
                if(itemList[j * 3 + 1] < itemList[k * 3 + 1])
                {
                    l = itemList[j * 3 + 1];
                    itemList[j * 3 + 1] = itemList[k * 3 + 1];
                    itemList[k * 3 + 1] = l;
                    l = itemList[j * 3];
                    itemList[j * 3] = itemList[k * 3];
                    itemList[k * 3] = l;
                    l = itemList[j * 3 + 2];
                    itemList[j * 3 + 2] = itemList[k * 3 + 2];
                    itemList[k * 3 + 2] = l;
                }
            }

        }

    }

    /**
     * With input false, draws a centred option box and returns -1. With input true, reads keys
     * only: it returns the chosen index on confirm, -2 on cancel, and -1 otherwise. selectedIndex
     * is shared with drawItemList, so the draw and input calls must use the same list.
     */
    private int drawChoices(Graphics graphics, String as[], int width, boolean input)
    {
        if(!input)
        {
            int height = as.length * 24 + 8;
            // Boxes are centred on the 208px screen height. Three options give height 80 and top
            // 64.
            int top = 208 - height >> 1;
            unnamed.Paint.drawFrame(graphics, 176 - width >> 1, top, width, height, new int[] {
                2072249, 2312811, 2072249, 2312811
            });
            for(int i = 0; i < as.length; i++)
            {
                // Row width is the text width plus 32, capped at width - 8.
                int rowWidth = unnamed.Fonts.font.stringWidth(as[i]) + 8 + 24;
                if(rowWidth > width - 8)
                    rowWidth = width - 8;
                if(selectedIndex == i)
                {
                    // The selected row is drawn 8px wider than the others.
                    unnamed.Paint.drawFrame(graphics, 176 - rowWidth - 8 >> 1, top + 4 + selectedIndex * 24, rowWidth + 8, 24, new int[] {
                        1990500, 4635603, 13428728
                    });
                    unnamed.Text.drawOutlinedString(graphics, as[i], -1, top + 4 + i * 24 + (24 - unnamed.Fonts.fontHeight >> 1), 1447749, 14416364, 20);
                } else
                {
                    unnamed.Paint.drawFrame(graphics, 176 - rowWidth >> 1, top + 4 + i * 24, rowWidth, 24, new int[] {
                        2584479, 4635603, 2072249
                    });
                    unnamed.Text.drawOutlinedString(graphics, as[i], -1, top + 4 + i * 24 + (24 - unnamed.Fonts.fontHeight >> 1), 13428728, 4826003, 20);
                }
            }

            return -1;
        }
        int result = -1;
        if(GameScreen.isKeyPressed(0x8000 | 0x4020))
        {
            result = selectedIndex;
            // Reset after confirm so the next box opens on its first option.
            selectedIndex = 0;
        } else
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
        if(GameScreen.isKeyPressed(2304) && selectedIndex < as.length - 1)
            selectedIndex++;
        return result;
    }

    /**
     * Party list with an HP and MP bar per member, 39px per row. itemIds must already hold
     * Team.size() member ids; handleFusionPair builds it.
     */
    private int drawItemList(Graphics graphics, int width, boolean input)
    {
        if(!input)
        {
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
                int member = itemIds[i];
                drawUIMuster(30, top + 4 + i * 39 + 13, member + 77, true);
                int rowY = top + 4 + i * 39 + 6;
                unnamed.Paint.drawRegion(Engine.graphics, GameScreen.digitImage, 104, rowY, 7, 7, 70, 0);
                unnamed.Paint.drawNumber(Engine.graphics, GameScreen.digitImage, SaveData.getHp(member), 103, rowY, 7, 7, 1);
                unnamed.Paint.drawNumber(Engine.graphics, GameScreen.digitImage, SaveData.getMaxHp(member), 112, rowY, 7, 7, 0);
                // Bar width scales the current value to 66px. 30 of 120 HP gives 16px.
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
        // Returns the member id rather than the row. Unlike drawChoices, selectedIndex is kept
        // after confirm.
        if(GameScreen.isKeyPressed(0x8000 | 0x4020))
            result = itemIds[selectedIndex];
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
     * Same grid and movement rules as drawGrid, but over game.selectionList, with the cursor frame
     * drawn on top of the icons.
     */
    final void drawItemGrid(Graphics graphics, int x, int y, int cols, int rows, boolean focused)
    {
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
     * The request* methods only set a flag. The next grid or list draw applies it and clears it.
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

    final void resetScroll()
    {
        cursor = 0;
        scrollOffset = 0;
    }

    /**
     * Absolute list index: first visible entry plus the cursor row or cell.
     */
    final int currentIndex()
    {
        return scrollOffset + cursor;
    }

    /**
     * Mode 0 draws, mode 1 reads keys, and -1 does both. It returns 1 when the first button is
     * confirmed, 2 for the second button or cancel, and 0 while open. dialogChoice is reset on
     * every exit so the next box opens on the first button.
     */
    final int drawConfirm(String text, String yes, String no, int mode)
    {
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
            // Long text pages forward on Clock.tick(10) while more remains.
            if(unnamed.Text.hasMore() && unnamed.Clock.elapsed(10))
                unnamed.Text.nextPage();
        }
        if(mode == 1 || mode == -1)
        {
            if(GameScreen.isKeyPressed(0x8000 | 0x4020))
            {
                GameScreen.clearKeys(0);
                unnamed.Text.reset(false);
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
            // Left selects the first button and right the second. Neither wraps.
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
        return 0;
    }

    /**
     * Draws and reads keys in one call. It returns 1 or 2 on confirm, 0 otherwise. No cancel key
     * is handled, so the box stays until confirmed.
     */
    final int choose(String s, String s1)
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
        unnamed.Text.drawTextShadow(Engine.graphics, s, 14 + (46 - unnamed.Fonts.font.stringWidth(s) >> 1), 93 + (25 - unnamed.Fonts.fontHeight >> 1), 15259487, 0, 20);
        unnamed.Text.drawTextShadow(Engine.graphics, s1, 106 + (46 - unnamed.Fonts.font.stringWidth(s1) >> 1), 93 + (25 - unnamed.Fonts.fontHeight >> 1), 15259487, 0, 20);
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
            String s = GameText.dialogOptions[dialogType * 3];
            String s1 = GameText.dialogOptions[dialogType * 3 + 1];
            String s2 = GameText.dialogOptions[dialogType * 3 + 2];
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
            unnamed.Text.drawTextShadow(Engine.graphics, s, 14 + (46 - unnamed.Fonts.font.stringWidth(s) >> 1), 93 + (25 - unnamed.Fonts.fontHeight >> 1), 15259487, 0, 20);
            unnamed.Text.drawTextShadow(Engine.graphics, s1, 60 + (46 - unnamed.Fonts.font.stringWidth(s1) >> 1), 93 + (25 - unnamed.Fonts.fontHeight >> 1), 15259487, 0, 20);
            unnamed.Text.drawTextShadow(Engine.graphics, s2, 106 + (46 - unnamed.Fonts.font.stringWidth(s2) >> 1), 93 + (25 - unnamed.Fonts.fontHeight >> 1), 15259487, 0, 20);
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
     * Draws wrapped text clipped to the box. Text taller than the box scrolls by itself: pause
     * (state 0), scroll down 2px per frame (1), pause (2), scroll back (3), and repeat.
     */
    final void drawText(String s, int x, int y, int width, int height, int color)
    {
        if(s == null)
            return;
        unnamed.Paint.setClip(Engine.graphics, x, y, width, height);
        String as[];
        if((as = unnamed.Text.wrap(s, unnamed.Fonts.font, width)) == null)
            return;
        int overflow;
        // Overflow is the wrapped height minus the box height. Six lines at fontHeight 12 in a
        // 43px box give 78 - 43 = 35px.
        if((overflow = as.length * (unnamed.Fonts.fontHeight + 1) - height) > 0)
        {
            // The offset is applied before it is advanced, so each step shows on the next frame.
            y -= messageScroll;
            switch(messageState)
            {
            case 0:
            case 2:
                if(unnamed.Clock.elapsed(10))
                    messageState++;
                break;

            case 1:
                messageScroll += 2;
                if(messageScroll >= overflow)
                {
                    messageScroll = overflow;
                    messageState = 2;
                }
                break;

            case 3:
                messageScroll -= 2;
                if(messageScroll <= 0)
                {
                    messageScroll = 0;
                    messageState = 0;
                }
                break;

            default:
                break;
            }
        }
        for(int i = 0; i < as.length; i++)
            unnamed.Text.drawString(Engine.graphics, as[i], color, x, y + i * (unnamed.Fonts.fontHeight + 1), 20);

    }

    /**
     * Call when the shown text changes so the new text starts unscrolled and paused.
     */
    final void resetTextScroll()
    {
        messageState = 0;
        messageScroll = 0;
    }

    final void addMessage(String s)
    {
        for(int i = 0; i < messages.length; i++)
        {
            if(messages[i] != null)
                continue;
            messages[i] = s;
            hasMessage = true;
            break;
        }

    }

    /**
     * Shows only the first queued message. Releasing the confirm key frees its slot, and
     * hasMessage clears once every slot is empty.
     */
    final void updateMessage()
    {
        for(int i = 0; i < messages.length; i++)
        {
            if(messages[i] == null)
                continue;
            // 30px for one line plus fontHeight + 1 for each further line.
            int height = 30 + (unnamed.Fonts.fontHeight + 1) * (unnamed.Text.wrap(messages[i], unnamed.Fonts.font, 176 - unnamed.Fonts.margin).length - 1);
            int top = 208 - height >> 1;
            unnamed.Paint.drawFrame(Engine.graphics, 0, top, 176, height, new int[] {
                0, 13428728
            });
            unnamed.Paint.drawFrame(Engine.graphics, 3, top + 3, 170, height - 6, new int[] {
                13428728, 5294815
            });
            unnamed.Text.drawParagraph(Engine.graphics, messages[i], 0, 176 - (174 - unnamed.Fonts.margin) + 4 >> 1, top + 5 + (20 - unnamed.Fonts.fontHeight >> 1), 176 - unnamed.Fonts.margin);
            if(GameScreen.isKeyJustPressed(0x4020 | 0x8000))
            {
                unnamed.Text.reset(false);
                messages[i] = null;
                GameScreen.clearKeys(1);
            }
            return;
        }

        hasMessage = false;
    }

    final void setMessageType(int type)
    {
        flagToggled = false;
        currentType = type;
        listOpen = true;
    }

    /**
     * Two-option info box whose texts are at choiceTexts[type * 2] and [type * 2 + 1]. flagToggled
     * marks the second option. Confirming acts on the choice and closes the box either way.
     */
    final void drawInfoBox()
    {
        String as[] = unnamed.Text.wrap(GameText.choiceTexts[currentType << 1], unnamed.Fonts.font, 168);
        String as1[] = unnamed.Text.wrap(GameText.choiceTexts[(currentType << 1) + 1], unnamed.Fonts.font, 168);
        int firstHeight = as.length * (unnamed.Fonts.fontHeight + 1) + 1;
        int secondHeight = as1.length * (unnamed.Fonts.fontHeight + 1);
        int height = firstHeight + secondHeight + 6;
        int top = 208 - height >> 1;
        unnamed.Paint.drawFrame(Engine.graphics, 0, top, 176, height, new int[] {
            0, 13428728
        });
        unnamed.Paint.drawFrame(Engine.graphics, 3, top + 3, 170, height - 6, new int[] {
            13428728, 4826003
        });
        Engine.graphics.setColor(5294815);
        if(!flagToggled)
        {
            Engine.graphics.fillRect(5, top + 5, 166, firstHeight - 2);
            for(int i = 0; i < as.length; i++)
                unnamed.Text.drawOutlinedString(Engine.graphics, as[i], -1, top + 6 + i * (unnamed.Fonts.fontHeight + 1), 16776967, 0, 20);

            Engine.graphics.setColor(0);
            for(int i = 0; i < as1.length; i++)
                unnamed.Text.drawOutlinedString(Engine.graphics, as1[i], -1, top + 2 + firstHeight + i * (unnamed.Fonts.fontHeight + 1), 7105644, 0, 20);

        } else
        {
            Engine.graphics.fillRect(5, top + 1 + firstHeight, 166, secondHeight);
            Engine.graphics.setColor(0);
            for(int i = 0; i < as.length; i++)
                unnamed.Text.drawOutlinedString(Engine.graphics, as[i], -1, top + 5 + i * (unnamed.Fonts.fontHeight + 1), 7105644, 0, 20);

            for(int i = 0; i < as1.length; i++)
                unnamed.Text.drawOutlinedString(Engine.graphics, as1[i], -1, top + 2 + firstHeight + i * (unnamed.Fonts.fontHeight + 1), 16776967, 0, 20);

        }
        // Any key in this mask toggles between the two options.
        if(GameScreen.isKeyPressed(3332))
        {
            flagToggled = !flagToggled;
            return;
        }
        if(GameScreen.isKeyPressed(0x4020 | 0x8000))
        {
            switch(currentType)
            {
            case 0:
                if(SaveData.warpIndex >= 0)
                    if(!flagToggled)
                    {
                        // warpTable has six ints per entry: x, y, direction for the first choice,
                        // then x, y, direction for the second. Positions are shifted into the
                        // actors' 8-bit fixed point, so x 100 becomes 25600.
                        Engine.actors[0].x = SaveData.warpTable[SaveData.warpIndex * 6] << 8;
                        Engine.actors[0].y = SaveData.warpTable[SaveData.warpIndex * 6 + 1] << 8;
                        Engine.actors[0].flags[3] = true;
                        Engine.actors[0].face(SaveData.warpTable[SaveData.warpIndex * 6 + 2], true);
                    } else
                    {
                        Engine.actors[0].x = SaveData.warpTable[SaveData.warpIndex * 6 + 3] << 8;
                        Engine.actors[0].y = SaveData.warpTable[SaveData.warpIndex * 6 + 4] << 8;
                        Engine.actors[0].flags[3] = true;
                        Engine.actors[0].face(SaveData.warpTable[SaveData.warpIndex * 6 + 5], true);
                    }
                break;

            case 1:
                if(!flagToggled)
                    GameScreen.stageManager.trigger(9);
                else
                    GameScreen.stageManager.trigger(10);
                break;

            case 2:
                if(!flagToggled)
                    GameScreen.battleScene.setupBattle(true);
                break;

            default:
                break;
            }
            listOpen = false;
        }
    }

    final void startAnim()
    {
        animPhase = 1;
    }

    /**
     * After startAnim the flash image covers the screen for two frames, then the phase returns to
     * 0.
     */
    final void updateAnim()
    {
        if(animPhase != 0)
        {
            if(animPhase <= 2)
            {
                unnamed.Paint.drawImage(Engine.graphics, GameScreen.flashImage, 0, 0);
                animPhase++;
                return;
            }
            animPhase = 0;
        }
    }

    /**
     * Returns true while the screen is covered. A positive timer cycles black, white, red, black
     * by timer % 4, one step per Clock.tickFlash(2). A negative timer holds a black screen until
     * setFlash changes it. Zero resets the flash clock and returns false.
     */
    final boolean updateFlash()
    {
        if(flashTimer == 0)
        {
            unnamed.Clock.tickFlash(0);
            return false;
        }
        if(flashTimer < 0)
        {
            unnamed.Paint.clear(Engine.graphics, 0);
            return true;
        }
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
        if(unnamed.Clock.tickFlash(2))
            flashTimer--;
        return true;
    }

    final void setFlash(int i)
    {
        flashTimer = i;
    }

    final boolean isFlashing()
    {
        if(flashTimer != 0)
            return true;
        else
            return false;
    }

    /**
     * Keeps each frame's parity (0 or 1) and adds 2 * i. With i 3, leftFrame 5 becomes 1 + 6 = 7.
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

    final void drawUIMuster(int x, int y, int index, boolean absolute)
    {
        // iconCoords holds four shorts per element index: x offset, y offset, frame and sprite
        // slot. With 512 entries, index must stay below 128.
        short sprite = iconCoords[(index << 2) + 3];
        // An element whose sprite has no frames is reported on the console and skipped instead of
        // drawn.
        if(Engine.uiSprites[sprite].frames == null)
        {
            System.out.println(new StringBuffer("err:showUImuster ").append(index).toString());
            return;
        }
        // Non-absolute coordinates are relative to the screen centre (88, 104) of the 176×208
        // screen. Absolute ones are relative to the top-left corner.
        if(!absolute)
        {
            x += 88;
            y += 104;
        }
        Engine.uiSprites[sprite].draw(x + iconCoords[index << 2], y + iconCoords[(index << 2) + 1], false, false, iconCoords[(index << 2) + 2]);
    }

    /**
     * footerFrame cycles 0..22. Calls 21 and 22 show frames 2 and 1, every other call frame 0, so
     * the short animation repeats every 23 calls.
     */
    final void drawSkillFrame(int x, int y, boolean flag)
    {
        if(Engine.portraitActor == null)
            return;
        switch(footerFrame)
        {
        case 21:
            Engine.portraitActor.draw(x, 156, flag, false, 2);
            break;

        case 22:
            Engine.portraitActor.draw(x, 156, flag, false, 1);
            break;

        default:
            Engine.portraitActor.draw(x, 156, flag, false, 0);
            break;
        }
        footerFrame++;
        if(footerFrame > 22)
            footerFrame = 0;
    }

    /**
     * Shows the map title while toastTimer > 0 outside battle, counting down one per call. A map
     * without a title returns false and leaves the timer unchanged.
     */
    final boolean drawToast()
    {
        if(toastTimer > 0 && !Engine.inBattle)
        {
            String s;
            if((s = GameText.getMapName(Engine.mapId)) == null)
                return false;
            int width = unnamed.Fonts.font.stringWidth(s);
            int x = 176 - width >> 1;
            int y = 208 - unnamed.Fonts.fontHeight >> 1;
            unnamed.Text.drawOutlinedString(Engine.graphics, GameText.getMapName(Engine.mapId), x, y, 0, 0xffffff, 20);
            unnamed.Paint.drawLine(Engine.graphics, x - 8, y + 1 + unnamed.Fonts.fontHeight, x + width + 8, y + 1 + unnamed.Fonts.fontHeight, 0xffffff);
            toastTimer--;
            return true;
        }
        return false;
    }

    /**
     * A negative value clears all four digits and hides them. Otherwise the first call wins until
     * cleared, because later calls are ignored while digits are visible. The value is split into
     * decimal digits, lowest first: 1234 becomes {4, 3, 2, 1}. Values above 9999 leave more than 9
     * in digits[3].
     */
    final void setDigits(int i, int j)
    {
        if(i < 0)
        {
            digits[0] = i;
            digits[1] = i;
            digits[2] = i;
            digits[3] = i;
            digitsVisible = false;
            return;
        }
        if(digitsVisible)
            return;
        if(j < 0)
            digitActor = 0;
        else
            digitActor = j;
        digits[0] = i % 10;
        digits[1] = (i / 10) % 10;
        digits[2] = (i / 100) % 10;
        digits[3] = i / 1000;
        digitsVisible = true;
    }

    /**
     * Draws one blinking marker per non-zero digit above the actor. For actor 0 the digit value
     * sets the position: 1 high above, 2 left, 4 right, anything else above.
     */
    final void drawDigits()
    {
        if(!digitsVisible)
            return;
        int baseX = (Engine.actors[digitActor].x >> 8) - Engine.viewX - 9;
        int baseY = (Engine.actors[digitActor].y >> 8) - Engine.viewY - 18;
        for(int i = 0; i < digits.length; i++)
        {
            if(digits[i] <= 0)
                continue;
            int x;
            int y;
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
            Engine.graphics.setClip(x, y, 18, 18);
            // digitBlink % 6 switches between the two marker images every three frames.
            if(digitBlink % 6 < 3)
            {
                Engine.graphics.drawImage(GameScreen.markerImage, x, y - 24, 20);
                int digit = digits[i] - 1;
                int innerY = y + 3;
                int innerX = x + 3;
                Engine.graphics.setClip(innerX, innerY, 12, 12);
                // The marker image is 12px per digit value, so value 3 is read from 24px in.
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

        digitBlink++;
        // In battle with a selected hint slot, a finished hint marks column 7 of its row with 99
        // and clears the digits. Otherwise its text is queued. The !hasMessage check keeps it from
        // queueing again while a message is shown.
        if(Engine.inBattle && selectedSlot != -1 && !hasMessage)
        {
            String s = "";
            switch(Engine.hintTable[selectedSlot][2])
            {
            case 1:
                if(GameScreen.upPressed(true))
                {
                    Engine.hintTable[selectedSlot][7] = 99;
                    setDigits(-1, -1);
                    selectedSlot = -1;
                    return;
                }
                s = GameText.keyNames()[3];
                break;

            case 2:
                if(GameScreen.leftPressed(true))
                {
                    Engine.hintTable[selectedSlot][7] = 99;
                    setDigits(-1, -1);
                    selectedSlot = -1;
                    return;
                }
                s = GameText.keyNames()[5];
                break;

            case 3:
                if(GameScreen.downPressed(true))
                {
                    Engine.hintTable[selectedSlot][7] = 99;
                    setDigits(-1, -1);
                    selectedSlot = -1;
                    return;
                }
                s = GameText.keyNames()[4];
                break;

            case 4:
                if(GameScreen.rightPressed(true))
                {
                    Engine.hintTable[selectedSlot][7] = 99;
                    setDigits(-1, -1);
                    selectedSlot = -1;
                    return;
                }
                s = GameText.keyNames()[6];
                break;

            case 5:
                if(GameScreen.confirmPressed(true))
                {
                    Engine.hintTable[selectedSlot][7] = 99;
                    setDigits(-1, -1);
                    selectedSlot = -1;
                    return;
                }
                s = GameText.keyNames()[7];
                break;

            case 6:
                if(GameScreen.key7Pressed(true))
                {
                    Engine.hintTable[selectedSlot][7] = 99;
                    setDigits(-1, -1);
                    selectedSlot = -1;
                    return;
                }
                s = GameText.keyNames()[15];
                break;

            case 7:
                if(GameScreen.key9Pressed(true))
                {
                    Engine.hintTable[selectedSlot][7] = 99;
                    setDigits(-1, -1);
                    selectedSlot = -1;
                    return;
                }
                s = GameText.keyNames()[17];
                break;

            case 8:
                if(GameScreen.key0Pressed(true))
                {
                    Engine.hintTable[selectedSlot][7] = 99;
                    setDigits(-1, -1);
                    selectedSlot = -1;
                    return;
                }
                s = GameText.keyNames()[8];
                break;

            default:
                break;
            }
            if(Engine.hintMode != 0)
            {
                addMessage(new StringBuffer(String.valueOf(GameText.messages[82])).append(s).toString());
                GameScreen.clearKeys(0);
            }
        }
    }

    final void drawBattleBackdrop()
    {
        // In battle phase 0, black 20px bars cover the top and bottom of the screen.
        if(Engine.inBattle && GameScreen.battleScene.getPhase() == 0)
        {
            unnamed.Paint.resetClip(Engine.graphics);
            unnamed.Paint.fillRect(Engine.graphics, 0, 0, 176, 20, 0);
            unnamed.Paint.fillRect(Engine.graphics, 0, 188, 176, 20, 0);
            return;
        }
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
        if(Engine.inBattle && GameScreen.battleScene.getPhase() == 0 || Engine.gameState != 7)
            return;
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

    final void updateMainMenu()
    {
        if(GameScreen.isKeyPressed(65536))
        {
            game.closeMenu();
            return;
        }
        if(GameScreen.isKeyPressed(0x4020 | 0x8000))
        {
            unnamed.Clock.elapsed(0);
            GameScreen.clearKeys(0);
            // Menu entries map to states 1..5, the row index plus one.
            Engine.subMenuState = mainMenuIndex + 1;
            switch(mainMenuIndex)
            {
            case 3:
                game.closeMenu();
                // Entry 3 remembers position, facing and map before moving to map 505, so the
                // player can be returned there. On map 505 itself nothing is saved.
                if(Engine.mapId != 505)
                {
                    SaveData.savedX = Engine.actors[0].x;
                    SaveData.savedY = Engine.actors[0].y;
                    SaveData.savedDirection = Engine.actors[0].direction;
                    SaveData.savedMap = Engine.mapId;
                    World.enter(505, 1);
                }
                return;

            case 4:
                Story.listActiveQuests();
                break;

            default:
                break;
            }
            return;
        }
        if(GameScreen.isKeyPressed(5140))
        {
            // Selection wraps over five entries, 0..4.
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

    final void drawAnimatedMenu()
    {
        drawUIMuster(0, 0, 27 + mainMenuIndex, false);
        // The animated element is 32 + index * 3 + subIndex, three frames per entry, advancing on
        // Clock.tick(3).
        drawUIMuster(0, 0, 32 + mainMenuIndex * 3 + subIndex, false);
        if(unnamed.Clock.elapsed(3))
        {
            subIndex++;
            subIndex %= 3;
        }
    }

    /**
     * Equipment slot selection: columnIndex is the member and rowIndex is one of five slots, both
     * wrapping. A filled slot goes *10 to the action box (handleChoice). An empty slot builds the
     * candidate list and goes *100 to the picker.
     */
    final void updateSkillSelect()
    {
        if(GameScreen.isKeyPressed(65536))
        {
            Engine.subMenuState = 0;
            columnIndex = 0;
            rowIndex = 0;
            return;
        }
        if(GameScreen.isKeyPressed(0x8000 | 0x4020))
        {
            if(SaveData.equipment[itemIds[columnIndex]][rowIndex] >= 0)
            {
                Engine.subMenuState *= 10;
                return;
            }
            buildSlotList(rowIndex);
            Engine.subMenuState *= 100;
            unnamed.Text.reset(false);
            return;
        }
        if(GameScreen.isKeyPressed(4112))
        {
            columnIndex--;
            if(columnIndex < 0)
                columnIndex = Team.size() - 1;
        } else
        if(GameScreen.isKeyPressed(8256))
        {
            columnIndex++;
            if(columnIndex >= Team.size())
                columnIndex = 0;
        } else
        if(GameScreen.isKeyPressed(1028))
        {
            rowIndex--;
            if(rowIndex < 0)
                rowIndex = 4;
        } else
        if(GameScreen.isKeyPressed(2304))
        {
            rowIndex++;
            if(rowIndex >= 5)
                rowIndex = 0;
        }
    }

    final void drawCharacterList(int x, int y)
    {
        drawEquipBase(-32, -56);
        drawUIMuster(0, 0, 49, false);
        unnamed.Text.drawTextShadow(Engine.graphics, SaveData.rankName(SaveData.rank), 90 + (85 - unnamed.Fonts.font.stringWidth(SaveData.rankName(SaveData.rank)) >> 1), 45 + (26 - unnamed.Fonts.fontHeight >> 1), 13428728, 1382466, 20);
        unnamed.Paint.drawNumber(Engine.graphics, GameScreen.digitImage, SaveData.itemAmount(157), 147, 174, 7, 7, 2);
        int member = itemIds[columnIndex];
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
        // State 10 is the action box over a filled slot. Its labels must match those handleChoice
        // reads input against.
        if(Engine.subMenuState == 10)
            drawChoices(Engine.graphics, new String[] {
                GameText.messages[85], GameText.messages[86], GameText.messages[87]
            }, 176, false);
    }

    /**
     * Tabs of the other members are drawn 57px apart first. The selected member's tab is drawn
     * last so it lies on top.
     */
    private void drawEquipBase(int x, int y)
    {
        int member = itemIds[columnIndex];
        drawUIMuster(0, 0, 47, false);
        drawUIMuster(0, 0, 48, false);
        drawUIMuster(0, 0, member + 58, false);
        for(int k = 0; k < Team.size(); k++)
        {
            if(columnIndex == k)
                continue;
            drawUIMuster(k * 57, 0, 50, false);
            drawUIMuster(k * 57, 0, 55 + itemIds[k], false);
        }

        drawUIMuster(57 * columnIndex, 0, 51, false);
        drawUIMuster(57 * columnIndex, 0, member + 52, false);
        for(int i = 0; i < SaveData.equipment[member].length; i++)
            drawIcon(game.itemIcons, x + 43, y + 111 + i * 24, SaveData.equipment[member][i]);

        drawUIMuster(0, 24 * rowIndex, 61, false);
        unnamed.Paint.drawNumber(Engine.graphics, GameScreen.digitImage, SaveData.money, x + 100, y + 252, 7, 7, 0);
        unnamed.Paint.drawNumber(Engine.graphics, GameScreen.digitImage, SaveData.getLevel(member), x + 99, y + 208, 7, 7, 2);
        unnamed.Paint.drawRegion(Engine.graphics, GameScreen.digitImage, x + 77, y + 227, 7, 7, 70, 0);
        unnamed.Paint.drawNumber(Engine.graphics, GameScreen.digitImage, SaveData.exp(member), x + 77 - 1, y + 227, 7, 7, 1);
        unnamed.Paint.drawNumber(Engine.graphics, GameScreen.digitImage, SaveData.maxExp(member), x + 77 + 8, y + 227, 7, 7, 0);
    }

    /**
     * Option 0 replaces the item through the picker (10 becomes 100). Option 1 puts the item back
     * into the inventory, empties the slot and then goes back like option 2.
     */
    final void handleChoice()
    {
        switch(drawChoices(Engine.graphics, new String[] {
            GameText.messages[85], GameText.messages[86], GameText.messages[87]
        }, 0, true))
        {
        case -2:
            Engine.subMenuState /= 10;
            return;

        case 0:
            buildSlotList(rowIndex);
            Engine.subMenuState *= 10;
            return;

        case 1:
            SaveData.addItem(SaveData.equipment[itemIds[columnIndex]][rowIndex], 1);
            SaveData.equipment[itemIds[columnIndex]][rowIndex] = -1;
            // fall through
        case 2:
            Engine.subMenuState /= 10;
            break;

        default:
            break;
        }
    }

    /**
     * Collects inventory positions, not item ids, whose flags have the slot's bit: slot 0 uses
     * 128, slot 4 uses 2048. Owner 0 means any member; otherwise the owner must be the member id +
     * 1. The first pass counts so the array is exact. With no match, selectionList is left as it
     * was.
     */
    private void buildSlotList(int slot)
    {
        int ai[] = {
            128, 256, 512, 1024, 2048
        };
        int j = 0;
        int i1;
        for(i1 = 0; i1 < SaveData.itemCount(0); i1++)
        {
            int l = SaveData.itemFlags(SaveData.itemAt(0, i1));
            if((l & ai[slot]) != 0 && (SaveData.itemOwner(SaveData.itemAt(0, i1)) == 0 || SaveData.itemOwner(SaveData.itemAt(0, i1)) == itemIds[columnIndex] + 1))
                j++;
        }

        if(j == 0)
            return;
        game.selectionList = new short[j];
        i1 = 0;
        for(short s = 0; s < SaveData.itemCount(0); s++)
        {
            int j1 = SaveData.itemFlags(SaveData.itemAt(0, s));
            if((j1 & ai[slot]) != 0 && (SaveData.itemOwner(SaveData.itemAt(0, s)) == 0 || SaveData.itemOwner(SaveData.itemAt(0, s)) == itemIds[columnIndex] + 1))
                game.selectionList[i1++] = s;
        }

    }

    /**
     * Input for the equipment picker. Back divides by 100 to return to slot selection (100 becomes
     * 1). Confirm equips the inventory position under the cursor.
     */
    final void updateItemInput()
    {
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
            applyEquip(itemIds[columnIndex], game.selectionList[currentIndex()]);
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

    final void drawItemDetail(int x, int y)
    {
        drawEquipBase(-32, -56);
        drawUIMuster(0, 0, 62, false);
        Graphics graphics = Engine.graphics;
        int top = 72;
        int left = 98;
        int count;
        // Fixed 3 × 3 grid. Movement follows drawGrid with 3 columns, 23px across and 24px down.
        if(game.selectionList != null && (count = game.selectionList.length) > 0)
        {
            int visible = 9;
            if(count < 9)
                visible = count;
            for(int i = 0; i < visible; i++)
                if(i + scrollOffset < count)
                    drawIcon(game.itemIcons, left + i % 3 * 23, top + i / 3 * 24, SaveData.itemAt(0, game.selectionList[i + scrollOffset]));

            drawUIMuster(left + cursor % 3 * 23, top + cursor / 3 * 24, 103, true);
            unnamed.Paint.drawRegion(Engine.graphics, GameScreen.arrowImage, left - 3 + 69, top - 5, 6, 4, 0, 0);
            unnamed.Paint.drawRegion(Engine.graphics, GameScreen.arrowImage, left - 3 + 69, top + 69 - 10 + 5, 6, 4, 0, 4);
            unnamed.Paint.drawFrame(graphics, left - 3 + 69 + 1, top, 4, 63, new int[] {
                2312813
            });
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
        String s = GameText.messages[24];
        // selectionList holds inventory positions, so the item is looked up through bag 0.
        if(game.selectionList != null)
            s = SaveData.describeItem(SaveData.itemAt(0, game.selectionList[currentIndex()]), 0, true, false);
        drawText(s, 94, 149, 77, 29, 4600143);
    }

    /**
     * Shows six stat deltas. The sign is drawn as one of two image cells, then the absolute value.
     */
    final void drawPartyList(int x, int y)
    {
        drawUIMuster(0, 0, 80, false);
        for(int k = 0; k < itemList.length; k++)
        {
            if(itemList[k] >= 0)
                unnamed.Paint.drawRegion(Engine.graphics, GameScreen.digitImage, x + 120 - 8, y + 111 + (k << 4), 7, 7, 84, 0);
            else
                unnamed.Paint.drawRegion(Engine.graphics, GameScreen.digitImage, x + 120 - 8, y + 111 + (k << 4), 7, 7, 91, 0);
            // A delta of -5 shows the minus cell followed by 5.
            unnamed.Paint.drawNumber(Engine.graphics, GameScreen.digitImage, Math.abs(itemList[k]), x + 120, y + 111 + (k << 4), 7, 7, 0);
        }

    }

    final void clearItemList()
    {
        if(GameScreen.isKeyPressed(0x8000 | 0x4020 | 0x10000))
        {
            itemList = null;
            // The delta screen sits at state 10000 after applyEquip, so this returns to state 1.
            Engine.subMenuState /= 10000;
        }
    }

    /**
     * Bag screen: tabs 0..3 without wrap. Confirm, or any key in 0x900, enters the tab. subIndex
     * blinks between 0 and 1.
     */
    final void updateCount()
    {
        if(unnamed.Clock.elapsed(3))
        {
            subIndex++;
            subIndex %= 2;
        }
        if(GameScreen.isKeyPressed(65536))
        {
            unnamed.Clock.elapsed(0);
            subIndex = 0;
            Engine.subMenuState = 0;
            resetTextScroll();
            return;
        }
        if(GameScreen.isKeyPressed(0x8000 | 0x4020 | 0x900))
        {
            unnamed.Clock.elapsed(0);
            subIndex = 0;
            Engine.subMenuState *= 10;
            return;
        }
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

    final void updateShop()
    {
        if(GameScreen.isKeyPressed(65536))
        {
            resetScroll();
            Engine.subMenuState /= 10;
            return;
        }
        if(GameScreen.isKeyPressed(0x8000 | 0x4020))
        {
            // Tab 3 and empty bags cannot be entered.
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
     * Action box for the chosen bag item. On tabs 0 and 1, option 0 goes one level deeper except
     * for item 157, which jumps straight to state 400. Option 1 goes two levels deeper. On tab 2,
     * option 0 goes two levels deeper.
     */
    final void handleBuy()
    {
        switch(tab)
        {
        case 0:
        case 1:
            switch(drawChoices(Engine.graphics, new String[] {
                "1", "2", "3"
            }, 176, true))
            {
            case -2:
                Engine.subMenuState /= 10;
                return;

            case 0:
                if(SaveData.itemAt(tab, currentIndex()) == 157)
                {
                    Engine.subMenuState = 400;
                    return;
                }
                Engine.subMenuState *= 10;
                return;

            case 1:
                Engine.subMenuState *= 100;
                return;

            case 2:
                Engine.subMenuState /= 10;
                break;

            default:
                break;
            }
            return;

        case 2:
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
     * uses it on the member id that drawItemList returns.
     */
    final void handleSell()
    {
        switch(tab)
        {
        case 0:
            {
                int choice;
                switch(choice = drawChoices(Engine.graphics, itemNames, 176, true))
                {
                case -2:
                    Engine.subMenuState /= 100;
                    return;

                case -1:
                    return;

                default:
                    // currentIndex() is the item's position in bag 0, the same kind of value
                    // buildSlotList stores.
                    applyEquip(itemIds[choice], currentIndex());
                    return;
                }
            }

        case 1:
            {
                int member;
                switch(member = drawItemList(Engine.graphics, 132, true))
                {
                case -2:
                    Engine.subMenuState /= 100;
                    return;

                // Only member ids 0..2 act. -1, meaning no key yet, falls to the default case and
                // keeps the box open.
                case 0:
                case 1:
                case 2:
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
     * itemList[2] is 6. Success goes *100 to the delta screen. Failure drops the buffer and goes
     * /100.
     */
    private void applyEquip(int member, int item)
    {
        itemList = new int[6];
        itemList[0] = SaveData.getMaxHp(member);
        itemList[1] = SaveData.getMaxMp(member);
        itemList[2] = SaveData.attack(member);
        itemList[3] = SaveData.getDefense(member);
        itemList[4] = SaveData.getCritRate(member);
        itemList[5] = SaveData.getDodgeRate(member);
        if(SaveData.equip(member, item))
        {
            itemList[0] = SaveData.getMaxHp(member) - itemList[0];
            itemList[1] = SaveData.getMaxMp(member) - itemList[1];
            itemList[2] = SaveData.attack(member) - itemList[2];
            itemList[3] = SaveData.getDefense(member) - itemList[3];
            itemList[4] = SaveData.getCritRate(member) - itemList[4];
            itemList[5] = SaveData.getDodgeRate(member) - itemList[5];
            Engine.subMenuState *= 100;
            addMessage(GameText.messages[88]);
            return;
        }
        itemList = null;
        Engine.subMenuState /= 100;
        addMessage(GameText.messages[89]);
    }

    /**
     * Discard flow. State 20000 asks: tab 0 confirms one item, tabs 1 and 2 ask for a quantity.
     * State 200000 confirms the quantity. State 2000000 waits for a key to dismiss.
     */
    final void handleFusion()
    {
        if(Engine.subMenuState == 20000)
        {
            switch(tab)
            {
            case 0:
                switch(drawConfirm("1", "2", "3", 1))
                {
                case 1:
                    SaveData.adjustItem(SaveData.itemAt(tab, currentIndex()), 1, -1);
                    // When removing the last of a stack shrinks the bag below the cursor, the
                    // cursor returns to the top.
                    if(currentIndex() >= SaveData.itemCount(tab))
                        resetScroll();
                    // 20000 / 1000 returns to state 20.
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
                chosenCount = drawQuantity(true, false, false);
                switch(chosenCount)
                {
                case -1:
                    Engine.subMenuState /= 100;
                    return;

                case 0:
                    return;

                default:
                    Engine.subMenuState *= 10;
                    return;
                }

            default:
                break;
            }
            return;
        }
        if(Engine.subMenuState == 200000)
        {
            switch(tab)
            {
            case 0:
                // Tab 0 has no quantity step, so it passes straight to the next level.
                Engine.subMenuState *= 10;
                return;

            case 1:
            case 2:
                switch(drawConfirm("1", "2", "3", 1))
                {
                case 1:
                    SaveData.adjustItem(SaveData.itemAt(tab, currentIndex()), chosenCount, -1);
                    if(currentIndex() >= SaveData.itemCount(tab))
                        resetScroll();
                    chosenCount = 0;
                    Engine.subMenuState /= 10000;
                    return;

                case 2:
                    chosenCount = 0;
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
        if(Engine.subMenuState == 2000000 && GameScreen.isKeyPressed(0x8000 | 0x4020 | 0x10000))
        {
            itemList = null;
            Engine.subMenuState /= 100000;
        }
    }

    final void drawShopMenu(int x, int y)
    {
        drawUIMuster(0, 0, 64, false);
        drawUIMuster(0, 0, 65, false);
        drawUIMuster(0, 0, 66, false);
        drawUIMuster(0, 0, 67, false);
        drawUIMuster(0, 0, 68 + (subIndex == 0 ? 0 : 5) + tab, false);
        unnamed.Paint.drawNumber(Engine.graphics, GameScreen.digitImage, SaveData.money, 68, 196, 7, 7, 0);
        // The grid has focus from state 20 upward, where the item description is also shown.
        drawGrid(Engine.graphics, tab, 16, 55, 5, 3, Engine.subMenuState >= 20);
        if(Engine.subMenuState >= 20)
            drawText(SaveData.describeItem(SaveData.itemAt(tab, currentIndex()), 0, true, false), 10, 142, 157, 43, 13428728);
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
        if(Engine.subMenuState == 2000)
        {
            switch(tab)
            {
            case 0:
                drawChoices(Engine.graphics, itemNames, 176, false);
                return;

            case 1:
                drawItemList(Engine.graphics, 132, false);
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
                String s = SaveData.itemName(SaveData.itemAt(tab, currentIndex()));
                drawConfirm(new StringBuffer("\u662f\u5426").append(GameText.messages[91]).append(s).append(GameText.separators[6]).toString(), "\u662f", "\u5426", 0);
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
                String s1 = SaveData.itemName(SaveData.itemAt(tab, currentIndex()));
                drawConfirm(new StringBuffer("\u662f\u5426").append(GameText.messages[91]).append(s1).append("x").append(chosenCount).append(GameText.separators[6]).toString(), "\u662f", "\u5426", 0);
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
                drawPartyList(-32, -56);
                break;

            default:
                break;
            }
        }
    }

    /**
     * With input false, draws the picker. With input true, returns -1 on cancel, the quantity on
     * confirm, and 0 otherwise. Buying has no upper bound; selling stops at the amount owned.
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
                if(buying)
                    total = quantity * SaveData.buyPrice(game.selectionList[currentIndex()]);
                else
                    total = quantity * SaveData.sellPrice(SaveData.itemAt(tab, currentIndex()));
                unnamed.Text.drawOutlinedString(Engine.graphics, new StringBuffer(String.valueOf(GameText.messages[95])).append(total).append("\u91d1\u5e01").toString(), -1, 112, 16776967, 0, 20);
            }
        }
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
     * Skill list input. Changing member resets scroll and text so the new list starts at the top.
     */
    final void handleLearn()
    {
        if(GameScreen.isKeyPressed(65536))
        {
            resetScroll();
            resetTextScroll();
            Engine.subMenuState = 0;
            columnIndex = 0;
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
            columnIndex--;
            if(columnIndex < 0)
                columnIndex = Team.size() - 1;
        } else
        if(GameScreen.isKeyPressed(8256))
        {
            resetScroll();
            resetTextScroll();
            columnIndex++;
            if(columnIndex >= Team.size())
                columnIndex = 0;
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
     * Cancel or confirm both leave one level; any other key returns without leaving. Confirm tries
     * to raise the skill: level 7 is the cap. The gold cost of level + 1 is checked first, then
     * the material. A negative material means none is needed.
     */
    final void handleSkillInfo()
    {
        if(!GameScreen.isKeyPressed(65536))
        {
            if(!GameScreen.isKeyPressed(0x8000 | 0x4020))
                return;
            short level = SaveData.skillLevelAt(itemIds[columnIndex], currentIndex());
            short skill = SaveData.skillAt(itemIds[columnIndex], currentIndex());
            if(level < 7)
            {
                if(SaveData.hasGold(SaveData.upgradeCost(level + 1, skill)))
                {
                    int material;
                    // Reports labels[97] when a required material is not owned. Nothing is charged
                    // in that case.
                    if((material = SaveData.upgradeMaterial(level + 1, skill)) >= 0 && (material < 0 || SaveData.itemAmount(material) < 1))
                        addMessage(GameText.messages[97]);
                    else
                    {
                        SaveData.spendGold(SaveData.upgradeCost(level + 1, skill));
                        SaveData.adjustItem(material, 1, -1);
                        SaveData.upgradeSkill(itemIds[columnIndex], currentIndex());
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
        resetTextScroll();
        Engine.subMenuState /= 10;
    }

    /**
     * Skill learning screen for the member at columnIndex. The text falls back to labels[79] when
     * the member has no skills.
     */
    final void updateSelect(int x, int y)
    {
        drawUIMuster(0, 0, 81, false);
        drawUIMuster(0, 0, 100, false);
        drawUIMuster(0, 0, 101, false);
        drawUIMuster(0, 0, 67, false);
        for(int k = 0; k < Team.size(); k++)
        {
            if(columnIndex == k)
                continue;
            drawUIMuster(k * 57, 0, 50, false);
            drawUIMuster(k * 57, 0, 55 + itemIds[k], false);
        }

        drawUIMuster(57 * columnIndex, 0, 51, false);
        drawUIMuster(57 * columnIndex, 0, 52 + itemIds[columnIndex], false);
        unnamed.Paint.drawNumber(Engine.graphics, GameScreen.digitImage, SaveData.money, 68, 196, 7, 7, 0);
        drawSkillList(itemIds[columnIndex], 32, 49, 136, 82);
        String s = GameText.messages[79];
        if(SaveData.skillCount(itemIds[columnIndex]) > 0)
            s = SaveData.skillText(itemIds[columnIndex], currentIndex());
        drawText(s, 10, 142, 157, 43, 13428728);
    }

    final void drawSkillInfo(int x, int y)
    {
        drawUIMuster(0, 0, 85, false);
        unnamed.Paint.drawNumber(Engine.graphics, GameScreen.digitImage, SaveData.money, 68, 196, 7, 7, 0);
        unnamed.Paint.drawFrame(Engine.graphics, 0, 0, 176, 190, new int[] {
            2072249, 2312811, 2072249, 2312811
        });
        short level = SaveData.skillLevelAt(itemIds[columnIndex], currentIndex());
        short skill = SaveData.skillAt(itemIds[columnIndex], currentIndex());
        StringBuffer stringbuffer = new StringBuffer();
        if(level >= 7)
            stringbuffer.append(new StringBuffer(String.valueOf(SaveData.skillName(skill))).append(GameText.messages[99]).append(GameText.separators[4]).toString());
        else
        {
            stringbuffer.append(new StringBuffer("<").append(SaveData.skillName(skill)).append(">\n").append(GameText.messages[100]).append(GameText.separators[0]).append("\n").toString());
            stringbuffer.append(new StringBuffer("\u91d1\u5e01 ").append(SaveData.upgradeCost(level + 1, skill)).toString());
            int material;
            if((material = SaveData.upgradeMaterial(level + 1, skill)) >= 0)
                stringbuffer.append(new StringBuffer("\n").append(GameText.messages[101]).append(" ").append(SaveData.itemName(material)).append("(").append(SaveData.itemAmount(material)).append("/1)").toString());
            stringbuffer.append(new StringBuffer("\n").append(GameText.messages[102]).append(GameText.separators[6]).toString());
        }
        drawText(stringbuffer.toString(), 5, 5, 166, 180, 13428728);
    }

    /**
     * Rank list input. Confirm goes deeper only while a higher rank exists; otherwise labels[141]
     * is queued.
     */
    final void handleSkillNav()
    {
        if(GameScreen.isKeyPressed(65536))
        {
            game.closeMenu();
            return;
        }
        if(GameScreen.isKeyPressed(0x8000 | 0x4020))
        {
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
     * Lists the ranks above the current one, three rows at a time.
     */
    final void drawSkillNav(int x, int y)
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
        String as[] = GameText.getRankTitles();
        int top = 32;
        int left = 93;
        int remaining;
        // remaining is the number of ranks above the current one.
        if((remaining = as.length - (SaveData.rank + 1)) > 0)
        {
            int pad = 25 - unnamed.Fonts.fontHeight >> 1;
            int rows = 3;
            if(remaining < 3)
                rows = remaining;
            drawUIMuster(0, 0 + cursor * 25, 94, false);
            for(int i = 0; i < rows; i++)
            {
                String s = SaveData.rankName(SaveData.rank + 1 + i + scrollOffset);
                if(i == cursor)
                    unnamed.Text.drawOutlinedString(graphics, s, left + (64 - unnamed.Fonts.font.stringWidth(s) >> 1), top + pad + i * 25, 13428728, 1382466, 20);
                else
                    unnamed.Text.drawOutlinedString(graphics, s, left + (64 - unnamed.Fonts.font.stringWidth(s) >> 1), top + pad + i * 25, 1382466, 13428728, 20);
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
        String s1 = new StringBuffer(String.valueOf(GameText.messages[103])).append(SaveData.rankName(SaveData.rank + 1 + currentIndex())).append(GameText.messages[104]).append(SaveData.rankName(SaveData.rank + currentIndex())).append(GameText.messages[105]).append(SaveData.rankCost(SaveData.rank + 1 + currentIndex())).toString();
        // A target of rank 10 (rank + index == 9) adds an extra line to the text.
        if(SaveData.rank + currentIndex() == 9)
            s1 = new StringBuffer(String.valueOf(s1)).append(GameText.messages[106]).toString();
        drawText(new StringBuffer(String.valueOf(s1)).append(GameText.separators[4]).toString(), 92, 128, 77, 49, 13428728);
    }

    /**
     * Buying a rank needs an amount of item 157 at least equal to the target rank's cost.
     */
    final void handleLearnInfo()
    {
        if(GameScreen.isKeyPressed(65536))
        {
            Engine.subMenuState /= 10;
            return;
        }
        if(GameScreen.isKeyPressed(0x8000 | 0x4020))
        {
            if(SaveData.itemAmount(157) >= SaveData.rankCost(SaveData.rank + 1 + currentIndex()))
            {
                // This holds only when currentIndex() is 0, so only the rank directly above the
                // current one can be bought. Picking a later row shows labels[109] instead.
                if(SaveData.rank >= SaveData.rank + currentIndex())
                {
                    // The last promotion closes the menu, sets finalRank, starts a story sequence
                    // and queues scene 32 instead of showing a message.
                    if(SaveData.rank + currentIndex() == 9)
                    {
                        game.closeMenu();
                        SaveData.finalRank = true;
                        SaveData.rank++;
                        // After the increment, rank + currentIndex() equals the promoted rank,
                        // because this branch only runs with currentIndex() 0. Promoting from 3 to
                        // 4 therefore charges rankCost(4), the same cost that was checked above.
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
                    // With no rank left above, leave this screen.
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
            resetTextScroll();
        }
    }

    final void drawLearnInfo(int x, int y)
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

    final void drawFusionInfo(int x, int y)
    {
        drawUIMuster(0, 0, 83, false);
        drawUIMuster(0, 0, 82, false);
        drawUIMuster(0, 0, 67, false);
        unnamed.Paint.drawNumber(Engine.graphics, GameScreen.digitImage, SaveData.money, 68, 196, 7, 7, 0);
        drawUIMuster(0, 0, 104 + subMode, false);
        unnamed.Text.drawString(Engine.graphics, new StringBuffer(String.valueOf(GameText.messages[118])).append(GameText.separators[0]).toString(), 16777215, 24 + (64 - unnamed.Fonts.font.stringWidth(new StringBuffer(String.valueOf(GameText.messages[118])).append(GameText.separators[0]).toString()) >> 1), 60 + (26 - unnamed.Fonts.fontHeight >> 1), 20);
        unnamed.Text.drawString(Engine.graphics, new StringBuffer(String.valueOf(GameText.messages[119])).append(GameText.separators[0]).toString(), 16777215, 24 + (64 - unnamed.Fonts.font.stringWidth(new StringBuffer(String.valueOf(GameText.messages[119])).append(GameText.separators[0]).toString()) >> 1), 92 + (26 - unnamed.Fonts.fontHeight >> 1), 20);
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
        // State 4000 shows the member choice. States 40000 and 400000 show the two members' gains
        // in turn.
        if(Engine.subMenuState == 4000)
        {
            drawChoices(Engine.graphics, itemNames, 176, false);
            return;
        }
        if(Engine.subMenuState == 40000 || Engine.subMenuState == 400000)
        {
            drawUIMuster(0, 0, 80, false);
            for(int l = 0; l < itemList.length; l++)
            {
                if(itemList[l] >= 0)
                    unnamed.Paint.drawRegion(Engine.graphics, GameScreen.digitImage, 80, 55 + (l << 4), 7, 7, 84, 0);
                unnamed.Paint.drawNumber(Engine.graphics, GameScreen.digitImage, Math.abs(itemList[l]), 88, 55 + (l << 4), 7, 7, 0);
            }

        }
    }

    /**
     * Rebuilds the member names and ids from the party, skipping negative entries. Team.size()
     * must equal the number of non-negative party entries for both arrays to be filled exactly.
     */
    final void handleFusionPair()
    {
        itemNames = null;
        itemIds = null;
        System.gc();
        itemNames = new String[Team.size()];
        itemIds = new int[Team.size()];
        int i = 0;
        for(int j = 0; j < SaveData.party.length; j++)
            if(SaveData.party[j] >= 0)
            {
                itemIds[i] = SaveData.party[j];
                itemNames[i] = GameText.entityNames[SaveData.party[j]];
                i++;
            }

    }

    /**
     * Fusion needs two different members. One of the item under the cursor is consumed and both
     * members gain their bonus. The first member's gains are shown now; confirmFusion shows the
     * second's.
     */
    final void handleFusionPick()
    {
        if(GameScreen.isKeyPressed(65536))
        {
            fusionPair[0] = -1;
            fusionPair[1] = -1;
            Engine.subMenuState = 20;
            subMode = 0;
            return;
        }
        if(GameScreen.isKeyPressed(32768))
        {
            if(fusionPair[0] >= 0 && fusionPair[1] >= 0 && fusionPair[0] != fusionPair[1] && SaveData.itemAt(tab, currentIndex()) == 157)
            {
                SaveData.adjustItem(SaveData.itemAt(tab, currentIndex()), 1, -1);
                SaveData.bonusStats[fusionPair[0]][0] += SaveData.fusionHpBonus(0);
                SaveData.bonusStats[fusionPair[0]][1] += SaveData.fusionMpBonus(0);
                SaveData.bonusStats[fusionPair[0]][2] += SaveData.fusionAttackBonus(0);
                SaveData.bonusStats[fusionPair[0]][3] += SaveData.fusionDefenseBonus(0);
                SaveData.bonusStats[fusionPair[1]][0] += SaveData.fusionHpBonus(1);
                SaveData.bonusStats[fusionPair[1]][1] += SaveData.fusionMpBonus(1);
                SaveData.bonusStats[fusionPair[1]][2] += SaveData.fusionAttackBonus(1);
                SaveData.bonusStats[fusionPair[1]][3] += SaveData.fusionDefenseBonus(1);
                itemList = new int[6];
                itemList[0] = SaveData.fusionHpBonus(0);
                itemList[1] = SaveData.fusionMpBonus(0);
                itemList[2] = SaveData.fusionAttackBonus(0);
                itemList[3] = SaveData.fusionDefenseBonus(0);
                itemList[4] = 0;
                itemList[5] = 0;
                addMessage(new StringBuffer(String.valueOf(GameText.entityNames[fusionPair[0]])).append(GameText.messages[121]).toString());
                Engine.subMenuState *= 100;
                return;
            }
            addMessage(GameText.messages[122]);
            return;
        }
        // Any key in this mask opens the member choice for the slot in subMode.
        if(GameScreen.isKeyPressed(16416))
        {
            Engine.subMenuState *= 10;
            return;
        }
        // subMode toggles between 0 and 1 and picks which half of fusionPair the next choice
        // fills.
        if(GameScreen.isKeyPressed(1028))
        {
            subMode--;
            if(subMode < 0)
                subMode = 1;
        } else
        if(GameScreen.isKeyPressed(2304))
        {
            subMode++;
            if(subMode > 1)
                subMode = 0;
        }
    }

    final void handleFusionPick2()
    {
        int choice;
        switch(choice = drawChoices(Engine.graphics, itemNames, 176, true))
        {
        case -2:
            Engine.subMenuState /= 10;
            return;

        case -1:
            return;

        default:
            fusionPair[subMode] = itemIds[choice];
            Engine.subMenuState /= 10;
            return;
        }
    }

    /**
     * Swaps the shown deltas to the second member's gains and goes one level deeper. cancelFusion
     * then divides by 1000.
     */
    final void confirmFusion()
    {
        if(GameScreen.isKeyPressed(0x8000 | 0x4020 | 0x10000))
        {
            itemList[0] = SaveData.fusionHpBonus(1);
            itemList[1] = SaveData.fusionMpBonus(1);
            itemList[2] = SaveData.fusionAttackBonus(1);
            itemList[3] = SaveData.fusionDefenseBonus(1);
            itemList[4] = 0;
            itemList[5] = 0;
            addMessage(new StringBuffer(String.valueOf(GameText.entityNames[fusionPair[1]])).append(GameText.messages[121]).toString());
            Engine.subMenuState *= 10;
        }
    }

    final void cancelFusion()
    {
        if(GameScreen.isKeyPressed(0x8000 | 0x4020 | 0x10000))
        {
            itemList = null;
            Engine.subMenuState /= 1000;
        }
    }

    /**
     * Two pages that wrap. Only page 1 has a scrolling list.
     */
    final void updatePageTabs()
    {
        if(GameScreen.isKeyPressed(65536))
            game.closeMenu();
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

    final void drawDetails(int x, int y)
    {
        drawUIMuster(0, 0, 86, false);
        drawUIMuster(0, 0, 87 + pageIndex, false);
        drawUIMuster(0, 0, 89 + pageIndex, false);
        unnamed.Paint.drawNumber(Engine.graphics, GameScreen.digitImage, SaveData.money, 68, 196, 7, 7, 0);
        if(pageIndex == 0)
        {
            // A negative currentQuest shows labels[57] instead of a quest log.
            String s = SaveData.currentQuest >= 0 ? SaveData.questLog(SaveData.currentQuest) : GameText.messages[57];
            drawText(new StringBuffer(String.valueOf(GameText.messages[123])).append(GameText.separators[0]).append(s).toString(), 8, 51, 160, 122, 0);
            return;
        }
        if(pageIndex == 1)
        {
            drawStatList(12, 49, 156, 82);
            drawUIMuster(0, 0, 67, false);
            if(game.selectionList == null)
                return;
            if(game.selectionList.length <= 0)
                return;
            drawText(new StringBuffer(String.valueOf(GameText.messages[123])).append(GameText.separators[0]).append(Story.questText(game.selectionList[currentIndex()])).toString(), 10, 142, 157, 43, 13428728);
        }
    }

    private void drawStatList(int x, int y, int width, int height)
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
            String s = new StringBuffer(String.valueOf(Story.questTitle(quest))).append(GameText.questStateLabels[QuestManager.getState(quest)]).toString();
            if(i == cursor)
                unnamed.Text.drawString(Engine.graphics, s, 12076620, x, y + pad + i * 27, 20);
            else
                unnamed.Text.drawString(Engine.graphics, s, 2072249, x, y + pad + i * 27, 20);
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
     * appears from tradeState 10 upward.
     */
    final void drawUnitDetail(int x, int y, boolean buying, boolean focused)
    {
        if(buying)
        {
            drawItemGrid(Engine.graphics, x + 48, y + 111, 5, 3, focused);
            if(game.tradeState >= 10)
                drawText(SaveData.describeItem(game.selectionList[currentIndex()], 0, true, false), x + 42, y + 198, 157, 43, 13428728);
        } else
        {
            drawGrid(Engine.graphics, tab, x + 48, y + 111, 5, 3, focused);
            if(game.tradeState >= 10)
                drawText(SaveData.describeItem(SaveData.itemAt(tab, currentIndex()), 0, true, false), x + 42, y + 198, 157, 43, 13428728);
        }
    }

    final void updateUnitEquip(boolean buying)
    {
        if(GameScreen.isKeyPressed(65536))
        {
            game.tradeState /= 10;
            return;
        }
        if(GameScreen.isKeyPressed(0x8000 | 0x4020))
        {
            // When selling, confirm is ignored unless the cursor is on an existing item.
            if(!buying && currentIndex() >= SaveData.itemCount(tab))
                return;
            game.tradeState *= 10;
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
     * The chosen count is stored in game.tradeCount for the confirm step.
     */
    final void updateUnitSkills(boolean buying)
    {
        int count;
        switch(count = drawQuantity(true, false, buying))
        {
        case -1:
            game.tradeState /= 10;
            return;

        case 0:
            return;

        default:
            game.tradeCount = count;
            game.tradeState *= 10;
            return;
        }
    }

    final void drawItemPanel(int x, int y, boolean buying)
    {
        drawUnitPanel(-32, -56, buying);
        drawUnitDetail(-32, -56, buying, false);
        if(buying)
        {
            drawConfirm(new StringBuffer(String.valueOf(GameText.messages[76])).append(SaveData.itemName(game.selectionList[currentIndex()])).append("x").append(game.tradeCount).append(GameText.separators[6]).toString(), "\u786e\u5b9a", "\u53d6\u6d88", 0);
            return;
        }
        drawConfirm(new StringBuffer(String.valueOf(GameText.messages[124])).append(SaveData.itemName(SaveData.itemAt(tab, currentIndex()))).append("x").append(game.tradeCount).append(GameText.separators[6]).toString(), "\u786e\u5b9a", "\u53d6\u6d88", 0);
    }

    /**
     * Buying checks total gold (count times price) before adding items; short gold only queues
     * labels[78]. Both outcomes go back /100.
     */
    final void updateUnitItems(boolean buying)
    {
        if(buying)
        {
            switch(drawConfirm("?", "?", "?", 1))
            {
            case 1:
                int cost;
                if(SaveData.hasGold(cost = game.tradeCount * SaveData.buyPrice(game.selectionList[currentIndex()])))
                {
                    SaveData.spendGold(cost);
                    SaveData.addItem(game.selectionList[currentIndex()], game.tradeCount);
                    addMessage(new StringBuffer(String.valueOf(GameText.messages[77])).append(SaveData.itemName(game.selectionList[currentIndex()])).append("x").append(game.tradeCount).toString());
                } else
                {
                    addMessage(GameText.messages[78]);
                }
                game.tradeState /= 100;
                return;

            case 2:
                game.tradeState /= 100;
                break;

            default:
                break;
            }
            return;
        }
        switch(drawConfirm(GameText.separators[6], "?", "?", 1))
        {
        case 1:
            short item = SaveData.itemAt(tab, currentIndex());
            int earned;
            // Earned gold is count times sell price: 4 at 15 is 60.
            SaveData.addGold(earned = game.tradeCount * SaveData.sellPrice(item));
            SaveData.adjustItem(item, game.tradeCount, -1);
            // Selling a whole stack can shrink the bag below the cursor, which is then reset.
            if(currentIndex() >= SaveData.itemCount(tab))
                resetScroll();
            addMessage(new StringBuffer(String.valueOf(GameText.messages[77])).append(earned).append("\u91d1\u5e01").toString());
            // fall through
        case 2:
            game.tradeState /= 100;
            break;

        default:
            break;
        }
    }

    /**
     * Items with a negative icon draw nothing. Icons sit six 16px tiles per row in the sheet.
     */
    private static void drawIcon(Image image, int x, int y, int item)
    {
        int icon;
        if((icon = SaveData.iconOf(item)) < 0)
            return;
        unnamed.Paint.drawRegion(Engine.graphics, image, x, y, 16, 16, icon % 6 << 4, icon / 6 << 4);
    }

    final void drawUnitPanel(int x, int y, boolean buying)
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
     * Any key in the 12368 mask switches to buying (2) or selling (1) and resets the scroll.
     */
    final void updateUnitStatus(boolean buying)
    {
        if(GameScreen.isKeyPressed(65536))
        {
            game.exitTrade();
            return;
        }
        if(GameScreen.isKeyPressed(0x4020 | 0x8000 | 0x900))
        {
            game.tradeState *= 10;
            return;
        }
        if(GameScreen.isKeyPressed(12368))
        {
            game.tradeState = buying ? 2 : 1;
            resetScroll();
        }
    }

    /**
     * Collects item ids, not positions. Mode 0 takes items whose flags contain every bit of any
     * mask from index 1 on. Mode 1 takes items containing every bit of mask 0. With no match,
     * selectionList is left as it was.
     */
    final void setSide(int i)
    {
        int j = 0;
        int ai[] = {
            20, 132, 260, 2052, 516, 1028
        };
        for(int i1 = 0; i1 < SaveData.allItemCount(); i1++)
        {
            int l = SaveData.itemFlags(i1);
            switch(i)
            {
            case 0:
                for(int l1 = 1; l1 < ai.length; l1++)
                {
                    if((l & ai[l1]) != ai[l1])
                        continue;
                    j++;
                    break;
                }

                break;

            case 1:
                if((l & ai[0]) == ai[0])
                    j++;
                break;

            default:
                break;
            }
        }

        if(j == 0)
            return;
        game.selectionList = new short[j];
        j = 0;
        for(int j1 = 0; j1 < SaveData.allItemCount(); j1++)
        {
            int i2 = SaveData.itemFlags(j1);
            switch(i)
            {
            case 0:
                for(int i3 = 1; i3 < ai.length; i3++)
                {
                    if((i2 & ai[i3]) != ai[i3])
                        continue;
                    game.selectionList[j++] = (short)j1;
                    break;
                }

                break;

            case 1:
                if((i2 & ai[0]) == ai[0])
                    game.selectionList[j++] = (short)j1;
                break;

            default:
                break;
            }
        }

    }

    /**
     * Lists recipes whose result flags contain every bit of the chosen category's mask. Categories
     * must stay within the five masks. With no match, selectionList keeps its old value, but the
     * state still advances.
     */
    final void handleCategory()
    {
        int category;
        switch(category = drawChoices(Engine.graphics, GameText.equipmentCategories(), 176, true))
        {
        case -2:
            game.exitTrade();
            return;

        case -1:
            return;

        default:
            int count = 0;
            int masks[] = {
                136, 264, 2056, 520, 1032
            };
            for(int i = 0; i < SaveData.recipeCount(); i++)
                if((SaveData.itemFlags(SaveData.recipeResult(i)) & masks[category]) == masks[category])
                    count++;

            if(count != 0)
            {
                game.selectionList = new short[count];
                int j = 0;
                for(short s = 0; s < SaveData.recipeCount(); s++)
                    if((SaveData.itemFlags(SaveData.recipeResult(s)) & masks[category]) == masks[category])
                        game.selectionList[j++] = s;

            }
            game.tradeState *= 10;
            return;
        }
    }

    final void drawStatsMenu(int x, int y)
    {
        drawUIMuster(0, 0, 99, false);
        unnamed.Paint.drawNumber(Engine.graphics, GameScreen.digitImage, SaveData.money, 68, 196, 7, 7, 0);
        drawChoices(Engine.graphics, GameText.equipmentCategories(), 128, false);
    }

    final void handleQuantityInput()
    {
        if(GameScreen.isKeyPressed(65536))
        {
            resetTextScroll();
            resetScroll();
            game.tradeState /= 10;
            return;
        }
        if(GameScreen.isKeyPressed(0x8000 | 0x4020))
        {
            game.tradeState *= 10;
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
     * Recipe list, three 27px rows, same scroll rules as drawSkillList.
     */
    final void drawEquipList(int x, int y)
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

    final void drawDescription(int x, int y)
    {
        drawUIMuster(0, 0, 99, false);
        drawUIMuster(0, 0, 87, false);
        unnamed.Paint.drawNumber(Engine.graphics, GameScreen.digitImage, SaveData.money, x + 100, y + 252, 7, 7, 0);
        drawText(SaveData.recipeText(game.selectionList[currentIndex()]), x + 42, y + 107, 156, 122, 0);
    }

    final void updateConfirm()
    {
        if(GameScreen.isKeyPressed(65536))
        {
            game.tradeState /= 10;
            return;
        }
        if(GameScreen.isKeyPressed(0x4020 | 0x8000))
            game.tradeState *= 10;
    }

    final void drawSellPrompt(int x, int y)
    {
        drawDescription(-32, -56);
        drawConfirm(GameText.messages[125], "\u662f", "\u5426", 0);
    }

    /**
     * Confirm crafts the recipe under the cursor and reports success or labels[127]. Either answer
     * goes back one level.
     */
    final void handleSellPrompt()
    {
        int answer;
        if((answer = drawConfirm(GameText.messages[125], "\u662f", "\u5426", 1)) == 1)
        {
            if(SaveData.craft(game.selectionList[currentIndex()]))
                addMessage(new StringBuffer(String.valueOf(GameText.messages[126])).append(GameText.messages[77]).append(GameText.separators[0]).append(SaveData.itemName(SaveData.recipeResult(game.selectionList[currentIndex()]))).toString());
            else
                addMessage(GameText.messages[127]);
            game.tradeState /= 10;
            return;
        }
        if(answer == 2)
            game.tradeState /= 10;
    }

    /**
     * Only the type is cleared. The other fields are overwritten when a slot is reused.
     */
    final void clearEffects()
    {
        for(int i = 0; i < effectSlots.length; i++)
            effectSlots[i][0] = 0;

    }

    /**
     * Every tenth call spawns one type-1 effect in the first free slot, starting at y 208. Type 1
     * starts 88px further right and moves left and up. Then every live effect moves and animates.
     */
    final void spawnEffect(int i)
    {
        effectCounter++;
        if(effectCounter == 10)
        {
            int startX = unnamed.Clock.nextInt(5) * 35;
            int type = 1;
            for(int j1 = 0; j1 < effectSlots.length; j1++)
            {
                if(effectSlots[j1][0] != 0)
                    continue;
                effectSlots[j1][0] = type;
                effectSlots[j1][1] = startX;
                effectSlots[j1][2] = 0;
                effectSlots[j1][3] = 0;
                switch(type)
                {
                case 1:
                    effectSlots[j1][1] += 88;
                    effectSlots[j1][4] = -6;
                    effectSlots[j1][5] = -4;
                    break;

                case 2:
                    effectSlots[j1][4] = -4;
                    effectSlots[j1][5] = -8;
                    break;

                case 3:
                case 4:
                    effectSlots[j1][1] += unnamed.Clock.nextInt(35);
                    effectSlots[j1][4] = unnamed.Clock.randomSigned(2);
                    effectSlots[j1][5] = -4;
                    break;

                default:
                    break;
                }
                effectSlots[j1][6] = 208;
                break;
            }

            effectCounter = 0;
        }
        for(int j = 0; j < effectSlots.length; j++)
        {
            if(effectSlots[j][0] <= 0)
                continue;
            // Effects moving up are removed once fully past the left or top edge, measured with
            // the current frame's size. Others are removed past x 176 or y 208.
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
            effectSlots[j][1] += effectSlots[j][4];
            effectSlots[j][6] += effectSlots[j][5];
            int i1 = effectParam(effectSlots[j][0], effectSlots[j][2], 4);
            int i2 = effectParam(effectSlots[j][0], effectSlots[j][2], 5);
            int k2 = effectParam(effectSlots[j][0], effectSlots[j][2], 6);
            // A frame lasts table column 5 + 1 ticks, 4 for type 1. After the last frame (column
            // 4), the type changes to column 6. Type 1 becomes type 2, and type 2 loops on itself.
            effectSlots[j][3]++;
            if(effectSlots[j][3] > i2)
            {
                effectSlots[j][2]++;
                effectSlots[j][3] = 0;
                if(effectSlots[j][2] > i1)
                {
                    effectSlots[j][2] = 0;
                    effectSlots[j][0] = k2;
                }
            }
        }

    }

    /**
     * One row per frame: [0] width, [1] height, [2] source x, [3] source y, [4] last frame index,
     * [5] ticks per frame minus one, [6] next type, [7] read but not used for drawing. Unknown
     * types return 0 for every column.
     */
    private static int effectParam(int i, int j, int k)
    {
        switch(i)
        {
        case 1:
            int ai[][] = {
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
            return ai[j][k];

        case 2:
            int ai1[][] = {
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
            return ai1[j][k];
        }
        return 0;
    }

    final void drawEffects()
    {
        for(int i = 0; i < effectSlots.length; i++)
        {
            if(effectSlots[i][0] == 0)
                continue;
            int j = effectSlots[i][1];
            int k = effectSlots[i][6];
            int l = effectParam(effectSlots[i][0], effectSlots[i][2], 0);
            int i1 = effectParam(effectSlots[i][0], effectSlots[i][2], 1);
            int j1 = effectParam(effectSlots[i][0], effectSlots[i][2], 2);
            int k1 = effectParam(effectSlots[i][0], effectSlots[i][2], 3);
            effectParam(effectSlots[i][0], effectSlots[i][2], 7);
            unnamed.Paint.drawRegion(Engine.graphics, GameScreen.cloudImage, j, k, l, i1, j1, k1);
        }

    }

    /**
     * Returns true only when confirm is pressed after the text has fully shown.
     */
    static boolean drawStoryText(String s, int x, int y, int width, int height, int color)
    {
        unnamed.Text.drawTextBox(Engine.graphics, s, color, 0, y, 176, height, false, 0);
        if(GameScreen.isKeyPressed(0x4020 | 0x8000))
            return unnamed.Text.isTextComplete();
        else
            return false;
    }

    /**
     * With music off, any request stops playback instead. Tracks 3 and 4 play once; the others
     * loop.
     */
    public static void playMusic(int i)
    {
        if(!Engine.soundOn)
        {
            GameScreen.sound.stop();
            return;
        }
        switch(i)
        {
        case 0:
            GameScreen.sound.play(BGM_FILES[0], true, 1);
            break;

        case 1:
            // These scenes get the BGM_FILES[4] track on any map, ahead of the per-map choice.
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
            // The hundreds digit of the map id selects the track: map 212 gives 2 and plays
            // BGM_FILES[2]. Map 315 is handled first, so it never reaches this test.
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
