package observer;

import android.content.Context;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * BasePresenter's observer: onStart and onProgress when the stream is subscribed, onResult for
 * each item, then onComplete, or onFailure when the stream fails.
 */
public abstract class ApiObserver implements Observer<Object> {
    public final Context context;

    public ApiObserver(Context context) {
        this.context = context;
    }

    public abstract void onResult(Object o);

    public abstract void onFailure();

    public abstract void onProgress(String message);

    public abstract void onStart();

    @Override
    public void onSubscribe(Disposable d) {
        onStart();
        onProgress("加载中...");
    }

    @Override
    public void onNext(Object o) {
        onResult(o);
    }

    @Override
    public void onError(Throwable e) {
        onFailure();
    }
}
