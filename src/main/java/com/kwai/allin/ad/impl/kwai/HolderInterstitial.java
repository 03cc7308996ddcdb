/*
 * Holds a Kwai full-screen video ad used as an interstitial, with its slot id and the OnADListener
 * given at creation; none of these can be replaced, while callFrom, scene and expiry come from
 * KwaiAdHolder.
 */
package com.kwai.allin.ad.impl.kwai;

import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwai.allin.ad.OnADListener;

public class HolderInterstitial extends KwaiAdHolder{
	private final KsFullScreenVideoAd temp;
	private final OnADListener onADListener;
	
	public HolderInterstitial (String slotId, KsFullScreenVideoAd interactionAd, OnADListener listener) {
		this.slotId = slotId;
		this.temp = interactionAd;
		this.onADListener = listener;
	}
	
	public OnADListener getOnADListener () {
		return this.onADListener;
	}
	
	public KsFullScreenVideoAd getTemp () {
		return temp;
	}
}
