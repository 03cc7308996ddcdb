/*
 * Loads and shows a Pangolin splash ad for one ADCell, tracking its load state and placing the
 * splash view into SplashContainActivity when that activity resumes. The listener field takes the
 * SDK load result: errors and timeouts notify the caller with code 101, set LOAD_FAILED, remove
 * this holder from the Pangolin holder map and call next(). On success the ad is shown at once, or
 * for just-load cells the caller gets an ADHandler whose show triggers show(). An interaction
 * listener then reports clicks, one show, and skip or time-over closes, finishing the hosting
 * activity and calling next().
 */
package com.kwai.allin.ad.impl.pangolin;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.kwai.allin.ad.ADCell;
import com.kwai.allin.ad.ADHandler;
import com.kwai.allin.ad.OnADListener;
import com.kwai.allin.ad.Statistics;
import com.kwai.allin.ad.activity.SplashContainActivity;
import com.kwai.allin.ad.api.Pangolin;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.holder.BaseHolderSplash;

import java.util.HashMap;
import java.util.Map;

public class HolderSplash extends BaseHolderSplash {
    /**
     * Load states; mLoadState starts at LOADING and moves to LOAD_SUCCESS or LOAD_FAILED.
     */
    public static final int LOAD_FAILED = -1;
    public static final int LOADING = 0;
    public static final int LOAD_SUCCESS = 1;
    public static final String CHANNEL = "bytedance";
    /**
     * Ensures onAdDidShow reaches the caller at most once even if the SDK reports show more than
     * once.
     */
    private boolean hasCallShow;
    private TTSplashAd mSplash;
    /**
     * Lets canStartActivity return true before the splash has loaded.
     */
    public boolean startFirst=false;
    private long mDeadTime;
    /**
     * Set in onActivityResume and finished on skip or time-over.
     */
    private Activity mActivity;
    private int mLoadState=LOADING;
    public TTAdNative.SplashAdListener listener = new TTAdNative.SplashAdListener() {
        @Override
        public void onError(int code, String message) {
            String msg = String.format("splash load error:%s-%s", code, message);
            Log.d(CHANNEL, msg);
            Log.d("xsplash", "pangolin,code=" + code + ",message=" + message);
            // Only the caller notice depends on the listener; onLoadFail, the state change, map
            // removal, onComplete and next() always run.
            if (mCell.listener != null) {
                mCell.listener.onAdDidLoad(mCell.type, mCell.callFrom, mCell.channel, mCell.slotId, 101, msg, null);
            }
            onLoadFail();
            mLoadState = LOAD_FAILED;
            mPangolin.mHolderSplashHashMap.remove(mADCell.slotId);
            mCell.onComplete(code, message);
            next();
        }

        @Override
        public void onTimeout() {
            Log.d(CHANNEL, "splash onTimeout");
            Log.d("xsplash","pangolin,onTimeout");
            if(mCell.listener!=null){
                mCell.listener.onAdDidLoad(mCell.type, mCell.callFrom, mCell.channel, mCell.slotId, 101, "time out", null);
            }
            mLoadState = LOAD_FAILED;
            mPangolin.mHolderSplashHashMap.remove(mADCell.slotId);
            onLoadFail();
            next();
        }

        @Override
        public void onSplashAdLoad(TTSplashAd splashAd) {
            // A null ad is treated as a failure without notifying the caller or calling
            // onLoadFail.
            if(splashAd == null){
                Log.d("xsplash","pangolin,splash request fail ad is null");
                mLoadState = LOAD_FAILED;
                mPangolin.mHolderSplashHashMap.remove(mADCell.slotId);
                next();
                return;
            }
            Log.d("xsplash","pangolin,load success");
            mSplash = splashAd;
            mLoadState = LOAD_SUCCESS;
            // For a just-load cell the caller decides when to show through this handler; showImpl
            // ignores activity and pkg and does nothing while mSplash is null.
            if (mCell.isJustLoad()) {
                mAdHandler = new ADHandler(mADCell.slotId, mADCell.channel, mADCell.callFrom, mADCell.type, mADCell.seq) {
                    @Override
                    protected void showImpl(Activity activity, Map<String, String> pkg) {
                        if (mSplash != null) {
                            Log.d("xsplash","call show from cp");
                            HolderSplash.this.show();
                        }
                    }
                };
            } else {
                Log.d("xsplash","load success and show");
                show();
            }
            // In the show-at-once path mAdHandler is never set here, so the caller gets no handler
            // to show with.
            if (mCell.listener != null) {
                Statistics.reportResultFromAllinToGame(CHANNEL, mCell.slotId, mCell.type, mCell.callFrom, true, mCell.seq, "", 0, "");
                Statistics.reportResultFromChannelToAllin(CHANNEL, mCell.slotId, mCell.type, mCell.callFrom, mCell.seq, "", 0L, "");
                mCell.listener.onAdDidLoad(mCell.type, mCell.callFrom,mCell.channel, mCell.slotId, 0, "success", mAdHandler);
            }
            Map<String, String> doMap = new HashMap<>();
            doMap.put("ad_product", mPangolin.getSDKChannel());
            doMap.put("ad_slot", mCell.slotId);
            doMap.put("ad_type", mCell.type + "");
            doMap.put("ad_source", mCell.callFrom + "");
            doMap.put("seq", listener == null ? "" : mCell.seq);
            Log.report("allin_sdk_ad_load_start", doMap);

            splashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    Log.d(CHANNEL, String.format("splash click type:%s", type));
                    if (mCell.listener != null) {
                        // Click, show and close callbacks report a fixed type 4, while the load
                        // callbacks use mCell.type.
                        mCell.listener.onAdDidClick(4, mCell.callFrom, CHANNEL, mCell.slotId);
                    }
                    mCell.onClick();
                }

                @Override
                public void onAdShow(View view, int type) {
                    Log.d(CHANNEL, String.format("splash show type:%s", type));
                    if (mCell.listener != null && !hasCallShow) {
                        hasCallShow = true;
                        mCell.listener.onAdDidShow(4, mCell.callFrom, CHANNEL, mCell.slotId);
                    }
                    mCell.onCallShow();
                }

                @Override
                public void onAdSkip() {
                    Log.d(CHANNEL, "onAdSkip");

                    if (mCell.listener != null) {
                         mCell.listener.onAdDidClose(4, mCell.callFrom, CHANNEL, mCell.slotId);
                    }
                    // mActivity is null if the skip comes before onActivityResume attached the
                    // view.
                    if(mActivity!=null){
                        mActivity.finish();
                    }
                    // Skip calls onComplete with 104 before onClose; time-over below calls onClose
                    // without onComplete.
                    mCell.onComplete(104, "");
                    mCell.onClose();
                    next();
                }

                @Override
                public void onAdTimeOver() {
                    Log.d(CHANNEL, "onAdTimeOver");
                    if (mCell.listener != null) {
                        mCell.listener.onAdDidClose(4, mCell.callFrom,CHANNEL, mCell.slotId);
                    }
                    if(mActivity!=null){
                        mActivity.finish();
                    }
                    // Time-over also posts a show-complete report with product, source, slot, type
                    // and seq.
                    Map<String, String> params = new HashMap<>();
                    params.put("ad_product", mCell.channel);
                    params.put("ad_source", mCell.callFrom + "");
                    params.put("ad_slot", mCell.slotId);
                    params.put("ad_type", mCell.type + "");
                    params.put("seq", mCell.seq);
                    Log.report("allin_sdk_ad_show_complete", params);
                    mCell.onClose();
                    next();
                }
            });
        }
    };
    private ADHandler mAdHandler;
    private Pangolin mPangolin;
    private ADCell mADCell;


    public HolderSplash(ADCell adCell, Pangolin pangolin) {
        super(adCell);
        mADCell = adCell;
        mPangolin = pangolin;
    }

    @Override
    public void onActivityCreate(Activity activity) {
        Log.d(CHANNEL, "onActivityCreate");
    }

    /**
     * Acts only in SplashContainActivity after a successful load; the view is first detached from
     * any earlier parent because a View can have only one parent and addView would throw, then the
     * holder leaves the map so it is not served again.
     */
    public void onActivityResume(Activity activity) {
        super.onResume(activity);
        if(activity instanceof SplashContainActivity){
            if(mSplash!=null){
                mActivity = activity;
                ViewGroup ll = ((SplashContainActivity) activity).getContentView();
                if(mSplash.getSplashView().getParent()!=null){
                    ((ViewGroup) mSplash.getSplashView().getParent()).removeView(mSplash.getSplashView());
                }
                ll.addView(mSplash.getSplashView());
                mPangolin.mHolderSplashHashMap.remove(mCell.slotId);
            }
        }
    }


    @Override
    public boolean canStartActivity() {
        // The container may start once the ad has loaded or when startFirst was set.
        return mSplash!=null || startFirst;
    }

    public void show() {
        Log.d("xsplash","call show() splash");
        holder = this;
        startContainerActivity();
    }
    
    /**
     * Later callbacks read mCell.listener, so they go to the new caller; nothing happens when
     * mCell is null.
     */
    public void updateCPListener(OnADListener onADListener){
        if(mCell != null){
            mCell.listener = onADListener;
        }
    }

    public int getLoadState() {
        return mLoadState;
    }

    /**
     * Stores an absolute deadline: now plus timeOut milliseconds.
     */
    public void setTimeOut(int timeOut) {
        mDeadTime = System.currentTimeMillis() + timeOut;
    }

}
