package rx.operators;

import s2.o_2;
import s2.p;
import s2.q_2;
import s2.s_2;
import s2.t_2;

/**
 * Returns a Single that emits a Boolean that indicates whether any item emitted by the source
 * satisfies a condition.
 *
 * @param <T> the value type of the source
 */
public final class SingleAny<T> extends s_2<Boolean> implements b3.d_2<Boolean> {

    final p<T> source;

    final y2.e_2<? super T> predicate;

    public SingleAny(p<T> source, y2.e_2<? super T> predicate) {
        this.source = source;
        this.predicate = predicate;
    }

    @Override
    public o_2<Boolean> b() {
        // The observable form delegates to AnyOperator, wrapped by n3.a_2.m.
        return n3.a_2.m(new AnyOperator<T>(source, predicate));
    }

    @Override
    protected void k(t_2<? super Boolean> t) {
        // Each call wraps t in a fresh SingleAnyObserver.
        source.d(new SingleAnyObserver<T>(t, predicate));
    }

    static final class SingleAnyObserver<T> implements q_2<T>, v2.b_2 {

        final t_2<? super Boolean> downstream;

        final y2.e_2<? super T> predicate;

        v2.b_2 upstream;

        boolean done;

        SingleAnyObserver(t_2<? super Boolean> actual, y2.e_2<? super T> predicate) {
            this.downstream = actual;
            this.predicate = predicate;
        }

        @Override
        public void b(v2.b_2 d) {
            if (z2.b_2.r(this.upstream, d)) {
                this.upstream = d;
                downstream.b(this);
            }
        }

        @Override
        public void a(Throwable e) {
            // Once done, errors go to n3.a_2.q, so downstream gets only one of onSuccess or a.
            if (done) {
                n3.a_2.q(e);
                return;
            }
            done = true;
            downstream.a(e);
        }

        @Override
        public void c(T value) {
            if (done) {
                return;
            }
            boolean b;
            try {
                b = predicate.a(value);
            } catch (Throwable ex) {
                // The order is w2.a_2.b, then upstream.o(), then a(ex). Because done is still
                // false here, the error reaches downstream.
                w2.a_2.b(ex);
                upstream.o();
                a(ex);
                return;
            }

            if (b) {
                // done is set before upstream.o(), so later values and completion are ignored.
                // onSuccess(true) is the only result, with no completion call after it.
                done = true;
                upstream.o();
                downstream.onSuccess(true);
            }
        }

        @Override
        public void j() {
            // No match before completion yields onSuccess(false), including for an empty source.
            if (!done) {
                done = true;
                downstream.onSuccess(false);
            }
        }

        @Override
        public void o() {
            upstream.o();
        }

        @Override
        public boolean k() {
            return upstream.k();
        }
    }
}
