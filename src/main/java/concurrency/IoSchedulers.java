package concurrency;

import io.reactivex.rxjava3.core.Scheduler;

/**
 * The presenters' name for {@link schedulers.IoSchedulers#io()}.
 */
public class IoSchedulers {
    public static Scheduler background() {
        return schedulers.IoSchedulers.io();
    }
}
