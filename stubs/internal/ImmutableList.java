/*
 * Stand-in for Play Billing (com.android.billingclient:billing). The library is not served from
 * Maven Central, and BillingManager inlines its internals, so only the members that code uses are
 * written here. No Play Store is reachable here: nothing in these stand-ins grants a purchase.
 */
package internal;

import java.util.AbstractList;
import java.util.Collection;
import java.util.ListIterator;

/**
 * A list that cannot be changed.
 */
public class ImmutableList<E> extends AbstractList<E> {
    private final Object[] items;

    public ImmutableList(Object... items) {
        this.items = items.clone();
    }

    public ImmutableList(Collection<? extends E> items) {
        this.items = items.toArray();
    }

    @Override
    @SuppressWarnings("unchecked")
    public E get(int index) {
        return (E) items[index];
    }

    @Override
    public int size() {
        return items.length;
    }

    @Override
    public ListIterator<E> listIterator(int index) {
        return new ImmutableListIterator<>(super.listIterator(index));
    }
}
