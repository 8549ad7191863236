package rx.operators;

import s2.p;
import s2.q_2;

/**
 * Filters an Observable by discarding any items it emits that do not meet some test.
 *
 * @param <T> the value type
 */
public final class FilterOperator<T> extends SourceOperator<T, T> {

    final y2.e_2<? super T> predicate;

    public FilterOperator(p<T> source, y2.e_2<? super T> predicate) {
        super(source);
        this.predicate = predicate;
    }

    @Override
    public void t(q_2<? super T> t) {
        source.d(new FilterObserver<T>(t, predicate));
    }

    static final class FilterObserver<T> extends c3.a_2<T, T> {
        final y2.e_2<? super T> predicate;

        FilterObserver(q_2<? super T> actual, y2.e_2<? super T> predicate) {
            super(actual);
            this.predicate = predicate;
        }

        @Override
        public void c(T t) {
            // When e is non-zero, nothing is tested here: null is passed on and poll applies the
            // predicate.
            if (e == 0) {
                boolean b;

                try {
                    b = predicate.a(t);
                } catch (Throwable ex) {
                    // A throwing predicate goes to f(ex), and the value is not passed on.
                    f(ex);
                    return;
                }
                if (b) {
                    a.c(t);
                }
            } else {
                a.c(null);
            }
        }

        @Override
        public int h(int mode) {
            return g(mode);
        }

        @Override
        public T poll() throws Exception {
            T v;
            // skip queued items until one passes the predicate or the queue is empty
            do {
                v = c.poll();
            } while (v != null && !predicate.a(v));
            return v;
        }

    }


}
