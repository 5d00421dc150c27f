package app.selection;

import pipeline.Stage;

/**
 * @param <T> item type
 */
public interface Matcher<T> extends Stage<T> {

    /**
     * Tests whether the provided item matches.
     *
     * @param item the item to test
     * @return true if it matches, false otherwise
     */
    boolean matches(T item);
    
}
