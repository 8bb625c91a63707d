package main;

final class ActorData {
    static void resetAll() {}
    static void refreshAll() {}
    static void releaseImages() {}
    void setup() {}
    void start() {}
    void update() {}
    void draw() {}
    void drawStatic() {}
}
