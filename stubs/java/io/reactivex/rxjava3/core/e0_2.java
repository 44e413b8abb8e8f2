package io.reactivex.rxjava3.core;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for a minified name of RxJava's Observable, with the members this module calls. Each
 * hands on to the real Observable that it wraps.
 */
public final class e0_2<T> {
    private final Observable<T> observable;

    public e0_2(Observable<T> observable) {
        this.observable = observable;
    }

    public e0_2<T> subscribeOn(Scheduler scheduler) {
        return new e0_2<>(observable.subscribeOn(scheduler));
    }

    public e0_2<T> observeOn(Scheduler scheduler) {
        return new e0_2<>(observable.observeOn(scheduler));
    }

    public e0_2<T> debounce(long timeout, TimeUnit unit) {
        return new e0_2<>(observable.debounce(timeout, unit));
    }

    public void subscribe(Observer<? super T> observer) {
        observable.subscribe(observer);
    }

    public <R> R to(ObservableConverter<T, ? extends R> converter) {
        return observable.to(converter);
    }
}
