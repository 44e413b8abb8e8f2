package download;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Downloads urls into public directories of the device, on the io scheduler.
 */
public class DownloadManager {
    private static DownloadManager instance;

    /**
     * The one manager. It keeps no context: it saves into the device's public directories.
     */
    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Fetches the url into the public directory (e.g. Environment.DIRECTORY_DOWNLOADS), under the
     * url's file name, and reports it to the callback from the download's thread.
     *
     * @param tag      names the download in failure reports
     * @param activity the screen that asked; callbacks do not run on its thread
     */
    public void download(final String url, final String tag, Activity activity, final String directory, final DownloadCallback callback) {
        Schedulers.io().scheduleDirect(() -> {
            try {
                URLConnection connection = new URL(url).openConnection();
                long max = connection.getContentLengthLong();
                callback.onStart(max);
                File dir = Environment.getExternalStoragePublicDirectory(directory);
                dir.mkdirs();
                File file = new File(dir, Uri.parse(url).getLastPathSegment());
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long down = 0;
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        down += n;
                        callback.onProgress(max > 0 ? (int) (down * 100 / max) : 0, max, down);
                    }
                }
                callback.onSuccess(file);
            } catch (IOException e) {
                callback.onFailure("download " + tag + ": " + e);
            }
        });
    }
}
