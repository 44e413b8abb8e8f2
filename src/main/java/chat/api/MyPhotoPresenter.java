/*
 * Requests the value from the getMyPhoto endpoint and passes the server's msg text to a
 * MyPhotoCallback on the main thread. loadMyPhoto picks the dbsrms path for server type 1 and the
 * rms path for any other value. It runs the GET on the io scheduler and routes the Result through
 * ApiObserver to handleResult. A 200 code leads to onSuccess, and any other code leads to error
 * with the server's code and msg.
 */
package chat.api;

import android.content.Context;

import com.selveno.bdconnector.entity.Result;

import io.reactivex.rxjava3.schedulers.Schedulers;
import config.ServerConfig;
import io.reactivex.rxjava3.core.Observable;
import network.ApiObserver;
import network.RetrofitProvider;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;

public class MyPhotoPresenter {
    private final Context context;

    private final MyPhotoCallback view;

    public MyPhotoPresenter(Context context, MyPhotoCallback view) {
        this.view = view;
        this.context = context;
    }

    public interface MyPhotoCallback {
        public void finish();
        public void error(int code, String error);
        public void onSuccess(String photo);
    }

    public void loadMyPhoto() {
        Retrofit retrofit = RetrofitProvider.getInstance(context).getRetrofit(false,false);
        // Both variants return an untyped Result, so no data type is fixed for this call.
        Observable<Result> rs = ServerConfig.getInstance().getServerType() == 1 ?
                retrofit.create(MessageApi.class).getMyPhoto() : retrofit.create(LegacyMessageApi.class).getMyPhoto();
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
                            // The photo string comes from msg, not data; data is never read, so a
                            // 200 response reaches onSuccess whatever its data holds.
                            if (view != null) view.onSuccess(result.getMsg());
                        } else {
                            if (view != null) view.error(result.getCode(), result.getMsg());
                        }
                    }
                });
    }
}
