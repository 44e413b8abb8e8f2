/*
 * Base for presenters that run an RxJava Observable off the main thread and relay its ApiObserver
 * callbacks to this class's hooks. Subclasses must implement onResult and onFailure, while
 * onProgress, onStart and onComplete default to no-ops. subscribeTo picks lifecycle-bound disposal
 * when a LifecycleOwner was given, and a plain subscription otherwise.
 */
package presenter;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import com.selveno.bdconnector.entity.Result;

import observer.ApiObserver;

import io.reactivex.rxjava3.core.Observable;

import autodispose2.AutoDispose;
import autodispose2.ObservableSubscribeProxy;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

public abstract class BasePresenter {

    public final Context context;
    /**
     * May be null; subscribeTo uses that to decide whether the subscription is tied to a
     * lifecycle.
     */
    public final LifecycleOwner lifecycleOwner;

    public BasePresenter(Context context, LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
        this.context = context;
    }

    public abstract void onResult(Result result);

    public abstract void onFailure();

    public void onProgress(String message) {
    };

    public void onStart() {
    };

    public void onComplete() {
    }

    public void subscribeTo(Observable observable) {
        if (lifecycleOwner == null) {
            subscribeWithoutLifecycle(observable);
        } else {
            subscribeWithLifecycle(observable);
        }
    }

    public void subscribeWithoutLifecycle(Observable observable) {
        // Upstream work runs on Schedulers.io(). Events arrive on AndroidSchedulers.mainThread(),
        // so every override below runs there.
        Observable scheduledObservable = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        // Nothing here keeps the Disposable, so the subscription lasts until the observable ends,
        // even after the screen that started it is gone.
        scheduledObservable.subscribe(new ApiObserver(context) {
            @Override
            public void onResult(Object o) {
                // Every emitted item is cast to Result; an item of another type fails here with
                // ClassCastException.
                BasePresenter.this.onResult((Result) o);
            }

            @Override
            public void onFailure() {
                BasePresenter.this.onFailure();
            }

            @Override
            public void onProgress(String message) {
                BasePresenter.this.onProgress(message);
            }

            @Override
            public void onStart() {
                BasePresenter.this.onStart();
            }

            @Override
            public void onComplete() {
                BasePresenter.this.onComplete();
            }
        });
    }

    public void subscribeWithLifecycle(Observable observable) {
        // Scheduled the same way as the unbound path. AutoDispose then disposes the subscription
        // at the lifecycle event matching the one at which it was made, for example ON_DESTROY
        // when subscribed in onCreate, after which no hook is called.
        Observable scheduledObservable = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        ((ObservableSubscribeProxy) scheduledObservable
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner))))
                .subscribe(new ApiObserver(context) {
                    @Override
                    public void onResult(Object o) {
                        // Same Result cast as the unbound path.
                        BasePresenter.this.onResult((Result) o);
                    }

                    @Override
                    public void onFailure() {
                        BasePresenter.this.onFailure();
                    }

                    @Override
                    public void onProgress(String message) {
                        BasePresenter.this.onProgress(message);
                    }

                    @Override
                    public void onStart() {
                        BasePresenter.this.onStart();
                    }

                    @Override
                    public void onComplete() {
                        BasePresenter.this.onComplete();
                    }
                });
    }

}
