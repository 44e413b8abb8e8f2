/*
 * Deletes the conversation with another user and passes the server's message text to a
 * DeleteConversationCallback on the main thread. deleteConversation chooses MessageApi for server
 * type 1 and LegacyMessageApi otherwise, posts the request on the io scheduler and lets
 * ApiObserver call handleResult with the Result. A 200 code leads to onSuccess with msg; other
 * codes lead to error.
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

public class DeleteConversationPresenter {
    private final Context context;

    private final DeleteConversationCallback view;

    public DeleteConversationPresenter(Context context, DeleteConversationCallback view) {
        this.view = view;
        this.context = context;
    }

    public interface DeleteConversationCallback {
        public void finish();
        public void error(int code, String error);
        public void onSuccess(String message);
    }

    public void deleteConversation(String anotherUid) {
        Retrofit retrofit = RetrofitProvider.getInstance(context).getRetrofit(false,false);
        // The id is placed in the URL path, e.g. "42" becomes .../deleteMessageList/42; Retrofit
        // URL-encodes @Path values, so special characters stay inside that one path segment.
        Observable<Result> rs = ServerConfig.getInstance().getServerType() == 1 ?
                retrofit.create(MessageApi.class).deleteMessageList(anotherUid) : retrofit.create(LegacyMessageApi.class).deleteMessageList(anotherUid);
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
                        // Success depends only on the code; data is never read, so the msg text is
                        // the only thing handed on.
                        if (result.getCode().equals(200)) {
                            if (view != null) view.onSuccess(result.getMsg());
                        } else {
                            if (view != null) view.error(result.getCode(), result.getMsg());
                        }
                    }
                });
    }
}
