package ce;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Stand-in for a minified name of RxJava's Schedulers, as the screens call it: d() is the io
 * scheduler. It hands on to the real RxJava.
 */
public final class a_2 {
    private a_2() {
    }

    public static Scheduler d() {
        return Schedulers.io();
    }
}
