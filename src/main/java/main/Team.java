package main;

final class Team {
    static int pendingScene;

    static int size() { return BattleScene.countParty(); }
}
