package com.huawei.hiardemo.java;

/** Resource ids of the AR screen, from the R that aapt generates for this package. */
public final class AppResources {
    public static final class Layout {
        public static final int activity_main = R.layout.activity_main;
    }

    public static final class Id {
        public static final int surfaceview = R.id.surfaceview;
        public static final int tv_title_ar = R.id.tv_title_ar;
        public static final int iv_close_ar = R.id.iv_close_ar;
        public static final int tv_hint_ar = R.id.tv_hint_ar;
        public static final int ly_scan_all_layout = R.id.ly_scan_all_layout;
        public static final int scan_top_layout = R.id.scan_top_layout;
        public static final int rl_scan_center_layout = R.id.rl_scan_center_layout;
        public static final int scan_bottom_layout = R.id.scan_bottom_layout;
        public static final int iv_scan_line = R.id.iv_scan_line;
        public static final int iv_recognize_success = R.id.iv_recognize_success;
        public static final int title_shadow = R.id.title_shadow;
        public static final int iv_back_ar = R.id.iv_back_ar;
    }

    public static final class StringRes {
        public static final int title_step_one = R.string.title_step_one;
        public static final int title_step_two = R.string.title_step_two;
        public static final int title_step_three = R.string.title_step_three;
        public static final int recognizing_the_floor = R.string.recognizing_the_floor;
        public static final int title_end = R.string.title_end;
        public static final int cmd_sending = R.string.cmd_sending;
        public static final int send_cmd_cleaning = R.string.send_cmd_cleaning;
        public static final int click_unrecognized_hint = R.string.click_unrecognized_hint;
    }
}
