/*
 * Tests four operators only through what they emit. The any-style operators send one boolean and
 * drop their source once the answer is known. The filter sends only matching items, whether they
 * are pushed or pulled through synchronous fusion. The empty operator completes at once. A
 * throwing predicate ends every operator with that same exception.
 */
package rx.operators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.fuseable.QueueDisposable;
import io.reactivex.internal.fuseable.QueueFuseable;
import io.reactivex.observers.TestObserver;
import io.reactivex.subjects.PublishSubject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class OperatorsTest {

    private static final IllegalStateException BOOM = new IllegalStateException("boom");

    private static boolean failing(Integer value) {
        throw BOOM;
    }

    @Test
    public void anyEmitsTrueAtTheFirstMatchAndDisposesTheSource() {
        PublishSubject<Integer> source = PublishSubject.create();
        TestObserver<Boolean> any = new AnyOperator<>(source, v -> v > 2).test();
        source.onNext(1);
        any.assertNoValues();
        source.onNext(3);
        any.assertResult(true);
        // With no observers left on the subject, the operator must have disposed its upstream as
        // soon as 3 matched, before any completion.
        assertFalse(source.hasObservers());

        new AnyOperator<>(Observable.just(1, 2), v -> v > 2).test().assertResult(false);
        // An empty source never tests the predicate, so the answer is false when it completes.
        new AnyOperator<>(Observable.<Integer>empty(), v -> true).test().assertResult(false);
    }

    @Test
    public void singleAnyAnswersOnceAsASingleAndAsAnObservable() {
        PublishSubject<Integer> source = PublishSubject.create();
        TestObserver<Boolean> single = new SingleAny<>(source, v -> v % 2 == 0).test();
        source.onNext(4);
        single.assertResult(true);
        assertFalse(source.hasObservers());

        new SingleAny<>(Observable.just(1, 3), v -> v % 2 == 0).test().assertResult(false);
        // In the fused Observable form, 1 fails the even test and 2 passes it, so true comes out
        // before the source completes.
        new SingleAny<>(Observable.just(1, 2), v -> v % 2 == 0).fuseToObservable().test().assertResult(true);
    }

    @Test
    public void filterPassesOnlyMatchingItems() {
        new FilterOperator<>(Observable.range(1, 6), v -> v % 3 == 0).test().assertResult(3, 6);
    }

    @Test
    public void filterAppliesThePredicateWhenTheConsumerPollsInFusedMode() {
        List<Object> polled = new ArrayList<>();
        new FilterOperator<>(Observable.range(1, 6), v -> v % 2 == 1).subscribe(new Observer<Integer>() {
            @SuppressWarnings("unchecked")
            public void onSubscribe(Disposable d) {
                QueueDisposable<Integer> queue = (QueueDisposable<Integer>) d;
                // The filter must grant SYNC fusion to a request for ANY. The consumer then drains
                // it with poll until null, instead of receiving onNext.
                assertEquals(QueueFuseable.SYNC, queue.requestFusion(QueueFuseable.ANY));
                try {
                    for (Integer v = queue.poll(); v != null; v = queue.poll())
                        polled.add(v);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
            public void onNext(Integer v) { polled.add("pushed " + v); }
            public void onError(Throwable e) { polled.add(e); }
            public void onComplete() { }
        });
        // Only the odd values 1, 3 and 5 of range 1..6 come out of poll. There is no "pushed"
        // entry, so poll itself applies the predicate and nothing is delivered through onNext.
        assertEquals(java.util.Arrays.asList(1, 3, 5), polled);
    }

    @Test
    public void emptyCompletesAtOnce() {
        EmptyMaybe.EMPTY.test().assertResult();
        assertNull(((EmptyMaybe) EmptyMaybe.EMPTY).call());
    }

    @Test
    public void aThrowingPredicateEndsEachOperatorWithItsError() {
        PublishSubject<Integer> source = PublishSubject.create();
        TestObserver<Boolean> any = new AnyOperator<>(source, OperatorsTest::failing).test();
        TestObserver<Boolean> single = new SingleAny<>(source, OperatorsTest::failing).test();
        TestObserver<Integer> filter = new FilterOperator<>(source, OperatorsTest::failing).test();
        // The subject multicasts this single item to all three operators, and each predicate
        // throws on it.
        source.onNext(1);
        any.assertFailure(IllegalStateException.class);
        single.assertFailure(IllegalStateException.class);
        filter.assertFailure(IllegalStateException.class);
        assertTrue(any.errors().get(0) == BOOM && single.errors().get(0) == BOOM && filter.errors().get(0) == BOOM);
        assertFalse(source.hasObservers());
    }
}
