package main;

final class Story {
    static void restart() {}
    static String questTitle(int q) { return ""; }
    static String questText(int q) { return ""; }
}
