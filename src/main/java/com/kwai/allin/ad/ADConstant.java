/*
 * Holds the string keys, event names and integer codes shared across the ad layer, plus two
 * lookups between a channel's integer id and its lowercase name. parseChannel and mapToChannelId
 * are inverses over ids 2 through 12; any other id yields an empty string and any other name
 * yields 0, so both act as "unknown". The AD_ACTION_* strings are event names passed to Log.report
 * with a map keyed by the AD_KEY_* and related constants, as ADHandler.show does.
 */
package com.kwai.allin.ad;

import android.view.Gravity;

public class ADConstant {

    /**
     * Channel name strings. Every one except AD_CHANNEL_GUARANTEED has a matching *_ID constant
     * below, and mapToChannelId matches these exact lowercase values, so a name in another case
     * maps to 0.
     */
    public static final String AD_CHANNEL_KWAI = "kwai";

    public static final String AD_CHANNEL_PANGOLIN = "bytedance";
    public static final String AD_CHANNEL_GDT = "gdt";
    public static final String AD_CHANNEL_SIGMOB = "sigmob";
    public static final String AD_CHANNEL_OPPO = "oppo";
    public static final String AD_CHANNEL_VIVO = "vivo";
    public static final String AD_CHANNEL_HUAWEI = "huawei";
    public static final String AD_CHANNEL_UC = "uc";
    public static final String AD_CHANNEL_XIAOMI = "xiaomi";
    public static final String AD_CHANNEL_4399 = "4399";
    public static final String AD_CHANNEL_MINTEGRAL = "mintegral";

    /**
     * Neither lookup covers this channel: parseChannel has no id for it and mapToChannelId returns
     * 0 for it. ADHandler.isIllegal lets this channel show without a slot id and without checking
     * that the channel was initialised.
     */
    public static final String AD_CHANNEL_GUARANTEED = "guaranteed";

    /**
     * Banner positions built from android.view.Gravity flags, so they fit wherever a gravity int
     * is expected. Bottom and top keep horizontal centering, while middle centers on both axes.
     */
    public static final int AD_BANNER_LOCATION_BOTTOM = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    public static final int AD_BANNER_LOCATION_MIDDLE = Gravity.CENTER;
    public static final int AD_BANNER_LOCATION_TOP = Gravity.TOP | Gravity.CENTER_HORIZONTAL;


    public static final String AD_CHANNEL_SDK_VERSION = "sdk_version";

    /**
     * Channel ids in this group and the next run from 2 through 12 with no gaps. 0 is what
     * mapToChannelId returns for an unknown name, and 1 belongs to no channel.
     */
    public static final int AD_CHANNEL_ID_4399 = 11;
    public static final int AD_CHANNEL_ID_MINTEGRAL = 12;

    public static final int AD_CHANNEL_PANGOLIN_ID = 3;
    public static final int AD_CHANNEL_GDT_ID = 4;
    public static final int AD_CHANNEL_SIGMOB_ID = 5;
    public static final int AD_CHANNEL_KWAI_ID = 2;
    public static final int AD_CHANNEL_OPPO_ID = 6;
    public static final int AD_CHANNEL_VIVO_ID = 7;
    public static final int AD_CHANNEL_HUAWEI_ID = 8;
    public static final int AD_CHANNEL_UC_ID = 9;
    public static final int AD_CHANNEL_XIAOMI_ID = 10;


    public static final int AD_APP_KEY = -2;
    //*******************splash*****************
    public static final String AD_KEY_SPLASH = "splash";
    public static final String AD_CONFIG_SPLASH_PARAMS = "config_splash_params";
    public static final String AD_CONFIG_SPLASH_SHOW = "config_splash_show";
    public static final String AD_CONFIG_SPLASH_INTERVAL = "config_splash_show_interval";
    public static final String AD_CONFIG_SPLASH_LIMIT = "config_splash_show_limit";
    public static final String AD_CONFIG_SPLASH_CHANNEL = "config_splash_channel";
    public static final String AD_CONFIG_SPLASH_ORIENTATION = "config_splash_orientation";
    public static final String AD_CONFIG_SPLASH_APP_ID = "config_splash_app_id";

    public static final String AD_CONFIG_APP_NAME = "config_base_params_name";
    public static final String AD_CONFIG_APP_DESC ="config_base_params_desc";

    /**
     * AD_KEY_APP_ID holds "app_id", while AD_CONFIG_SPLASH_APP_ID above is a separate
     * splash-specific key, so the two are not interchangeable.
     */
    public static final String AD_PID = "ad_pid";
    public static final String AD_KEY_NAME = "name";
    public static final String AD_KEY_APP_ID = "app_id";
    public static final String AD_KEY_DESC = "desc";
    public static final String AD_KEY_DURATION = "duration";
    public static final String AD_KEY_EXTRA = "extra";
    public static final String AD_KEY_REFRESH_TIME = "refresh_time";


    /**
     * These name ad formats as text. They are separate from the integer AD_TYPE_* codes further
     * down, and nothing here converts between the two.
     */
    public static final String AD_KEY_INTERACT = "interact";
    public static final String AD_KEY_VIDEO = "video";
    public static final String AD_KEY_REWARD = "reward";
    public static final String AD_KEY_SKIP = "skip_video";
    public static final String AD_KEY_BANNER = "banner";
    public static final String AD_KEY_GAME_SENCE = "ad_game_scene";
    public static final String AD_KEY_AD_SLOT = "ad_slot";


    /**
     * ADHandler.show fills report maps with these keys: the channel under AD_KEY_AD_PRODUCT, and
     * the call origin and ad type as decimal strings under AD_KEY_AD_SRC and AD_KEY_AD_TYPE.
     */
    public static final String AD_KEY_AD_SRC = "ad_source";
    public static final String AD_KEY_AD_TYPE = "ad_type";
    public static final String AD_KEY_AD_PRODUCT = "ad_product";

    /**
     * AD_KEY_AD_SCENE and AD_KEY_SCENE further down both hold the text "scene", so a map entry
     * written through either constant is read back through the other.
     */
    public static final String AD_KEY_AD_SCENE = "scene";
    public static final String AD_KEY_PRE_CHANNEL = "pre_ad_product";
    /**
     * ADHandler writes the sequence as "" + mSeq, so a null sequence is reported as the text null.
     */
    public static final String AD_SEQ = "seq";
    public static final String AD_KEY_AD_ERROR_CODE = "error_code";
    public static final String AD_KEY_AD_ERROR_MSG = "error_msg";


    public static final String AD_KEY_AD_TOTAL_VIDEO_CACHE = "ad_total_video_cache";
    public static final String AD_PRE_LOAD_VIDEO_CACHE_SIZE = "ad_pre_load_video_cache";
    public static final String AD_PRE_LOAD_VIDEO_SUCCESS_CACHE_SIZE = "ad_cache_success_size";


    public static final String AD_KEY_EXPECT_WIDTH = "expectWidth";
    public static final String AD_KEY_EXPECT_HEIGHT = "expectHeight";
    public static final String AD_KEY_USER_ID = "uid";
    public static final String AD_KEY_SCENE = "scene";
    public static final String AD_KEY_LINK = "ad_link";

    public static final String AD_ACTION_GUARANTEED_AD_PLAY_FREQUENTLY = "allin_sdk_guaranteed_ad_play_frequently";

    // guaranteed ad show
    public static final String AD_ACTION_GUARANTEED_AD_VIDEO_SHOW = "allin_sdk_guaranteed_ad_video_show";

    // guaranteed ad apk download
    public static final String AD_ACTION_GUARANTEED_AD_APK_DOWNLOAD_CLICK = "allin_sdk_guaranteed_ad_apk_download_click";
    public static final String AD_ACTION_GUARANTEED_AD_APK_DOWNLOAD_SUCCESS = "allin_sdk_guaranteed_ad_apk_download_success";
    public static final String AD_ACTION_GUARANTEED_AD_APK_DOWNLOAD_FAILED = "allin_sdk_guaranteed_ad_apk_download_failed";

    // guaranteed ad video get info and download
    public static final String AD_ACTION_GUARANTEED_AD_VIDEO_GET_INFO = "allin_sdk_guaranteed_ad_video_get_info";
    public static final String AD_ACTION_GUARANTEED_AD_VIDEO_GET_INFO_FAILED = "allin_sdk_guaranteed_ad_video_get_info_failed";
    public static final String AD_ACTION_GUARANTEED_AD_VIDEO_DOWNLOAD = "allin_sdk_guaranteed_ad_video_download";
    public static final String AD_ACTION_GUARANTEED_AD_VIDEO_DOWNLOAD_SUCCESS = "allin_sdk_guaranteed_ad_video_download_success";
    public static final String AD_ACTION_GUARANTEED_AD_VIDEO_DOWNLOAD_FAILED = "allin_sdk_guaranteed_ad_video_download_failed";

    //app open
    public static final String AD_ACTION_GUARANTEED_AD_APP_LAUNCH = "allin_sdk_guaranteed_ad_app_launch";

    public static final String AD_ACTION_AD_USE_GAME_DEFAULT_CONFIG = "allin_sdk_use_game_default_config";

    public static final String AD_VIDEO_PLAY_DURATION = "ad_play_duration";


    public static final String AD_ACTION_REPORT_LOAD_START = "allin_sdk_ad_load_start";
    public static final String AD_ACTION_REPORT_LOAD_RESULT = "allin_sdk_ad_load_result";
    public static final String AD_ACTION_REPORT_LOAD_FAILURE = "allin_sdk_ad_load_failure";
    public static final String AD_ACTION_REPORT_SHOW = "allin_sdk_ad_show";
    public static final String AD_ACTION_REPORT_CLOSE = "allin_sdk_ad_close";

    public static final String AD_ACTION_REPORT_CLICK = "allin_sdk_ad_click";
    public static final String AD_ACTION_REPORT_REWARD = "allin_sdk_ad_reward";
    /**
     * ADHandler's LifeUtil listener reports these two when the app goes to background or
     * foreground during a show, reusing the show-called map. Callers must use the FROEGROUND
     * spelling as it stands.
     */
    public static final String AD_ACTION_REPORT_BACKGROUND = "allin_sdk_ad_show_background";
    public static final String AD_ACTION_REPORT_FROEGROUND = "allin_sdk_ad_show_foreground";

    public static final String AD_ACTION_REPORT_START_PRELOAD = "allin_sdk_ad_start_preload";

    public static final String AD_ACTION_REPORT_RECORD_GAME_TO_SHOW_DURATION = "allin_sdk_record_game_to_show_duration";
    public static final String AD_ACTION_REPORT_RECORD_GAME_TO_LOAD_RESULT_DURATION = "allin_sdk_record_game_to_load_result_duration";

    public static final String AD_ACTION_REPORT_LOAD_START_FROM_GAME_TO_ALLIN = "allin_sdk_ad_load_start_from_game_to_allin";
    public static final String AD_ACTION_REPORT_RESULT_FROM_ALLIN_TO_GAME = "allin_sdk_ad_result_from_allin_to_game";

    public static final String AD_ACTION_REPORT_RESULT_FROM_CHANNEL_TO_ALLIN = "allin_sdk_ad_result_from_channel_to_allin";

    public static final String AD_ACTION_REPORT_LOAD_FAILURE_FROM_CHANNEL_TO_ALLIN= "allin_sdk_ad_load_failure_from_channel_to_allin";

    public static final String AD_ACTION_SWITCH_CHANNEL_WHEN_ERROR = "allin_sdk_switch_ad_channel_when_error";

    public static final String AD_ACTION_ALLIN_SDK_AD_BUTTON_SHOW = "allin_sdk_ad_button_show";

    public static final String AD_ACTION_REPORT_RECORD_NET_SPEED_INFO = "allin_sdk_net_speed";

    public static final String AD_ACTION_REPORT_TIMEOUT_RECORD = "allin_sdk_time_out_record";

    public static final String AD_ACTION_SDK_CARSH_EXCEPTION = "allin_sdk_crash_exception";

    public static final String AD_ACTION_REPORT_SHOW_ERROR_V2 = "allin_sdk_ad_show_failure_v2";

    public static final String AD_KEY_ALLIN_POSITION = "position";
    /**
     * ADHandler.show reports this after its legality check passes and before showImpl is posted,
     * so it marks a show request, not a displayed ad.
     */
    public static final String AD_ACTION_REPORT_SHOW_BE_CALL = "allin_sdk_ad_call_to_show";
    public static final String AD_ACTION_REPORT_SHOW_COMPLETE = "allin_sdk_ad_show_complete";
    public static final String AD_ACTION_REPORT_SHOW_SKIP = "allin_sdk_ad_show_skip";
    public static final String AD_ACTION_REPORT_CLICK_TO_SHOW_AD = "allin_sdk_click_to_show_ad";

    public static final String AD_ACTION_ALLIN_SDK_AD_REWARD_COMPLETE = "allin_sdk_ad_reward_complete";

    // reason of failed
    public static final String AD_ACTION_REPORT_SHOW_FAIL = "allin_sdk_ad_show_failure";

    /**
     * Step codes increase in the order of an ad's progress: no step, load start, load finish, show
     * called, show, show complete. A numeric comparison therefore tells which stage is later.
     */
    public static final int AD_STEP_NONE = 0;
    public static final int AD_STEP_LOAD_START = 1;
    public static final int AD_STEP_LOAD_FINISH = 2;
    public static final int AD_STEP_SHOW_BE_CALL = 3;
    public static final int AD_STEP_SHOW = 4;
    public static final int AD_STEP_SHOW_COMPLETE = 5;

    /**
     * ADHandler reports its mFrom field as a decimal string under AD_KEY_AD_SRC.
     */
    public static final int AD_SOURCE_NORMAL = 0;
    public static final int AD_SOURCE_AUTO = 1;
    public static final int AD_SOURCE_SCENCE = 2;
    public static final int AD_SOURCE_PRELOAD = 3;

    /**
     * ADHandler fires the close callback on root-activity resume only for INTERACTION (1), VIDEO
     * (2) and REWARD_VIDEO (3), so banner (0) and splash (4) handlers never get it there.
     */
    public static final int AD_TYPE_BANNER = 0;
    public static final int AD_TYPE_INTERACTION = 1;
    public static final int AD_TYPE_VIDEO = 2;
    public static final int AD_TYPE_REWARD_VIDEO = 3;
    public static final int AD_TYPE_SPLASH = 4;
    public static final int AD_TYPE_UNIT_ID = 5;

    public static final int AD_TYPE_PLACEMENT_ID = 6;


    public static final int AD_DEFAULT_TYPE = -1;

    /**
     * Maps an id to its name through the switch. Ids 2 through 12 each return one name. Any other
     * id, such as 0, 1 or 13, falls to default and returns the empty string, never null.
     */
    public static String parseChannel(int channel) {
        String str = "";
        switch (channel) {
            case AD_CHANNEL_PANGOLIN_ID:
                str = AD_CHANNEL_PANGOLIN;
                break;
            case AD_CHANNEL_GDT_ID:
                str = AD_CHANNEL_GDT;
                break;
            case AD_CHANNEL_KWAI_ID:
                str = AD_CHANNEL_KWAI;
                break;
            case AD_CHANNEL_SIGMOB_ID:
                str = AD_CHANNEL_SIGMOB;
                break;
            case AD_CHANNEL_OPPO_ID:
                str = AD_CHANNEL_OPPO;
                break;
            case AD_CHANNEL_VIVO_ID:
                str = AD_CHANNEL_VIVO;
                break;
            case AD_CHANNEL_HUAWEI_ID:
                str = AD_CHANNEL_HUAWEI;
                break;
            case AD_CHANNEL_UC_ID:
                str = AD_CHANNEL_UC;
                break;
            case AD_CHANNEL_XIAOMI_ID:
                str = AD_CHANNEL_XIAOMI;
                break;
            case AD_CHANNEL_ID_4399:
                str = AD_CHANNEL_4399;
                break;
            case AD_CHANNEL_ID_MINTEGRAL:
                str = AD_CHANNEL_MINTEGRAL;
                break;
            default:
                // do nothing
        }
        return str;
    }

    /**
     * Returns the id for one of the eleven names, or 0 for anything else, including
     * AD_CHANNEL_GUARANTEED and the empty string. For example, mapToChannelId(parseChannel(7))
     * gives 7 back. A null argument throws NullPointerException, because a Java switch on a String
     * dereferences it.
     */
    public static int mapToChannelId(String channel){
        int channelId = 0;
        switch (channel) {
            case AD_CHANNEL_PANGOLIN:
                channelId = AD_CHANNEL_PANGOLIN_ID;
                break;
            case AD_CHANNEL_GDT:
                channelId = AD_CHANNEL_GDT_ID;
                break;
            case AD_CHANNEL_KWAI:
                channelId = AD_CHANNEL_KWAI_ID;
                break;
            case AD_CHANNEL_SIGMOB:
                channelId = AD_CHANNEL_SIGMOB_ID;
                break;
            case AD_CHANNEL_OPPO:
                channelId = AD_CHANNEL_OPPO_ID;
                break;
            case AD_CHANNEL_VIVO:
                channelId = AD_CHANNEL_VIVO_ID;
                break;
            case AD_CHANNEL_HUAWEI:
                channelId = AD_CHANNEL_HUAWEI_ID;
                break;
            case AD_CHANNEL_UC:
                channelId = AD_CHANNEL_UC_ID;
                break;
            case AD_CHANNEL_XIAOMI:
                channelId = AD_CHANNEL_XIAOMI_ID;
                break;
            case AD_CHANNEL_4399:
                channelId = AD_CHANNEL_ID_4399;
                break;
            case AD_CHANNEL_MINTEGRAL:
                channelId = AD_CHANNEL_ID_MINTEGRAL;
                break;
            default:
                // do nothing
        }
        return channelId;
    }

}
