package background;

import io.reactivex.rxjava3.core.Scheduler;

/**
 * BasePresenter's name for {@link schedulers.IoSchedulers#io()}.
 */
public class IoSchedulers {
    public static Scheduler io() {
        return schedulers.IoSchedulers.io();
    }
}
