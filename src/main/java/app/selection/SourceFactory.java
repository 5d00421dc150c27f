/*
 * Abstracts how a pipeline Source of items of type T is obtained.
 */
package app.selection;

import pipeline.Source;

public interface SourceFactory<T> {
    public Source<T> createSource();
}
