package schedulers;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * The scheduler for blocking work: database reads and network calls.
 */
public class IoSchedulers {
    public static Scheduler io() {
        return Schedulers.io();
    }
}
