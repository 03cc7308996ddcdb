/*
 * Single shared entry point for network speed tests. The test itself is supplied through a
 * NetSpeedImplListener that must be set beforehand, and the resulting score and info are reported
 * to Statistics. tryStartNetSpeedTest does nothing until an implementation is present, and
 * otherwise runs the measurement on a ThreadUtil worker, off the caller's thread.
 */
package com.kwai.allin.ad.netspeed;

import com.kwai.allin.ad.Statistics;
import com.kwai.allin.ad.base.ThreadUtil;

/**
 *  网速检测的测速过程依赖于具体的实现
 */
public class NetSpeedManager {

    private static final String TAG = "NetSpeedManager";

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile NetSpeedManager sInstance = null;

    private NetSpeedImplListener mNetSpeedImplListener;

    private NetSpeedManager() {

    }

    public static NetSpeedManager getInstance() {
        if (sInstance == null) {
            synchronized (NetSpeedManager.class) {
                if (sInstance == null) {
                    sInstance = new NetSpeedManager();
                }
            }
        }
        return sInstance;
    }

    public void setNetSpeedImplListener(NetSpeedImplListener netSpeedImplListener) {
        mNetSpeedImplListener = netSpeedImplListener;
    }

    /**
     * Returns quietly when no listener is set or hasImpl() is false. The score and info are read
     * inside the worker, so a slow measurement does not block the caller.
     */
    public void tryStartNetSpeedTest() {
        if (mNetSpeedImplListener == null
                || !mNetSpeedImplListener.hasImpl()) {
            return;
        }
        //noinspection Convert2Lambda
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                int score = mNetSpeedImplListener.getNetworkScore();
                String speedInfo = mNetSpeedImplListener.getNetworkInfo();
                Statistics.reportNetSpeedInfo(score, speedInfo);
            }
        });
    }
}
