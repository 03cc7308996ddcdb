/*
 * Turns a raw push payload string into a PushMessageData. The payload is either one JSON object or
 * an array of objects merged into one object. Each known key is read through getValue, which gives
 * "" for a missing key, so absent fields don't stop parsing. A JSONException from the top-level
 * parse reaches the caller.
 */
package com.kwai.common.push;

import android.text.TextUtils;
import android.util.Log;

import com.kwai.common.internal.log.KwaiSDKlog;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PushProcess {

  public static PushMessageData createPushByString(String s) throws JSONException {
    PushMessageData data = new PushMessageData();

    try {
      JSONObject payLoad = new JSONObject();

      Object tokener = new JSONTokener(s).nextValue();
      if (tokener instanceof JSONObject) { //返回的 payload为一个 JsonObject
        JSONObject obj = (JSONObject) tokener;
        payLoad = obj;
      } else if (tokener instanceof JSONArray) { //返回的 payload为一个 JsonArray，需要一个一个遍历检查
        JSONArray array = (JSONArray) tokener;
        for (int i = 0; i < array.length(); i++) {
          JSONObject obj = (JSONObject) array.get(i);
          Iterator iterator = obj.keys();
          while (iterator.hasNext()) {
            String key = iterator.next().toString();
            payLoad.putOpt(key, obj.getString(key));
          }
        }
      }
      // The normalised payload is kept as mPayloadJson, so an array input is stored as the merged
      // object.
      s = payLoad.toString();

      // parseBoolean is true only for "true", ignoring case; a missing key gives "" and so false.
      data.mPayloadToPushChannel = Boolean.parseBoolean(getValue(payLoad, "click_payload"));
      data.mId = getValue(payLoad, "id");
      data.mPushId = getValue(payLoad, "push_msg_id");
      data.mUri = getValue(payLoad, "uri");
      data.setTitle(getValue(payLoad, "title"));
      data.setBody(getValue(payLoad, "body"));
      data.mSound = getValue(payLoad, "sound");
      data.mServerKey = getValue(payLoad, "server_key");
      data.mPushInfo = getValue(payLoad, "push_back");
      String pushContentJson = getValue(payLoad, "push_notification");
      if (!TextUtils.isEmpty(pushContentJson)) {
        try {
          // The nested notification content is itself JSON text. If it fails to parse, only this
          // part is skipped and the rest of data stays filled.
          PushMessageData.Content pushContent = new PushMessageData.Content();
          JSONObject pushContentObj = new JSONObject(pushContentJson);
          pushContent.mTitle = getValue(pushContentObj, "title");
          pushContent.mBody = getValue(pushContentObj, "body");
          data.setPushContent(pushContent);
        } catch (JSONException e) {
          Log.e("push_click", e.getMessage());
        }
      }
      try {
        // A missing or non-numeric push_badge gives -1, since "" fails to parse; "5" gives 5.
        // PushImpl changes the badge only for counts of 0 or more.
        data.mBadgeCount = Integer.valueOf(getValue(payLoad,"push_badge"));
      } catch (NumberFormatException e) {
        data.mBadgeCount = -1;
      }


      data.mPayloadJson = s;

    } catch (JSONException e) {
      throw e;
    }
    return data;
  }

  /**
   * 防止PayLoad 字段丢失
   */
  public static String getValue(JSONObject jsonObject, String key) {
    String value = "";
    try {
      // String.valueOf turns numbers and booleans into their text, so callers always get a String;
      // a missing key is logged and returns "".
      value = String.valueOf(jsonObject.get(key));
    } catch (JSONException e) {
      KwaiSDKlog.d("push", "get push info:" + e.getMessage());
    }
    return value;
  }

}
