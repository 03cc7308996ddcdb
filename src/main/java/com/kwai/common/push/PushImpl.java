/*
 * Chooses, starts and wires the device's push channels, then turns their events into app-level
 * callbacks and server reports. initOnAppCreate must run first: it clears MyPushManager, picks a
 * ROM-specific vendor channel plus a default channel (Mi, else GeTui) by reflective class lookup,
 * and installs the two callback objects. registerPushListenerImpl then stores the listener and
 * starts registration. Arriving tokens are kept in the static pushTokens map and posted with login
 * data by reportToken; each message is parsed by PushProcess, deduplicated by savePush through a
 * shared-preferences id list, and acknowledged through reportArrive.
 */
package com.kwai.common.push;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.push.face.IBadge;
import com.kwai.common.push.face.IPush;
import com.kwai.common.push.face.IPushCallback;
import com.kwai.common.push.face.IPushMessageCallback;
import com.kwai.common.task.AllInTaskListener;
import com.kwai.common.utils.AllInSdkUtil;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.NoneUtil;
import com.kwai.common.utils.NotificationUtil;
import com.kwai.common.utils.RomUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于设置各种Push SDK及它们的初始化、错误情况
 */
public class PushImpl extends Push {
  /**
   * Fully qualified class names of the optional vendor implementations. Each is loaded by name
   * through AllInSdkUtil.getImpl, and the same strings select the credential branch in
   * getInitParams.
   */
  private static final String MiPush = "com.kwai.sdk.push.MiPushImpl";
  private static final String HwPush = "com.kwai.sdk.push.HWPushImpl";
  private static final String GtPush = "com.kwai.chat.components" +
      ".mypush.gt.GeTuiPushImpl";
  private static final String ViPush = "com.kwai.sdk.push.VivoPushImpl";
  private static final String OpPush = "com.kwai.sdk.push.OppoPushImpl";
  private static final String MzPush = "com.kwai.sdk.push.MzPushImpl";


  /**
   * Eager singleton; the static block below publishes it as Push.mPush when the class loads, so
   * the base class reaches this instance.
   */
  private static final PushImpl impl = new PushImpl();

  static {
    Push.mPush = impl;
  }

  private static final String TAG = "PushImpl";

  private IBadge badge;


  /**
   * Token per channel, filled by onTokenAvaliable and read by reportToken. It is static, so it is
   * shared across the process, and a later token for the same channel replaces the earlier one.
   */
  private static Map<PushChannel, String> pushTokens = new HashMap<>();
  /**
   * Shared-preferences key under which received push message ids are stored as one colon-separated
   * string. mTotalPushId is its in-memory copy, loaded lazily in savePush.
   */
  private static final String PUSH_ID = "all_in_push_id";
  private static String mTotalPushId;

  private AllInPushListener mListener;

  /**
   * Set by addPushImpl only when neither a vendor nor a default channel is usable;
   * registerPushListenerImpl then reports failure instead of registering.
   */
  private boolean isNoPush;

  /**
   * initBadge may leave badge null here; the badge methods retry loading it on demand.
   */
  public PushImpl() {
    initBadge();
  }

  private void addPushImpl(Application application) {
    // Clears earlier channels first, so repeated calls don't stack them. The vendor channel is
    // then added before the default one.
    MyPushManager.getInstance().removeAllPush();
    IPush defaultPush = getDefaultPush();
    IPush thirdPush = getThirdPush(application);
    // Push counts as unavailable only when both lookups fail; otherwise both values are passed to
    // addPush as they are.
    if (thirdPush == null && defaultPush == null) {
      isNoPush = true;
      Flog.e("Push", "Push Impl error : not found");
    } else {
      MyPushManager.getInstance().addPush(thirdPush);
      MyPushManager.getInstance().addPush(defaultPush);
      Flog.d("Push", "Impl : " + thirdPush + " " + defaultPush);
    }
  }

  /**
   * 默认Push服务获取 优先小米
   */
  private IPush getDefaultPush() {
    IPush iPush = AllInSdkUtil.getImpl(MiPush, IPush.class);
    if (iPush == null) {
      iPush = AllInSdkUtil.getImpl(GtPush, IPush.class);
    }
    if (iPush == null) {
      return null;
    }
    // The default channel still needs valid credentials, or it is dropped. For GeTui,
    // getInitParams has no branch and passes null to checkParams.
    String[] params = getInitParams(iPush.getClass().getName());
    if (!iPush.checkParams(params)) {
      return null;
    }
    return iPush;
  }

  /**
   * 获取单例
   */
  public static PushImpl getImpl() {
    return impl;
  }

  /**
   * 获取相应初始化参数
   */
  private String[] getInitParams(String name) {
    // Each vendor branch reads a primary pair of properties. If the primary id is empty, it falls
    // back to the push_-prefixed keys. Names that match no branch, including null, return null.
    String[] parames = null;
    Flog.d(TAG, name);
    if (MiPush.equalsIgnoreCase(name)) {

      String appId = GlobalData.getPropertieByKey("app_id_xm", "");
      String appKey = GlobalData.getPropertieByKey("app_key_xm", "");
      if (!TextUtils.isEmpty(appId)) {
        parames = new String[]{appId, appKey};
      } else {
        // Fallback keys use the values already read as defaults. For example, if push_app_key_xm
        // is unset, the key read from app_key_xm is kept.
        appId = GlobalData.getPropertieByKey("push_app_id_xm", appId);
        appKey = GlobalData.getPropertieByKey("push_app_key_xm", appKey);
        parames = new String[]{appId, appKey};
      }

    } else if (OpPush.equalsIgnoreCase(name)) {
      String appId = GlobalData.getPropertieByKey("app_key_op", "");
      String appKey = GlobalData.getPropertieByKey("app_secret_op", "");
      if (!TextUtils.isEmpty(appId)) {
        parames = new String[]{appId, appKey};
      } else {
        appId = GlobalData.getPropertieByKey("push_app_key_op", appId);
        appKey = GlobalData.getPropertieByKey("push_app_secret_op", appKey);
        parames = new String[]{appId, appKey};
      }
    } else if (MzPush.equalsIgnoreCase(name)) {
      String appId = GlobalData.getPropertieByKey("app_id_mz", "");
      String appKey = GlobalData.getPropertieByKey("app_key_mz", "");

      if (!TextUtils.isEmpty(appId)) {
        parames = new String[]{appId, appKey};
      } else {
        appId = GlobalData.getPropertieByKey("push_app_id_mz", appId);
        appKey = GlobalData.getPropertieByKey("push_app_key_mz", appKey);
        parames = new String[]{appId, appKey};
      }
    } else if (HwPush.equalsIgnoreCase(name)) {
      // Huawei reads the manifest meta-data and keeps the part after '='. For example,
      // "appid=12345" splits into ["appid","12345"] and gives {"12345","HCM"}. A value without '='
      // has only one part and yields null params.
      String appid = AllInSdkUtil.getMetaDataByKey("com.huawei.hms.client.appid") + "";
      String[] ids = appid.split("=");
      Flog.d(TAG, "appid:" + Arrays.deepToString(ids));
      if (!TextUtils.isEmpty(appid) && ids.length > 1) {
        parames = new String[]{ids[1], "HCM"};
      } else {
        parames = null;
      }
    }

    // 其他Push 不需要初始化参数，返回 null
    return parames;
  }


  /**
   * 由于推送方式不同，这里按ROM选择相应的厂商Push
   */
  private IPush getThirdPush(Application application) {
    // Checks run in order and the first matching ROM wins; on a ROM that matches none, name stays
    // null.
    String name = null;
    if (RomUtils.isMiui()) {
      name = MiPush;
    } else if (RomUtils.isEmui()) {
      name = HwPush;
    } else if (RomUtils.isVivo()) {
      name = ViPush;
    } else if (RomUtils.isOppo()) {
      name = OpPush;
    } else if (RomUtils.isFlyme()) {
      name = MzPush;
    }
    IPush iPush = AllInSdkUtil.getImpl(name, IPush.class);
    Flog.d("push third", name);
    String[] params = getInitParams(name);

    // The vendor channel is used only if its class loaded, it reports support for this device and
    // its credentials pass checkParams.
    return iPush != null && iPush.isSupport(application) && iPush.checkParams(params) ? iPush : null;
  }


  private void initBadge() {
    try {
      // Loaded by name so the badge module is optional. Any failure, such as a missing class, an
      // instantiation error or the wrong type, leaves badge null.
      Class<?> clazz = Class.forName("com.kwai.sdk.push.badge.BadgeImpl");
      badge = (IBadge) clazz.newInstance();
    } catch (Exception e) {
    }
  }


  /**
   * 回执push信息
   */
  public static void reportArrive(String value, String pushInfoBack) {
    // Acknowledges a message to the push server. The endpoint is chosen by value ("ack_arrive" or
    // "ack_click" in the callbacks), and the body is {"callback": pushInfoBack}. An invalid
    // pushInfoBack sends nothing and is only logged.
    if (NoneUtil.isValidString(pushInfoBack)) {
      String url = KwaiGameConstant.getPushUrl(value);
      JSONObject object = new JSONObject();
      try {
        object.put("callback", pushInfoBack);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      // Skips the request when the put above failed and left the object empty.
      if (object.length() > 0) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), object.toString());

        Request.Builder builder =
            OkHttpManager.getDefaultRequestBuild().post(requestBody).url(url);
        // Asynchronous call: failures are ignored, and a successful body is only logged.
        OkHttpManager.getOkHttpClient(null).newCall(builder.build()).enqueue(new OkHttpManager.OkHttpCallBack(TAG, new Callback() {
          @Override
          public void onFailure(Call call, IOException e) {

          }

          @Override
          public void onResponse(Call call, Response response) throws IOException {
            if (response.isSuccessful()) {
              Flog.d("push ", " report " + response.body().string());
            }
          }
        }));
      }

    } else {
      Flog.d("push", "report:pushInfo" + pushInfoBack);
    }
  }

  /**
   * 上报设备token值以及登陆信息
   */
  public static void reportToken() {
    // Three preconditions each log and return: a configured kwai_app_id, a logged-in game id, and
    // at least one channel token. A call made before login sends nothing, and the tokens stay in
    // pushTokens for a later call.
    String url = KwaiGameConstant.getPushUrl("register");
    String app_id = GlobalData.getPropertieByKey("kwai_app_id", "");
    if (TextUtils.isEmpty(app_id)) {
      Flog.e("Push", " kwai_app_id is null");
      return;
    }
    String game_id = KwaiUserDispatcher.getInstance()
        .getGameId();
    if (TextUtils.isEmpty(game_id)) {
      Flog.e("push", " 未登录");
      return;
    }
    if (pushTokens.size() <= 0) {
      Flog.d("push", " push 尚未注册完成");
      return;
    }
    // Tokens are keyed by the channel's mType as text; for example, a channel with mType 3 and
    // token "abc" becomes {"3":"abc"}.
    JSONObject tokens = new JSONObject();
    Iterator<Map.Entry<PushChannel, String>> iterator = pushTokens.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry<PushChannel, String> entry = iterator.next();
      try {
        tokens.put(entry.getKey().mType + "", entry.getValue());
      } catch (JSONException e) {
        Flog.e("push", e.getMessage());
      }
    }
    JSONObject object = new JSONObject();
    try {
      String language = getImpl().getPushLanguage();

      object.put("lan", language);
      object.put("token", tokens);

    } catch (JSONException e) {
      Flog.d("push", e.getMessage());
    }
    if (object.length() > 0) {
      String paramsJson = object.toString();
      String game_token = KwaiUserDispatcher.getInstance()
          .getToken();
      RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), paramsJson);
      // Login credentials travel in the query string, while the JSON body carries language and
      // tokens. Values are appended as they are.
      url += "?app_id=" + app_id + "&game_id=" + game_id + "&game_token=" + game_token;
      Request.Builder builder =
          OkHttpManager.getDefaultRequestBuild().post(requestBody).url(url);
      OkHttpManager.getOkHttpClient(null).newCall(builder.build()).enqueue(new OkHttpManager.OkHttpCallBack(TAG, new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {

        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
          if (response.isSuccessful()) {
            Flog.d("push ", " report success" + response.body().string());
          }
        }
      }));
    }
  }

  /**
   * Forwards registration and topic results to mListener when one is set. Only onTokenAvaliable
   * does its own work: it stores a non-empty token and reports all tokens.
   */
  private IPushCallback mPushCallBack = new IPushCallback() {
    @Override
    public void onRegisterResult(String name, boolean isSuccess, long errorCode) {
      Flog.d("Push", "onRegisterResult name:" + name + " isSuccess:" + isSuccess +
          " code:" + errorCode);
      if (mListener != null) {
        mListener.onRegisterResult(name, isSuccess, errorCode);
      }
    }

    @Override
    public void onSubscribeTopicResult(String name, boolean isSuccess, long errorCode) {
      Flog.d("Push", "onSubscribeTopicResult name:" + name + " isSuccess:" + isSuccess +
          " code:" + errorCode);
      if (mListener != null) {
        mListener.onSubscribeResult(name, isSuccess, errorCode);
      }
    }

    @Override
    public void onTokenAvaliable(String name, String token) {
      Flog.d("Push", String.format("onAvailable name:%s success:%s",
          name, !TextUtils.isEmpty(token)));
      if (!TextUtils.isEmpty(token)) {
        // Stored before reportToken so that the new token is included in this report.
        pushTokens.put(getPushChannel(name), token);
        if (mListener != null) {
          mListener.onTokenAvailable(name, token);
        }
        reportToken();
      }
    }

    @Override
    public void onUnregisterResult(String name, boolean isSuccess, long errorCode) {
      Flog.d("Push", "onUnregisterResult name:" + name + " isSuccess:" + isSuccess + " " +
          "code:" + errorCode);
      if (mListener != null) {
        mListener.onUnRegisterResult(name, isSuccess, errorCode);
      }
    }

    @Override
    public void onUnsubscribeTopicResult(String name, boolean isSuccess, long errorCode) {
      Flog.d("Push", "onUnsubscribeTopicResult name:" + name + " isSuccess:" + isSuccess +
          " code:" + errorCode);
      if (mListener != null) {
        mListener.onUnSubscribeResult(name, isSuccess, errorCode);
      }
    }


  };

  /**
   * Each handler notifies the listener first, then parses the content; a JSONException skips both
   * saving and the acknowledgement.
   */
  private IPushMessageCallback mPushMessageCallBack = new IPushMessageCallback() {
    @Override
    public void onNotificationMessageArrived(String name, String s) {
      Flog.d("Push", "onNotificationMessageArrived  pushChannel:" + name + " content:" + s);
      if (mListener != null) {
        mListener.onNotificationMessageArrived(name, s);
      }
      try {
        PushMessageData data = PushProcess.createPushByString(s);
        // With isPenetrate false, a notification the vendor already displayed only records its id
        // and never shows another notification or changes the badge.
        savePush(data, name, false);
        reportArrive("ack_arrive", data.mPushInfo);

      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    @Override
    public void onNotificationMessageClicked(String name, String s) {
      Flog.d("Push", "onNotificationMessageClicked  pushChannel:" + name + " content:" + s);
      // With auto-foreground on, this brings the app up from the last live activity if there is
      // one. Otherwise it uses the application context, which needs FLAG_ACTIVITY_NEW_TASK because
      // it is not an Activity. Exceptions are swallowed so the listener is still called.
      if (Push.mAutoForeGround) {
        try {
          Intent intent = NotificationUtil.getLaunchIntent(GlobalData.getContext());
          Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
          if (activity != null && !activity.isFinishing()) {
            activity.startActivity(intent);
          } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            GlobalData.getContext().startActivity(intent);
          }
        } catch (Exception e) {
        }
      }
      if (mListener != null) {
        mListener.onNotificationMessageClicked(name, s);
      }
      try {
        PushMessageData data = PushProcess.createPushByString(s);
        savePush(data, name, false);
        reportArrive("ack_click", data.mPushInfo);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    @Override
    public void onReceivePassThroughMessage(String pushChannel, String pushContent) {
      Flog.d("Push", "onReceivePassThroughMessage  pushChannel:" + pushChannel + " content:" + pushContent);
      if (mListener != null) {
        mListener.onReceivePassThroughMessage(pushChannel, pushContent);
      }
      try {
        // Pass-through messages are shown by the app itself, so savePush gets isPenetrate true.
        // Here the arrival ack is sent before saving.
        PushMessageData data = PushProcess.createPushByString(pushContent);
        reportArrive("ack_arrive", data.mPushInfo);
        savePush(data, pushChannel, true);
      } catch (JSONException e) {
        e.printStackTrace();
      }

    }
  };


  private PushChannel getPushChannel(String name) {
    PushChannel pushChannel = null;
    pushChannel = PushChannel.parsePushChannel(name);
    return pushChannel;
  }

  private void savePush(PushMessageData data, String channel, boolean isPenetrate) {
    // Deduplicates by push_msg_id across channels and restarts. The id list is read from shared
    // preferences once per process, and only an id not yet listed can show a notification or
    // change the badge.
    if (TextUtils.isEmpty(mTotalPushId)) {
      mTotalPushId = DataUtil.getSPValue(PUSH_ID);
    }
    String pushId = mTotalPushId;
    Flog.d("push", "id=" + pushId);
    if (TextUtils.isEmpty(pushId) || !Arrays.asList(pushId.split(":")).contains(data.mPushId)) {
      mTotalPushId = mTotalPushId + ":" + data.mPushId;
      DataUtil.saveSPValue(PUSH_ID, pushId + ":" + data.mPushId);
      // A titled pass-through message becomes a local notification. Otherwise a badge count of 0
      // or more sets the badge; -1 from PushProcess means no count was given.
      if (isPenetrate && !TextUtils.isEmpty(data.mTitle)) {
        NotificationUtil.showNotify(data, channel);
      } else if (isPenetrate && data.mBadgeCount >= 0) {
        Flog.d("badge", "change badge from push");
        changeBadgeImpl(data.mBadgeCount, null);
      }
    }
    String[] pushIds = ("".equals(mTotalPushId) || mTotalPushId == null) ? new String[0] :
        mTotalPushId.split(":");
    // Caps the history: above 20 ids, only the newest (length minus 10) are kept and saved back.
    // For example, 21 ids shrink to the last 11.
    if (pushIds.length > 20) {
      String[] tempPush = new String[pushIds.length - 10];
      System.arraycopy(pushIds, pushIds.length - tempPush.length, tempPush, 0, tempPush.length);
      mTotalPushId = TextUtils.join(":", tempPush);
      DataUtil.saveSPValue(PUSH_ID, mTotalPushId);
    }
  }


  @Override
  public void initOnAppCreate(Application context) {
    // Must run before registerPushListenerImpl, whose isNoPush check depends on the channel
    // selection done in addPushImpl here.
    MyPushManager.getInstance().removeAllPush();
    addPushImpl(context);
    // 打开Push调试日志
    MyPushManager.getInstance().setPushDebug(true);
    MyPushManager.getInstance().setPushCallback(mPushCallBack);
    MyPushManager.getInstance().setPushMessageCallback(mPushMessageCallBack);
  }


  @Override
  public void unRegisterPushCallListenerImpl() {
    MyPushManager.getInstance().unregister(GlobalData.getContext());
  }

  @Override
  public void subscribeTopicImpl(Context context, String topic) {
    MyPushManager.getInstance().subscribeTopic(context, topic);
  }

  @Override
  public void unsubscribeTopicImpl(Context context, String topic) {
    MyPushManager.getInstance().unsubscribeTopic(context, topic);
  }

  @Override
  protected boolean changeBadgeImpl(int count, AllInTaskListener allInTaskListener) {
    // If loading at construction failed, the badge is loaded again here; with no badge class
    // available the result is false.
    if (badge == null) {
      initBadge();
    }
    return badge != null && badge.changeBadge(GlobalData.getContext(), count, allInTaskListener);
  }

  @Override
  protected boolean isSupportBadgeImpl() {
    if (badge == null) {
      initBadge();
    }
    return badge != null && badge.isSupport(GlobalData.getContext());
  }

  @Override
  public void registerPushListenerImpl(AllInPushListener listener) {
    // A null listener is rejected. When no channel was found, the listener gets
    // onRegisterResult("", false, -1) and is not stored.
    if (listener == null) {
      throw new IllegalArgumentException("PushListener can not be null");
    }
    if (isNoPush) {
      Flog.d("push","未成功加入Push ，检查是否已经加入相应Jar 包");
      listener.onRegisterResult("",false,-1);
      return;
    }
    // Stored before register so that callbacks from registration reach it.
    mListener = listener;
    MyPushManager.getInstance().register(GlobalData.getContext());
    Flog.d("push", "call register push");
  }

}
