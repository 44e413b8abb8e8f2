/*
 * Turns a content uri or a bitmap into a multipart part named "file" and hands it to
 * FileUploadPresenter. The presenter's error and success are relayed to the caller's
 * UploadCallback, and its finish is dropped. A uri's content is streamed from the ContentResolver
 * only when the body is written, while a bitmap is compressed to JPEG bytes in memory first.
 */
package upload;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.net.Uri;

import chat.api.FileUploadPresenter;

import com.selveno.bdfiles.entity.Files;

import files.FilePathUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;

/**
 * Uploads picked files and video covers through {@link FileUploadPresenter}, as the multipart
 * part "file".
 */
public class FileUploadHelper {

    /**
     * A body that streams the uri's content; its length is the content's real length.
     */
    public static RequestBody createRequestBody(Context context, final MediaType mediaType, final Uri uri) {
        // The application context is captured because the body is read later, when the request is
        // sent, not when it is built.
        final Context appContext = context.getApplicationContext();
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return mediaType;
            }

            @Override
            public long contentLength() throws IOException {
                // A null descriptor or one of unknown length gives -1, which tells OkHttp the
                // length is unknown, so no fixed Content-Length is sent.
                try (AssetFileDescriptor descriptor = appContext.getContentResolver().openAssetFileDescriptor(uri, "r")) {
                    return descriptor == null ? -1 : descriptor.getLength();
                }
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // The stream is opened anew on each write, so a body written twice reads the
                // content from the start both times.
                try (InputStream in = appContext.getContentResolver().openInputStream(uri)) {
                    sink.writeAll(Okio.source(in));
                }
            }
        };
    }

    /**
     * Uploads a picked image and calls back with its Files.
     */
    public static void resolveFile(Uri uri, Context context, UploadCallback callback) {
        RequestBody body = createRequestBody(context, MediaType.parse("multipart/form-data"), uri);
        // The part's file name is the provider's display name, falling back to the uri's last path
        // segment.
        upload(context, MultipartBody.Part.createFormData("file", FilePathUtil.getPath(context, uri), body), callback);
    }

    /**
     * Uploads the bitmap as a JPEG and calls back with its Files.
     */
    public static void uploadCover(Bitmap bitmap, Context context, UploadCallback callback) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Quality 90 of 100; the whole JPEG is held in memory before the upload starts.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        RequestBody body = RequestBody.create(jpeg.toByteArray(), MediaType.parse("image/jpeg"));
        // Every cover goes up under the same file name, cover.jpg.
        upload(context, MultipartBody.Part.createFormData("file", "cover.jpg", body), callback);
    }

    private static void upload(Context context, MultipartBody.Part part, final UploadCallback callback) {
        // Each upload gets its own presenter, and the caller hears only success or error.
        new FileUploadPresenter(context, new FileUploadPresenter.FileUploadCallback() {
            @Override
            public void finish() {
            }

            @Override
            public void error(int code, String error) {
                callback.error(code, error);
            }

            @Override
            public void success(Files file) {
                callback.callback(file);
            }
        }).uploadFile(part);
    }

    /**
     * callback receives the Files the presenter returns for the upload; error receives the code
     * and body text that the presenter reports.
     */
    public interface UploadCallback {
        void callback(Files files);

        void error(int errorCode, String body);
    }
}
