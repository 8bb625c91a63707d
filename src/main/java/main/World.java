package main;

/** Moves between maps: the illusion realm (map 505) and the way back. */
final class World {
    /** Loads map at spawn point spawn. */
    static void enter(int map, int spawn) {
        GameData.mapId = map;
        GameData.spawnPoint = spawn;
        GameData.gameState = 2;
    }

    /** Back from the illusion realm to the place saved before entering it (SaveData.saved*). */
    static void leave() {
        ActorInfo p = GameData.actors[0];
        p.x = SaveData.savedX;
        p.y = SaveData.savedY;
        p.direction = SaveData.savedDirection;
        enter(SaveData.savedMap, -1);
    }
}
