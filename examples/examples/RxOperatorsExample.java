/*
 * Applies each rx operator to the integers 1 to 6 and prints what it emits. Each source is
 * subscribed on its own, with one case for an empty source and one for a predicate that throws.
 */
package examples;

import io.reactivex.Observable;

import org.junit.Test;

import rx.operators.AnyOperator;
import rx.operators.EmptyMaybe;
import rx.operators.FilterOperator;
import rx.operators.SingleAny;

/**
 * Example: each rx operator on a small source, printing what comes back.
 */
public class RxOperatorsExample {

    @Test
    public void run() {
        Observable<Integer> numbers = Observable.range(1, 6);
        // One predicate that some values meet (5 and 6) and one that none meet show both answers
        // of the operator.
        new AnyOperator<>(numbers, v -> v > 4).subscribe(v -> System.out.println("any > 4: " + v));
        new AnyOperator<>(numbers, v -> v > 9).subscribe(v -> System.out.println("any > 9: " + v));
        new SingleAny<>(numbers, v -> v == 3).subscribe(v -> System.out.println("single any == 3: " + v));
        new SingleAny<>(numbers, v -> v == 3).fuseToObservable().subscribe(v -> System.out.println("as observable: " + v));
        new FilterOperator<>(numbers, v -> v % 2 == 0).toList().subscribe(v -> System.out.println("even: " + v));
        EmptyMaybe.EMPTY.subscribe(v -> { }, e -> { }, () -> System.out.println("empty: completed"));
        // For v = 1 the predicate computes 1 / 0, which throws an ArithmeticException inside it;
        // the printed error shows how FilterOperator reports that.
        new FilterOperator<>(numbers, v -> v / (v - 1) > 0).subscribe(v -> { },
                e -> System.out.println("throwing predicate: " + e));
    }
}
