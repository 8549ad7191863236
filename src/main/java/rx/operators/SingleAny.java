package rx.operators;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.fuseable.FuseToObservable;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Returns a Single that emits a Boolean that indicates whether any item emitted by the source
 * satisfies a condition.
 *
 * @param <T> the value type of the source
 */
public final class SingleAny<T> extends Single<Boolean> implements FuseToObservable<Boolean> {

    final ObservableSource<T> source;

    final Predicate<? super T> predicate;

    public SingleAny(ObservableSource<T> source, Predicate<? super T> predicate) {
        this.source = source;
        this.predicate = predicate;
    }

    @Override
    public Observable<Boolean> fuseToObservable() {
        // The observable form delegates to AnyOperator, wrapped by RxJavaPlugins.onAssembly.
        return RxJavaPlugins.onAssembly(new AnyOperator<T>(source, predicate));
    }

    @Override
    protected void subscribeActual(SingleObserver<? super Boolean> t) {
        // Each call wraps the observer in a fresh SingleAnyObserver.
        source.subscribe(new SingleAnyObserver<T>(t, predicate));
    }

    static final class SingleAnyObserver<T> implements Observer<T>, Disposable {

        final SingleObserver<? super Boolean> downstream;

        final Predicate<? super T> predicate;

        Disposable upstream;

        boolean done;

        SingleAnyObserver(SingleObserver<? super Boolean> actual, Predicate<? super T> predicate) {
            this.downstream = actual;
            this.predicate = predicate;
        }

        @Override
        public void onSubscribe(Disposable d) {
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onError(Throwable e) {
            // Once done, errors go to RxJavaPlugins.onError, so downstream gets only one of onSuccess or onError.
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
                // The order is Exceptions.throwIfFatal, then upstream.dispose(), then onError(ex). Because done is still
                // false here, the error reaches downstream.
                Exceptions.throwIfFatal(ex);
                upstream.dispose();
                onError(ex);
                return;
            }

            if (b) {
                // done is set before upstream.dispose(), so later values and completion are ignored.
                // onSuccess(true) is the only result, with no completion call after it.
                done = true;
                upstream.dispose();
                downstream.onSuccess(true);
            }
        }

        @Override
        public void onComplete() {
            // No match before completion yields onSuccess(false), including for an empty source.
            if (!done) {
                done = true;
                downstream.onSuccess(false);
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
