package unnamed;

import java.util.Random;

/** The shared frame counter and the random numbers. */
public class RandomUtil {
    private static final Random random = new Random();
    private static int ticks;
    private static int flashTicks;

    /** Counts calls; true once every n calls. elapsed(0) resets the counter. */
    public static boolean elapsed(int n) {
        if (n <= 0) {
            ticks = 0;
            return false;
        }
        if (++ticks >= n) {
            ticks = 0;
            return true;
        }
        return false;
    }

    /** The flash effect's own counter, as elapsed. */
    public static boolean tickFlash(int n) {
        if (n <= 0) {
            flashTicks = 0;
            return false;
        }
        if (++flashTicks >= n) {
            flashTicks = 0;
            return true;
        }
        return false;
    }

    /** 0 .. n-1. */
    public static int nextInt(int n) {
        return n > 0 ? random.nextInt(n) : 0;
    }

    /** -n .. n. */
    public static int randomSigned(int n) {
        return nextInt(2 * n + 1) - n;
    }

    /** True with probability percent / 100. */
    public static boolean chance(int percent) {
        return nextInt(100) < percent;
    }

    /** from .. to, both included. */
    public static int range(int from, int to) {
        return from + nextInt(to - from + 1);
    }
}
