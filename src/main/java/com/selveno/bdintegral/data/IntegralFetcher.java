package com.selveno.bdintegral.data;

import android.content.Context;

import com.selveno.bdconnector.entity.Result;

import config.ServerConfig;
import io.reactivex.rxjava3.core.Maybe;
import network.RetrofitProvider;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Fetches the signed-in user's points records from the server, a page at a time.
 */
public class IntegralFetcher {
    public final Context context;

    public IntegralFetcher(Context context) {
        this.context = context;
    }

    public interface IntegralApi {
        /** prefix: dbsrms for server type 1, else rms, as the chat API. */
        @GET("{prefix}/api/integral/list")
        Call<Result<List<IntegralBean>>> getIntegralList(@Path("prefix") String prefix, @Query("index") int index);
    }

    /**
     * Page index (from 1) of the records. The request runs when the value is subscribed; a refused
     * call or a failed connection ends it with an error.
     */
    public Maybe<List<IntegralBean>> fetchList(final int index) {
        return Maybe.fromCallable(() -> {
            String prefix = ServerConfig.getInstance().getServerType() == 1 ? "dbsrms" : "rms";
            Result<List<IntegralBean>> result = RetrofitProvider.getInstance(context).getRetrofit(false, false)
                    .create(IntegralApi.class).getIntegralList(prefix, index).execute().body();
            if (result == null || !Integer.valueOf(200).equals(result.getCode())) {
                throw new IOException(result == null ? "no answer" : result.getMsg());
            }
            return result.getData();
        });
    }
}
