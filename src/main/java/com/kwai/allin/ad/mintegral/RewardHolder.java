package com.kwai.allin.ad.mintegral;

import com.kwai.allin.ad.OnADRewardListener;

/**
 * A Mintegral reward video kept per slot. The proxy holds the listener its SDK callbacks use;
 * the holder keeps the one the caller registered last.
 */
public class RewardHolder extends MintegralHolder {
    private RewardVideoProxy rewardVideoProxy;
    private OnADRewardListener onADListener;

    public RewardVideoProxy getRewardVideoProxy() {
        return rewardVideoProxy;
    }

    public void setRewardVideoProxy(RewardVideoProxy proxy) {
        this.rewardVideoProxy = proxy;
    }

    public OnADRewardListener getOnADListener() {
        return onADListener;
    }

    /**
     * callFrom is always updated, but a null listener leaves the current one in place.
     */
    public void updateListener(int callFrom, OnADRewardListener listener) {
        setCallFrom(callFrom);
        if (listener != null) {
            this.onADListener = listener;
        }
    }

    /**
     * Same as updateListener, for a slot id that must be this holder's.
     */
    public void updateOnADRewardListener(String slotId, int callFrom, OnADRewardListener listener) {
        if (slotId != null && slotId.equals(getSlotId())) {
            updateListener(callFrom, listener);
        }
    }
}
