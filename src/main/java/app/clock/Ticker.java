/*
 * Defines a source of int ticks with two shared instances: ACTIVE comes from the platform support
 * factory, and SYSTEM forwards every tick call to ACTIVE.
 */
package app.clock;

import java.io.Serializable;

import platform.PlatformSupport;

public abstract class Ticker {

    public static final SystemTicker SYSTEM = new SystemTicker();
    public static final Ticker ACTIVE = PlatformSupport.INSTANCE.createTicker();

    public abstract int tick();

    public static final class SystemTicker extends Ticker implements Serializable {

        @Override
        public final int tick() {
            return Ticker.ACTIVE.tick();
        }

    }

}
