/*
 * Requests the topMessage endpoint for one other user and passes the server's msg text to a
 * TopMessageCallback on the main thread. loadTopMessage chooses MessageApi for server type 1 and
 * LegacyMessageApi otherwise, and runs the GET on the io scheduler. ApiObserver routes the Result
 * to handleResult. A 200 code leads to onSuccess, and any other code leads to error with the
 * server's code and msg.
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

public class TopMessagePresenter {
    private final Context context;

    private final TopMessageCallback view;

    public TopMessagePresenter(Context context, TopMessageCallback view) {
        this.view = view;
        this.context = context;
    }

    public interface TopMessageCallback {
        public void finish();
        public void error(int code, String error);
        public void onSuccess(String message);
    }

    public void loadTopMessage(String anotherUid) {
        Retrofit retrofit = RetrofitProvider.getInstance(context).getRetrofit(false,false);
        // The id travels as a query parameter, e.g. topMessage?anotherUid=42, and both variants
        // return an untyped Result.
        Observable<Result> rs = ServerConfig.getInstance().getServerType() == 1 ?
                retrofit.create(MessageApi.class).getTopMessage(anotherUid) : retrofit.create(LegacyMessageApi.class).getTopMessage(anotherUid);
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
                        // Only the code decides success; the msg text is what reaches the view,
                        // and data is ignored.
                        if (result.getCode().equals(200)) {
                            if (view != null) view.onSuccess(result.getMsg());
                        } else {
                            if (view != null) view.error(result.getCode(), result.getMsg());
                        }
                    }
                });
    }
}
