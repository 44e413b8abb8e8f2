/*
 * Builds a titleless dialog whose content is a vertical column of full-width buttons, one per
 * label in list order. Its window is pinned to the bottom at full width. Each button reads the
 * listener field when tapped, so setOnItemClickListener can come after the dialog is built.
 */
package com.selveno.bdviews.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import dialogs.ListDialogs;

import java.util.List;

/**
 * A dialog at the bottom of the screen with one button per label; a tap tells the listener the
 * button's position.
 */
public class BottomSelectDialogButtonStyle extends Dialog {
    private ListDialogs.OnItemClickListener listener;

    public BottomSelectDialogButtonStyle(Context context, List labels) {
        super(context);
        // Must run before setContentView, because Dialog refuses window features once content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < labels.size(); i++) {
            // A final copy of i for the lambda; tapping the third button reports 2.
            final int position = i;
            Button button = new Button(context);
            // labels is a raw List, so each element is shown through String.valueOf, and a null
            // element shows as "null".
            button.setText(String.valueOf(labels.get(i)));
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(position);
                }
            });
            buttons.addView(button, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setContentView(buttons);
        getWindow().setGravity(Gravity.BOTTOM);
        // Full screen width, and only as tall as the buttons.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setOnItemClickListener(ListDialogs.OnItemClickListener listener) {
        this.listener = listener;
    }
}
