package main;

final class StageData {
    static void enterGate(int gate) {}
    static void loadMap(int mapId) {}
    static void prepare() {}
    static void loadScript(Object script) {}
    static void shutdown() {}
    void init(int mapId) {}
    void update() {}
    void draw() {}
    void reset() {}
    void trigger(int n) {}
}
