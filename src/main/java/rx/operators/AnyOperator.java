package rx.operators;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Returns an Observable that applies a specified function to each item emitted by the source
 * Observable and emits {@code true} if any item matches the predicate,
 * otherwise {@code false}.
 */
public final class AnyOperator<T> extends SourceOperator<T, Boolean> {

    final Predicate<? super T> predicate;

    public AnyOperator(ObservableSource<T> source, Predicate<? super T> predicate) {
        super(source);
        this.predicate = predicate;
    }

    @Override
    protected void subscribeActual(Observer<? super Boolean> t) {
        // Each call wraps the observer in a fresh AnyObserver, so no state is shared between calls.
        source.subscribe(new AnyObserver<T>(t, predicate));
    }

    static final class AnyObserver<T> implements Observer<T>, Disposable {

        final Observer<? super Boolean> downstream;

        final Predicate<? super T> predicate;

        Disposable upstream;

        boolean done;

        AnyObserver(Observer<? super Boolean> downstream, Predicate<? super T> predicate) {
            this.downstream = downstream;
            this.predicate = predicate;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // The upstream is stored and this observer is passed downstream only when DisposableHelper.validate
            // accepts d.
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onError(Throwable e) {
            // After a result or error, later errors go to RxJavaPlugins.onError instead of downstream, so
            // downstream sees at most one terminal event.
            if (done) {
                RxJavaPlugins.onError(e);
                return;
            }
            done = true;
            downstream.onError(e);
        }

        @Override
        public void onNext(T value) {
            if (done) {
                return;
            }
            boolean b;
            try {
                b = predicate.test(value);
            } catch (Throwable ex) {
                // The order matters: Exceptions.throwIfFatal first, then upstream.dispose(), then onError(ex), which sets
                // done and forwards the error.
                Exceptions.throwIfFatal(ex);
                upstream.dispose();
                onError(ex);
                return;
            }

            if (b) {
                // done is set before upstream.dispose(), so any value or terminal call that arrives
                // afterwards is ignored. Exactly one true is emitted.
                done = true;
                upstream.dispose();
                downstream.onNext(true);
                downstream.onComplete();
            }
        }

        @Override
        public void onComplete() {
            // No match before completion emits false; an empty source also gives false.
            if (!done) {
                done = true;
                downstream.onNext(false);
                downstream.onComplete();
            }
        }

        @Override
        public void dispose() {
            upstream.dispose();
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }
    }
}
