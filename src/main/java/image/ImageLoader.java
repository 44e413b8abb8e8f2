package image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import io.reactivex.rxjava3.core.Maybe;

import java.io.InputStream;
import java.net.URL;

import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

/**
 * Loads an image URL into an ImageView: fetched and decoded on the io scheduler, set on the main
 * thread. A null or empty url leaves the view as it is.
 */
public class ImageLoader {
    public static void load(Context context, final String url, final ImageView view) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Maybe.fromCallable(() -> {
            try (InputStream in = new URL(url).openStream()) {
                return BitmapFactory.decodeStream(in);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::setImageBitmap, e -> Log.w("ImageLoader", "cannot load " + url, e));
    }
}
