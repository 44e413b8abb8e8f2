package chat.api;

import com.selveno.bdconnector.entity.Result;
import com.yk.bdrecruit.entity.BlackUser;
import com.yk.bdrecruit.entity.MessageList;

import io.reactivex.rxjava3.core.e0_2;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/** Message and blacklist endpoints used when the server type is 1. */
public interface MessageApi {
    /**
     * Every path here starts with dbsrms/ and mirrors a rms/ path in LegacyMessageApi one for one.
     * Presenters pick an interface with a ternary, so names and signatures must stay matched.
     */
    @POST("dbsrms/api/message/create")
    io.reactivex.rxjava3.core.e0_2<Result> createMessage(@Body MessageList messageList);

    @GET("dbsrms/api/message/myMessageList/v2")
    io.reactivex.rxjava3.core.e0_2<Result<List<MessageList>>> getMyMessageList();

    @GET("dbsrms/api/message/getSomeoneMessage")
    io.reactivex.rxjava3.core.e0_2<Result<List<MessageList>>> getSomeoneMessage(@Query("anotherUserId") String anotherUserId);

    @GET("dbsrms/api/message/topMessage")
    io.reactivex.rxjava3.core.e0_2<Result> getTopMessage(@Query("anotherUid") String anotherUid);

    @GET("dbsrms/api/message/updateRead")
    io.reactivex.rxjava3.core.e0_2<Result> markRead(@Query("id") String id);

    /**
     * The query key is "id" but it carries the other user's uid. isDesc is a string, and
     * ChatLogPresenter always sends "1".
     */
    @GET("dbsrms/api/message/getFollowingChatLog")
    io.reactivex.rxjava3.core.e0_2<Result<List<MessageList>>> getFollowingChatLog(@Query("id") String anotherUid, @Query("isDesc") String isDesc);

    /**
     * The uid is a path segment, so Retrofit URL-encodes it as one.
     */
    @POST("dbsrms/api/message/deleteMessageList/{anotherUid}")
    io.reactivex.rxjava3.core.e0_2<Result> deleteMessageList(@Path("anotherUid") String anotherUid);


    @GET("dbsrms/api/message/getMyPhoto")
    io.reactivex.rxjava3.core.e0_2<Result> getMyPhoto();

    @GET("dbsrms/api/deliver/notifyRe")
    io.reactivex.rxjava3.core.e0_2<Result> notifyReply(@Query("jobSeekerId") String jobSeekerId);

    @POST("dbsrms/api/blacklist/addBlacklist")
    e0_2<Result> addToBlacklist(@Body BlackUser blackUser);

    @HTTP(method = "DELETE", path = "dbsrms/api/blacklist/secureBlacklist", hasBody = true)
    e0_2<Result> removeFromBlacklist(@Body BlackUser blackUser);

    @GET("dbsrms/api/blacklist/isOnBlacklist")
    e0_2<Result<Boolean>> isOnBlacklist(@Query("userId") String userId);
}
