package rx.operators;

import s2.o_2;
import s2.p;

/**
 * Parent class of observable-to-observable operators that take the source
 * which serves as the basis for the new observable as a constructor parameter.
 *
 * @param <T>
 *          the value type received from the source
 * @param <U>
 *          the result value type of the operation
 */
abstract class SourceOperator<T, U> extends o_2<U> {
    /**
     * Fixed at construction, so every call to t in a subclass reads the same source.
     */
    protected final p<T> source;

    SourceOperator(p<T> source) {
        this.source = source;
    }
}
