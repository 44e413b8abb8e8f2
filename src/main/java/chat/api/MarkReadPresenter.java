/*
 * Marks one message as read on the server and tells a MarkReadCallback on the main thread when
 * that worked. markRead chooses MessageApi when the server type is 1 and LegacyMessageApi for any
 * other value. It runs the GET on the io scheduler and routes the Result through ApiObserver into
 * handleResult. A 200 code calls the argument-free onSuccess; any other code calls error with the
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

public class MarkReadPresenter {
    private final Context context;

    private final MarkReadCallback view;

    public MarkReadPresenter(Context context, MarkReadCallback view) {
        this.view = view;
        this.context = context;
    }

    public interface MarkReadCallback {
        public void finish();
        public void error(int code, String error);
        public void onSuccess();
    }

    public void markRead(String id) {
        Retrofit retrofit = RetrofitProvider.getInstance(context).getRetrofit(false,false);
        // With server type 1 the request goes to dbsrms/api/message/updateRead?id=..., and
        // otherwise to rms/api/message/updateRead?id=....
        Observable<Result> rs = ServerConfig.getInstance().getServerType() == 1 ?
                retrofit.create(MessageApi.class).markRead(id) : retrofit.create(LegacyMessageApi.class).markRead(id);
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
                        // Only the code is checked and the data is ignored, which is why onSuccess
                        // takes no arguments.
                        if (result.getCode().equals(200)) {
                            if (view != null) view.onSuccess();
                        } else {
                            if (view != null) view.error(result.getCode(), result.getMsg());
                        }
                    }
                });
    }
}
