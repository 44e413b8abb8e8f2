/*
 * Sends a reply notification for one job seeker and tells a ReplyNotificationCallback on the main
 * thread whether it went through. notifyReply picks the dbsrms or rms deliver/notifyRe path by
 * server type 1 versus any other value and runs it on the io scheduler. ApiObserver then passes
 * the Result to handleResult.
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

public class ReplyNotificationPresenter {
    private final Context context;

    private final ReplyNotificationCallback view;

    public ReplyNotificationPresenter(Context context, ReplyNotificationCallback view) {
        this.view = view;
        this.context = context;
    }

    public interface ReplyNotificationCallback {
        public void finish();
        public void error(int code, String error);
        public void onSuccess();
    }

    public void notifyReply(String jobSeekerId) {
        Retrofit retrofit = RetrofitProvider.getInstance(context).getRetrofit(false,false);
                // The id goes out as a query parameter, e.g. .../deliver/notifyRe?jobSeekerId=42,
                // on either server type.
                Observable<Result> rs = ServerConfig.getInstance().getServerType() == 1 ?
                retrofit.create(MessageApi.class).notifyReply(jobSeekerId) : retrofit.create(LegacyMessageApi.class).notifyReply(jobSeekerId);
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
                        // Success needs both a 200 code and non-null data, even though the data
                        // itself is never passed on. A 200 with null data therefore reaches error
                        // with code 200 and the server's msg.
                        if (result.getCode().equals(200) && result.getData() != null) {
                            if (view != null) view.onSuccess();
                        } else {
                            if (view != null) view.error(result.getCode(), result.getMsg());
                        }
                    }
                });
    }
}
