package com.yk.bdrecruit;

public final class R$mipmap {
    private R$mipmap() {
    }

    /**
     * Mipmap IDs are assigned by the build; use the names rather than copying numbers.
     */
    public static final int company_pic = 2131624069;

    /**
     * Icon for the single download entry in the ImageDetailActivity share popup.
     */
    public static final int downsave = 2131624115;

    public static final int education_pic = 2131624116;

    public static final int ic_launcher = 2131624165;

    public static final int ic_launcher_round = 2131624166;

    public static final int iconly_light_calling = 2131624168;

    public static final int iconly_light_circle = 2131624169;

    public static final int iconly_light_plus = 2131624170;

    public static final int map_location = 2131624229;

    public static final int meeting_hang_up = 2131624231;

    public static final int meeting_pick_up = 2131624232;

    public static final int message_list_head = 2131624233;

    public static final int message_room1 = 2131624234;

    public static final int message_room2 = 2131624235;

    public static final int nav_icon_search_gray = 2131624259;

    public static final int player_icon = 2131624280;

    public static final int user_sex_0 = 2131624591;

    public static final int user_sex_1 = 2131624592;
}
