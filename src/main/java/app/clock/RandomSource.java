package app.clock;

import java.util.Random;

/**
 * A Ticker whose ticks come from the Random that getRandom returns.
 */
public abstract class RandomSource extends Ticker {

    public abstract Random getRandom();

    @Override
    public int tick() {
        return getRandom().nextInt();
    }
}
