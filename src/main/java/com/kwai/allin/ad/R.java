package com.kwai.allin.ad;

public final class R {

    public static final class string {
        public static final int guaranteed_play_tip_context = 2131427449;
        public static final int guaranteed_play_tip_ok = 2131427450;
        public static final int guaranteed_play_tip_title = 2131427451;
    }

    public static final class layout {
        public static final int ad_kwai_simple_tip = 2131296292;
    }

    public static final class id {
        public static final int close_btn = 2131165260;
        public static final int login_container = 2131165541;
        public static final int tv_dialog_message = 2131165913;
        public static final int tv_dialog_ok = 2131165914;
        public static final int tv_dialog_title = 2131165915;
    }

    public static final class drawable {
        public static final int ad_kwai_btn_bg = 2131099732;
        public static final int ad_kwai_icon_close = 2131099733;
        public static final int ad_kwai_icon_tips = 2131099734;
        public static final int ad_kwai_tip_bg = 2131099735;
        public static final int allin_ad_splash = 2131099736;
    }
}
