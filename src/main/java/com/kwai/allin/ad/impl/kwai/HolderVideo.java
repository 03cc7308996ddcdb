/*
 * Holds a loaded Kwai full-screen video ad for one slot with its video listener, and lets a later
 * caller take over the cached ad by replacing the listener and callFrom.
 */
package com.kwai.allin.ad.impl.kwai;

import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwai.allin.ad.OnADVideoListener;

public class HolderVideo extends KwaiAdHolder {
	/**
	 * Keeps the flag passed to setLoadSuccess; the base class only records the time of that call
	 * for expiry.
	 */
	private boolean isLoadSuccess;
	
	private final KsFullScreenVideoAd temp;
	private OnADVideoListener onADListener;
	
	public HolderVideo (String slotId, KsFullScreenVideoAd interactionAd, OnADVideoListener listener) {
		this.slotId = slotId;
		this.temp = interactionAd;
		this.onADListener = listener;
	}
	
	public OnADVideoListener getOnADListener () {
		return this.onADListener;
	}
	
	public KsFullScreenVideoAd getTemp () {
		return temp;
	}
	
	public boolean isLoadSuccess() {
		return isLoadSuccess;
	}
	
	@Override
	public void setLoadSuccess (boolean loadSuccess) {
		super.setLoadSuccess(loadSuccess);
		this.isLoadSuccess = loadSuccess;
	}
	
	/**
	 * callFrom is always overwritten, but a null listener keeps the previous one.
	 */
	public void updateListener(int callFrom, OnADVideoListener listener){
		this.callFrom = callFrom;
		if(listener != null){
			this.onADListener = listener;
		}
	}
}
