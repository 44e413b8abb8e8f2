/*
 * Loads a page of integral items in the background and passes the result to a caller-supplied
 * callback; the repository wraps one IntegralFetcher built from the context and turns its Maybe
 * into ListCallback calls.
 */
package com.selveno.bdintegral.data;

import android.content.Context;

import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.core.MaybeObserver;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;

public class IntegralRepository {
    public final IntegralFetcher fetcher;

    public IntegralRepository(Context context) {
        this.fetcher = new IntegralFetcher(context);
    }

    /**
     * 异步加载列表，结果通过 callback 回调
     */
    public void loadIntegrals(int index, ListCallback callback) {
        // No observeOn follows, so callbacks run on the emitting thread rather than the caller's,
        // which matters for UI updates.
        fetcher.fetchList(index).subscribeOn(Schedulers.io())
                .subscribe(new MaybeObserver<List<IntegralBean>>() {
                    // The Disposable is not kept, so the load cannot be cancelled.
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(List<IntegralBean> integrals) {
                        if(callback!=null){
                            callback.onLoaded(integrals);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if(callback!=null){
                            callback.error();
                        }
                    }

                    // An empty Maybe ends here and triggers neither onLoaded nor error.
                    @Override
                    public void onComplete() {

                    }
                });
    }

    public interface ListCallback {


        void onLoaded(List<IntegralBean> list);
        void error();

    }
}
