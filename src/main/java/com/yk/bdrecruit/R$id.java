package com.yk.bdrecruit;

/**
 * View IDs from this module's layouts. Values are build-assigned, and renaming a field breaks
 * every findViewById that uses it.
 */
public final class R$id {
    private R$id() {
    }

    /**
     * Constant holder only; the private constructor blocks instances.
     */
    public static final int back = 2131296475;

    public static final int back_btn = 2131296476;

    public static final int calling = 2131296596;

    public static final int cancel = 2131296601;

    public static final int cloud_interview = 2131296746;

    public static final int company_Money = 2131296791;

    public static final int company_content = 2131296792;

    public static final int company_education = 2131296793;

    public static final int company_hope = 2131296794;

    public static final int company_name = 2131296795;

    public static final int company_position = 2131296796;

    public static final int company_time = 2131296797;

    public static final int confirm = 2131296807;

    public static final int content = 2131296813;

    public static final int content_time = 2131296823;

    public static final int contents = 2131296825;

    /**
     * ImageDetailActivity looks this up as its back button; a click calls finish, which also
     * releases the player.
     */
    public static final int detail_back = 2131296904;

    public static final int education = 2131296976;

    public static final int emjio = 2131296986;

    public static final int emoji_board = 2131296988;

    /**
     * ImageDetailActivity shows the picture here when type is 2 and hides it for any other type.
     */
    public static final int image_detail = 2131297218;

    public static final int is_black = 2131297276;

    public static final int list = 2131297335;

    public static final int location_content = 2131297386;

    public static final int location_title = 2131297389;

    public static final int map_location = 2131297411;

    public static final int message = 2131297441;

    public static final int message_bg = 2131297442;

    public static final int message_content = 2131297444;

    public static final int message_count = 2131297445;

    public static final int message_list = 2131297447;

    public static final int message_list_refresh = 2131297448;

    public static final int message_r_list_refresh = 2131297449;

    public static final int more_plus = 2131297479;

    public static final int msg_switch = 2131297484;

    public static final int new_msg = 2131297568;

    public static final int no = 2131297584;

    public static final int page_out = 2131297660;

    /**
     * ImageDetailActivity uses this as the video view. It is hidden when type is 2 and otherwise
     * named and started with the url extra.
     */
    public static final int player = 2131297734;

    public static final int player_icon = 2131297737;

    public static final int retest = 2131297932;

    public static final int recruit_notification_center = 2131297869;

    public static final int recruit_notification_content = 2131297870;

    public static final int recruit_notification_hang_up = 2131297871;

    public static final int recruit_notification_pick_up = 2131297872;

    public static final int recruit_notification_title = 2131297873;

    public static final int role_show = 2131297955;

    public static final int room_message = 2131297956;

    public static final int search_list = 2131298019;

    public static final int send = 2131298052;

    /**
     * Share button in ImageDetailActivity; it opens the popup with the download item.
     */
    public static final int share_btn = 2131298068;

    public static final int text = 2131298232;

    /**
     * ImageDetailActivity puts the userName extra in this view.
     */
    public static final int title = 2131298283;

    public static final int user_Money = 2131298409;

    public static final int user_age = 2131298410;

    public static final int user_company = 2131298415;

    public static final int user_content = 2131298417;

    public static final int user_education = 2131298419;

    public static final int user_hope = 2131298422;

    public static final int user_name = 2131298425;

    public static final int user_photo = 2131298427;

    public static final int user_sex = 2131298428;

    public static final int user_time = 2131298429;

    public static final int view_dialog = 2131298466;

    public static final int work_status = 2131298502;

    public static final int work_time = 2131298503;

    public static final int yes = 2131298513;
}
