package image;

import android.content.Context;
import android.widget.ImageView;

/**
 * The list screen's name for {@link ImageLoader}.
 */
public class ImageLoadUtil {
    public static void load(Context context, String url, ImageView view) {
        ImageLoader.load(context, url, view);
    }
}
