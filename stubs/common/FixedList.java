/*
 * Stand-in for Play Billing (com.android.billingclient:billing). The library is not served from
 * Maven Central, and BillingManager inlines its internals, so only the members that code uses are
 * written here. No Play Store is reachable here: nothing in these stand-ins grants a purchase.
 */
package common;

import internal.ImmutableList;

/**
 * An ImmutableList of given items.
 */
public final class FixedList<E> extends ImmutableList<E> {

    private FixedList(Object... items) {
        super(items);
    }

    public static <E> FixedList<E> of(E item) {
        return new FixedList<>(item);
    }
}
