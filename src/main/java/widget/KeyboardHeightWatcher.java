package widget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches a screen's layouts and reports the soft keyboard's height: the part of the window
 * below its visible frame. Each change is reported once.
 */
public class KeyboardHeightWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View decorView;
    private final Rect visibleFrame = new Rect();
    private OnHeightChangedListener listener;
    private int height;

    public KeyboardHeightWatcher(Activity activity) {
        decorView = activity.getWindow().getDecorView();
    }

    /** Starts watching; returns this watcher. */
    public KeyboardHeightWatcher start() {
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        return this;
    }

    public void setOnHeightChangedListener(OnHeightChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        decorView.getWindowVisibleDisplayFrame(visibleFrame);
        int newHeight = Math.max(0, decorView.getRootView().getHeight() - visibleFrame.bottom);
        if (newHeight != height) {
            height = newHeight;
            if (listener != null) {
                listener.onHeightChanged(newHeight);
            }
        }
    }

    public interface OnHeightChangedListener {
        /** The keyboard's visible height in pixels, 0 when it is closed. */
        void onHeightChanged(int visibleHeight);
    }
}
