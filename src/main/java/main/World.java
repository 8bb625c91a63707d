package main;

final class World {
    static void enter(int map, int spawn) {}
}
