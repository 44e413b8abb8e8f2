/*
 * Uploads one multipart file and hands the resulting Files record to a FileUploadCallback on the
 * main thread. Unlike the other presenters here, it ignores ServerConfig and always calls
 * LegacyMessageApi's upload endpoint. It also asks RetrofitProvider for a client with the first
 * flag set to true. The response goes through ApiObserver to handleResult, which needs both a 200
 * code and non-null data before calling success.
 */
package chat.api;

import android.content.Context;

import com.selveno.bdconnector.entity.Result;
import com.selveno.bdfiles.entity.Files;

import io.reactivex.rxjava3.schedulers.Schedulers;
import network.ApiObserver;
import network.RetrofitProvider;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import retrofit2.Retrofit;

public class FileUploadPresenter {
    private final Context context;

    private final FileUploadCallback view;

    public FileUploadPresenter(Context context, FileUploadCallback view) {
        this.view = view;
        this.context = context;
    }

    public interface FileUploadCallback {
        public void finish();
        public void error(int code, String error);
        public void success(Files file);
    }

    public void uploadFile(MultipartBody.Part file) {
        Retrofit retrofit = RetrofitProvider.getInstance(context).getRetrofit(true, false);
        // The two ints go out as liveType=0 and shows=0, while the null title and cover are left
        // out of the URL because Retrofit skips null @Query values.
        retrofit.create(LegacyMessageApi.class).uploadFile(0, 0, null, null, file)
                .subscribeOn(Schedulers.io())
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
                        // A missing Files record counts as a failure even when the code is 200, so
                        // success never receives null.
                        if (result.getCode().equals(200) && result.getData() != null) {
                            if (view != null) view.success((Files) result.getData());
                        } else {
                            if (view != null) view.error(result.getCode(), result.getMsg());
                        }
                    }
                });
    }
}
