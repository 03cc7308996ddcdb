package com.example.mintegral;

public final class R {

    /**
     * R.raw
     */
    public static final class raw {
        public static final int keep = 2131361793;
    }
    /**
     * R.string
     */
    public static final class string {
        public static final int app_name = 2131427394;
        public static final int mintegral_reward_endcard_ad = 2131427630;
        public static final int mintegral_reward_endcard_vast_notice = 2131427631;
        public static final int mintegral_reward_apptitle = 2131427628;
        public static final int mintegral_reward_appdesc = 2131427627;
        public static final int mintegral_reward_install = 2131427632;
        public static final int mintegral_reward_clickable_cta_btntext = 2131427629;
    }

    /**
     * R.style
     */
    public static final class style {
        public static final int mintegral_reward_theme = 2131493228;
        public static final int mintegral_transparent_theme = 2131493229;
    }

    /**
     * R.color
     */
    public static final class color {
        public static final int mintegral_video_common_alertview_title_textcolor = 2130968701;
        public static final int mintegral_video_common_alertview_cancel_button_textcolor = 2130968696;
        public static final int mintegral_video_common_alertview_confirm_button_textcolor = 2130968699;
        public static final int mintegral_video_common_alertview_cancel_button_bg_default = 2130968694;
        public static final int mintegral_video_common_alertview_cancel_button_bg_pressed = 2130968695;
        public static final int mintegral_video_common_alertview_confirm_button_bg_default = 2130968697;
        public static final int mintegral_video_common_alertview_confirm_button_bg_pressed = 2130968698;
        public static final int mintegral_video_common_alertview_bg = 2130968693;
        public static final int mintegral_video_common_alertview_content_textcolor = 2130968700;
        public static final int mintegral_reward_white = 2130968692;
        public static final int mintegral_reward_black = 2130968681;
        public static final int mintegral_reward_title_textcolor = 2130968691;
        public static final int mintegral_reward_desc_textcolor = 2130968683;
        public static final int mintegral_reward_endcard_hor_bg = 2130968684;
        public static final int mintegral_reward_endcard_line_bg = 2130968686;
        public static final int mintegral_reward_minicard_bg = 2130968689;
        public static final int mintegral_reward_kiloo_background = 2130968688;
        public static final int mintegral_reward_cta_bg = 2130968682;
        public static final int mintegral_reward_six_black_transparent = 2130968690;
        public static final int mintegral_interstitial_black = 2130968679;
        public static final int mintegral_interstitial_white = 2130968680;
        public static final int mintegral_reward_endcard_land_bg = 2130968685;
        public static final int mintegral_reward_endcard_vast_bg = 2130968687;
    }

    /**
     * R.layout
     */
    public static final class layout {
        public static final int loading_alert = 2131296382;
        public static final int mintegral_bt_container = 2131296383;
        public static final int mintegral_interstitial_activity = 2131296384;
        public static final int mintegral_more_offer_activity = 2131296386;
        public static final int mintegral_playercommon_player_view = 2131296387;
        public static final int mintegral_reward_activity_video_templete = 2131296388;
        public static final int mintegral_reward_activity_video_templete_transparent = 2131296389;
        public static final int mintegral_reward_clickable_cta = 2131296390;
        public static final int mintegral_reward_endcard_h5 = 2131296391;
        public static final int mintegral_reward_endcard_native_hor = 2131296392;
        public static final int mintegral_reward_endcard_native_land = 2131296393;
        public static final int mintegral_reward_endcard_vast = 2131296394;
        public static final int mintegral_reward_videoview_item = 2131296395;
        public static final int mintegral_video_common_alertview = 2131296396;
        public static final int mintegral_jscommon_authoritylayout = 2131296385;
    }

    /**
     * R.anim
     */
    public static final class anim {
        public static final int mintegral_reward_activity_open = 2130771990;
        public static final int mintegral_reward_activity_stay = 2130771991;
    }

    /**
     * R.id
     */
    public static final class id {
        public static final int progressBar = 2131165632;
        public static final int mintegral_video_common_alertview_contentview = 2131165588;
        public static final int mintegral_video_common_alertview_titleview = 2131165589;
        public static final int mintegral_video_common_alertview_confirm_button = 2131165587;
        public static final int mintegral_video_common_alertview_cancel_button = 2131165586;
        public static final int mintegral_iv_close = 2131165555;
        public static final int mintegral_tv_sound = 2131165582;
        public static final int mintegral_bt_container_root = 2131165549;
        public static final int mintegral_bt_container = 2131165548;
        public static final int mintegral_tv_adtag = 2131165576;
        public static final int mintegral_iv_hottag = 2131165556;
        public static final int mintegral_sound_switch = 2131165573;
        public static final int mintegral_rl_content = 2131165570;
        public static final int mintegral_vfpv = 2131165585;
        public static final int mintegral_windwv_close = 2131165597;
        public static final int mintegral_windwv_content_rl = 2131165598;
        public static final int mintegral_rl_bodycontainer = 2131165568;
        public static final int mintegral_rl_topcontainer = 2131165572;
        public static final int mintegral_rl_bottomcontainer = 2131165569;
        public static final int mintegral_jscommon_webcontent = 2131165563;
        public static final int mintegral_view_shadow = 2131165595;
        public static final int mintegral_jscommon_checkBox = 2131165561;
        public static final int mintegral_jscommon_okbutton = 2131165562;
        public static final int mintegral_iv_appicon = 2131165554;
        public static final int mintegral_tv_apptitle = 2131165578;
        public static final int mintegral_tv_appdesc = 2131165577;
        public static final int mintegral_iv_adbanner = 2131165553;
        public static final int mintegral_tv_desc = 2131165580;
        public static final int mintegral_tv_install = 2131165581;
        public static final int mintegral_video_templete_container = 2131165590;
        public static final int mintegral_video_templete_videoview = 2131165592;
        public static final int mintegral_video_templete_webview_parent = 2131165593;
        public static final int mintegral_video_templete_progressbar = 2131165591;
        public static final int mintegral_iv_iconbg = 2131165558;
        public static final int mintegral_view_bottomline = 2131165594;
        public static final int mintegral_viewgroup_ctaroot = 2131165596;
        public static final int mintegral_tv_cta = 2131165579;
        public static final int mintegral_iv_icon = 2131165557;
        public static final int mintegral_ll_bottomlayout = 2131165564;
        public static final int mintegral_sv_starlevel = 2131165574;
        public static final int mintegral_rl_playing_close = 2131165571;
        public static final int mintegral_interstitial_wv = 2131165552;
        public static final int mintegral_interstitial_pb = 2131165551;
        public static final int linescroll = 2131165529;
        public static final int textView = 2131165702;
        public static final int progressBar1 = 2131165633;
        public static final int mintegral_interstitial_iv_close = 2131165550;
        public static final int mintegral_tv_vasttitle = 2131165584;
        public static final int mintegral_tv_vasttag = 2131165583;
        public static final int mintegral_iv_vastclose = 2131165559;
        public static final int mintegral_iv_vastok = 2131165560;
        public static final int mintegral_playercommon_ll_loading = 2131165565;
        public static final int mintegral_playercommon_ll_sur_container = 2131165566;
        public static final int mintegral_playercommon_rl_root = 2131165567;
        public static final int mintegral_temp_container = 2131165575;
    }

    /**
     * R.drawable
     */
    public static final class drawable {
        public static final int mintegral_video_common_full_star = 2131100001;
        public static final int mintegral_video_common_full_while_star = 2131100002;
        public static final int mintegral_video_common_half_star = 2131100003;
        public static final int mintegral_video_common_alertview_cancel_bg_nor = 2131099996;
        public static final int mintegral_video_common_alertview_cancel_bg_pressed = 2131099997;
        public static final int mintegral_video_common_alertview_confirm_bg_nor = 2131099999;
        public static final int mintegral_video_common_alertview_confirm_bg_pressed = 2131100000;
        public static final int mintegral_video_common_alertview_cancel_bg = 2131099995;
        public static final int mintegral_video_common_alertview_confirm_bg = 2131099998;
        public static final int mintegral_video_common_alertview_bg = 2131099994;
        public static final int mintegral_cm_backward_selected = 2131099964;
        public static final int mintegral_cm_forward_selected = 2131099972;
        public static final int mintegral_cm_end_animation = 2131099965;
        public static final int mintegral_cm_backward_nor = 2131099963;
        public static final int mintegral_cm_backward_disabled = 2131099962;
        public static final int mintegral_cm_exits_selected = 2131099968;
        public static final int mintegral_cm_forward_nor = 2131099971;
        public static final int mintegral_cm_refresh_selected = 2131099978;
        public static final int mintegral_cm_exits_nor = 2131099967;
        public static final int mintegral_cm_forward_disabled = 2131099970;
        public static final int mintegral_cm_refresh_nor = 2131099977;
        public static final int mintegral_cm_highlight = 2131099974;
        public static final int mintegral_cm_exits = 2131099966;
        public static final int mintegral_cm_progress = 2131099975;
        public static final int mintegral_cm_backward = 2131099961;
        public static final int mintegral_cm_tail = 2131099979;
        public static final int mintegral_cm_refresh = 2131099976;
        public static final int mintegral_cm_forward = 2131099969;
        public static final int mintegral_cm_head = 2131099973;
        public static final int mintegral_reward_end_pager_logo = 2131099986;
        public static final int mintegral_reward_shape_progress = 2131099989;
        public static final int mintegral_reward_vast_end_close = 2131099992;
        public static final int mintegral_reward_vast_end_ok = 2131099993;
        public static final int mintegral_reward_end_close_shape_oval = 2131099984;
        public static final int mintegral_reward_end_shape_oval = 2131099987;
        public static final int mintegral_reward_shape_end_pager = 2131099988;
        public static final int mintegral_reward_activity_ad_end_land_des_rl_hot = 2131099982;
        public static final int mintegral_reward_close = 2131099983;
        public static final int mintegral_reward_sound_close = 2131099990;
        public static final int mintegral_reward_sound_open = 2131099991;
        public static final int mintegral_reward_end_land_shape = 2131099985;
        public static final int mintegral_banner_close = 2131099960;
        public static final int mintegral_interstitial_close = 2131099980;
        public static final int mintegral_interstitial_over = 2131099981;
    }

    /**
     * R.xml
     */
    public static final class xml {
        public static final int mtg_provider_paths = 2131623941;
        public static final int network_security_config = 2131623942;
    }

    /**
     * R.dimen
     */
    public static final class dimen {
        public static final int mintegral_video_common_alertview_button_height = 2131034218;
        public static final int mintegral_video_common_alertview_button_width = 2131034222;
        public static final int mintegral_video_common_alertview_contentview_minwidth = 2131034226;
        public static final int mintegral_video_common_alertview_contentview_maxwidth = 2131034225;
        public static final int mintegral_video_common_alertview_title_size = 2131034227;
        public static final int mintegral_video_common_alertview_content_size = 2131034224;
        public static final int mintegral_video_common_alertview_button_textsize = 2131034221;
        public static final int mintegral_video_common_alertview_bg_padding = 2131034217;
        public static final int mintegral_video_common_alertview_content_margintop = 2131034223;
        public static final int mintegral_video_common_alertview_button_margintop = 2131034219;
        public static final int mintegral_video_common_alertview_button_radius = 2131034220;
    }
}
