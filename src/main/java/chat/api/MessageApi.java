/*
 * Declares the dbsrms-prefixed Retrofit endpoints, which the presenters choose when ServerConfig
 * reports server type 1; FileUploadPresenter never uses them. Each path matches its
 * LegacyMessageApi counterpart except for the prefix. There is no upload method here, so uploads
 * always go to the upload/api path in LegacyMessageApi. Every call returns an Observable of Result
 * that presenters subscribe to on the io scheduler and observe on the main thread.
 */
package chat.api;

import com.selveno.bdconnector.entity.Result;
import com.yk.bdrecruit.entity.BlackUser;
import com.yk.bdrecruit.entity.MessageList;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/** Message and blacklist endpoints used when the server type is 1. */
public interface MessageApi {
    @POST("dbsrms/api/message/create")
    Observable<Result> createMessage(@Body MessageList messageList);

    @GET("dbsrms/api/message/myMessageList/v2")
    Observable<Result<List<MessageList>>> getMyMessageList();

    @GET("dbsrms/api/message/getSomeoneMessage")
    Observable<Result<List<MessageList>>> getSomeoneMessage(@Query("anotherUserId") String anotherUserId);

    @GET("dbsrms/api/message/topMessage")
    Observable<Result> getTopMessage(@Query("anotherUid") String anotherUid);

    @GET("dbsrms/api/message/updateRead")
    Observable<Result> markRead(@Query("id") String id);

    /**
     * The other user's id is sent under the query name id, and isDesc is passed as a string flag.
     */
    @GET("dbsrms/api/message/getFollowingChatLog")
    Observable<Result<List<MessageList>>> getFollowingChatLog(@Query("id") String anotherUid, @Query("isDesc") String isDesc);

    @POST("dbsrms/api/message/deleteMessageList/{anotherUid}")
    Observable<Result> deleteMessageList(@Path("anotherUid") String anotherUid);


    @GET("dbsrms/api/message/getMyPhoto")
    Observable<Result> getMyPhoto();

    @GET("dbsrms/api/deliver/notifyRe")
    Observable<Result> notifyReply(@Query("jobSeekerId") String jobSeekerId);

    @POST("dbsrms/api/blacklist/addBlacklist")
    Observable<Result> addToBlacklist(@Body BlackUser blackUser);

    @HTTP(method = "DELETE", path = "dbsrms/api/blacklist/secureBlacklist", hasBody = true)
    Observable<Result> removeFromBlacklist(@Body BlackUser blackUser);

    /**
     * The Boolean in data is what BlacklistPresenter forwards as the first argument of onResult
     * with operation 2.
     */
    @GET("dbsrms/api/blacklist/isOnBlacklist")
    Observable<Result<Boolean>> isOnBlacklist(@Query("userId") String userId);
}
