/*
 * Wraps an OnADSceneListener and forwards each callback through the main handler, unless the
 * loadHasTimeOut flag is already set. Its timeRunnable, once run, sets that flag and sends the
 * wrapped listener an onAdLoad with code 109, empty channel and slot, and a null handler, so
 * callbacks arriving through the wrapper afterwards are dropped.
 */
package com.kwai.allin.ad.preload;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.ADCode;
import com.kwai.allin.ad.ADHandler;
import com.kwai.allin.ad.OnADSceneListener;

/**
 * OnADSceneListener　子类，超时后不再转发回调
 */

public class ADTimeOutListener extends OnADSceneListener {

    private OnADSceneListener mOnADSceneListener;

    public ADTimeOutListener(OnADSceneListener onADSceneListener) {
        this.mOnADSceneListener = onADSceneListener;
    }


    /**
     * Calls the wrapped listener directly on whatever thread runs it; ADPreloadTask posts it with
     * a delay to the main handler, so there it runs on the main thread.
     */
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            //超时后回调超时错误
            loadHasTimeOut = true;
            if (mOnADSceneListener != null) {
                mOnADSceneListener.onAdLoad("", "", 109, ADCode.code2msg
                        (109), null);
            }

        }
    };

    @Override
    public void onAdReward(final String channel, final String slotId, final int code, final
    String msg) {
        // The flag is checked when the posted runnable runs, not when the callback arrives, so a
        // callback posted just before the timeout fires is still dropped.
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!loadHasTimeOut && mOnADSceneListener != null) {
                    mOnADSceneListener.onAdReward(channel, slotId, code, msg);
                }
            }
        });


    }

    @Override
    public void onAdCompletion(final String channel, final int code, final String msg) {
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!loadHasTimeOut && mOnADSceneListener != null) {
                    mOnADSceneListener.onAdCompletion(channel, code, msg);
                }
            }
        });
    }

    @Override
    public void onAdLoad(final String channel, final String slotId, final int code, final String
            msg, final ADHandler handler) {

        // A real load result landing after the timeout is dropped here; a result forwarded earlier
        // does not stop the timeout runnable itself, which only removeCallbacks by whoever posted
        // it can cancel.
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!loadHasTimeOut && mOnADSceneListener != null) {
                    mOnADSceneListener.onAdLoad(channel, slotId, code, msg, handler);
                }
            }
        });
    }


    @Override
    public void onAdShow(final String channel, final String slotId) {
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!loadHasTimeOut && mOnADSceneListener != null) {
                    mOnADSceneListener.onAdShow(channel, slotId);
                }
            }
        });
    }

    @Override
    public void onAdClick(final String channel, final String slotId) {
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!loadHasTimeOut && mOnADSceneListener != null) {
                    mOnADSceneListener.onAdClick(channel, slotId);
                }
            }
        });
    }

    @Override
    public void onAdClose(final String channel, final String slotId) {
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!loadHasTimeOut && mOnADSceneListener != null) {
                    mOnADSceneListener.onAdClose(channel, slotId);
                }
            }
        });
    }

    /**
     * Returns the same Runnable each time, so callers can pass it to removeCallbacks to cancel the
     * timeout.
     */
    public Runnable getTimeRunnable() {
        return timeRunnable;
    }
}
