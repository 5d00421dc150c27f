package app.selection;

import markers.Marker;

/**
 * @param <T> the selection type
 */
public interface CombinedSelector<T> extends IndexSelector<T>, Marker {

}
