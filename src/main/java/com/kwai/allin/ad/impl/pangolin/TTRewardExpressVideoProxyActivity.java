/*
 * Extends Pangolin's reward express video activity to force its close button visible: from
 * onCreate a Handler ticks once a second, and once more than nine ticks have passed it shows the
 * SDK's close layout and icon if the layout is still GONE. onDestroy removes the pending tick so
 * the loop stops with the activity.
 */
package com.kwai.allin.ad.impl.pangolin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.bytedance.sdk.openadsdk.activity.base.TTRewardExpressVideoActivity;
import com.kwai.allin.ad.base.ViewUtil;

public class TTRewardExpressVideoProxyActivity extends TTRewardExpressVideoActivity{
	/**
	 * Count of ticks so far, roughly seconds since onCreate.
	 */
	private int nowTime = 0;
	private final static int ACTIVITY_SHOW_TIME = 9;
	private final static int MESSAGE_TYPE_CHECK_NEED_SHOW_CLOSE = 1;
	private Handler mainThreadHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Both views are found by resource name on every tick and may be null, which the check
			// below handles.
			View closeArea = findViewById(ViewUtil.getId(TTRewardExpressVideoProxyActivity.this,"tt_video_ad_close_layout"));
			ImageView closeIv = (ImageView) findViewById(ViewUtil.getId(TTRewardExpressVideoProxyActivity.this,"tt_video_ad_close"));
			switch(msg.what){
				case MESSAGE_TYPE_CHECK_NEED_SHOW_CLOSE:{
					//完全展示视频广告后手动处理关闭按钮显示逻辑
					if(nowTime > ACTIVITY_SHOW_TIME && closeArea != null && closeArea.getVisibility() == View.GONE){
						closeArea.setVisibility(View.VISIBLE);
						if(closeIv != null){
							closeIv.setVisibility(View.VISIBLE);
						}
					}
					nowTime ++;
					// The tick reposts itself every time, so the loop runs until onDestroy removes
					// it.
					sendEmptyMessageDelayed(MESSAGE_TYPE_CHECK_NEED_SHOW_CLOSE,1000);
					break;
				}
				default:{
					break;
				}
			}
		}
	};
	
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainThreadHandler.sendEmptyMessageDelayed(MESSAGE_TYPE_CHECK_NEED_SHOW_CLOSE,1000);
	}
	
	@Override
	protected void onDestroy () {
		super.onDestroy();
		mainThreadHandler.removeMessages(MESSAGE_TYPE_CHECK_NEED_SHOW_CLOSE);
	}
}
