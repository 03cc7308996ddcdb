/*
 * Loads A/B test configuration and hands each entry to one of four policy objects, which hold the
 * values for lookup. Lifecycle callbacks drive the loads: app start replays the saved global
 * server response, foreground-after-delay and network-connect fetch from the server, login fetches
 * and then replays the per-game saved response, and logout runs every policy's onLogout on a
 * background thread. Each entry under "config" carries a "policy" number, and the first policy
 * whose process() accepts it receives the value through the callback for that load source.
 * LazyLoadPolicy calls back into getValueFromFile to read the saved global response on demand.
 */
package com.kwai.common.ab;

import android.text.TextUtils;

import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.TaskDespatchManager;
import com.kwai.common.ab.policy.ColdStartPolicy;
import com.kwai.common.ab.policy.EffectiveImmediatelyPolicy;
import com.kwai.common.ab.policy.IPolicy;
import com.kwai.common.ab.policy.LazyLoadPolicy;
import com.kwai.common.ab.policy.LoginStatusChangePolicy;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.ThreadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class ABConfigTask extends TaskDespatchManager.Task {

    private final static String TAG = "ABConfigManager";
    private static final int LOAD_CONFIG_FROM_SERVER = 0;
    private static final int LOAD_CONFIG_FROM_APP_START = 1;
    private static final int LOAD_CONFIG_FROM_LOGIN = 2;
    /**
     * List order decides lookup priority in getConfig, where the first non-null value wins. The
     * four policies accept distinct numbers (2, 3, 1, 0), so each entry reaches at most one of
     * them.
     */
    List<IPolicy> mPolicy = new ArrayList<>();
    /**
     * Eager singleton; the private constructor makes this the only instance, so every policy's
     * cached state lives here.
     */
    private static ABConfigTask sInstance = new ABConfigTask();
    private static final String PF_KET_AB_TEST_GLOABL_CONFIG = "PF_KET_AB_TEST_GLOABL_CONFIG";
    /**
     * Formatted with the game id, e.g. game id "g1" gives "AB_g1"; a null id formats as "AB_null".
     */
    private static final String PF_KEY_AB_TEST_USER_CONFIG = "AB_%s";


    private ABConfigTask() {
        mPolicy.add(new EffectiveImmediatelyPolicy());
        mPolicy.add(new LazyLoadPolicy());
        mPolicy.add(new LoginStatusChangePolicy());
        mPolicy.add(new ColdStartPolicy());
    }


    public static ABConfigTask getInstance() {
        return sInstance;
    }


    /**
     * Returns the value only when the entry's policy equals targetPolicy, otherwise null even
     * though the key exists. Example: "k":{"value":true,"policy":0} with targetPolicy 3 gives
     * null. A missing "policy" reads as 0, and a missing "config" throws, which is logged and
     * yields null.
     */
    private Object getValue(String key,int targetPolicy,JSONObject result) {
        if (result != null && result.optInt("result") == 1 && !TextUtils.isEmpty(key)) {
            try {

                JSONObject configRoot = result.getJSONObject("config");
                if (configRoot != null) {
                    Iterator<String> it = configRoot.keys();
                    while (it.hasNext()) {
                        String actualKey = it.next();
                        if (key.equals(actualKey)) {
                            JSONObject value = configRoot.getJSONObject(actualKey);
                            Object valueResult = value.opt("value");
                            int policy = value.optInt("policy");
                            return targetPolicy==policy?valueResult:null;
                        }


                    }
                }
            } catch (Exception e) {
                Flog.e(TAG, e.getMessage());
            }
        }
        return null;
    }

    private void loadConfigFromLocalWhenAppStart() {
        // Reads the global copy written by loadConfigFromServer; an empty value means nothing has
        // been saved yet, and nothing is dispatched.
        String config = DataUtil.getSPValue(PF_KET_AB_TEST_GLOABL_CONFIG);
        if (!TextUtils.isEmpty(config)) {
            //接口返回结果已经持久化了，不用在保存一份了
            try {
                JSONObject jsonObject = new JSONObject(config);
                onLoadConfigSuccess(jsonObject, LOAD_CONFIG_FROM_APP_START);
            } catch (Exception e) {
                Flog.e(TAG, e.getMessage());
            }
        }
    }


    private void loadConfigFromLocalWhenLogin() {
        // Reads the per-game copy saved under the current game id, which loadConfigFromServer has
        // just refreshed when onLoginSuccess calls it.
        String config = DataUtil.getSPValue(String.format(PF_KEY_AB_TEST_USER_CONFIG, KwaiUserDispatcher.getInstance().getGameId()));
        if (!TextUtils.isEmpty(config)) {
            try {
                JSONObject jsonObject = new JSONObject(config);
                onLoadConfigSuccess(jsonObject, LOAD_CONFIG_FROM_LOGIN);
            } catch (Exception e) {
                Flog.e(TAG, e.getMessage());
            }
        }
    }

    private void loadConfigFromServer() {
        if (!ConfigTask.isABTestEnable()) {
            return;
        }
        String response = null;

        Map<String, String> params = new HashMap<>();
        Object appId = GlobalData.getProperties().get("kwai_app_id");
        // app_id is always sent, as an empty string when the property is absent; game_id and
        // game_token are added only when non-empty.
        params.put("app_id", appId == null ? "" : appId.toString());

        if (!TextUtils.isEmpty(KwaiUserDispatcher.getInstance().getGameId())) {
            //gameid存在才需要传
            params.put("game_id", KwaiUserDispatcher.getInstance().getGameId());
        }
        if (!TextUtils.isEmpty(KwaiUserDispatcher.getInstance().getToken())) {
            params.put("game_token", KwaiUserDispatcher.getInstance().getToken());
        }

        Request.Builder builder = OkHttpManager.getDefaultRequestBuild().get().url(OkHttpManager.buildUrl(KwaiGameConstant.getABUrl(), params));
        try {
            // execute() is synchronous, so the calling thread blocks until a response arrives or
            // an exception is thrown.
            Response rsp = OkHttpManager.getOkHttpClient(null).newCall(builder.build()).execute();
            if (rsp != null && rsp.isSuccessful()) {
                response = rsp.body().string();
            } else {
                if (rsp != null) {
                    Flog.e(TAG, "拉取配置失败:" + rsp.code() + "  " + rsp.message());
                    rsp.close();
                }
            }
            if (!TextUtils.isEmpty(response)) {
                JSONObject result = new JSONObject(response);
                // Only responses with result 1 are saved and applied; any other response leaves
                // both saved copies unchanged.
                if (result.optInt("result") == 1) {
                    //同时保存为用户配置和全局配置
                    DataUtil.saveSPValue(String.format(PF_KEY_AB_TEST_USER_CONFIG, KwaiUserDispatcher.getInstance().getGameId()), response);
                    DataUtil.saveSPValue(PF_KET_AB_TEST_GLOABL_CONFIG, response);
                    onLoadConfigSuccess(result, LOAD_CONFIG_FROM_SERVER);
                }
            }
        } catch (Exception e) {
            Flog.e(TAG, e.getMessage());
            Flog.logException(e);
        }
    }


    private void logoff() {
        // Runs on a ThreadUtil thread; each policy's exception is swallowed so one failure does
        // not stop the remaining policies from clearing.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                for (IPolicy policy : mPolicy) {
                    try {
                        policy.onLogout();
                    } catch (Exception e) {

                    }
                }
            }
        });


    }

    /**
     * Routes each entry by policy number and load source. Example: "k":{"value":5,"policy":2} from
     * the server reaches EffectiveImmediatelyPolicy.onLoadConfigFromServer("k",5); a policy number
     * that no policy accepts, such as 7, is dropped.
     */
    private void onLoadConfigSuccess(JSONObject result, int target) {
        if (result == null || result.optInt("result") != 1) {
            return;
        }
        try {
            JSONObject configRoot = result.getJSONObject("config");
            if (configRoot != null) {
                Iterator<String> it = configRoot.keys();
                while (it.hasNext()) {
                    String key = it.next();

                    // An entry that is not a JSON object throws here, and the catch below skips
                    // every key not yet processed.
                    JSONObject value = configRoot.getJSONObject(key);

                    Object valueResult = value.opt("value");
                    int policy = value.optInt("policy");

                    for (IPolicy item : mPolicy) {
                        if (item.process(policy)) {
                            switch (target){
                                case LOAD_CONFIG_FROM_SERVER:
                                    item.onLoadConfigFromServer(key, valueResult);
                                    break;
                                case LOAD_CONFIG_FROM_APP_START:
                                    item.onLoadConfigFromFile(key, valueResult);
                                    break;
                                case LOAD_CONFIG_FROM_LOGIN:
                                    item.onLogin(key, valueResult);
                                    break;
                            }


                            // Stops at the first accepting policy, so an entry is delivered once.
                            break;
                        }
                    }


                }
            }


        } catch (Exception e) {
            Flog.e(TAG, e.getMessage());
        }

    }

    /**
     * Returns null while ABConfigClient is disabled. getData is called twice for the winning
     * policy; for LazyLoadPolicy the first call has already cached a non-null value, so the second
     * is a map hit.
     */
    public Object getConfig(String key) {
        if (ABConfigClient.getInstance().isEnable()) {
            for (IPolicy item : mPolicy) {
                if (null != item.getData(key)) {
                    return item.getData(key);
                }
            }
        }
        return null;
    }

    /**
     * Re-reads and re-parses the saved global response on each call; the empty-key check avoids
     * that work.
     */
    public Object getValueFromFile(String key,int targetPolicy) {

        JSONObject result = null;
        if (!TextUtils.isEmpty(key)) {
            String serverResp = DataUtil.getSPValue(PF_KET_AB_TEST_GLOABL_CONFIG);

            if (!TextUtils.isEmpty(serverResp)) {
                try {
                    result = new JSONObject(serverResp);
                    return getValue(key,targetPolicy,result);
                } catch (Exception e) {
                    Flog.e(TAG, e.getMessage());
                }
            }
        }
        return null;
    }
    @Override
    public void onAppStartMainProcess() {
        Flog.v(TAG, " onAppStartMainProcess ,so loadConfig from local");
        loadConfigFromLocalWhenAppStart();
    }

    @Override
    public void onForegroundDelay20SecondMainProcess() {
        Flog.v(TAG, " onForegroundDelay20SecondMainProcess ,so loadConfig from server");
        loadConfigFromServer();
    }

    /**
     * The fetch runs first so the per-game copy read next reflects the new response when the
     * request succeeds.
     */
    @Override
    public void onLoginSuccess() {
        Flog.v(TAG, " onLoginSuccess ,so loadConfig from server then load server local");
        loadConfigFromServer();
        loadConfigFromLocalWhenLogin();
    }

    @Override
    public void onLogout() {
        Flog.v(TAG, " onLogout ,so logoff");
        logoff();
    }

    @Override
    public void onNetworkConnectMaiProcess() {
        Flog.v(TAG, " onNetworkConnectMaiProcess ,so loadConfig from server");
        loadConfigFromServer();

    }
}
