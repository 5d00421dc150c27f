/*
 * Abstracts how a pipeline Target for items of type T is obtained.
 */
package app.selection;

import pipeline.Target;

public interface TargetFactory<T> {
    Target<T> createTarget();
}
