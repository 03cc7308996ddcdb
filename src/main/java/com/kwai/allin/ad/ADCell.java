package com.kwai.allin.ad;

import android.os.SystemClock;

import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.base.Log;

import java.util.Map;

/**
 * One ad request: the slot, type, source, channel and sequence it was made with, the listener that
 * hears its result, and the extra load params. A channel that loads through a cell reports the
 * request's progress back to it (load start, show, click, close, completion).
 */
public class ADCell {
    private static final String TAG = "ADCell";

    public String slotId;
    public int type;
    public int callFrom;
    public String channel;
    public String seq;
    /**
     * May be replaced by a holder that hands an already loaded ad to a later caller.
     */
    public OnADListener listener;
    public Map<String, Object> params;

    /**
     * A just-load cell only loads: the channel keeps the loaded ad and gives the caller a handler
     * instead of showing it at once.
     */
    private boolean justLoad;
    private long loadStartTime;
    private boolean shown;
    private boolean clicked;
    private boolean closed;
    private boolean completed;

    private ADCell(String slotId, int type, int callFrom, String channel, String seq, OnADListener listener) {
        this.slotId = slotId;
        this.type = type;
        this.callFrom = callFrom;
        this.channel = channel;
        this.seq = seq;
        this.listener = listener;
    }

    public static ADCell create(String slotId, int type, int callFrom, String channel, String seq, OnADListener listener) {
        return new ADCell(slotId, type, callFrom, channel, seq, listener);
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public void justLoad() {
        justLoad = true;
    }

    public boolean isJustLoad() {
        return justLoad;
    }

    /**
     * Called by the channel once its request has gone out.
     */
    public void onLoadStart(IAD iad) {
        loadStartTime = SystemClock.elapsedRealtime();
        Log.d(TAG, String.format("%s load start by %s, type:%s from:%s", slotId,
                iad == null ? channel : iad.getSDKChannel(), type, callFrom));
    }

    public void onCallShow() {
        if (!shown) {
            shown = true;
            Log.d(TAG, slotId + " show after " + sinceLoadStart() + "ms");
        }
    }

    public void onClick() {
        clicked = true;
        Log.d(TAG, slotId + " click");
    }

    public void onClose() {
        if (!closed) {
            closed = true;
            Log.d(TAG, slotId + " close, shown:" + shown + " clicked:" + clicked);
        }
    }

    /**
     * Ends the request with its result: 0 played to the end, 104 skipped, anything else failed. A
     * video listener hears the result once through onAdDidCompletion.
     */
    public void onComplete(int code, String msg) {
        if (completed) {
            return;
        }
        completed = true;
        Log.d(TAG, slotId + " complete code:" + code + " msg:" + msg);
        if (listener instanceof OnADVideoListener) {
            ((OnADVideoListener) listener).onAdDidCompletion(slotId, type, callFrom, channel, code, msg == null ? "" : msg);
        }
    }

    private long sinceLoadStart() {
        return loadStartTime == 0 ? 0 : SystemClock.elapsedRealtime() - loadStartTime;
    }

    @Override
    public String toString() {
        return "ADCell{" + channel + "/" + slotId + " type:" + type + " from:" + callFrom + " seq:" + seq + "}";
    }
}
