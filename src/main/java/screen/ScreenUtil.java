/*
 * Converts dp to pixels and reads the screen width from the display metrics.
 */
package screen;

import android.content.Context;

/**
 * Screen measures.
 */
public class ScreenUtil {
    /**
     * Adding 0.5 rounds: 10 dp at density 2.75 gives 28 px.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The screen width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
