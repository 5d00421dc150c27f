package pipeline;

/**
 * @param <T> the item type
 */
public interface Source<T> {
}
