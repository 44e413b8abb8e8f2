package network;

import android.content.Context;

import com.selveno.bdconnector.data.UserSave;

import config.AppConfig;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit that the API interfaces run on: https://&lt;host&gt;/ from AppConfig, Gson
 * bodies, Observable return types, and the signed-in user's id sent as the "token" header, as the
 * socket URL sends it as ?token=. TLS trusts what the platform trusts.
 */
public class RetrofitProvider {
    private static RetrofitProvider instance;

    private final Context context;
    private Retrofit retrofit;
    private Retrofit uploadRetrofit;

    private RetrofitProvider(Context context) {
        this.context = context;
    }

    /**
     * One provider for the application that the context belongs to.
     */
    public static synchronized RetrofitProvider getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new RetrofitProvider(application);
        }
        return instance;
    }

    /**
     * @param upload true for file uploads, which get minutes rather than seconds to send and to
     *               be answered
     * @param flag   false from every caller; it selects nothing here
     */
    public synchronized Retrofit getRetrofit(boolean upload, boolean flag) {
        if (upload) {
            if (uploadRetrofit == null) uploadRetrofit = build(5, TimeUnit.MINUTES);
            return uploadRetrofit;
        }
        if (retrofit == null) retrofit = build(20, TimeUnit.SECONDS);
        return retrofit;
    }

    private Retrofit build(long timeout, TimeUnit unit) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(timeout, unit)
                .readTimeout(timeout, unit)
                .addInterceptor(chain -> {
                    String token = UserSave.getUser(context).getId();
                    return chain.proceed(token == null ? chain.request()
                            : chain.request().newBuilder().header("token", token).build());
                })
                .build();
        return new Retrofit.Builder()
                .baseUrl("https://" + AppConfig.getInstance().getHost() + "/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build();
    }
}
