/*
 * Posts a new message and, once the server accepts it, hands the same MessageList object back to a
 * MessageSendCallback on the main thread. sendMessage chooses MessageApi for server type 1 and
 * LegacyMessageApi otherwise, and sends the object as the request body on the io scheduler.
 * ApiObserver then passes the Result to handleResult. On a 200 code the caller's object is updated
 * in place before onSuccess; any other code goes to error.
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

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;

public class MessageSendPresenter {
    private final Context context;

    private final MessageSendCallback view;

    public MessageSendPresenter(Context context, MessageSendCallback view) {
        this.view = view;
        this.context = context;
    }

    public interface MessageSendCallback {
        public void finish();
        public void error(int code, String error);
        public void onSuccess(MessageList message);
    }

    /**
     * The inner observer captures messageList and later changes it on the main thread, so a caller
     * holding the same object sees its id change after the response.
     */
    public void sendMessage(MessageList messageList) {
        Retrofit retrofit = RetrofitProvider.getInstance(context).getRetrofit(false,false);
        Observable<Result> rs = ServerConfig.getInstance().getServerType() == 1 ?
                retrofit.create(MessageApi.class).createMessage(messageList) : retrofit.create(LegacyMessageApi.class).createMessage(messageList);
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
                            // When the view is null the id is never written, so the caller's
                            // object stays unchanged.
                            if (view != null) {
                                // the server returns the new message id in the msg field
                                messageList.setId(result.getMsg());
                                // The object handed back is the one the caller supplied, not a new
                                // one built from the response.
                                view.onSuccess(messageList);
                            }
                        } else {
                            if (view != null) view.error(result.getCode(), result.getMsg());
                        }
                    }
                });
    }
}
