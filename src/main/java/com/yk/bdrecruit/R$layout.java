package com.yk.bdrecruit;

public final class R$layout {
    private R$layout() {
    }

    /**
     * Content view set first in ImageDetailActivity.initView. It must contain player,
     * image_detail, detail_back, share_btn and title, or those lookups return null.
     */
    public static final int activity_image_detail = 2131492938;

    /**
     * Layout IDs are build-assigned; use the names only.
     */
    public static final int activity_map = 2131492969;

    public static final int activity_message_recruit_list = 2131492972;

    public static final int activity_message_room = 2131492973;

    public static final int bottom_select_item = 2131493051;

    public static final int bottom_select_view = 2131493053;

    public static final int fragment_search_map = 2131493290;

    public static final int item_blacklist = 2131493328;

    public static final int message_item = 2131493413;

    public static final int message_room_item = 2131493414;

    public static final int message_room_item1 = 2131493415;

    public static final int message_room_item_image = 2131493416;

    public static final int message_room_item_image1 = 2131493417;

    public static final int message_room_item_speak = 2131493418;

    public static final int message_room_item_speak1 = 2131493419;

    public static final int mydialog = 2131493462;

    public static final int nearby_item = 2131493463;

    public static final int recruit_notification_dialing = 2131493533;
}
