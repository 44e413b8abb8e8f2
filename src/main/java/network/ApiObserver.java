package network;

import android.content.Context;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Observer of one API request: onSuccess for each result, then onFinish exactly once, after a
 * result and after a failure (no connection, a refused TLS handshake, an HTTP error) alike.
 */
public abstract class ApiObserver implements Observer<Object> {

    /**
     * @param context the caller's context, which the observer itself does not need
     */
    public ApiObserver(Context context) {
    }

    public abstract void onSuccess(Object o);

    public abstract void onFinish();

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(Object o) {
        onSuccess(o);
    }

    @Override
    public void onError(Throwable e) {
        onFinish();
    }

    @Override
    public void onComplete() {
        onFinish();
    }
}
