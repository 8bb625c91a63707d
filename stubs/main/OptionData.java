package main;

/**
 * Stand-in for the game's billing service (the purchase module), which can't be had here. It
 * always answers "not paid": open grants nothing and the game goes on where it was.
 */
final class OptionData {
    /** The billing service has the screen; never, in this stand-in. */
    static boolean busy;

    /** Runs every loop pass, also while the canvas is hidden. */
    void update() {
    }

    /** Asks for paid good n; not paid, so nothing is granted. */
    static void open(int good) {
    }
}
