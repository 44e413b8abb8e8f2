package com.yk.bdrecruit;

/**
 * Drawable resource IDs. The numbers come from the build and can change between builds, so refer
 * to them only by field name.
 */
public final class R$drawable {
    private R$drawable() {
    }

    public static final int close_track = 2131230977;

    public static final int ic_launcher_background = 2131231106;

    public static final int ic_launcher_foreground = 2131231107;

    public static final int map_btn = 2131231347;

    public static final int message_item_count = 2131231362;

    public static final int message_room_btn = 2131231363;

    public static final int message_room_content = 2131231364;

    public static final int message_room_content1 = 2131231365;

    public static final int message_room_init = 2131231366;

    public static final int mydialog_shape = 2131231415;

    public static final int open_track = 2131231436;

    public static final int thumb_selector = 2131231538;

    public static final int track_selector = 2131231556;

    public static final int white_thumb = 2131231635;
}
