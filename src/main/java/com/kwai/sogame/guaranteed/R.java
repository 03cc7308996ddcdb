package com.kwai.sogame.guaranteed;

public final class R {

    public static final class drawable {
        public static final int guaranteed_bg_bt = 2131099783;
        public static final int guaranteed_bg_download = 2131099784;
        public static final int guaranteed_close_btn_bg = 2131099785;
        public static final int guaranteed_pop_close = 2131099786;
        public static final int guaranteed_time_down_btn_bg = 2131099787;
        public static final int guaranteed_voice_close = 2131099788;
        public static final int guaranteed_voice_open = 2131099789;
    }

    public static final class id {
        public static final int bottom = 2131165240;
        public static final int download_bt = 2131165272;
        public static final int game_icon = 2131165286;
        public static final int iv_cover = 2131165310;
        public static final int iv_voice = 2131165314;
        public static final int play_time = 2131165630;
        public static final int tv_apk_desc = 2131165908;
        public static final int tv_apk_name = 2131165909;
        public static final int tv_close = 2131165910;
        public static final int video = 2131165931;
    }

    public static final class layout {
        public static final int guaranteed_view_video = 2131296309;
    }

    public static final class string {
        public static final int app_name = 2131427394;
        public static final int guaranteed_close_video = 2131427443;
        public static final int guaranteed_continue = 2131427444;
        public static final int guaranteed_download = 2131427445;
        public static final int guaranteed_install = 2131427446;
        public static final int guaranteed_network_tip = 2131427447;
        public static final int guaranteed_open = 2131427448;
    }

    public static final class xml {
        public static final int guaranteed_file_paths = 2131623939;
    }
}
