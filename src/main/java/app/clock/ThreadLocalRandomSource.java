package app.clock;

import java.util.Random;

import checks.NullChecks;

public final class ThreadLocalRandomSource extends RandomSource {

    public final RandomHolder randomHolder = new RandomHolder();

    @Override
    public final Random getRandom() {
        final Object obj = randomHolder.get();
        NullChecks.checkValueNotNull(obj, "implStorage.get()");
        // The cast assumes the holder stores a Random; any other object throws ClassCastException.
        return (Random) obj;
    }

}
