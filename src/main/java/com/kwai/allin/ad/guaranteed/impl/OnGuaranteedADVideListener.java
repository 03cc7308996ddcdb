/*
 * Adapts the reward-listener interface onto an OnADVideoListener so video ad events can go through
 * code that expects an OnADRewardListener. Load, show, click, close and completion events, along
 * with the seq, position and scene values, are passed on to the wrapped listener. Reward events
 * are dropped. A null delegate turns every call into a no-op, and the getters then return empty
 * strings.
 */
package com.kwai.allin.ad.guaranteed.impl;

import com.kwai.allin.ad.ADHandler;
import com.kwai.allin.ad.OnADRewardListener;
import com.kwai.allin.ad.OnADVideoListener;

public class OnGuaranteedADVideListener extends OnADRewardListener {
    private OnADVideoListener mOnADVideoListener;

    public OnGuaranteedADVideListener(OnADVideoListener onADVideoListener) {
        mOnADVideoListener = onADVideoListener;
    }

    @Override
    public void onAdReward(String channel, String slotId, int code, String msg) {
    }

    @Override
    public void onAdCompletion(String channel, int code, String msg) {
        if (mOnADVideoListener != null)
            mOnADVideoListener.onAdCompletion(channel, code, msg);
    }

    @Override
    public void onAdLoad(String channel, String slotId, int code, String msg, ADHandler handler) {
        if (mOnADVideoListener != null)
            mOnADVideoListener.onAdLoad(channel, slotId, code, msg, handler);
    }

    @Override
    public void onAdShow(String channel, String slotId) {
        if (mOnADVideoListener != null)
            mOnADVideoListener.onAdShow(channel, slotId);
    }

    @Override
    public void onAdClick(String channel, String slotId) {
        if (mOnADVideoListener != null)
            mOnADVideoListener.onAdClick(channel, slotId);
    }

    @Override
    public void onAdClose(String channel, String slotId) {
        if (mOnADVideoListener != null)
            mOnADVideoListener.onAdClose(channel, slotId);
    }

    @Override
    public String getSeq() {
        // An empty string stands in for the seq when there is no wrapped listener, so callers
        // never get null from it.
        return mOnADVideoListener != null ? mOnADVideoListener.getSeq() : "";
    }

    @Override
    public void setSeq(String seq) {
        if (mOnADVideoListener != null)
            mOnADVideoListener.setSeq(seq);
    }

    @Override
    public String getPosition() {
        return mOnADVideoListener != null ? mOnADVideoListener.getPosition() : "";
    }

    @Override
    public void setPosition(String position) {
        if (mOnADVideoListener != null)
            mOnADVideoListener.setPosition(position);
    }

    @Override
    public String getScene() {
        return mOnADVideoListener != null ? mOnADVideoListener.getScene() : "";
    }

    @Override
    public void setScene(String scene) {
        if (mOnADVideoListener != null)
            mOnADVideoListener.setScene(scene);
    }
}
