package main;

/** The party, the heroes, the bags, the game's data tables, progress and the save slots. */
final class SaveData {
    static int[] party = {0, 1, 2};
    static int money;
    static int[][] equipment = new int[3][5];
    static int[][] bonusStats = new int[3][4];
    static int rank;
    static boolean finalRank;
    static int difficulty;
    static final boolean specialEnabled = false;
    static int[] dropTable = new int[0];
    static int scene;
    static int gameGate;
    static int warpIndex = -1;
    static int[] warpTable = new int[0];
    static int savedX, savedY, savedDirection, savedMap;
    static int currentQuest = -1;
    static int[] scoreRecords = new int[0];
    static int[] timeRecords = new int[0];
    static int[] collection = {0};
    static String recordStoreName = "save";
    static boolean[] slotUsed = new boolean[3];
    static int[] slotChapter = new int[3];
    static int[] slotLevel = new int[3];
    static int[] slotHours = new int[3];
    static int[] slotMinutes = new int[3];

    static int getHp(int id) { return 1; }
    static int getMaxHp(int id) { return 1; }
    static int getMp(int id) { return 1; }
    static int getMaxMp(int id) { return 1; }
    static int attack(int id) { return 1; }
    static int getSpd(int id) { return 1; }
    static int getGuard(int id) { return 1; }
    static int getSpirit(int id) { return 1; }
    static int getLevel(int id) { return 1; }
    static int exp(int id) { return 0; }
    static int maxExp(int id) { return 1; }
    static void healActor(int id, int amount) {}
    static void restoreMp(int id, int amount) {}
    static void damageActor(int id, int amount) {}
    static void consumeMp(int id, int level, int skill) {}
    static boolean hasMpFor(int id, int level, int skill) { return true; }
    static void addExp(int id, int amount) {}
    static int getSkillForLevel(int id, int level) { return -1; }
    static void learnSkill(int id, int skill) {}

    static int itemCount(int bag) { return 0; }
    static short itemAt(int bag, int index) { return -1; }
    static int itemAmountAt(int bag, int index) { return 0; }
    static int itemAmount(int item) { return 0; }
    static int allItemCount() { return 0; }
    static void addItem(int item, int count) {}
    static void adjustItem(int item, int count, int sign) {}
    static void useItem(int member, int item) {}
    static String itemName(int item) { return ""; }
    static String describeItem(int item, int a, boolean b, boolean c) { return ""; }
    static int iconOf(int item) { return -1; }
    static int itemFlags(int item) { return 0; }
    static int itemOwner(int item) { return 0; }
    static int getItemKind(int item) { return 0; }
    static int getItemScope(int item) { return 0; }
    static int getItemUsage(int item) { return 0; }
    static int getTargetMode(int item) { return 1; }
    static int buyPrice(int item) { return 0; }
    static int sellPrice(int item) { return 0; }
    static boolean equip(int member, int position) { return false; }

    static boolean hasGold(int n) { return money >= n; }
    static void spendGold(int n) {}
    static void addGold(int n) {}

    static int skillCount(int id) { return 0; }
    static short skillAt(int id, int index) { return -1; }
    static short skillLevelAt(int id, int index) { return 1; }
    static String skillName(int skill) { return ""; }
    static String skillText(int id, int index) { return ""; }
    static int getSkillMpCost(int level, int skill) { return 0; }
    static int upgradeCost(int level, int skill) { return 0; }
    static int upgradeMaterial(int level, int skill) { return -1; }
    static void upgradeSkill(int id, int index) {}

    static int getItemType(int skill) { return 0; }
    static int getItemPower(int skill) { return 0; }
    static int getTargetSide(int skill) { return 0; }
    static int getTargetCount(int skill, boolean b) { return 1; }
    static int getSkillMotion(int skill) { return 2; }
    static int getSkillEffect(int skill) { return -1; }
    static int getHitChance(int skill, int side, int level) { return 0; }
    static int calcSkillPower(int attack, int level, int skill) { return 0; }
    static int calcAttack(int power, int skill, boolean b) { return 0; }
    static int calcRecovery(int power, int skill) { return 0; }
    static int calcDamage(int base, int level, int skill) { return 0; }
    static int calcHeal(int base, int level, int skill) { return 0; }
    static int calcBuff(int base, int level, int skill) { return 0; }
    static int calcCurse(int base, int level, int skill) { return 0; }
    static int calcDrain(int base, int level, int skill) { return 0; }
    static int calcBane(int base, int level, int skill) { return 0; }
    static int calcDamageBase(int id, boolean usesMagic) { return 1; }
    static int getDefenseOf(int id, boolean usesMagic) { return 0; }
    static int getEnemyAttack(BattleActor actor) { return 0; }
    static short[] getEnemyData(int id) { return new short[9]; }
    static int[] getEnemyGroup(int area) { return null; }

    static String rankName(int r) { return ""; }
    static int rankCost(int r) { return 0; }
    static int rankHpBonus(int r) { return 0; }
    static int rankMpBonus(int r) { return 0; }
    static int rankAttackBonus(int r) { return 0; }
    static int rankDefenseBonus(int r) { return 0; }
    static int fusionHpBonus(int role) { return 0; }
    static int fusionMpBonus(int role) { return 0; }
    static int fusionAttackBonus(int role) { return 0; }
    static int fusionDefenseBonus(int role) { return 0; }

    static int recipeCount() { return 0; }
    static int recipeResult(int r) { return 0; }
    static String recipeText(int r) { return ""; }
    static boolean craft(int r) { return false; }

    static int getFlag(int n) { return 0; }
    static int loadGameGate() { return 0; }
    static String questLog(int q) { return ""; }
    static boolean isDiscovered(int item) { return false; }

    static void readSlotInfo(int slot) {}
    static void saveToSlot(int slot) {}
    static void loadFromSlot(int slot) {}
    static void reset(boolean full) {}

    static void fillArray(int[] a, int v) {}
    static void fillBytes(byte[] a, byte v) {}
    static void fillFlags(boolean[] a, boolean v) {}
}
