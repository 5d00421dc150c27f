package pipeline;

/**
 * @param <T> the item type
 */
public interface Stage<T> {
}
