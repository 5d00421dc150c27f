package app.selection;

/**
 * @param <T> the element type
 */
public interface Sequenced<T> {
}
