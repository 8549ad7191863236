package rx.operators;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.observers.BasicFuseableObserver;

/**
 * Filters an Observable by discarding any items it emits that do not meet some test.
 *
 * @param <T> the value type
 */
public final class FilterOperator<T> extends SourceOperator<T, T> {

    final Predicate<? super T> predicate;

    public FilterOperator(ObservableSource<T> source, Predicate<? super T> predicate) {
        super(source);
        this.predicate = predicate;
    }

    @Override
    public void subscribeActual(Observer<? super T> t) {
        source.subscribe(new FilterObserver<T>(t, predicate));
    }

    static final class FilterObserver<T> extends BasicFuseableObserver<T, T> {
        final Predicate<? super T> predicate;

        FilterObserver(Observer<? super T> actual, Predicate<? super T> predicate) {
            super(actual);
            this.predicate = predicate;
        }

        @Override
        public void onNext(T t) {
            // When sourceMode is not NONE, nothing is tested here: null is passed on and poll applies the
            // predicate.
            if (sourceMode == NONE) {
                boolean b;

                try {
                    b = predicate.test(t);
                } catch (Throwable ex) {
                    // A throwing predicate goes to fail(ex), and the value is not passed on.
                    fail(ex);
                    return;
                }
                if (b) {
                    downstream.onNext(t);
                }
            } else {
                downstream.onNext(null);
            }
        }

        @Override
        public int requestFusion(int mode) {
            return transitiveBoundaryFusion(mode);
        }

        @Override
        public T poll() throws Exception {
            T v;
            // skip queued items until one passes the predicate or the queue is empty
            do {
                v = qd.poll();
            } while (v != null && !predicate.test(v));
            return v;
        }

    }


}
