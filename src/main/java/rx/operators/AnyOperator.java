package rx.operators;

import s2.p;
import s2.q_2;

/**
 * Returns an Observable that applies a specified function to each item emitted by the source
 * Observable and emits {@code true} if any item matches the predicate,
 * otherwise {@code false}.
 */
public final class AnyOperator<T> extends SourceOperator<T, Boolean> {

    final y2.e_2<? super T> predicate;

    public AnyOperator(p<T> source, y2.e_2<? super T> predicate) {
        super(source);
        this.predicate = predicate;
    }

    @Override
    protected void t(q_2<? super Boolean> t) {
        // Each call wraps t in a fresh AnyObserver, so no state is shared between calls.
        source.d(new AnyObserver<T>(t, predicate));
    }

    static final class AnyObserver<T> implements q_2<T>, v2.b_2 {

        final q_2<? super Boolean> downstream;

        final y2.e_2<? super T> predicate;

        v2.b_2 upstream;

        boolean done;

        AnyObserver(q_2<? super Boolean> downstream, y2.e_2<? super T> predicate) {
            this.downstream = downstream;
            this.predicate = predicate;
        }

        @Override
        public void b(v2.b_2 d) {
            // The upstream is stored and this observer is passed downstream only when z2.b_2.r
            // accepts d.
            if (z2.b_2.r(this.upstream, d)) {
                this.upstream = d;
                downstream.b(this);
            }
        }

        @Override
        public void a(Throwable e) {
            // After a result or error, later errors go to n3.a_2.q instead of downstream, so
            // downstream sees at most one terminal event.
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
                // The order matters: w2.a_2.b first, then upstream.o(), then a(ex), which sets
                // done and forwards the error.
                w2.a_2.b(ex);
                upstream.o();
                a(ex);
                return;
            }

            if (b) {
                // done is set before upstream.o(), so any value or terminal call that arrives
                // afterwards is ignored. Exactly one true is emitted.
                done = true;
                upstream.o();
                downstream.c(true);
                downstream.j();
            }
        }

        @Override
        public void j() {
            // No match before completion emits false; an empty source also gives false.
            if (!done) {
                done = true;
                downstream.c(false);
                downstream.j();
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
