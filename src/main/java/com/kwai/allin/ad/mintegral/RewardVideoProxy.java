/*
 * Forwards Mintegral reward-video callbacks to the game's OnADRewardListener for one slot, and
 * reports load results to Statistics. Listeners live in a static map keyed by slot id, which every
 * instance shares, each paired with a callFrom value. The constructor attaches the SDK listener
 * first and then stores the pair. updateOnADRewardListener can replace the pair later. Each
 * callback looks the listener up when it fires, so a replacement receives all later events. Load
 * outcomes release the slot in ADLoadStrategy, closing the ad drops the slot's listener entry, and
 * a show failure drops its RewardHolder.
 */
package com.kwai.allin.ad.mintegral;

import android.content.Context;
import android.util.Pair;

import com.kwai.allin.ad.ADHandler;
import com.kwai.allin.ad.OnADRewardListener;
import com.kwai.allin.ad.Statistics;
import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.loadstrategy.ADLoadStrategy;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;

import java.util.HashMap;
import java.util.Map;

public class RewardVideoProxy extends MTGRewardVideoHandler {
    /**
     * Set only by the full constructor, as its last step, and used by getListener. With the
     * two-argument constructor it stays null.
     */
    private String slotId;
    /**
     * One entry per slot id across all instances. A put for a slot that already has an entry
     * overwrites it, so the most recent listener wins.
     */
    private static Map<String, Pair<Integer, OnADRewardListener>> listeners = new HashMap<>(1);

    /**
     * Attaches no SDK listener and stores no pair, so none of the forwarding below applies to
     * instances built this way.
     */
    public RewardVideoProxy(String placementId, String unitId) {
        super(placementId, unitId);
    }

    /**
     * The map holds a RewardHolder per slot. Load success marks the slot's holder as loaded, and a
     * show failure removes it.
     */
    public RewardVideoProxy(final Context context, String placementId, String unitId, final IAD iad, final String slotId, OnADRewardListener listener, final int type, final int callFrom, final ADHandler handler, final Map<String, RewardHolder> map) {
        super(context, placementId, unitId);
        this.playVideoMute(2);
        setRewardVideoListener(new RewardVideoListener() {
            @Override
            public void onVideoLoadSuccess(String placementId, String unitId) {
                // Looked up at callback time rather than captured, so a listener swapped in
                // through updateOnADRewardListener gets this event.
                Pair<Integer, OnADRewardListener> listener = listeners.get(slotId);
                Log.d("RewardVideoProxy", "onVideoLoadSuccess");
                if (listener != null && listener.second != null) {
                    OnADRewardListener target = listener.second;
                    // The callFrom stored with the listener, not the constructor argument, is the
                    // one reported here. After an update they can differ.
                    int savedCallFrom = listener.first;
                    // A slot with no holder in the map is skipped silently.
                    if(map.get(slotId) != null) {
                        map.get(slotId).setLoadSuccess(true);
                    }
                    // Result code 0 with the handler marks a successful, cached load.
                    target.onAdDidLoad(type, savedCallFrom, "mintegral", slotId, 0, "cache success", handler);
                    long startTimestamp = target == null ? 0 : target.getStartTimestamp();
                    String sequence = target == null ? "" : target.getSeq();
                    String position = target == null ? "" : target.getPosition();
                    String scene = target == null ? "" : target.getScene();
                    Statistics.reportResultFromChannelToAllin("mintegral", slotId, type, savedCallFrom, sequence, position, startTimestamp, scene);
                    Statistics.reportResultFromAllinToGame("mintegral", slotId, type, savedCallFrom, false, sequence, position, startTimestamp, scene);
                }
                // Runs even when no listener is registered, so the slot stops counting as loading
                // whatever the outcome.
                ADLoadStrategy.getInstance().removeLoadingSlotId(iad, slotId, 3);

            }

            @Override
            public void onLoadSuccess(String placementId, String unitId) {
                // Only logs; the load is reported from onVideoLoadSuccess once the video is
                // cached.
                Log.d("RewardVideoProxy", "onLoadSuccess wait for video cache");
            }

            @Override
            public void onVideoLoadFail(String errorMsg) {
                Pair<Integer, OnADRewardListener> listener = listeners.get(slotId);
                Log.d("RewardVideoProxy", "onVideoLoadFail");
                if (listener != null && listener.second != null) {
                    OnADRewardListener target = listener.second;
                    // Failure goes through onAdDidLoad with code 101 and a null handler, using the
                    // constructor's callFrom and the slotId field.
                    target.onAdDidLoad(type, callFrom, "mintegral", RewardVideoProxy.this.slotId, 101, errorMsg, null);
                }
                ADLoadStrategy.getInstance().removeLoadingSlotId(iad, slotId, 3);
            }

            @Override
            public void onAdShow() {
                Pair<Integer, OnADRewardListener> listener = listeners.get(slotId);
                if (listener != null && listener.second != null) {
                    OnADRewardListener target = listener.second;
                    target.onAdDidShow(type, callFrom, "mintegral", slotId);
                }
            }

            @Override
            public void onEndcardShow(String placementId, String unitId) {

            }

            @Override
            public void onAdClose(boolean isCompleteView, String rewardName, float rewardAmout) {
                Pair<Integer, OnADRewardListener> listener = listeners.get(slotId);
                if (listener != null && listener.second != null) {
                    OnADRewardListener target = listener.second;
                    // A fully watched video yields onAdDidReward, otherwise onAdClose. Either way
                    // onAdDidClose follows, and then the entry is removed, so later callbacks for
                    // this slot find no listener until it is registered again.
                    if (isCompleteView) {
                        target.onAdDidReward(callFrom, "mintegral", slotId, 0, "success");
                    } else {
                        target.onAdClose("mintegral", slotId);
                    }
                    target.onAdDidClose(type, callFrom, "mintegral", slotId);
                    listeners.remove(slotId);
                }
            }

            @Override
            public void onShowFail(String message) {
                Pair<Integer, OnADRewardListener> listener = listeners.get(slotId);
                if (listener != null && listener.second != null) {
                    OnADRewardListener target = listener.second;
                    int savedCallFrom = listener.first;
                    // A show failure is reported to the listener as a load result with code 101.
                    target.onAdDidLoad(type,savedCallFrom,"mintegral",slotId,101,message,null);
                    long startTimestamp = target == null ? 0 : target.getStartTimestamp();
                    String sequence = target == null ? "" : target.getSeq();
                    String position = target == null ? "" : target.getPosition();
                    String scene = target == null ? "" : target.getScene();
                    Statistics.reportFailureFromChannelToAllin("mintegral", slotId, type, savedCallFrom, sequence, position, startTimestamp, scene);
                }
                // The holder is dropped whether or not a listener was found.
                map.remove(slotId);
                ADLoadStrategy.getInstance().removeLoadingSlotId(iad, slotId, 3);
            }

            @Override
            public void onVideoAdClicked(String placementId, String unitId) {
                Pair<Integer, OnADRewardListener> listener = listeners.get(slotId);
                if (listener != null && listener.second != null) {
                    OnADRewardListener target = listener.second;
                    target.onAdDidClick(type, callFrom, "mintegral", slotId);
                }
            }

            @Override
            public void onVideoComplete(String placementId, String unitId) {
                Pair<Integer, OnADRewardListener> listener = listeners.get(slotId);
                if (listener != null && listener.second != null) {
                    OnADRewardListener target = listener.second;
                    target.onAdDidCompletion(slotId, type, callFrom, "mintegral", 0, "success");
                }
            }
        });
        listeners.put(slotId, Pair.create(callFrom, listener));
        this.slotId = slotId;
    }

    /**
     * Null listeners are ignored, leaving any existing pair in place. The key is the argument
     * slotId, not the field.
     */
    public void updateOnADRewardListener(String slotId, int callFrom, OnADRewardListener listener) {
        if (listener != null) {
            listeners.put(slotId, Pair.create(callFrom, listener));
        }
    }

    /**
     * Returns null once onAdClose has removed the slot's entry, or when slotId was never set.
     */
    public Pair<Integer, OnADRewardListener> getListener() {
        return listeners.get(slotId);
    }
}
