/*
 * Routes every GDT reward video event to whichever OnADRewardListener is registered for the slot
 * id in a static map, not to the listener given at construction. The constructor installs an
 * anonymous RewardVideoADListener that looks up that map on each event, then stores the (callFrom,
 * listener) pair; updateOnADRewardListener can later replace the pair so a cached ad reports to a
 * new caller. On cache success it marks the slot's holder as loaded and reports statistics; on
 * error it drops the holder; on close it drops the listener entry. Cache success and error both
 * release the slot from ADLoadStrategy's loading set.
 */
package com.kwai.allin.ad.impl.gdt;

import android.content.Context;
import android.util.Pair;

import com.kwai.allin.ad.ADHandler;
import com.kwai.allin.ad.OnADRewardListener;
import com.kwai.allin.ad.Statistics;
import com.kwai.allin.ad.base.AppUtil;
import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.loadstrategy.ADLoadStrategy;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

public class RewardVideoAdProxy extends RewardVideoAD{
	private String slotId;
	/**
	 * Shared by all proxies and keyed by slot id, so a later proxy for the same slot overwrites
	 * the earlier pair; first is callFrom, second is the listener.
	 */
	private static Map<String,Pair<Integer,OnADRewardListener>> listeners = new HashMap<>(1);
	public RewardVideoAdProxy( Context context, final IAD iad, String appID,final String slotId,OnADRewardListener listener,
							   final int type, final int callFrom, final ADHandler handler, final HashMap<String,HolderRewardVideo> map) {
		super(context, slotId, new RewardVideoADListener() {
			// Captured slot id that every callback uses as the key into listeners and the holder
			// map.
			final String finalSlotId = slotId;
			@Override
			public void onADLoad() {
				Log.d("gdt","rewardVideoAD:onADLoad");
			}
			
			@Override
			public void onVideoCached() {
				Log.d("gdt","rewardVideoAD:onVideoCached");
				// The listener is looked up when the event fires rather than captured, so a pair
				// swapped in through updateOnADRewardListener receives the cache result.
				Pair<Integer,OnADRewardListener> listenerPair = listeners.get(finalSlotId);
				if(listenerPair!=null && listenerPair.second!=null){
					final OnADRewardListener finalListener = listenerPair.second;
					final int finalCallFrom = listenerPair.first;
					// Marks the holder stored under this slot as ready before the caller is told,
					// so a caller that checks the holder on load sees it as loaded.
					if(map.get(finalSlotId) != null){
						map.get(finalSlotId).setLoadSuccess(true);
					}
					// Code 0 with the handler means success; the handler is what the caller uses
					// to show the ad.
					listenerPair.second.onAdDidLoad(type,finalCallFrom,"gdt",finalSlotId,0,"cache success",handler);
					Statistics.reportResultFromChannelToAllin("gdt", finalSlotId, type, finalCallFrom, finalListener == null ? "" : finalListener.getSeq(), finalListener == null ? "" : finalListener.getPosition(), finalListener == null ? 0L : finalListener.getStartTimestamp(), finalListener == null ? "" : finalListener.getScene());
					Statistics.reportResultFromAllinToGame("gdt", finalSlotId, type, finalCallFrom, false, finalListener == null ? "" : finalListener.getSeq(), finalListener == null ? "" : finalListener.getPosition(), finalListener == null ? 0L : finalListener.getStartTimestamp(), finalListener == null ? "" : finalListener.getScene());
				}
				// Runs even when no listener is registered, so the slot always leaves the loading
				// set once the video is cached.
				ADLoadStrategy.getInstance().removeLoadingSlotId(iad, finalSlotId, 3);
			}
			
			@Override
			public void onADShow() {
				Log.d("gdt","rewardVideoAD:onADShow");
			}
			
			@Override
			public void onADExpose() {
				Log.d("gdt","rewardVideoAD:onADExpose");
				Pair<Integer,OnADRewardListener> listenerPair = listeners.get(finalSlotId);
				if(listenerPair!=null && listenerPair.second!=null){
					final OnADRewardListener finalListener = listenerPair.second;
					finalListener.onAdDidShow(type, listenerPair.first, "gdt", finalSlotId);
				}
			}
			
			@Override
			public void onReward() {
				Log.d("gdt","rewardVideoAD:onReward");
				Pair<Integer,OnADRewardListener> listenerPair = listeners.get(finalSlotId);
				if(listenerPair!=null && listenerPair.second!=null){
					final OnADRewardListener finalListener = listenerPair.second;
					finalListener.onAdDidReward(listenerPair.first, "gdt", finalSlotId, 0, "success");
				}
			}
			
			@Override
			public void onADClick() {
				Log.d("gdt","rewardVideoAD:onADClick");
				Pair<Integer,OnADRewardListener> listenerPair = listeners.get(finalSlotId);
				if(listenerPair!=null && listenerPair.second!=null){
					final OnADRewardListener finalListener = listenerPair.second;
					finalListener.onAdDidClick(type, listenerPair.first, "gdt",finalSlotId);
				}
			}
			
			@Override
			public void onVideoComplete() {
				Log.d("gdt","rewardVideoAD:onVideoComplete");
				Pair<Integer,OnADRewardListener> listenerPair = listeners.get(finalSlotId);
				if(listenerPair!=null && listenerPair.second!=null){
					final OnADRewardListener finalListener = listenerPair.second;
					finalListener.onAdDidCompletion(finalSlotId,type, listenerPair.first, "gdt",0,"success");
				}
			}
			
			@Override
			public void onADClose() {
				Log.d("gdt","rewardVideoAD:onADClose");
				Pair<Integer,OnADRewardListener> listenerPair = listeners.get(finalSlotId);
				if(listenerPair!=null && listenerPair.second!=null){
					final OnADRewardListener finalListener = listenerPair.second;
					finalListener.onAdDidClose(type, listenerPair.first, "gdt", finalSlotId);
					// After close the slot has no pair, so later events for it are ignored until a
					// new pair is registered.
					listeners.remove(finalSlotId);
				}
			}
			
			@Override
			public void onError(AdError adError) {
				if(adError != null){
					Log.d("gdt","rewardVideoAD:onError:" + adError.getErrorMsg());
				}
				// A null error yields an empty message; otherwise the code and message are packed
				// as JSON by AppUtil.
				final String msg = adError == null ? "" : AppUtil.getErrorMsgAsJSON(adError.getErrorCode(), adError.getErrorMsg());
				Pair<Integer,OnADRewardListener> listenerPair = listeners.get(finalSlotId);
				if(listenerPair!=null && listenerPair.second!=null){
					final OnADRewardListener finalListener = listenerPair.second;
					final int finalCallFrom = listenerPair.first;
					// Failure is reported with code 101 and a null handler, since there is nothing
					// to show.
					finalListener.onAdDidLoad(type, listenerPair.first, "gdt",finalSlotId,101,msg,null);
					Statistics.reportFailureFromChannelToAllin("gdt", finalSlotId, type, finalCallFrom, finalListener == null ? "" : finalListener.getSeq(), finalListener == null ? "" : finalListener.getPosition(), finalListener == null ? 0L : finalListener.getStartTimestamp(), finalListener == null ? "" : finalListener.getScene());
				}
				// The holder is dropped whether or not a listener exists, so a failed slot is not
				// served from the cache.
				map.remove(finalSlotId);
				ADLoadStrategy.getInstance().removeLoadingSlotId(iad, finalSlotId, 3);
			}
		});
		// Overwrites any pair left by an earlier proxy for the same slot.
		listeners.put(slotId,Pair.create(callFrom,listener));
		this.slotId = slotId;
	}
	
	public void updateOnADRewardListener(String slotId, int callFrom, OnADRewardListener listener){
		// A null listener is ignored, and then callFrom is not updated either; the previous pair
		// stays.
		if(listener != null){
			listeners.put(slotId,Pair.create(callFrom,listener));
		}
	}
	
	/**
	 * Reads the shared map, so this is null after onADClose, or another proxy's pair if one later
	 * registered the same slot.
	 */
	public Pair<Integer,OnADRewardListener> getListener(){
		return listeners.get(slotId);
	}
}
