/*
 * Sends add, remove and check requests for a blacklist entry and reports each outcome to a
 * BlacklistCallback on the Android main thread. Each public method builds the same pipeline. It
 * gets a Retrofit instance from RetrofitProvider and picks MessageApi when ServerConfig reports
 * server type 1, or LegacyMessageApi for any other value. It then runs the call on the io
 * scheduler and hands the response to an ApiObserver. A 200 code becomes onResult with an
 * operation number, and any other code becomes error with the server's code and msg.
 */
package chat.api;

import android.content.Context;

import com.selveno.bdconnector.entity.Result;
import com.yk.bdrecruit.entity.BlackUser;

import io.reactivex.rxjava3.schedulers.Schedulers;
import config.ServerConfig;
import io.reactivex.rxjava3.core.Observable;
import network.ApiObserver;
import network.RetrofitProvider;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;

public class BlacklistPresenter {
    /**
     * Passed to RetrofitProvider and to every ApiObserver this presenter creates.
     */
    private final Context context;

    /**
     * Receiver of all outcomes; it may be null, so each callback below is guarded by a null check
     * and is dropped when there is no view.
     */
    private final BlacklistCallback view;

    public BlacklistPresenter(Context context, BlacklistCallback view) {
        this.view = view;
        this.context = context;
    }

    public interface BlacklistCallback {
        public void finish();
        public void error(int code, String error);
        /** operation: 0 after adding, 1 after removing, 2 after checking the blacklist */
        public void onResult(Boolean success, int operation);
    }

    public void addToBlacklist(BlackUser blackUser) {
        Retrofit retrofit = RetrofitProvider.getInstance(context).getRetrofit(false,false);
        // With server type 1 the request goes to dbsrms/api/blacklist/addBlacklist; any other
        // value, such as 0, sends it to rms/api/blacklist/addBlacklist.
        Observable<Result> rs = ServerConfig.getInstance().getServerType() == 1 ?
                retrofit.create(MessageApi.class).addToBlacklist(blackUser) : retrofit.create(LegacyMessageApi.class).addToBlacklist(blackUser);
        // The request runs on the io scheduler, and debounce forwards only the last item seen
        // within a 200 ms quiet window. observeOn then moves the callbacks to the main thread so
        // the view can touch its UI.
        rs.subscribeOn(Schedulers.io())
                .debounce(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver(context) {

                    @Override
                    public void onFinish() {
                        if (view != null) view.finish();
                    }

                    @Override
                    public void  onSuccess(Object o) {
                        handleResult((Result) o);
                    }

                    public void handleResult(Result result) {
                        // getCode returns a boxed value, so equals compares it with 200 by value;
                        // success for the write calls depends only on this code, and no data is
                        // read.
                        if (result.getCode().equals(200)) {
                            if (view != null) view.onResult(true, 0);
                        } else {
                            if (view != null) view.error(result.getCode(), result.getMsg());
                        }
                    }
                });
    }

    public void removeFromBlacklist(BlackUser blackUser) {
        Retrofit retrofit = RetrofitProvider.getInstance(context).getRetrofit(false,false);
        Observable<Result> rs = ServerConfig.getInstance().getServerType() == 1 ?
                retrofit.create(MessageApi.class).removeFromBlacklist(blackUser) : retrofit.create(LegacyMessageApi.class).removeFromBlacklist(blackUser);
        rs.subscribeOn(Schedulers.io())
                .debounce(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver(context) {

                    @Override
                    public void onFinish() {
                        if (view != null) view.finish();
                    }

                    @Override
                    public void  onSuccess(Object o) {
                        handleResult((Result) o);
                    }

                    public void handleResult(Result result) {
                        if (result.getCode().equals(200)) {
                            if (view != null) view.onResult(true, 1);
                        } else {
                            if (view != null) view.error(result.getCode(), result.getMsg());
                        }
                    }
                });
    }

    public void checkBlacklist(String userId) {
        Retrofit retrofit = RetrofitProvider.getInstance(context).getRetrofit(false,false);
        // The check endpoints are typed Result<Boolean>, so data carries the server's answer for
        // this userId.
        Observable<Result<Boolean>> rs = ServerConfig.getInstance().getServerType() == 1 ?
                retrofit.create(MessageApi.class).isOnBlacklist(userId) : retrofit.create(LegacyMessageApi.class).isOnBlacklist(userId);
        rs.subscribeOn(Schedulers.io())
                .debounce(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver(context) {

                    @Override
                    public void onFinish() {
                        if (view != null) view.finish();
                    }

                    @Override
                    public void  onSuccess(Object o) {
                        handleResult((Result) o);
                    }

                    public void handleResult(Result result) {
                        if (result.getCode().equals(200)) {
                            // The first argument is the Boolean data from the server rather than a
                            // fixed true, so the view reads the check result from it; null data
                            // reaches the view as null because nothing checks it before the cast.
                            if (view != null) view.onResult((Boolean) result.getData(), 2);
                        } else {
                            if (view != null) view.error(result.getCode(), result.getMsg());
                        }
                    }
                });
    }
}
