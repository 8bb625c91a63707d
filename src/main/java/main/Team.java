package main;

/** The party as the menus count it, and the scene queued after the rank-10 tribulation. */
final class Team {
    /** Scene to play once the tribulation battle of the rank-10 promotion is over; 0 none. */
    static int pendingScene;

    /** The number of party entries >= 0 (SaveData.party). */
    static int size() { return BattleScene.countParty(); }
}
