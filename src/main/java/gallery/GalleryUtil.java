/*
 * Writes a bitmap into the shared image collection through MediaStore and reports the outcome by
 * toast. Only a successful compress reaches the success toast; a null bitmap, a failed insert, a
 * false compress or an IOException all end in the failure toast.
 */
package gallery;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

import toast.ToastUtil;

/**
 * Saves images into the device's pictures.
 */
public class GalleryUtil {
    /**
     * Saves the bitmap as a JPEG into the pictures through MediaStore, and says whether it was
     * saved.
     */
    public static void saveBitmap(Context context, Bitmap bitmap) {
        ContentValues values = new ContentValues();
        // The millisecond timestamp gives each save its own name, in the form IMG_<millis>.jpg.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // RELATIVE_PATH exists only from API 29, so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        }
        ContentResolver resolver = context.getContentResolver();
        // A null bitmap skips the insert, so no entry is created and the failure toast follows.
        Uri uri = bitmap == null ? null : resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri != null) {
            try (OutputStream out = resolver.openOutputStream(uri)) {
                // Quality 95 of 100; a false result falls out of the try to the failure toast.
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                    ToastUtil.show("图片已保存到相册");
                    return;
                }
            } catch (IOException e) {
                Log.w("GalleryUtil", "cannot save the image", e);
            }
        }
        ToastUtil.show("图片保存失败");
    }
}
