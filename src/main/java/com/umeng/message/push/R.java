package com.umeng.message.push;

public final class R {
    private R() {
    }

    public static final class color {

        private color() {
        }

        public static final int upush_notification_content_color = 2131100784;

        public static final int upush_notification_title_color = 2131100785;
    }

    public static final class drawable {

        private drawable() {
        }

        public static final int umeng_p_btn_blue = 2131231584;

        public static final int umeng_p_fb_close = 2131231585;

        public static final int umeng_p_fb_mark = 2131231586;

        public static final int umeng_p_fi_close = 2131231587;

        public static final int umeng_p_fi_mark = 2131231588;

        public static final int umeng_p_interstitial_mark = 2131231589;

        public static final int umeng_p_sound_off = 2131231590;

        public static final int umeng_p_sound_on = 2131231591;
    }

    public static final class id {

        private id() {
        }

        public static final int um_interstitial_bottom = 2131298377;

        public static final int um_interstitial_btn_detail = 2131298378;

        public static final int um_interstitial_content = 2131298379;

        public static final int um_interstitial_frame = 2131298380;

        public static final int um_interstitial_iv_close = 2131298381;

        public static final int um_interstitial_iv_logo = 2131298382;

        public static final int um_interstitial_mark = 2131298383;

        public static final int um_interstitial_tv_content = 2131298384;

        public static final int um_interstitial_tv_title = 2131298385;

        public static final int umeng_fi_close = 2131298386;

        public static final int umeng_fi_img = 2131298387;

        public static final int umeng_fi_mark = 2131298388;

        public static final int upush_notification_app_name = 2131298395;

        public static final int upush_notification_banner = 2131298396;

        public static final int upush_notification_content = 2131298397;

        public static final int upush_notification_content_layout = 2131298398;

        public static final int upush_notification_date = 2131298399;

        public static final int upush_notification_large_iv = 2131298400;

        public static final int upush_notification_shade_iv = 2131298401;

        public static final int upush_notification_small_icon = 2131298402;

        public static final int upush_notification_title = 2131298403;

        public static final int upush_notification_top_layout = 2131298404;
    }

    public static final class layout {

        private layout() {
        }

        public static final int umeng_p_fi_layout = 2131493590;

        public static final int umeng_p_interstitial_btm_layout = 2131493591;

        public static final int umeng_p_interstitial_layout = 2131493592;

        public static final int upush_notification_banner_layout = 2131493593;

        public static final int upush_notification_shade_layout = 2131493594;
    }

    public static final class string {

        private string() {
        }

        public static final int umeng_p_btn_detail = 2131820840;
    }
}
