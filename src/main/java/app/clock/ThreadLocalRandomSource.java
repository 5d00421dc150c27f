/*
 * Supplies a Random read from its RandomHolder field, and fails through NullChecks when the holder
 * yields null.
 */
package app.clock;

import java.util.Random;

import checks.NullChecks;

public final class ThreadLocalRandomSource extends RandomSource {

    public final RandomHolder randomHolder = new RandomHolder();

    @Override
    public final Random getRandom() {
        final Random random = randomHolder.get();
        NullChecks.checkValueNotNull(random, "implStorage.get()");
        return random;
    }

}
