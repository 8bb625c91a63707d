package main;

/** One fighter, overlay or effect of a battle. (Filled by the battle issue.) */
final class BattleActor {
    int characterId;
    int dataSlot = -1;
    ActorInfo template;
    int dataId;
    int slot;
    int kind;
    int hp;
    boolean usesMagic;
    int state = -1;
    int[] links = new int[2];
    BattleActor effects = this;
    int posX;
    int posY;
    int order;
    boolean facing;
    boolean[] flags = new boolean[4];
    boolean paused;

    void reset() {}
    void load(short[] data, int offset, int slot) {}
    void setAction(int action, boolean start) {}
    void setFrame(int templateId, int animation) {}
    void loadSkills(int n) {}
    short[] getOffset(boolean b) { return new short[4]; }
    void prepareTurn() {}
    void endTurn() {}
    boolean isFinished() { return true; }
    void setPosition(int x, int y) {}
    void attackWith(BattleActor attacker) {}
    void applyHeal(BattleActor actor, int amount) {}
    void showDamage(BattleActor actor, int amount, boolean crit) {}
    void showMpHeal(BattleActor actor, int amount) {}
}
