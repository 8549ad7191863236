package rx.operators;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

/**
 * Parent class of observable-to-observable operators that take the source
 * which serves as the basis for the new observable as a constructor parameter.
 *
 * @param <T>
 *          the value type received from the source
 * @param <U>
 *          the result value type of the operation
 */
abstract class SourceOperator<T, U> extends Observable<U> {
    /**
     * Fixed at construction, so every call to subscribeActual in a subclass reads the same source.
     */
    protected final ObservableSource<T> source;

    SourceOperator(ObservableSource<T> source) {
        this.source = source;
    }
}
