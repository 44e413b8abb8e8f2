package statusbar;

import android.app.Activity;

/**
 * The list screen's names for {@link StatusBarUtil}: immersive is setTransparent, setColor is
 * setStatusBarColor.
 */
public class StatusBarHelper {
    public static void immersive(Activity activity) {
        StatusBarUtil.setTransparent(activity);
    }

    public static void setColor(Activity activity, int colorRes) {
        StatusBarUtil.setStatusBarColor(activity, colorRes);
    }
}
