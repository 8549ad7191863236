/*
 * Singleton Observable that emits nothing and completes each subscriber at once through
 * EmptyDisposable.complete.
 */
package rx.operators;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.internal.fuseable.ScalarCallable;

public final class EmptyMaybe extends Observable<Object>
implements ScalarCallable<Object> {

    public static final Observable<Object> EMPTY = new EmptyMaybe();

    @Override
    protected void subscribeActual(Observer<? super Object> t) {
        EmptyDisposable.complete(t);
    }

    /**
     * The private constructor leaves EMPTY as the only instance.
     */
    private EmptyMaybe() {
    }

    @Override
    public Object call() {
        return null;
    }

}
