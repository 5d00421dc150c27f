package app.clock;

import java.util.Random;

/**
 * Holds one Random per thread.
 */
public final class RandomHolder extends ThreadLocal<Random> {

    @Override
    protected Random initialValue() {
        return new Random();
    }
}
