/*
 * Holds a loaded Kwai reward video ad for one slot with its listener, and lets a later caller take
 * over the cached ad by replacing the listener and callFrom.
 */
package com.kwai.allin.ad.impl.kwai;

import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwai.allin.ad.OnADRewardListener;

public class HolderRewardVideo extends KwaiAdHolder{
	/**
	 * Keeps the flag passed to setLoadSuccess; the base class only records the time of that call
	 * for expiry.
	 */
	private boolean loadSuccess;
	
	private final KsRewardVideoAd temp;
	private OnADRewardListener onADListener;
	
	public HolderRewardVideo (String slotId, KsRewardVideoAd interactionAd, OnADRewardListener listener) {
		this.slotId = slotId;
		this.temp = interactionAd;
		this.onADListener = listener;
	}
	
	public OnADRewardListener getOnADListener () {
		return this.onADListener;
	}
	
	public KsRewardVideoAd getTemp () {
		return temp;
	}
	
	/**
	 * callFrom is always overwritten, but a null listener keeps the previous one.
	 */
	public void updateListener(int callFrom, OnADRewardListener listener){
		this.callFrom = callFrom;
		if(listener != null){
			this.onADListener = listener;
		}
	}
	
	public boolean isLoadSuccess() {
		return loadSuccess;
	}
	
	@Override
	public void setLoadSuccess (boolean loadSuccess) {
		super.setLoadSuccess(loadSuccess);
		this.loadSuccess = loadSuccess;
	}
}
