package orientation;

import android.content.res.Configuration;
import android.view.View;

/**
 * Fits a video view to the screen's orientation: in landscape it hides the system bars so the
 * video fills the screen; in portrait it shows them.
 */
public class DefaultOrientationChangeListener {
    public void onOrientationChanged(View videoView, int orientation) {
        videoView.setSystemUiVisibility(orientation == Configuration.ORIENTATION_LANDSCAPE
                ? View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                : View.SYSTEM_UI_FLAG_VISIBLE);
    }
}
