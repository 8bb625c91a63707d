package main;

/** GameMenu's name for the shared state. */
final class Engine extends GameData {}
