/*
 * Loads the messages exchanged with one other user and passes them to a SomeoneMessageCallback on
 * the main thread. loadSomeoneMessages chooses MessageApi for server type 1 and LegacyMessageApi
 * for any other value and subscribes on the io scheduler. ApiObserver hands the Result to
 * handleResult. Only a 200 code with non-null data reaches onSuccess; everything else goes to
 * error with the server's code and msg.
 */
package chat.api;

import android.content.Context;

import com.selveno.bdconnector.entity.Result;
import com.yk.bdrecruit.entity.MessageList;

import io.reactivex.rxjava3.schedulers.Schedulers;
import config.ServerConfig;
import io.reactivex.rxjava3.core.Observable;
import network.ApiObserver;
import network.RetrofitProvider;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;

public class SomeoneMessagePresenter {
    private final Context context;

    private final SomeoneMessageCallback view;

    public SomeoneMessagePresenter(Context context, SomeoneMessageCallback view) {
        this.view = view;
        this.context = context;
    }

    public interface SomeoneMessageCallback {
        public void finish();
        public void error(int code, String error);
        public void onSuccess(List<MessageList> messageList);
    }

    public void loadSomeoneMessages(String anotherUserId) {
        Retrofit retrofit = RetrofitProvider.getInstance(context).getRetrofit(false,false);
        // The id is sent under the query name anotherUserId, e.g.
        // getSomeoneMessage?anotherUserId=42.
        Observable<Result<List<MessageList>>> rs = ServerConfig.getInstance().getServerType() == 1 ?
                retrofit.create(MessageApi.class).getSomeoneMessage(anotherUserId) : retrofit.create(LegacyMessageApi.class).getSomeoneMessage(anotherUserId);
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
                        // A null data field is treated as failure even with code 200, so onSuccess
                        // never receives null; an empty list still counts as success.
                        if (result.getCode().equals(200) && result.getData() != null) {
                            // The cast is unchecked and relies on the Result<List<MessageList>>
                            // type declared on the endpoint.
                            if (view != null) view.onSuccess((List<MessageList>) result.getData());
                        } else {
                            if (view != null) view.error(result.getCode(), result.getMsg());
                        }
                    }
                });
    }
}
