package com.kuaishou.dfp.env;

import android.content.Context;

import com.kuaishou.dfp.KWEGIDDFP;
import com.kuaishou.dfp.common.AppContextHolder;
import com.kuaishou.dfp.common.CommonUtil;
import com.kuaishou.dfp.core.util.Logger;
import com.kuaishou.dfp.core.util.task.Task;
import com.kuaishou.dfp.core.util.task.TaskExecutor;
import com.kuaishou.dfp.deviceinfo.DeviceInfoCollector;
import com.kuaishou.dfp.deviceinfo.DfpSession;
import com.kuaishou.dfp.deviceinfo.PrivacyStatus;

import org.json.JSONObject;

/**
 * Reports the device environment to the server once a day: the system, app and (with privacy
 * agreed) identifier and wifi parts, with the device id. riskOnly sends the system part alone.
 */
public final class EnvCollector {
    static final long INTERVAL_MS = 24L * 60 * 60 * 1000;
    private static final String LAST_REPORT = "env_last_report";

    private EnvCollector() {
    }

    /**
     * Reports now when force or a day passed since the last report, then again a day later.
     * reduce marks the report as sent during the anti-spam span.
     */
    public static void reportPeriodically(final Context context, boolean force, final boolean riskOnly,
            final boolean reduce) {
        AppContextHolder holder = new AppContextHolder(context);
        long now = System.currentTimeMillis();
        long last = holder.getLong(LAST_REPORT, 0L);
        if (force || now - last >= INTERVAL_MS || now < last) {
            if (report(context, riskOnly, reduce)) {
                holder.putLong(LAST_REPORT, now);
            }
        }
        TaskExecutor.getInstance().schedule(new Task() {
            @Override
            public void run() {
                reportPeriodically(context, false, riskOnly, reduce);
            }
        }, INTERVAL_MS);
    }

    private static boolean report(Context context, boolean riskOnly, boolean reduce) {
        try {
            JSONObject env = DeviceInfoCollector.collect(context, new PrivacyStatus(context).isAgreed());
            if (riskOnly) {
                JSONObject system = env.optJSONObject("system");
                env = new JSONObject();
                env.put("system", system);
            }
            JSONObject body = new JSONObject();
            String appId = DfpSession.getInstance().getAppId();
            body.put("app_id", appId);
            body.put("egid", KWEGIDDFP.instance().getEGidLocal(context, appId, true));
            body.put("session_id", DfpSession.getInstance().getSessionId());
            body.put("risk_only", riskOnly);
            body.put("reduce", reduce);
            body.put("env", env);
            JSONObject answer = CommonUtil.post(CommonUtil.ENV_PATH, body);
            return answer != null && answer.optInt("result") == 1;
        } catch (Throwable e) {
            Logger.logError(e);
            return false;
        }
    }
}
