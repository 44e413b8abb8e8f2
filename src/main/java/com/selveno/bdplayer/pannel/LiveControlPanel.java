/*
 * Builds a FrameLayout overlay in code: a top bar holding the back button, and a full-screen
 * button at the bottom end. Both buttons come from the same button helper. Click handlers are
 * attached only when the context is an Activity; with any other context the buttons show but do
 * nothing. The hide methods set GONE, and nothing here shows them again.
 */
package com.selveno.bdplayer.pannel;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Controls over a live video: a top bar with a back button, and a full-screen button. Back
 * closes the screen; full screen turns it to landscape and back.
 */
public class LiveControlPanel extends FrameLayout {
    private final LinearLayout topBar;
    private final TextView backButton;
    private final TextView fullscreenButton;

    /**
     * @param name the name of the PlayerManager whose video the panel controls
     */
    public LiveControlPanel(final Context context, String name) {
        super(context);
        topBar = new LinearLayout(context);
        backButton = button("返回");
        topBar.addView(backButton);
        addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        fullscreenButton = button("全屏");
        addView(fullscreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        // finish and orientation requests need an Activity, so a panel built on an application or
        // wrapped context gets no handlers.
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            backButton.setOnClickListener(v -> activity.finish());
            // Toggles on the requested orientation, not the current one. From landscape it asks
            // for portrait; from any other value, including the unspecified default, it asks for
            // landscape, so the first tap goes to landscape.
            fullscreenButton.setOnClickListener(v -> activity.setRequestedOrientation(
                    activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                            ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
        }
    }

    private TextView button(String word) {
        TextView button = new TextView(getContext());
        button.setText(word);
        button.setTextColor(Color.WHITE);
        // 12dp in pixels, truncated: density 3.0 gives 36px.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        return button;
    }

    public void hideTopBar() {
        // Hiding the bar also hides the back button inside it.
        topBar.setVisibility(GONE);
    }

    public void hideBackButton() {
        backButton.setVisibility(GONE);
    }

    public void hideFullscreenButton() {
        fullscreenButton.setVisibility(GONE);
    }
}
