package app.selection;

/**
 * @param <T> the selection type
 */
public interface IndexSelector<T> extends Sequenced<T> {

    /**
     * Returns the int this selector picks for the given index.
     */
    int select(int index);

}
