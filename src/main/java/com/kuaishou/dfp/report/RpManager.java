package com.kuaishou.dfp.report;

import android.content.Context;

import com.kuaishou.dfp.common.CommonUtil;
import com.kuaishou.dfp.deviceinfo.DfpSession;

/**
 * The risk reports: when the server's policy turns them on, a report of the running session is
 * sent at start and again at each restart.
 */
public final class RpManager {
    private static volatile RpManager sInstance;

    private final Context context;
    private volatile boolean enabled;
    private volatile boolean started;

    private RpManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static RpManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (RpManager.class) {
                if (sInstance == null) {
                    sInstance = new RpManager(context);
                }
            }
        }
        return sInstance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Turns the reports on (the policy allowed them) and sends the start report once.
     */
    public synchronized void start() {
        enabled = true;
        if (!started) {
            started = true;
            report("start");
        }
    }

    public synchronized void restart() {
        if (enabled && started) {
            report("restart");
        }
    }

    private void report(String stage) {
        CommonUtil.sendEvent(context, DfpSession.getInstance().getSessionKey(), "900106",
                "{\"stage\":\"" + stage + "\",\"1\":\"" + DfpSession.getInstance().getSessionId() + "\"}", false);
    }
}
