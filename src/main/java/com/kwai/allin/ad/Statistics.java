/*
 * Builds string-keyed parameter maps for ad SDK analytics events and passes each one to Log.report
 * under a fixed event name, usually followed by a verbose log line. Most ad-lifecycle reporters
 * also capture a snapshot of the preload cache state for the ad type from ADPreloadManager, plus
 * an elapsed time in milliseconds computed by getDuration. One static map, sLastCacheRewardInfo,
 * lets a caller save the fields of a cached ad show with storeLastCacheRewardInfo and later send
 * them once through reportAdRewardComplete, which then clears them. A store must come before the
 * reward report, or nothing is sent.
 */
package com.kwai.allin.ad;

import com.kwai.allin.ad.base.JavaUtil;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.preload.ADPreloadManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description 埋点处理类
 */
public class Statistics {

  /**
   * Tag written on every Log.v and Log.e line from this class.
   */
  private static final String TAG = "Statistics";

  /**
   * Shared across calls and never reassigned; it is only emptied by cleanLastCacheRewardInfo. Each
   * store writes the same fixed keys, so only the most recent call's values survive. The map
   * object itself, not a copy, is handed to Log.report.
   */
  private static Map<String, String> sLastCacheRewardInfo = new HashMap<>();

  /**
   * Sends the throwable's stack trace as a crash event and also logs it at error level.
   * JavaUtil.getStackTrace is called separately for each destination.
   */
  public static void uploadException(Throwable excep) {
    Map<String, String> exceptionInfo = new HashMap<>();
    exceptionInfo.put("exception", JavaUtil.getStackTrace(excep));
    Log.report("allin_sdk_crash_exception", exceptionInfo);
    Log.e(TAG, JavaUtil.getStackTrace(excep));
  }

  /**
   * score is converted with String.valueOf, and metrics is stored unchanged.
   */
  public static void reportNetSpeedInfo(int score, String metrics) {
    Map<String, String> params = new HashMap<>();
    params.put("score", String.valueOf(score));
    params.put("metrics", metrics);
    Log.report("allin_sdk_net_speed", params);
    Log.v(TAG, "reportNetSpeedInfo");
  }

  /**
   * duration comes from the caller rather than from getDuration, and no cache snapshot is added.
   * seq and position are stored directly, so a null stays null in the map, whereas the "" + form
   * used elsewhere turns null into the text "null".
   */
  public static void reportRecordClickToShowDuration(String channel, long duration, String seq,
      String position) {
    Map<String, String> params = new HashMap<>();
    params.put("duration", "" + duration);
    params.put("ad_product", channel);
    params.put("seq", seq);
    params.put("ad_game_scene", position);
    Log.report("allin_sdk_record_game_to_show_duration", params);
    Log.v(TAG, " reportRecordClickToShowDuration duration: " + duration);
  }

  /**
   * Same fields as reportRecordClickToShowDuration, but seq and position go through "" +, so a
   * null arrives as the string "null".
   */
  public static void reportRecordClickToLoadResultDuration(String channel, long duration,
      String seq, String position) {
    Map<String, String> params = new HashMap<>();
    params.put("duration", "" + duration);
    params.put("ad_product", channel);
    params.put("seq", "" + seq);
    params.put("ad_game_scene", "" + position);
    Log.report("allin_sdk_record_game_to_load_result_duration", params);
    Log.v(TAG, " reportRecordClickToLoadResultDuration duration: " + duration);
  }

  /**
   * Adds the caller's error code and message to the common lifecycle field set. A null error_msg
   * becomes "null" through concatenation.
   */
  public static void reportShowError(String channel, String slot, int adType,
      int callbackCaller, int error_code, String error_msg, String seq, String position,
      long startTimestamp, String scene) {
    Map<String, String> params = new HashMap<>();
    params.put("ad_product", channel);
    params.put("ad_slot", slot);
    params.put("ad_type", "" + adType);
    params.put("ad_source", "" + callbackCaller);
    params.put("error_code", "" + error_code);
    params.put("error_msg", "" + error_msg);
    params.put("seq", "" + seq);
    // The cache figures are read at report time, so they describe the cache as it is now, not as
    // it was at startTimestamp.
    params.put("ad_pre_load_video_cache", "" + ADPreloadManager.getCacheVideoSize(adType));
    params.put("ad_cache_success_size", "" + ADPreloadManager.getCacheSuccessVideoSize(adType));
    params.put("position", "" + position);
    // Elapsed milliseconds since startTimestamp, or "0" when startTimestamp is not positive.
    params.put("duration", getDuration(startTimestamp));
    params.put("ad_total_video_cache", "" + getTotalVideoCache(adType));
    params.put("ad_game_scene", "" + scene);

    Log.report("allin_sdk_ad_show_failure_v2", params);
    Log.v(TAG, " reportShowError");
  }

  /**
   * Uses the same field set as reportShowError without the error fields, under the timeout event.
   */
  public static void reportTimeout(String channel, String slot, int adType, int callbackCaller,
      String seq, String position, long startTimestamp, String scene) {
    Map<String, String> params = new HashMap<>();
    params.put("ad_product", channel);
    params.put("ad_slot", slot);
    params.put("ad_type", "" + adType);
    params.put("ad_source", "" + callbackCaller);
    params.put("seq", "" + seq);
    params.put("ad_pre_load_video_cache", "" + ADPreloadManager.getCacheVideoSize(adType));
    params.put("ad_cache_success_size", "" + ADPreloadManager.getCacheSuccessVideoSize(adType));
    params.put("position", "" + position);
    params.put("duration", getDuration(startTimestamp));
    params.put("ad_total_video_cache", "" + getTotalVideoCache(adType));
    params.put("ad_game_scene", "" + scene);

    Log.report("allin_sdk_time_out_record", params);
    Log.v(TAG, " reportTimeout");
  }

  /**
   * Unlike most reporters here, this one writes no verbose log line after reporting.
   */
  public static void reportStartPreload(String channel, String slot, int adType,
      int callbackCaller,
      String seq, String position, long startTimestamp, String scene) {
    Map<String, String> params = new HashMap<>();
    params.put("ad_product", channel);
    params.put("ad_slot", slot);
    params.put("ad_type", "" + adType);
    params.put("ad_source", "" + callbackCaller);
    params.put("ad_product", channel);
    params.put("seq", "" + seq);
    params.put("ad_pre_load_video_cache", "" + ADPreloadManager.getCacheVideoSize(adType));
    params.put("ad_cache_success_size", "" + ADPreloadManager.getCacheSuccessVideoSize(adType));
    params.put("position", "" + position);
    params.put("duration", getDuration(startTimestamp));
    params.put("ad_game_scene", "" + scene);
    params.put("ad_total_video_cache", "" + getTotalVideoCache(adType));
    Log.report("allin_sdk_ad_start_preload", params);
  }

  /**
   * Has no channel, slot or duration. position is stored directly, so a null stays null, while the
   * other values pass through "" +.
   */
  public static void reportClickToShowAd(int adType, int callbackCaller, String seq,
      String position, String scene) {
    Map<String, String> params = new HashMap<>();
    params.put("ad_type", "" + adType);
    params.put("ad_source", "" + callbackCaller);
    params.put("ad_pre_load_video_cache", "" + ADPreloadManager.getCacheVideoSize(adType));
    params.put("ad_cache_success_size", "" + ADPreloadManager.getCacheSuccessVideoSize(adType));
    params.put("seq", "" + seq);
    params.put("ad_game_scene", "" + scene);
    params.put("position", position);
    params.put("ad_total_video_cache", "" + getTotalVideoCache(adType));
    Log.report("allin_sdk_click_to_show_ad", params);
  }

  /**
   * This is the first of four load-pipeline reporters (game to allin, allin to channel, channel to
   * allin, allin to game). Each sends the same channel, slot, type, source, seq, cache and
   * duration fields and differs mainly in the event name.
   */
  public static void reportLoadStartFromGameToAllin(String channel, String slot, int adType,
      int callbackCaller, String seq,
      String position, long startTimestamp, String scene) {
    Map<String, String> params = new HashMap<>();
    params.put("ad_product", channel);
    params.put("ad_slot", slot);
    params.put("ad_type", "" + adType);
    params.put("ad_source", "" + callbackCaller);
    params.put("ad_pre_load_video_cache", "" + ADPreloadManager.getCacheVideoSize(adType));
    params.put("ad_cache_success_size", "" + ADPreloadManager.getCacheSuccessVideoSize(adType));
    params.put("seq", "" + seq);
    params.put("ad_game_scene", "" + scene);
    params.put("position", "" + position);
    params.put("duration", getDuration(startTimestamp));
    params.put("ad_total_video_cache", "" + getTotalVideoCache(adType));
    Log.report("allin_sdk_ad_load_start_from_game_to_allin", params);
    Log.v(TAG, " reportLoadStartFromGameToAllin ");
  }

  /**
   * The field set is identical to reportLoadStartFromGameToAllin; only the event name and the log
   * text differ.
   */
  public static void reportLoadStartFromAllinToChannel(String channel, String slot, int adType,
      int callbackCaller,
      String seq, String position, long startTimestamp, String scene) {
    Map<String, String> params = new HashMap<>();
    params.put("ad_product", channel);
    params.put("ad_slot", slot);
    params.put("ad_type", "" + adType);
    params.put("ad_source", "" + callbackCaller);
    params.put("ad_pre_load_video_cache", "" + ADPreloadManager.getCacheVideoSize(adType));
    params.put("ad_cache_success_size", "" + ADPreloadManager.getCacheSuccessVideoSize(adType));
    params.put("seq", "" + seq);
    params.put("ad_game_scene", "" + scene);
    params.put("position", "" + position);
    params.put("duration", getDuration(startTimestamp));
    params.put("ad_total_video_cache", "" + getTotalVideoCache(adType));
    Log.report("allin_sdk_ad_load_start_from_allin_to_channel", params);
    Log.v(TAG, " reportLoadStartFromAllinToChannel ");
  }

  /**
   * The same field set is reported under the channel-to-allin result event.
   */
  public static void reportResultFromChannelToAllin(String channel, String slot, int adType,
      int callbackCaller,
      String seq, String position, long startTimestamp, String scene) {
    Map<String, String> params = new HashMap<>();
    params.put("ad_product", channel);
    params.put("ad_slot", slot);
    params.put("ad_source", "" + callbackCaller);
    params.put("ad_type", "" + adType);
    params.put("seq", "" + seq);
    params.put("ad_pre_load_video_cache", "" + ADPreloadManager.getCacheVideoSize(adType));
    params.put("ad_cache_success_size", "" + ADPreloadManager.getCacheSuccessVideoSize(adType));
    params.put("ad_game_scene", "" + scene);
    params.put("position", "" + position);
    params.put("duration", getDuration(startTimestamp));
    params.put("ad_total_video_cache", "" + getTotalVideoCache(adType));
    Log.report("allin_sdk_ad_result_from_channel_to_allin", params);
    Log.v(TAG, " reportResultFromChannelToAllin ");
  }

  /**
   * Adds ad_link to the common field set, derived from isCache as "1" for true or "0" for false.
   */
  public static void reportResultFromAllinToGame(String channel, String slot, int adType,
      int callbackCaller, boolean isCache,
      String seq, String position, long startTimeStamp, String scene) {
    Map<String, String> params = new HashMap<>();
    params.put("ad_product", channel);
    params.put("ad_slot", slot);
    params.put("ad_source", "" + callbackCaller);
    params.put("ad_type", "" + adType);
    // For example, isCache = true puts "1" and false puts "0".
    params.put("ad_link", "" + (isCache ? 1 : 0));
    params.put("ad_pre_load_video_cache", "" + ADPreloadManager.getCacheVideoSize(adType));
    params.put("ad_cache_success_size", "" + ADPreloadManager.getCacheSuccessVideoSize(adType));
    params.put("seq", "" + seq);
    params.put("ad_game_scene", "" + scene);
    params.put("position", "" + position);
    params.put("duration", getDuration(startTimeStamp));
    params.put("ad_total_video_cache", "" + getTotalVideoCache(adType));
    Log.report("allin_sdk_ad_result_from_allin_to_game", params);
    Log.v(TAG, " reportResultFromAllinToGame isCache:" + isCache);
  }

  /**
   * Reports a channel load failure with the common field set but without any error code or
   * message.
   */
  public static void reportFailureFromChannelToAllin(String channel, String slot, int adType,
      int callbackCaller, String seq, String position, long startTimestamp, String scene) {
    Map<String, String> params = new HashMap<>();
    params.put("ad_product", channel);
    params.put("ad_slot", slot);
    params.put("ad_source", "" + callbackCaller);
    params.put("ad_type", "" + adType);
    params.put("seq", "" + seq);
    params.put("ad_pre_load_video_cache", "" + ADPreloadManager.getCacheVideoSize(adType));
    params.put("ad_cache_success_size", "" + ADPreloadManager.getCacheSuccessVideoSize(adType));
    params.put("position", "" + position);
    params.put("ad_game_scene", "" + scene);
    params.put("duration", getDuration(startTimestamp));
    params.put("ad_total_video_cache", "" + getTotalVideoCache(adType));

    Log.report("allin_sdk_ad_load_failure_from_channel_to_allin", params);
    Log.v(TAG, " reportResultFromChannelToAllin ");
  }

  /**
   * Records both the new channel under ad_product and the previous one under pre_ad_product, so
   * the switch can be read from a single event.
   */
  public static void reportSwitchChannelWhenError(String preChannel, String channel, int adType,
      String slot, int callbackCaller,
      String seq, String position, long startTimestamp, String scene) {
    Map<String, String> params = new HashMap<>();
    params.put("ad_product", channel);
    params.put("pre_ad_product", preChannel);
    params.put("ad_source", "" + callbackCaller);
    params.put("ad_type", "" + adType);
    params.put("seq", "" + seq);
    params.put("ad_slot", slot);
    params.put("ad_pre_load_video_cache", "" + ADPreloadManager.getCacheVideoSize(adType));
    params.put("ad_cache_success_size", "" + ADPreloadManager.getCacheSuccessVideoSize(adType));
    params.put("position", "" + position);
    params.put("duration", getDuration(startTimestamp));
    params.put("ad_total_video_cache", "" + getTotalVideoCache(adType));
    params.put("ad_game_scene", "" + scene);
    Log.report("allin_sdk_switch_ad_channel_when_error", params);
    Log.v(TAG, " reportSwitchChannelWhenError ");
  }

  /**
   * Sends the common lifecycle field set under the guaranteed-ad frequency event.
   */
  public static void reportGuaranteedADPlayFrequently(String channel, String slot, int adType,
      int callbackCaller,
      String seq, String position, long startTimestamp, String scene) {
    Map<String, String> params = new HashMap<>();
    params.put("ad_product", channel);
    params.put("ad_slot", slot);
    params.put("ad_source", "" + callbackCaller);
    params.put("ad_type", "" + adType);
    params.put("ad_pre_load_video_cache", "" + ADPreloadManager.getCacheVideoSize(adType));
    params.put("ad_cache_success_size", "" + ADPreloadManager.getCacheSuccessVideoSize(adType));
    params.put("seq", "" + seq);
    params.put("position", "" + position);
    params.put("duration", getDuration(startTimestamp));
    params.put("ad_game_scene", "" + scene);
    params.put("ad_total_video_cache", "" + getTotalVideoCache(adType));
    Log.report("allin_sdk_guaranteed_ad_play_frequently", params);
    Log.v(TAG, "reportGuaranteedADPlayFrequently");

  }

  /**
   * Sends only the ad source.
   */
  public static void reportUseGameDefaultConfig(int callbackCaller) {
    Map<String, String> params = new HashMap<>();
    params.put("ad_source", "" + callbackCaller);
    Log.report("allin_sdk_use_game_default_config", params);
    Log.v(TAG, "reportUseGameDefaultConfig");
  }

  /**
   * 保量视频展示
   */
  public static void reportGuaranteedVideoShow(String sdkAppId, String slot, int type) {
    // The guaranteed-video reporters from here on use the keys app_id and ad_id instead of
    // ad_product and ad_slot, and they take no cache snapshot. type is converted with
    // String.valueOf.
    Map<String, String> params = new HashMap<>();
    params.put("app_id", sdkAppId);
    params.put("ad_id", slot);
    params.put("type", String.valueOf(type));
    Log.report("allin_sdk_guaranteed_ad_video_show", params);
    Log.v(TAG, "reportGuaranteedVideoShow");
  }


  /**
   * 保量视频素材拉取
   */
  public static void reportGuaranteedVideoGetInfo() {
    // The event is sent with an empty parameter map.
    Map<String, String> params = new HashMap<>();
    Log.report("allin_sdk_guaranteed_ad_video_get_info", params);
    Log.v(TAG, "reportGuaranteedVideoGetInfo");
  }

  /**
   * 保量视频素材拉取失败
   */
  public static void reportGuaranteedVideoGetInfoFailed(int errorCode, String errorMsg) {
    // errorCode is concatenated into a string, while errorMsg is stored as given, including null.
    Map<String, String> params = new HashMap<>();
    params.put("error_code", "" + errorCode);
    params.put("error_msg", errorMsg);
    Log.report("allin_sdk_guaranteed_ad_video_get_info_failed", params);
    Log.v(TAG, "reportGuaranteedVideoGetInfoFailed");
  }

  /**
   * 保量视频预下载
   */
  public static void reportGuaranteedVideoDownload(String sdkAppId, String adId) {
    // Stores the app and ad identifiers exactly as given.
    Map<String, String> params = new HashMap<>();
    params.put("app_id", sdkAppId);
    params.put("ad_id", adId);
    Log.report("allin_sdk_guaranteed_ad_video_download", params);
    Log.v(TAG, "reportGuaranteedVideoDownload");
  }

  /**
   * 保量视频预下载成功
   */
  public static void reportGuaranteedAdVideoDownloadSuccess(String sdkAppId, String adId,
      long startTimeStamp) {
    // The duration is computed inline without getDuration's guard, so a startTimeStamp of 0
    // reports the current epoch milliseconds instead of "0". For example, a start of 1000 with a
    // current time of 4000 gives "3000".
    Map<String, String> params = new HashMap<>();
    params.put("app_id", sdkAppId);
    params.put("ad_id", adId);
    params.put("duration", "" + (System.currentTimeMillis() - startTimeStamp));
    Log.report("allin_sdk_guaranteed_ad_video_download_success", params);
    Log.v(TAG, "reportGuaranteedAdVideoDownloadSuccess");
  }

  /**
   * 保量视频预下载失败
   */
  public static void reportGuaranteedAdVideoDownloadFail(String sdkAppId, String adId,
      int errorCode, String errorMsg) {
    // Uses the same error fields as reportGuaranteedVideoGetInfoFailed, together with the app and
    // ad identifiers.
    Map<String, String> params = new HashMap<>();
    params.put("app_id", sdkAppId);
    params.put("ad_id", adId);
    params.put("error_code", "" + errorCode);
    params.put("error_msg", errorMsg);
    Log.report("allin_sdk_guaranteed_ad_video_download_failed", params);
    Log.v(TAG, "reportGuaranteedAdVideoDownloadFail");
  }

  /**
   * 保量App下载点击
   */
  public static void reportGuaranteedAdApkDownloadClick(String sdkAppId, String adId) {
    // Sends the identifiers only, with no timing.
    Map<String, String> params = new HashMap<>();
    params.put("app_id", sdkAppId);
    params.put("ad_id", adId);
    Log.report("allin_sdk_guaranteed_ad_apk_download_click", params);
    Log.v(TAG, "reportGuaranteedAdApkDownloadClick");
  }

  /**
   * 保量App下载成功
   */
  public static void reportGuaranteedAdApkDownloadSuccess(String sdkAppId, String adId,
      long startTimeStamp) {
    // Uses the same inline duration as reportGuaranteedAdVideoDownloadSuccess, so a start of 0 or
    // less is not mapped to "0".
    Map<String, String> params = new HashMap<>();
    params.put("app_id", sdkAppId);
    params.put("ad_id", adId);
    params.put("duration", "" + (System.currentTimeMillis() - startTimeStamp));
    Log.report("allin_sdk_guaranteed_ad_apk_download_success", params);
    Log.v(TAG, "reportGuaranteedAdApkDownloadSuccess");
  }

  /**
   * 保量Apk下载失败
   */
  public static void reportGuaranteedAdApkDownloadFailed(String sdkAppId, String adId,
      int errorCode, String errorMsg) {
    // errorMsg is stored as given, while errorCode is converted to a string.
    Map<String, String> params = new HashMap<>();
    params.put("app_id", sdkAppId);
    params.put("ad_id", adId);
    params.put("error_code", "" + errorCode);
    params.put("error_msg", errorMsg);
    Log.report("allin_sdk_guaranteed_ad_apk_download_failed", params);
    Log.v(TAG, "reportGuaranteedAdApkDownloadFailed");
  }

  /**
   * 保量App打开成功
   */
  public static void reportGuaranteedAdAppLaunch(String sdkAppId, String adId) {
    // Sends the app and ad identifiers only.
    Map<String, String> params = new HashMap<>();
    params.put("app_id", sdkAppId);
    params.put("ad_id", adId);
    Log.report("allin_sdk_guaranteed_ad_app_launch", params);
    Log.v(TAG, "reportGuaranteedAdAppLaunch");
  }

  /**
   * ALLin广告入口按钮展示
   */
  public static void reportADButtonShow(int type, String p_id, String scene) {
    // p_id is stored under ad_game_scene and scene under position, the same mapping used by
    // storeLastCacheRewardInfo. ad_source is fixed at "3".
    Map<String, String> params = new HashMap<>();
    params.put("ad_type", "" + type);
    params.put("ad_game_scene", "" + p_id);
    params.put("position", "" + scene);
    params.put("ad_source", "3");
    Log.report("allin_sdk_ad_button_show", params);
    Log.v(TAG, "reportADButtonShow");
  }


  /**
   * ALLin广告发奖成功上报
   */
  public static void reportAdRewardComplete() {
    // After a clear the map is empty rather than null, so an empty map means nothing was stored
    // and nothing is reported.
    if (sLastCacheRewardInfo == null || sLastCacheRewardInfo.isEmpty()) {
      // Nothing is sent when nothing has been stored since the last report or clear.
      return;
    }
    // The shared map object itself is reported, and it is cleared only afterward. A second call
    // without a new store therefore sends nothing.
    Log.report("allin_sdk_ad_reward_complete", sLastCacheRewardInfo);
    Log.v(TAG, "reportAdRewardComplete");
    cleanLastCacheRewardInfo();
  }

  /**
   * ALLin缓存广告展示上报数据，用于发奖
   */
  public static void storeLastCacheRewardInfo(String channel, int adType, String p_id, String scene,
      String slot, String seq, long startTimestamp) {
    // Overwrites all eleven keys on every call, so repeated stores never mix values from different
    // shows. ad_source is fixed at "3", as in reportADButtonShow.
    sLastCacheRewardInfo.put("ad_product", channel);
    sLastCacheRewardInfo.put("ad_type", "" + adType);
    sLastCacheRewardInfo.put("ad_game_scene", "" + p_id);
    sLastCacheRewardInfo.put("position", "" + scene);
    sLastCacheRewardInfo.put("ad_slot", slot);
    sLastCacheRewardInfo.put("ad_source", "3");
    sLastCacheRewardInfo.put("seq", "" + seq);
    // The cache figures are captured when the show is stored, not when the reward is later
    // reported.
    sLastCacheRewardInfo
        .put("ad_pre_load_video_cache", "" + ADPreloadManager.getCacheVideoSize(adType));
    sLastCacheRewardInfo
        .put("ad_cache_success_size", "" + ADPreloadManager.getCacheSuccessVideoSize(adType));
    // Measures elapsed time up to the moment of storing, not up to the reward report.
    sLastCacheRewardInfo.put("duration", getDuration(startTimestamp));
    sLastCacheRewardInfo.put("ad_total_video_cache", "" + getTotalVideoCache(adType));
  }


  /**
   * ALLin清理缓存广告展示上报数据
   */
  public static void cleanLastCacheRewardInfo() {
    // Empties the map while keeping the same object, so later stores reuse it and the reward check
    // sees it as empty.
    sLastCacheRewardInfo.clear();
  }

  /**
   * Counts the channels in the preload channel order for the ad type. A null list counts as 0, and
   * for example a list of three channels gives 3.
   */
  private static int getTotalVideoCache(int adType) {
    List<String> channelList = ADPreloadManager.getPreChannelOrder(adType);
    return (channelList == null) ? 0 : channelList.size();
  }

  /**
   * A startTimestamp of 0 or less means no start time was given and yields "0". Otherwise the
   * result is the current time minus the start, in milliseconds. For example, a start of 1000 with
   * a current time of 1250 gives "250", and a start later than the current time gives a negative
   * value.
   */
  private static String getDuration(long startTimestamp) {
    if (startTimestamp <= 0) {
      return "0";
    }
    return "" + (System.currentTimeMillis() - startTimestamp);
  }
}
