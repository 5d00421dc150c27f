package platform;

import app.clock.Ticker;
import app.clock.ThreadLocalRandomSource;

public final class PlatformSupport {

    public static final PlatformSupport INSTANCE = new PlatformSupport();

    /**
     * A ticker backed by a per-thread Random.
     */
    public Ticker createTicker() {
        return new ThreadLocalRandomSource();
    }
}
