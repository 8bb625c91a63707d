package main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The party, the heroes, the bags, the game's data tables, progress and the save slots. Heroes
 * are character ids 0..2 (GameText.entityNames[0..2]); every member is static.
 */
final class SaveData {
    /** Party slots: a hero id 0..2 or -1 for empty. */
    static int[] party = new int[3];
    static int money;
    /** Item id worn per hero and slot (0 weapon, 1 hat, 2 clothes, 3 shoes, 4 jewellery), -1 none. */
    static int[][] equipment = new int[3][5];
    /** Permanent gains per hero from dual cultivation: 0 hp, 1 mp, 2 attack, 3 defense. */
    static int[][] bonusStats = new int[3][4];
    /** Cultivation rank 0..17, shared by the party; its bonuses add to every hero's stats. */
    static int rank;
    /** Set on reaching rank 10: the rank titles switch to the faction's 18-entry table. */
    static boolean finalRank;
    /** The faction 0..2 that picks the rank-title table (GameText.getFactionRankTitles). */
    static int faction;
    /** The battle's paid "special" command: a purchase, never granted here. */
    static final boolean specialEnabled = false;
    /** One-time drops: reward id -n pays item dropTable[n] once, then the entry becomes -1. */
    static int[] dropTable;
    static int scene;
    static int gameGate;
    /** The warpTable row the warp two-choice box uses; -1 until a script sets it. */
    static int warpIndex = -1;
    /** Rows of x1, y1, dir1, x2, y2, dir2 in map pixels. */
    static int[] warpTable = {280, 143, 2, 40, 223, 0};
    /** Return point from the illusion realm: actor 0's x, y (8.8), direction and the map. */
    static int savedX, savedY, savedDirection, savedMap;
    /** The main quest shown on the quest page; -1 none. */
    static int currentQuest;
    /** Ranking board triples: name index (entityNames), rank title index, faction. */
    static int[] scoreRecords = {77, 12, 0, 78, 9, 1, 79, 6, 2, 80, 3, 0};
    static int[] timeRecords = {81, 10, 1, 82, 7, 2, 83, 4, 0};
    /** Item ids of the ranking board's collection tab. */
    static int[] collection = {0, 1, 2, 3, 4, 12, 5, 6, 7, 8, 9, 10, 11, 13, 157};
    /** Side quest states 0..4 by quest id; QuestManager keeps its states here so they are saved. */
    static int[] questStates = new int[16];
    /** Slot s lives in the record store recordStoreName + s: record 1 the header, record 2 the game. */
    static String recordStoreName = "save";
    static boolean[] slotUsed = new boolean[3];
    /** The header of each slot, the time of the save: month, day, hour, minute. */
    static int[] slotMonth = new int[3];
    static int[] slotDay = new int[3];
    static int[] slotHours = new int[3];
    static int[] slotMinutes = new int[3];
    /** The purchased gate; only a completed purchase sets it, and the billing stand-in makes none. */
    static boolean gatePaid;

    private static final int ITEMS = 158, MAX_LEVEL = 99, MAX_SKILLS = 12, FLAGS = 128;

    // Per hero: base at level 1 and gain per level of max hp, max mp, attack, defense, crit, dodge.
    private static final int[][] HERO_BASE = {{120, 40, 20, 6, 5, 5}, {100, 60, 16, 5, 8, 10}, {140, 30, 24, 8, 4, 3}};
    private static final int[][] HERO_GROW = {{20, 6, 4, 2, 1, 1}, {15, 10, 3, 2, 1, 1}, {25, 4, 5, 3, 1, 0}};
    /** Skills known on a new game, per hero. */
    private static final int[][] START_SKILLS = {{0}, {2, 3}, {4}};
    /** Skills learned on reaching a level: hero, level, skill. */
    private static final int[] LEARN = {0, 2, 1, 0, 4, 5, 1, 2, 6, 2, 2, 5};

    private static final String[] ITEM_NAMES = {"Thanh Phong Kiếm", "Tử Kim Quan", "Thanh Vân Bào", "Truy Vân Hài",
            "Ngọc Bội", "Hồi Huyết Đan", "Hồi Khí Đan", "Đại Hoàn Đan", "Hoàn Hồn Đan", "Độn Phù", "Linh Thạch",
            "Tinh Thạch", "Tuyết Ngọc Trâm", "Trấn Yêu Lệnh"};
    private static final int KIM_DAN = 157;
    /**
     * Item rows by id (ids 14..156 are empty): icon, flags, owner, bag, kind, scope, usage, target
     * mode, buy price, hp restored, mp restored, then the equipment bonus to max hp, max mp,
     * attack, defense, crit, dodge. Flags: 4 shop, 8 recipe product, 16 consumable shop, 128 << k
     * equipment slot k. Scope 0 battle and field, 1 battle only, 2 field only, 3 none. Usage 2:
     * random battles only. Target mode 0: the whole party.
     */
    private static final int[][] ITEM_ROWS = {
            {0, 4 | 8 | 128, 0, 0, 0, 3, 0, 1, 300, 0, 0, 0, 0, 8, 0, 0, 0},
            {1, 4 | 8 | 256, 0, 0, 0, 3, 0, 1, 200, 0, 0, 20, 0, 0, 2, 0, 0},
            {2, 4 | 8 | 512, 0, 0, 0, 3, 0, 1, 250, 0, 0, 10, 0, 0, 5, 0, 0},
            {3, 4 | 8 | 1024, 0, 0, 0, 3, 0, 1, 150, 0, 0, 0, 0, 0, 1, 0, 3},
            {4, 4 | 8 | 2048, 0, 0, 0, 3, 0, 1, 300, 0, 0, 0, 15, 0, 0, 3, 0},
            {5, 4 | 16, 0, 1, 0, 0, 0, 1, 50, 80, 0},
            {6, 4 | 16, 0, 1, 0, 0, 0, 1, 60, 0, 40},
            {7, 4 | 16, 0, 1, 0, 0, 0, 0, 150, 60, 0},
            {8, 4 | 16, 0, 1, 0, 0, 0, 1, 200, 60, 0},
            {9, 4 | 16, 0, 1, 0, 1, 2, 1, 80, 0, 0},
            {10, 4 | 16, 0, 2, 0, 3, 0, 1, 40, 0, 0},
            {11, 0, 0, 2, 0, 3, 0, 1, 100, 0, 0},
            {12, 4 | 256, 2, 0, 0, 3, 0, 1, 260, 0, 0, 0, 20, 0, 2, 0, 0},
            {13, 0, 0, 3, 1, 3, 0, 1, 0, 0, 0}};
    private static final int[] EMPTY_ROW = {-1, 0, 0, 3, 0, 3, 0, 1, 0, 0, 0};
    private static final int[] KIM_DAN_ROW = {14, 4 | 16, 0, 1, 0, 2, 0, 1, 500, 0, 0};
    private static final int I_ICON = 0, I_FLAGS = 1, I_OWNER = 2, I_BAG = 3, I_KIND = 4, I_SCOPE = 5,
            I_USAGE = 6, I_TARGET = 7, I_PRICE = 8, I_HP = 9, I_MP = 10, I_STATS = 11;

    /**
     * Skills by id (icon = id in skillsicon.png): effect code (GameText.messages[5 + code]),
     * turns, target side (0 the other side), target count, motion, effect template, mp cost,
     * power % of attack, effect % for the calc formulas, hit chance %.
     */
    private static final String[] SKILL_NAMES = {"Kiếm Khí", "Lôi Quyết", "Hồi Xuân", "Băng Phong", "Độc Trảo",
            "Kim Cang", "Hồi Sinh"};
    private static final int[][] SKILLS = {
            {0, 0, 0, 1, 10, 40, 6, 130, 0, 100},
            {0, 0, 0, 3, 10, 40, 12, 90, 0, 100},
            {5, 3, 1, 1, 10, 41, 10, 0, 25, 100},
            {2, 2, 0, 1, 10, 42, 8, 60, 0, 40},
            {1, 3, 0, 1, 2, 42, 6, 100, 30, 60},
            {9, 3, 1, 3, 10, 41, 10, 0, 50, 100},
            {8, 1, 1, 1, 10, 41, 20, 0, 40, 100}};
    private static final int S_CODE = 0, S_TURNS = 1, S_SIDE = 2, S_COUNT = 3, S_MOTION = 4, S_EFFECT = 5,
            S_MP = 6, S_POWER = 7, S_PARAM = 8, S_HIT = 9;

    /**
     * Enemy data by id, see getEnemyData; ids without a row use row 0. Skill fields are
     * level * 100 + skill id.
     */
    private static final short[][] ENEMIES = new short[88][];
    /** Enemy stats by character id: character id, max hp, attack, defense. */
    private static final int[][] ENEMY_STATS = {{3, 60, 14, 3}, {4, 90, 16, 5}, {5, 120, 18, 6}, {87, 500, 30, 10}};
    private static final int[] AREA_1 = {0, 1, 2};
    private static final int[] DROPS = {-1, 11, 13};

    /** Recipes: product, then material and count pairs. */
    private static final int[][] RECIPES = {{0, 10, 2, 11, 1}, {1, 10, 2}, {4, 10, 3}, {2, 10, 2}, {3, 10, 1}};
    private static final String[] QUEST_LOG = {"Đến Trấn Yêu Tháp tìm hiểu chuyện lạ, hỏi thăm người trong trấn."};

    static {
        ENEMIES[0] = new short[] {30, 3, 0, 30, 10, 5, 0, 100, 100};
        ENEMIES[1] = new short[] {31, 4, 0, 40, 15, 10, 0, 103, 103};
        ENEMIES[2] = new short[] {32, 5, 0, 60, 30, -1, 1, 103, 201};
        ENEMIES[87] = new short[] {33, 87, 0, 300, 200, -2, 1, 300, 301};
        for (int i = 3; i < 87; i++) {
            ENEMIES[i] = ENEMIES[0];
        }
    }

    private static int[] hp = new int[3], mp = new int[3], levels = new int[3], exp = new int[3];
    private static int[][] skillIds = new int[3][MAX_SKILLS], skillLevels = new int[3][MAX_SKILLS];
    private static int[] skillCounts = new int[3];
    /** Amount owned per item id. */
    private static int[] amounts = new int[ITEMS];
    private static boolean[] discovered = new boolean[ITEMS];
    private static int[] flags = new int[FLAGS];

    static {
        reset(true);
    }

    // ---- hero stats ----------------------------------------------------------------------------

    /** Current HP, never above the current max (equipment may have come off). */
    static int getHp(int id) { return Math.min(hp[id], getMaxHp(id)); }
    /** Max HP with equipment, fusion and rank bonuses; always > 0. */
    static int getMaxHp(int id) { return stat(id, 0) + bonusStats[id][0] + rankHpBonus(rank); }
    static int getMp(int id) { return Math.min(mp[id], getMaxMp(id)); }
    static int getMaxMp(int id) { return stat(id, 1) + bonusStats[id][1] + rankMpBonus(rank); }
    static int attack(int id) { return stat(id, 2) + bonusStats[id][2] + rankAttackBonus(rank); }
    /** Defense. */
    static int getDefense(int id) { return stat(id, 3) + bonusStats[id][3] + rankDefenseBonus(rank); }
    /** Critical rate %. */
    static int getCritRate(int id) { return stat(id, 4); }
    /** Dodge rate %. */
    static int getDodgeRate(int id) { return stat(id, 5); }
    static int getLevel(int id) { return levels[id]; }
    /** EXP gathered toward the next level. */
    static int exp(int id) { return exp[id]; }
    /** EXP the next level needs. */
    static int maxExp(int id) { return 30 * levels[id] * levels[id]; }

    /** Level stat k plus the worn equipment's bonus to it. */
    private static int stat(int id, int k) {
        int v = HERO_BASE[id][k] + HERO_GROW[id][k] * (levels[id] - 1);
        for (int s = 0; s < 5; s++) {
            int[] row = itemRow(equipment[id][s]);
            if (row != null && row.length > I_STATS) {
                v += row[I_STATS + k];
            }
        }
        return v;
    }

    /** Adds HP up to the max; heals a fallen hero too. */
    static void healActor(int id, int amount) { hp[id] = Math.min(getHp(id) + amount, getMaxHp(id)); }
    static void restoreMp(int id, int amount) { mp[id] = Math.min(getMp(id) + amount, getMaxMp(id)); }
    static void damageActor(int id, int amount) { hp[id] = Math.max(getHp(id) - amount, 0); }
    static void consumeMp(int id, int level, int skill) { mp[id] = Math.max(getMp(id) - getSkillMpCost(level, skill), 0); }
    static boolean hasMpFor(int id, int level, int skill) { return getMp(id) >= getSkillMpCost(level, skill); }

    /** Adds EXP; each level reached raises the stats and learns that level's skill. */
    static void addExp(int id, int amount) {
        exp[id] += amount;
        while (levels[id] < MAX_LEVEL && exp[id] >= maxExp(id)) {
            exp[id] -= maxExp(id);
            levels[id]++;
            if (getSkillForLevel(id, levels[id]) >= 0) {
                learnSkill(id, getSkillForLevel(id, levels[id]));
            }
        }
    }

    /** The skill a hero learns on reaching level, or -1. */
    static int getSkillForLevel(int id, int level) {
        for (int i = 0; i < LEARN.length; i += 3) {
            if (LEARN[i] == id && LEARN[i + 1] == level) {
                return LEARN[i + 2];
            }
        }
        return -1;
    }

    /** Appends the skill at level 1; a skill already known is left as it is. */
    static void learnSkill(int id, int skill) {
        for (int i = 0; i < skillCounts[id]; i++) {
            if (skillIds[id][i] == skill) {
                return;
            }
        }
        if (skillCounts[id] < MAX_SKILLS) {
            skillIds[id][skillCounts[id]] = skill;
            skillLevels[id][skillCounts[id]++] = 1;
        }
    }

    // ---- bags -----------------------------------------------------------------------------------

    /** Entries in bag 0 equipment, 1 usable, 2 materials, 3 not openable: owned ids in id order. */
    static int itemCount(int bag) {
        int n = 0;
        for (int i = 0; i < ITEMS; i++) {
            if (amounts[i] > 0 && itemRow(i)[I_BAG] == bag) {
                n++;
            }
        }
        return n;
    }

    /** The item id at a bag position; -1 past the end. */
    static short itemAt(int bag, int index) {
        for (int i = 0; i < ITEMS; i++) {
            if (amounts[i] > 0 && itemRow(i)[I_BAG] == bag && index-- == 0) {
                return (short) i;
            }
        }
        return -1;
    }

    static int itemAmountAt(int bag, int index) { return itemAmount(itemAt(bag, index)); }
    /** How many of the item the player owns. */
    static int itemAmount(int item) { return item >= 0 && item < ITEMS ? amounts[item] : 0; }
    /** Item ids run 0..allItemCount()-1. */
    static int allItemCount() { return ITEMS; }

    static void addItem(int item, int count) {
        if (item >= 0 && item < ITEMS) {
            amounts[item] += count;
            discovered[item] = true;
        }
    }

    /** Changes the amount by count * sign, not below 0; a negative id does nothing. */
    static void adjustItem(int item, int count, int sign) {
        if (item >= 0 && item < ITEMS) {
            amounts[item] = Math.max(amounts[item] + count * sign, 0);
        }
    }

    /**
     * Uses one of a usable item on a hero outside battle: applies it and consumes one. An item of
     * target mode 0 applies to every party member, whichever member was chosen.
     */
    static void useItem(int member, int item) {
        if (itemAmount(item) <= 0 || getItemScope(item) == 1) {
            return;
        }
        boolean used = getTargetMode(item) != 0 && applyItem(member, item);
        for (int i = 0; getTargetMode(item) == 0 && i < party.length; i++) {
            used |= party[i] >= 0 && applyItem(party[i], item);
        }
        if (used) {
            adjustItem(item, 1, -1);
        }
    }

    /**
     * Applies an item's HP/MP restore to a hero without consuming it (the battle consumes through
     * adjustItem itself). False when the item restores nothing.
     */
    static boolean applyItem(int member, int item) {
        int[] row = itemRow(item);
        if (row == null || row[I_HP] + row[I_MP] == 0) {
            return false;
        }
        healActor(member, row[I_HP]);
        restoreMp(member, row[I_MP]);
        return true;
    }

    /** Never null; "" for the empty ids. */
    static String itemName(int item) {
        if (item == KIM_DAN) {
            return "Kim Đan";
        }
        return item >= 0 && item < ITEM_NAMES.length ? ITEM_NAMES[item] : "";
    }

    /** The item's description for the info boxes; the three trailing arguments are always 0, true, false. */
    static String describeItem(int item, int a, boolean b, boolean c) {
        int[] row = itemRow(item);
        if (row == null || itemName(item).length() == 0) {
            return GameText.messages[24];
        }
        StringBuffer sb = new StringBuffer(itemName(item)).append('\n');
        if (item == KIM_DAN) {
            return sb.append(GameText.messages[38]).toString();
        }
        if (row[I_BAG] == 0) {
            for (int k = 0; k < 6; k++) {
                if (row[I_STATS + k] != 0) {
                    // The labels messages[26..32] have Pháp Công (29) between attack and defense.
                    sb.append(GameText.messages[k < 3 ? 26 + k : 27 + k]).append(GameText.separators[5])
                            .append(row[I_STATS + k]).append(' ');
                }
            }
            if (row[I_OWNER] > 0) {
                sb.append('\n').append(GameText.messages[41]).append(GameText.entityNames[row[I_OWNER] - 1]);
            }
            return sb.toString();
        }
        if (row[I_BAG] >= 2) {
            return sb.append(row[I_BAG] == 2 ? "Nguyên liệu tinh luyện và thăng cấp kỹ năng." : "Vật phẩm nhiệm vụ.").toString();
        }
        if (row[I_HP] > 0) {
            sb.append(GameText.messages[33]).append(GameText.messages[26]).append(row[I_HP]).append(' ');
        }
        if (row[I_MP] > 0) {
            sb.append(GameText.messages[33]).append(GameText.messages[27]).append(row[I_MP]).append(' ');
        }
        if (item == 8) {
            sb.append(GameText.messages[35]);
        }
        if (row[I_USAGE] == 2) {
            sb.append(GameText.messages[36]);
        }
        if (row[I_HP] + row[I_MP] > 0) {
            sb.append(GameText.messages[row[I_TARGET] == 0 ? 39 : 40]);
        }
        if (row[I_BAG] == 1) {
            sb.append(GameText.messages[row[I_SCOPE] <= 1 ? 42 : 43]);
        }
        return sb.toString();
    }

    /** Icon cell in resicon.png (6 per row); -1 draws nothing. */
    static int iconOf(int item) { return itemRow(item) == null ? -1 : itemRow(item)[I_ICON]; }
    static int itemFlags(int item) { return itemRow(item) == null ? 0 : itemRow(item)[I_FLAGS]; }
    /** 0 any hero, else hero id + 1. */
    static int itemOwner(int item) { return itemRow(item) == null ? 0 : itemRow(item)[I_OWNER]; }
    /** 1: unique, not dropped again while owned. */
    static int getItemKind(int item) { return itemRow(item) == null ? 0 : itemRow(item)[I_KIND]; }
    /** 0 or 1 usable in battle. */
    static int getItemScope(int item) { return itemRow(item) == null ? 3 : itemRow(item)[I_SCOPE]; }
    /** 2: random battles only (the escape item). */
    static int getItemUsage(int item) { return itemRow(item) == null ? 0 : itemRow(item)[I_USAGE]; }
    /** 0: the whole party at once, else one ally. */
    static int getTargetMode(int item) { return itemRow(item) == null ? 1 : itemRow(item)[I_TARGET]; }
    static int buyPrice(int item) { return itemRow(item) == null ? 0 : itemRow(item)[I_PRICE]; }
    static int sellPrice(int item) { return buyPrice(item) / 2; }

    /** The table row of an item id, or null outside the ids. */
    private static int[] itemRow(int id) {
        if (id < 0 || id >= ITEMS) {
            return null;
        }
        if (id == KIM_DAN) {
            return KIM_DAN_ROW;
        }
        return id < ITEM_ROWS.length ? ITEM_ROWS[id] : EMPTY_ROW;
    }


    /**
     * Equips the bag-0 entry at position on the hero; a piece already in that slot goes back to
     * the bag. False when it is no equipment or belongs to another hero.
     */
    static boolean equip(int member, int position) {
        int item = itemAt(0, position);
        int owner = itemOwner(item);
        if (item < 0 || owner != 0 && owner != member + 1) {
            return false;
        }
        for (int s = 0; s < 5; s++) {
            if ((itemFlags(item) & 128 << s) != 0) {
                if (equipment[member][s] >= 0) {
                    addItem(equipment[member][s], 1);
                }
                adjustItem(item, 1, -1);
                equipment[member][s] = item;
                return true;
            }
        }
        return false;
    }

    // ---- money ----------------------------------------------------------------------------------

    static boolean hasGold(int n) { return money >= n; }
    static void spendGold(int n) { money -= n; }
    static void addGold(int n) { money += n; }

    // ---- skills ---------------------------------------------------------------------------------

    static int skillCount(int id) { return skillCounts[id]; }
    /** Skill id at a list position; -1 past the end. */
    static short skillAt(int id, int index) { return (short) (index >= 0 && index < skillCounts[id] ? skillIds[id][index] : -1); }
    /** Level 1..7 at a list position; 0 past the end. */
    static short skillLevelAt(int id, int index) { return (short) (index >= 0 && index < skillCounts[id] ? skillLevels[id][index] : 0); }
    static String skillName(int skill) { return skill >= 0 && skill < SKILLS.length ? SKILL_NAMES[skill] : ""; }

    /** The description of the skill at a list position: MP cost, targets, effect, chance, turns. */
    static String skillText(int id, int index) {
        int skill = skillAt(id, index);
        int level = skillLevelAt(id, index);
        if (skill < 0) {
            return GameText.messages[79];
        }
        int code = SKILLS[skill][S_CODE];
        StringBuffer sb = new StringBuffer(GameText.messages[0]).append(getSkillMpCost(level, skill)).append(' ')
                .append(GameText.messages[1]).append(SKILLS[skill][S_COUNT]).append('\n');
        if (code == 0) {
            return sb.append(GameText.messages[4]).append(calcSkillPower(attack(id), level, skill)).toString();
        }
        sb.append(GameText.messages[5 + code]);
        if (SKILLS[skill][S_HIT] < 100) {
            sb.append(' ').append(GameText.messages[5]).append(getHitChance(skill, 0, level)).append(GameText.separators[2]);
        }
        if (SKILLS[skill][S_TURNS] > 1) {
            sb.append(' ').append(GameText.messages[22]).append(SKILLS[skill][S_TURNS]).append(' ').append(GameText.messages[23]);
        }
        return sb.toString();
    }

    /** MP a skill costs at a level. */
    static int getSkillMpCost(int level, int skill) { return sk(skill, S_MP) + 2 * (level - 1); }
    /** Gold for raising a skill to level. */
    static int upgradeCost(int level, int skill) { return 100 * level; }
    /** The one item raising a skill to level needs: Linh Thạch up to level 4, then Tinh Thạch. */
    static int upgradeMaterial(int level, int skill) { return level <= 4 ? 10 : 11; }

    /** Raises the skill at a list position by one level, up to 7. */
    static void upgradeSkill(int id, int index) {
        if (index < skillCounts[id] && skillLevels[id][index] < 7) {
            skillLevels[id][index]++;
        }
    }

    /** A column of the skill table; 0 for an id outside it. */
    private static int sk(int skill, int col) { return skill >= 0 && skill < SKILLS.length ? SKILLS[skill][col] : 0; }

    // ---- skill attributes and battle formulas ---------------------------------------------------

    /** The skill's effect code 0..16 (GameText.messages[5 + code]). */
    static int getSkillEffectCode(int skill) { return sk(skill, S_CODE); }
    /** The turns the skill's effect lasts. */
    static int getSkillTurns(int skill) { return sk(skill, S_TURNS); }
    /** 0: the caster's opponents, else the caster's side. */
    static int getTargetSide(int skill) { return sk(skill, S_SIDE); }
    /** Targets hit, the same for heroes and enemies. */
    static int getTargetCount(int skill, boolean b) { return sk(skill, S_COUNT); }
    /** Caster motion 2 strike, 10 cast with effects. */
    static int getSkillMotion(int skill) { return sk(skill, S_MOTION); }
    /** Effect actor template 40..49, -1 none. */
    static int getSkillEffectTemplate(int skill) { return skill >= 0 && skill < SKILLS.length ? SKILLS[skill][S_EFFECT] : -1; }
    /** Chance % that the secondary effect lands, +5 a level, the same for both sides. */
    static int getHitChance(int skill, int side, int level) { return Math.min(sk(skill, S_HIT) + 5 * (level - 1), 100); }
    /** Direct-hit power of a skill; 0 for skills that only heal or buff. */
    static int calcSkillPower(int attack, int level, int skill) { return attack * sk(skill, S_POWER) / 100 * (9 + level) / 10; }
    /** Damage per turn of effect 1 from the skill's power. */
    static int calcDamagePerTurn(int power, int skill, boolean b) { return power * sk(skill, S_PARAM) / 100; }
    /** HP the caster drains (effect 4) from the skill's power. */
    static int calcRecovery(int power, int skill) { return power * sk(skill, S_PARAM) / 100; }
    /** HP healed (effects 5, 7, 8) from the target's max HP. */
    static int calcHpHeal(int base, int level, int skill) { return scale(base, level, skill); }
    /** MP regained per turn (effect 6) from the target's max MP. */
    static int calcMpRegen(int base, int level, int skill) { return scale(base, level, skill); }
    /** Defense change (effects 9, 10). */
    static int calcDefenseChange(int base, int level, int skill) { return scale(base, level, skill) + level; }
    /** Critical change (effects 11, 12). */
    static int calcCritChange(int base, int level, int skill) { return scale(base, level, skill) + level; }
    /** Dodge change (effects 13, 14). */
    static int calcDodgeChange(int base, int level, int skill) { return scale(base, level, skill) + level; }
    /** Hit change (effects 15, 16). */
    static int calcHitChange(int base, int level, int skill) { return scale(base, level, skill) + level; }

    /** The skill's effect % of base, +10 % of that a level above 1. */
    private static int scale(int base, int level, int skill) { return base * sk(skill, S_PARAM) * (9 + level) / 1000; }

    /** An enemy's max HP by its character id (the flag is the actor's usesMagic); > 0. */
    static int getEnemyMaxHp(int id, boolean usesMagic) { return enemyStats(id)[1]; }
    /** An enemy's defense by its character id. */
    static int getEnemyDefense(int id, boolean usesMagic) { return enemyStats(id)[3]; }
    static int getEnemyAttack(BattleActor actor) { return enemyStats(actor.characterId)[2]; }

    private static int[] enemyStats(int characterId) {
        for (int i = 0; i < ENEMY_STATS.length; i++) {
            if (ENEMY_STATS[i][0] == characterId) {
                return ENEMY_STATS[i];
            }
        }
        return ENEMY_STATS[0];
    }

    /**
     * Enemy data: [0] battle template 30..39, [1] character id (entityNames), [2] animation
     * block, [3] exp, [4] gold, [5] reward item (negative: dropTable index), [6] usesMagic 0/1,
     * [7] level * 100 + skill A, [8] level * 100 + skill B.
     */
    static short[] getEnemyData(int id) { return ENEMIES[id >= 0 && id < ENEMIES.length ? id : 0]; }
    /** Enemy data ids of an encounter area's random battles; null where there are none. */
    static int[] getEnemyGroup(int area) { return area == 1 ? AREA_1 : null; }

    // ---- ranks and dual cultivation ------------------------------------------------------------

    static String rankName(int r) {
        String[] names = GameText.getFactionRankTitles(faction);
        return r >= 0 && r < names.length ? names[r] : "";
    }

    /** Kim Đan (item 157) that reaching rank r costs. */
    static int rankCost(int r) { return r; }
    static int rankHpBonus(int r) { return 10 * r; }
    static int rankMpBonus(int r) { return 5 * r; }
    static int rankAttackBonus(int r) { return 2 * r; }
    static int rankDefenseBonus(int r) { return r; }
    /** Dual cultivation gains: role 0 the main hero, 1 the helper. */
    static int fusionHpBonus(int role) { return role == 0 ? 20 : 10; }
    static int fusionMpBonus(int role) { return role == 0 ? 10 : 5; }
    static int fusionAttackBonus(int role) { return role == 0 ? 3 : 1; }
    static int fusionDefenseBonus(int role) { return role == 0 ? 2 : 1; }

    // ---- recipes --------------------------------------------------------------------------------

    static int recipeCount() { return RECIPES.length; }
    static int recipeResult(int r) { return RECIPES[r][0]; }

    /** The materials a recipe needs, with the amounts owned. */
    static String recipeText(int r) {
        StringBuffer sb = new StringBuffer(GameText.messages[46]).append(GameText.separators[0]);
        for (int i = 1; i < RECIPES[r].length; i += 2) {
            sb.append('\n').append(itemName(RECIPES[r][i])).append(" (").append(itemAmount(RECIPES[r][i])).append('/')
                    .append(RECIPES[r][i + 1]).append(')');
        }
        return sb.toString();
    }

    /** Consumes the materials and adds the product; false, taking nothing, when any is short. */
    static boolean craft(int r) {
        for (int i = 1; i < RECIPES[r].length; i += 2) {
            if (itemAmount(RECIPES[r][i]) < RECIPES[r][i + 1]) {
                return false;
            }
        }
        for (int i = 1; i < RECIPES[r].length; i += 2) {
            adjustItem(RECIPES[r][i], RECIPES[r][i + 1], -1);
        }
        addItem(RECIPES[r][0], 1);
        return true;
    }

    // ---- progress -------------------------------------------------------------------------------

    /** Story variable n (0..127), a counter. */
    static int getFlag(int n) { return flags[n]; }
    static void setFlag(int n, int v) { flags[n] = v; }

    /** The purchased gate for the map load; 0 unless a purchase was made, which never happens here. */
    static int loadGameGate() { return gatePaid ? 1 : 0; }

    static String questLog(int q) { return q >= 0 && q < QUEST_LOG.length ? QUEST_LOG[q] : ""; }
    /** Ever owned. */
    static boolean isDiscovered(int item) { return item >= 0 && item < ITEMS && discovered[item]; }

    // ---- save slots -----------------------------------------------------------------------------

    /** Reads slot's header: slotUsed false when its store is missing or unreadable. */
    static void readSlotInfo(int slot) {
        slotUsed[slot] = false;
        try {
            RecordStore rs = RecordStore.openRecordStore(recordStoreName + slot, false);
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                slotMonth[slot] = in.readInt();
                slotDay[slot] = in.readInt();
                slotHours[slot] = in.readInt();
                slotMinutes[slot] = in.readInt();
                slotUsed[slot] = true;
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    /** Writes the header (the time now) and the game into slot's store, and updates the header arrays. */
    static void saveToSlot(int slot) {
        Calendar now = Calendar.getInstance();
        try {
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(head);
            out.writeInt(now.get(Calendar.MONTH) + 1);
            out.writeInt(now.get(Calendar.DAY_OF_MONTH));
            out.writeInt(now.get(Calendar.HOUR_OF_DAY));
            out.writeInt(now.get(Calendar.MINUTE));
            byte[] game = writeGame();
            RecordStore rs = RecordStore.openRecordStore(recordStoreName + slot, true);
            try {
                if (rs.getNumRecords() < 2) {
                    rs.addRecord(head.toByteArray(), 0, head.size());
                    rs.addRecord(game, 0, game.length);
                } else {
                    rs.setRecord(1, head.toByteArray(), 0, head.size());
                    rs.setRecord(2, game, 0, game.length);
                }
            } finally {
                rs.closeRecordStore();
            }
            slotUsed[slot] = true;
            slotMonth[slot] = now.get(Calendar.MONTH) + 1;
            slotDay[slot] = now.get(Calendar.DAY_OF_MONTH);
            slotHours[slot] = now.get(Calendar.HOUR_OF_DAY);
            slotMinutes[slot] = now.get(Calendar.MINUTE);
        } catch (Exception e) {
            System.out.println("save failed: " + e);
        }
    }

    /**
     * Restores the game of slot (called after reset). The map id goes to GameData.mapId, the
     * player's x, y (8.8) and direction to GameData.actors[ActorData.PLAYER], and GameData.spawnPoint becomes -1:
     * the map load places the player at that saved x/y instead of a spawn point.
     */
    static void loadFromSlot(int slot) {
        try {
            RecordStore rs = RecordStore.openRecordStore(recordStoreName + slot, false);
            try {
                readGame(new DataInputStream(new ByteArrayInputStream(rs.getRecord(2))));
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            System.out.println("load failed: " + e);
        }
    }

    private static byte[] writeGame() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        ActorInfo player = GameData.actors != null ? GameData.actors[ActorData.PLAYER] : null;
        out.writeInt(GameData.mapId);
        out.writeInt(player != null ? player.x : 0);
        out.writeInt(player != null ? player.y : 0);
        out.writeInt(player != null ? player.direction : 0);
        writeInts(out, party);
        for (int id = 0; id < 3; id++) {
            out.writeInt(hp[id]);
            out.writeInt(mp[id]);
            out.writeInt(levels[id]);
            out.writeInt(exp[id]);
            out.writeInt(skillCounts[id]);
            writeInts(out, skillIds[id]);
            writeInts(out, skillLevels[id]);
            writeInts(out, equipment[id]);
            writeInts(out, bonusStats[id]);
        }
        writeInts(out, amounts);
        for (int i = 0; i < ITEMS; i++) {
            out.writeBoolean(discovered[i]);
        }
        out.writeInt(money);
        out.writeInt(rank);
        out.writeBoolean(finalRank);
        out.writeInt(faction);
        writeInts(out, flags);
        out.writeInt(scene);
        out.writeInt(currentQuest);
        writeInts(out, dropTable);
        out.writeInt(savedMap);
        out.writeInt(savedX);
        out.writeInt(savedY);
        out.writeInt(savedDirection);
        out.writeInt(warpIndex);
        writeInts(out, questStates);
        return bytes.toByteArray();
    }

    private static void readGame(DataInputStream in) throws IOException {
        GameData.mapId = in.readInt();
        int x = in.readInt(), y = in.readInt(), dir = in.readInt();
        if (GameData.actors != null && GameData.actors[ActorData.PLAYER] != null) {
            GameData.actors[ActorData.PLAYER].x = x;
            GameData.actors[ActorData.PLAYER].y = y;
            GameData.actors[ActorData.PLAYER].direction = dir;
        }
        GameData.spawnPoint = -1;
        readInts(in, party);
        for (int id = 0; id < 3; id++) {
            hp[id] = in.readInt();
            mp[id] = in.readInt();
            levels[id] = in.readInt();
            exp[id] = in.readInt();
            skillCounts[id] = in.readInt();
            readInts(in, skillIds[id]);
            readInts(in, skillLevels[id]);
            readInts(in, equipment[id]);
            readInts(in, bonusStats[id]);
        }
        readInts(in, amounts);
        for (int i = 0; i < ITEMS; i++) {
            discovered[i] = in.readBoolean();
        }
        money = in.readInt();
        rank = in.readInt();
        finalRank = in.readBoolean();
        faction = in.readInt();
        readInts(in, flags);
        scene = in.readInt();
        currentQuest = in.readInt();
        readInts(in, dropTable);
        savedMap = in.readInt();
        savedX = in.readInt();
        savedY = in.readInt();
        savedDirection = in.readInt();
        warpIndex = in.readInt();
        readInts(in, questStates);
    }

    private static void writeInts(DataOutputStream out, int[] a) throws IOException {
        for (int i = 0; i < a.length; i++) {
            out.writeInt(a[i]);
        }
    }

    private static void readInts(DataInputStream in, int[] a) throws IOException {
        for (int i = 0; i < a.length; i++) {
            a[i] = in.readInt();
        }
    }

    /**
     * Starts a new game: heroes 0 and 1 in the party at level 1 with full HP/MP, the first bag,
     * 500 gold, no rank, flags and quests cleared. The slot headers stay. The only caller passes true.
     */
    static void reset(boolean full) {
        party[0] = 0;
        party[1] = 1;
        party[2] = -1;
        for (int id = 0; id < 3; id++) {
            levels[id] = 1;
            exp[id] = 0;
            fillArray(equipment[id], -1);
            fillArray(bonusStats[id], 0);
            skillCounts[id] = 0;
            for (int i = 0; i < START_SKILLS[id].length; i++) {
                learnSkill(id, START_SKILLS[id][i]);
            }
        }
        rank = 0;
        finalRank = false;
        faction = 0;
        for (int id = 0; id < 3; id++) {
            hp[id] = getMaxHp(id);
            mp[id] = getMaxMp(id);
        }
        fillArray(amounts, 0);
        fillFlags(discovered, false);
        addItem(0, 1);
        addItem(2, 1);
        addItem(12, 1);
        addItem(5, 5);
        addItem(6, 3);
        addItem(7, 1);
        addItem(8, 1);
        addItem(9, 2);
        addItem(10, 3);
        addItem(11, 1);
        addItem(KIM_DAN, 3);
        money = 500;
        fillArray(flags, 0);
        fillArray(questStates, 0);
        scene = 0;
        currentQuest = 0;
        dropTable = new int[DROPS.length];
        System.arraycopy(DROPS, 0, dropTable, 0, DROPS.length);
        warpIndex = -1;
        savedX = savedY = savedDirection = savedMap = 0;
        Team.pendingScene = 0;
    }

    static void fillArray(int[] a, int v) {
        for (int i = 0; i < a.length; i++) {
            a[i] = v;
        }
    }

    static void fillBytes(byte[] a, byte v) {
        for (int i = 0; i < a.length; i++) {
            a[i] = v;
        }
    }

    static void fillFlags(boolean[] a, boolean v) {
        for (int i = 0; i < a.length; i++) {
            a[i] = v;
        }
    }
}
