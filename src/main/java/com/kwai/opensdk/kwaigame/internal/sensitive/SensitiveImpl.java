/*
 * Checks text against a remote sensitive-word service, either reporting through a listener or
 * returning the result directly. Both paths send the app id, the input and an optional
 * comma-joined business list as GET parameters. A non-empty response is turned into a result by
 * getTaboos, and an empty one becomes a code 1000 "net error" result with an empty word array.
 */
package com.kwai.opensdk.kwaigame.internal.sensitive;

import android.text.TextUtils;

import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.opensdk.allin.internal.utils.CoreConstant;
import com.kwai.opensdk.allin.internal.utils.NetUtil;
import com.kwai.opensdk.kwaigame.client.Sensitive;
import com.kwai.opensdk.kwaigame.client.listener.SensitiveListener;
import com.kwai.opensdk.kwaigame.client.model.SensitiveResult;
import com.kwai.opensdk.kwaigame.client.model.Word;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SensitiveImpl extends Sensitive {
    public SensitiveImpl() {
        // Stores this instance in the inherited sensitive field when it is constructed.
        sensitive = this;
    }

    /**
     * Blocks on NetUtil.get and then calls the listener on the same thread; the listener must be
     * non-null because it is called without a check.
     */
    protected void isSensitiveWordImpl(String str, List<String> biz, SensitiveListener listener) {
        String url = CoreConstant.getSensitiveUrl();
        Map<String, String> params = new HashMap<>();
        params.put("app_id", CommonConfigManager.getAppId());
        params.put("input", str);
        if (biz != null && biz.size() > 0) {
            // For biz ["chat", "name"] the parameter becomes "chat,name"; a null or empty list
            // leaves the parameter out.
            params.put("biz", TextUtils.join(",", biz));
        }
        Map<String, String> headers = NetUtil.getDefaultHeaders();
        String result = NetUtil.get(url, params, headers);

        if (!TextUtils.isEmpty(result)) {
            SensitiveResult sensitiveResult = getTaboos(result);
            listener.OnResult(sensitiveResult);
        } else {
            SensitiveResult sensitiveResult = new SensitiveResult();
            sensitiveResult.code = 1000;
            sensitiveResult.msg = "net error";
            // An empty array rather than null, so readers of words can iterate it without a null
            // check.
            sensitiveResult.words = new Word[0];
            listener.OnResult(sensitiveResult);
        }
    }

    protected SensitiveResult isSensitiveWordImpl(String str, List<String> biz) {
        SensitiveResult sensitiveResult = null;
        String url = CoreConstant.getSensitiveUrl();
        Map<String, String> params = new HashMap<>();
        params.put("app_id", CommonConfigManager.getAppId());
        params.put("input", str);
        if (biz != null && biz.size() > 0) {
            params.put("biz", TextUtils.join(",", biz));
        }
        Map<String, String> headers = NetUtil.getDefaultHeaders();
        String result = NetUtil.get(url, params, headers);

        if (!TextUtils.isEmpty(result)) {
            sensitiveResult = getTaboos(result);
        } else {
            sensitiveResult = new SensitiveResult();
            sensitiveResult.code = 1000;
            sensitiveResult.msg = "net error";
            sensitiveResult.words = new Word[0];

        }
        return sensitiveResult;
    }


}
