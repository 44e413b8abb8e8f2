package io.reactivex.rxjava3.core;

import java.util.concurrent.Callable;

/**
 * Stand-in for a minified name of RxJava's Maybe, with the members this module calls:
 * e = fromCallable, g = subscribeOn, a = subscribe. It hands on to the real Maybe.
 */
public final class n_2<T> {
    private final Maybe<T> maybe;

    private n_2(Maybe<T> maybe) {
        this.maybe = maybe;
    }

    /** Maybe.fromCallable: a null result completes empty. */
    public static <T> n_2<T> e(Callable<? extends T> callable) {
        return new n_2<>(Maybe.fromCallable(callable));
    }

    /** Maybe.subscribeOn. */
    public n_2<T> g(Scheduler scheduler) {
        return new n_2<>(maybe.subscribeOn(scheduler));
    }

    /** Maybe.subscribe. */
    public void a(MaybeObserver<? super T> observer) {
        maybe.subscribe(observer);
    }
}
