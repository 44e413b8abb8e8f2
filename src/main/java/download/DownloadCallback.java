package download;

/**
 * Reports a download, from the download's thread.
 */
public interface DownloadCallback {
    /** The download started; max is its length in bytes, -1 when unknown. */
    void onStart(long max);

    /** curr is the percent done, down the bytes written so far. */
    void onProgress(int curr, long max, long down);

    /** The download is complete; object is the saved File. */
    void onSuccess(Object object);

    void onFailure(String error);
}
