package com.selveno.emjio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.TextView;

/**
 * A panel of emoji keys and a delete key. A tap on a key gives the listener its emoji, or
 * {@link #DELETE} for the delete key.
 */
public class EmojiBoard extends GridLayout {
    public static final String DELETE = "/DEL";
    private static final int[] EMOJIS = {
            0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F606, 0x1F609, 0x1F60A, 0x1F60B,
            0x1F60D, 0x1F60E, 0x1F618, 0x1F642, 0x1F914, 0x1F610, 0x1F62D, 0x1F621, 0x1F44D, 0x1F44F,
            0x1F64F, 0x1F4AA, 0x1F389, 0x2764};

    private OnEmojiClickListener listener;

    public EmojiBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(7);
        for (int emoji : EMOJIS) {
            addKey(new String(Character.toChars(emoji)), new String(Character.toChars(emoji)));
        }
        addKey("删除", DELETE);
    }

    private void addKey(String label, final String content) {
        TextView key = new TextView(getContext());
        key.setText(label);
        key.setTextSize(20);
        key.setGravity(Gravity.CENTER);
        key.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(content);
            }
        });
        LayoutParams params = new LayoutParams(spec(UNDEFINED), spec(UNDEFINED, 1f));
        params.width = 0;
        addView(key, params);
    }

    public void setItemClickListener(OnEmojiClickListener listener) {
        this.listener = listener;
    }

    public interface OnEmojiClickListener {
        /** The emoji of the tapped key, or "/DEL" for the delete key. */
        void onClick(String content);
    }
}
