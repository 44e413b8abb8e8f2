/*
 * Declares Retrofit endpoints under the rms prefix, and the presenters build an implementation
 * with retrofit.create on each call. Every method returns an RxJava Observable of Result, which
 * the presenters subscribe to on the io scheduler. Apart from the prefix, each path matches its
 * MessageApi counterpart, and only this interface has the multipart upload call.
 */
package chat.api;

import com.selveno.bdconnector.entity.Result;
import com.selveno.bdfiles.entity.Files;
import com.yk.bdrecruit.entity.BlackUser;
import com.yk.bdrecruit.entity.MessageList;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/** Message and blacklist endpoints for other server types, plus the file upload endpoint. */
public interface LegacyMessageApi {
    /**
     * The MessageList is sent whole as the request body, and the presenter later writes the
     * returned msg into its id.
     */
    @POST("rms/api/message/create")
    Observable<Result> createMessage(@Body MessageList messageList);

    @GET("rms/api/message/myMessageList/v2")
    Observable<Result<List<MessageList>>> getMyMessageList();

    @GET("rms/api/message/getSomeoneMessage")
    Observable<Result<List<MessageList>>> getSomeoneMessage(@Query("anotherUserId") String anotherUserId);

    @GET("rms/api/message/topMessage")
    Observable<Result> getTopMessage(@Query("anotherUid") String anotherUid);

    /**
     * The message id is sent as the query parameter id on a GET request.
     */
    @GET("rms/api/message/updateRead")
    Observable<Result> markRead(@Query("id") String id);

    /**
     * anotherUid is sent under the query name id, not anotherUid; isDesc is a string flag that
     * ChatLogPresenter always sets to "1".
     */
    @GET("rms/api/message/getFollowingChatLog")
    Observable<Result<List<MessageList>>> getFollowingChatLog(@Query("id") String anotherUid, @Query("isDesc") String isDesc);

    @POST("rms/api/message/deleteMessageList/{anotherUid}")
    Observable<Result> deleteMessageList(@Path("anotherUid") String anotherUid);

    @Multipart
    @POST("upload/api/file/uploadOss")
    Observable<Result<Files>> uploadFile(@Query("liveType") int status,
                                   @Query("shows") int catalog,
                                   @Query("title") String title,
                                   @Query("cover") String cover,
                                   @Part MultipartBody.Part file
    );

    @GET("rms/api/message/getMyPhoto")
    Observable<Result> getMyPhoto();

    @GET("rms/api/deliver/notifyRe")
    Observable<Result> notifyReply(@Query("jobSeekerId") String jobSeekerId);

    @POST("rms/api/blacklist/addBlacklist")
    Observable<Result> addToBlacklist(@Body BlackUser blackUser);

    @HTTP(method = "DELETE", path = "rms/api/blacklist/secureBlacklist", hasBody = true)
    Observable<Result> removeFromBlacklist(@Body BlackUser blackUser);

    /**
     * The data field holds the Boolean answer for the given userId.
     */
    @GET("rms/api/blacklist/isOnBlacklist")
    Observable<Result<Boolean>> isOnBlacklist(@Query("userId") String userId);
}
