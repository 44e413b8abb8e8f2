package mainthread;

import io.reactivex.rxjava3.core.Scheduler;

/**
 * BasePresenter's name for {@link ui.MainSchedulers#mainThread()}.
 */
public class MainSchedulers {
    public static Scheduler mainThread() {
        return ui.MainSchedulers.mainThread();
    }
}
