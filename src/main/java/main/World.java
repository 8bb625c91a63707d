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
        ActorInfo player = GameData.actors[ActorData.PLAYER];
        player.x = SaveData.savedX;
        player.y = SaveData.savedY;
        player.direction = SaveData.savedDirection;
        enter(SaveData.savedMap, -1);
    }
}
