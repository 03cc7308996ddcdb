/*
 * Maps game-center account IDs to this game's account IDs with one HTTP GET on a background
 * thread. transformGameIds puts the app id and the raw ID string in the query, and sends the
 * current game token and game id from AllInSDKClient as cookies. It then copies the response's
 * id_map object into a String map. The callback always gets that map, which is empty when the
 * request or parsing fails.
 */
package com.kwai.opensdk.allin;

import android.text.TextUtils;

import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.social.KwaiOpenSocialAPI;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class KwaiSocialAPI {
  /**
   * Receives a map keyed by the id_map keys of the response; it may be empty.
   */
  public interface CallBack {
    void onResult(Map<String, String> result);
  }

  public static KwaiOpenSocialAPI getInstance() {
    return KwaiOpenSocialAPI.getInstance();
  }

  /**
   * 当拿到游戏中心账号ID后，游戏自行调用该方法，将游戏中心账号ID转换成本游戏账号ID，并返回给游戏
   */
  public static void transformGameIds(String gameIds, CallBack callBack) {
    // The blocking call below runs on the ThreadUtil worker, so the callback also fires off the
    // caller's thread.
    ThreadUtil.execute(new Runnable() {
      @Override
      public void run() {
        Map<String, String> result = new HashMap<>();
        try {
          String gameId = AllInSDKClient.getGameId();
          String gameToken = AllInSDKClient.getGameToken();
          Request.Builder builder = OkHttpManager.getDefaultRequestBuild().get();
          // gameIds is appended without URL encoding, so callers must pass a query-ready string.
          builder.url(KwaiGameConstant.getOpenUrl()
              + "?app_id=" + DataUtil.getAppId()
              + "&game_ids=" + gameIds);
          Map<String, String> cookie = new HashMap<>();
          cookie.put("game_token", gameToken);
          cookie.put("game_id", gameId);
          OkHttpClient okHttpClient = OkHttpManager.getOkHttpClient(cookie);
          Call call = okHttpClient.newCall(builder.build());
          Response response = call.execute();
          if (response != null) {
            if (response.isSuccessful()) {
              String ret = response.body().string();
              if (!TextUtils.isEmpty(ret)) {
                JSONObject jsonObject = new JSONObject(ret);
                // Only a result of exactly 1 counts as success; a missing field defaults to 0 and
                // yields an empty map.
                int jRet = jsonObject.optInt("result", 0);
                if (1 == jRet) {
                  JSONObject idMapJsonObject = jsonObject.optJSONObject("id_map");
                  if (idMapJsonObject != null) {
                    // For example, id_map {"a":"x","b":"y"} yields a map with a→x and b→y;
                    // non-string values become their string form through optString.
                    Iterator<String> iterator = idMapJsonObject.keys();
                    while (iterator.hasNext()) {
                      String key = iterator.next();
                      result.put(key, idMapJsonObject.optString(key));
                    }
                  }
                }
              }
            } else {
              // On success the body is read with string(), which closes it in OkHttp; this branch
              // closes the response when the body is not read.
              response.close();
            }
          }
        } catch (Exception e) {
          Flog.d("KwaiSocialAPI", "请求异常:\n" + e);
          e.printStackTrace();
        }
        // Runs after both success and failure, so a non-null callback is called once per request.
        if (callBack != null) {
          callBack.onResult(result);
        }
      }
    });
  }
}
