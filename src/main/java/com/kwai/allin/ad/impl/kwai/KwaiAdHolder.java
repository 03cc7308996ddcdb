/*
 * Base state for Kwai ad holders: slot id, callFrom, scene, a skip flag and a load timestamp used
 * to judge whether a cached ad has expired. Expiry applies only when the channel config's
 * clear-expired-cache switch is on, and each holder reads that switch once and then keeps it.
 */
package com.kwai.allin.ad.impl.kwai;

import android.text.TextUtils;

import com.kwai.allin.ad.config.ADConfigManagerV2;

public class KwaiAdHolder {
	
	protected String slotId;
	protected int callFrom;
	/**
	 * Starts at construction and is reset by setLoadSuccess, so age is measured from the last load
	 * report.
	 */
	private long loadSuccessTimeTemp = System.currentTimeMillis();
	/**
	 * Static, so one value in minutes governs every holder.
	 */
	private static int cacheExpTime = 58; //缓存有效时间58分钟
	private String adSwitch;
	protected boolean skipThird;
	protected String scene;
	
	public boolean getSkipThird () {
		return skipThird;
	}
	
	public void setSikpThird (boolean skipThird) {
		this.skipThird = skipThird;
	}
	
	public void setScene (String scene) {
		this.scene = scene;
	}
	
	public String getScene () {
		return scene;
	}
	
	public String getSlotId () {
		return slotId;
	}
	
	public void setCallFrom (int call) {
		this.callFrom = call;
	}
	
	public int getCallFrom(){
		return this.callFrom;
	}
	
	public void setLoadSuccess(boolean loadSuccess){
		loadSuccessTimeTemp = System.currentTimeMillis();
	}
	
	public static void changeExpTime(int times){
		// Integer division shared by all holders: 58 with times 2 gives 29, a second call gives
		// 14; times 0 throws ArithmeticException.
		cacheExpTime = cacheExpTime / times;
	}
	
	public boolean isCacheAdExp(){
		if (clearCacheADSwitch()) {
			// With the default 58 minutes the limit is 58 * 60 * 1000 = 3,480,000 ms.
			if(System.currentTimeMillis() - loadSuccessTimeTemp > cacheExpTime * 60 * 1000){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 清理过期缓存广告开关
	 * @return true / false
	 */
	private boolean clearCacheADSwitch(){
		// The switch is kept as a string; a config failure stores "false", so the lookup is not
		// retried.
		if (TextUtils.isEmpty(adSwitch)) {
			try {
				adSwitch = String.valueOf(ADConfigManagerV2.getInstance().getChannelConfig().isClearExpCacheAD(2));
			} catch (Throwable t) {
				adSwitch = "false";
				t.printStackTrace();
			}
		}
		return "true".equalsIgnoreCase(adSwitch);
	}
}
