package main;

final class QuestManager {
    static void reset() {}
    static int getState(int id) { return 0; }
    static void setState(int id, int state) {}
    static void refresh() {}
    static void finish(int id) {}
}
