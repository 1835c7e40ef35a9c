/*
 * Hands out random integer ids below a given maximum and records them in a shared list until they
 * are released. Both public methods synchronize on the class.
 */
package app.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class RandomIdGenerator {

    private static final List usedIds = new ArrayList();

    private static final Random random = new Random();

    public synchronized static int generateId(final int max) {
        // Picks a random unused id in [min, max), never 1025.
        while (true) {
            // Ranges: a max of 30000 gives [20000, 30000), and a max of 100 gives [50, 100). A max
            // of 0 or below makes nextInt throw IllegalArgumentException.
            int min;
            if (max > 20000)
                min = max - 10000;
            else
                min = max / 2;
            final int id = random.nextInt(max - min) + min;
            if (isFree(id)) {
                usedIds.add(Integer.valueOf(id));
                return id;
            }
            // After a collision the method scans the whole range once. It throws only when every
            // id in the range is taken or equals 1025, and otherwise it retries at random.
            if (!hasFreeId(min, max))
                throw new IllegalStateException("No unused id left in range");
        }
    }

    private static boolean hasFreeId(final int min, final int max) {
        for (int i = min; i < max; i++)
            if (isFree(i))
                return true;
        return false;
    }

    private static boolean isFree(final int id) {
        return id != 1025 && !usedIds.contains(id);
    }

    public synchronized static void releaseId(final int id) {
        usedIds.remove(Integer.valueOf(id));
    }
}
