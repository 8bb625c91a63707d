package unnamed;

import java.util.Random;

/** The shared frame counter and the random numbers. */
public class RandomUtil {
    private static final Random random = new Random();
    /** [0] the shared frame counter, [1] the flash effect's own. */
    private static final int[] ticks = new int[2];

    /** Counts calls; true once every n calls. elapsed(0) resets the counter. */
    public static boolean elapsed(int n) {
        return count(0, n);
    }

    /** The flash effect's own counter, as elapsed. */
    public static boolean tickFlash(int n) {
        return count(1, n);
    }

    private static boolean count(int counter, int n) {
        if (n <= 0) {
            ticks[counter] = 0;
            return false;
        }
        if (++ticks[counter] >= n) {
            ticks[counter] = 0;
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
