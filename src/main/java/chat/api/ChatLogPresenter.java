/*
 * Loads the following chat log with one other user and passes the message list to a
 * ChatLogCallback on the main thread. loadChatLog picks MessageApi for server type 1 and
 * LegacyMessageApi otherwise, runs the request on the io scheduler and lets ApiObserver hand the
 * Result to handleResult. Only a 200 code with non-null data reaches onSuccess; every other
 * response goes to error with the server's code and msg.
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

public class ChatLogPresenter {
    private final Context context;

    private final ChatLogCallback view;

    public ChatLogPresenter(Context context, ChatLogCallback view) {
        this.view = view;
        this.context = context;
    }

    public interface ChatLogCallback {
        public void finish();
        public void error(int code, String error);
        public void onSuccess(List<MessageList> messageList);
    }

    public void loadChatLog(String anotherUid) {
        Retrofit retrofit = RetrofitProvider.getInstance(context).getRetrofit(false,false);
        // isDesc is always sent as the string "1", and the other user's id goes out under the
        // query name id, e.g. getFollowingChatLog?id=42&isDesc=1.
        Observable<Result<List<MessageList>>> rs = ServerConfig.getInstance().getServerType() == 1 ?
                retrofit.create(MessageApi.class).getFollowingChatLog(anotherUid, "1") : retrofit.create(LegacyMessageApi.class).getFollowingChatLog(anotherUid, "1");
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
                        // A 200 response with null data is treated as an error, so onSuccess never
                        // receives null; an empty list still counts as success.
                        if (result.getCode().equals(200) && result.getData() != null) {
                            // The cast is unchecked; the element type comes from the
                            // Result<List<MessageList>> declared on the endpoint.
                            if (view != null) view.onSuccess((List<MessageList>) result.getData());
                        } else {
                            if (view != null) view.error(result.getCode(), result.getMsg());
                        }
                    }
                });
    }
}
