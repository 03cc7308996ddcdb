/*
 * Loads a splash ad through the SplashAD SDK and shows it inside SplashContainActivity, forwarding
 * each ad event to the cell's listener. fetchSplashAD only fetches the ad. When onADLoaded fires,
 * the listener receives an ADHandler whose show sets this as the static holder and launches the
 * container activity. When that activity resumes, the base class reflectively calls
 * onActivityResume, which shows the ad in the container's content view after 1.5 seconds.
 * Dismissal or a failed load finishes the activity, completes the cell and calls next so the base
 * class can finish.
 */
package com.kwai.allin.ad.impl.gdt;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import com.kwai.allin.ad.ADCell;
import com.kwai.allin.ad.ADHandler;
import com.kwai.allin.ad.LifeUtil;
import com.kwai.allin.ad.OnADListener;
import com.kwai.allin.ad.Statistics;
import com.kwai.allin.ad.activity.SplashContainActivity;
import com.kwai.allin.ad.api.GdtAd;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.holder.BaseHolderSplash;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HolderSplash extends BaseHolderSplash {

    private final GdtAd mGdtAd;
    private ADHandler mAdHandler;
    private SplashAD splashAD;
    private boolean mAdShown;
    private long fetchSplashADTime;
    private int minSplashTimeWhenNoAD = 2000;

    public static final int LOADING = 0;
    public static final int LOAD_SUCCESS = 1;
    public static final int LOAD_FAILED = -1;
    /**
     * Moves from LOADING to LOAD_SUCCESS in onADLoaded or LOAD_FAILED in onNoAD; callers can read
     * it through getState.
     */
    private int mState = LOADING;
    private Activity mActivity;

    public HolderSplash(ADCell cell, String appId, GdtAd gdtAd) {
        super(cell, appId);
        this.mGdtAd = gdtAd;
    }

    /**
     * Replaces the listener that all later SDK callbacks report to; with no cell it does nothing.
     */
    public void updateCPListener(OnADListener listener) {
        if (mCell != null) {
            mCell.listener = listener;
        }
    }

    /**
     * The callbacks dereference mCell without a check, so a non-null cell is required.
     */
    private SplashADListener splashADListener = new SplashADListener() {
        @Override
        public void onADDismissed() {
            Log.i("xsplash", "gdt,SplashADDismissed");
            if (mCell.listener != null) {
                mCell.listener.onAdDidClose(4, mCell.callFrom,
                        "gdt", mCell.slotId);
            }
            // Closes the container before completing the cell and handing control back to the base
            // class through next.
            if (mActivity != null) {
                mActivity.finish();
            }
            mCell.onComplete(0, "");
            mCell.onClose();
            next();
        }

        @Override
        public void onADPresent() {
            Log.i("xsplash", "gdt,SplashADPresent");
            if (mCell.listener != null) {
                mCell.listener.onAdDidShow(4, mCell.callFrom,
                        "gdt", mCell.slotId);
            }
        }

        @Override
        public void onADClicked() {
            Log.i("xsplash", "gdt,SplashADClicked"
                    + " clickUrl: "
                    + (splashAD.getExt() != null ? splashAD.getExt()
                    .get("clickUrl") : ""));
            if (mCell.listener != null) {
                mCell.listener.onAdDidClick(4, mCell.callFrom,
                        "gdt", mCell.slotId);
            }
            mCell.onClick();
        }

        /**
         * 倒计时回调，返回广告还将被关闭的剩余时间。 通过这个接口，开发者可以自行决定是否显示倒计时提示，或者还剩几秒的时候显示倒计时
         *
         * @param millisUntilFinished
         *        剩余的时间
         */
        @Override
        public void onADTick(long millisUntilFinished) {
            Log.i("xsplash", "gdt,SplashADTick " + millisUntilFinished + "ms");
        }

        @Override
        public void onADExposure() {
            Log.i("xsplash", "gdt,SplashADExposure");
            // Reports onAdDidShow to the listener and additionally marks the cell as shown through
            // onCallShow.
            if (mCell.listener != null) {
                mCell.listener.onAdDidShow(4, mCell.callFrom,
                        "gdt", mCell.slotId);
            }
            mCell.onCallShow();
        }

        @Override
        public void onADLoaded(long l) {
            Log.i("xsplash", "gdt,onADLoaded");
            // A new handler is created per load; showImpl ignores its activity and map and only
            // launches the container through show.
            mAdHandler = new ADHandler(mCell.slotId, mCell.channel, mCell.callFrom, mCell.type, mCell.seq) {
                @Override
                protected void showImpl(Activity activity, Map<String, String> map) {
                    Log.i("xsplash", "gdt,showImpl");
                    HolderSplash.this.show();
                }
            };
            mState = LOAD_SUCCESS;
            if (mCell.listener != null) {
                // Both statistics reports are sent only when a listener is set; the log event
                // below is sent regardless.
                Statistics.reportResultFromAllinToGame(mCell.channel, mCell.slotId, mCell.type, mCell.callFrom, true, mCell.seq, "", 0L, "");
                //广告主到sdk归因上报
                Statistics.reportResultFromChannelToAllin(mCell.channel, mCell.slotId, mCell.type, mCell.callFrom, mCell.seq, "", 0L, "");
                mCell.listener.onAdDidLoad(4, mCell.callFrom, "gdt", mCell.slotId, 0, "success", mAdHandler);
            }
            Map<String, String> params = new HashMap<>();
            params.put("ad_product", mGdtAd.getSDKChannel());
            params.put("ad_slot", mCell.slotId);
            params.put("ad_type", mCell.type + "");
            params.put("ad_source", mCell.callFrom + "");
            params.put("seq", mCell.seq);
            Log.report("allin_sdk_ad_load_start", params);
        }

        @Override
        public void onNoAD(AdError adError) {
            String errorStr = String.format("Code=%d,Msg=%s", adError.getErrorCode(), adError.getErrorMsg());
            Log.i("xsplash", "gdt," + errorStr);
            // The listener receives code 101 with the SDK's code and message text and no handler.
            mState = LOAD_FAILED;
            if (mCell.listener != null) {
                mCell.listener.onAdDidLoad(4, mCell.callFrom, "gdt", mCell.slotId,
                        101, errorStr, null);
            }
            // Drops this slot from the ad's splash map before the container closes.
            mGdtAd.mSplashHashMap.remove(mCell.slotId);
            if (mActivity != null) {
                mActivity.finish();
            }
            mCell.onComplete(adError.getErrorCode(), adError.getErrorMsg());
            next();
        }
    };

    @Override
    public void onActivityCreate(Activity activity) {

    }

    // Invoked reflectively from BaseHolderSplash.onResume
    public void onActivityResume(Activity activity) {
        // Only the splash container activity triggers showing.
        if (activity instanceof SplashContainActivity) {
            // mAdShown ensures each fetched ad is shown once, even if the container resumes again;
            // fetchSplashAD resets it.
            if (splashAD != null && !mAdShown) {
                mAdShown = true;
                mActivity = activity;
                // Posts on the activity's main looper and shows the ad 1500 ms after the resume.
                new Handler(activity.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        splashAD.showAd((((SplashContainActivity) activity).getContentView()));
                        mGdtAd.mSplashHashMap.remove(mCell.slotId);
                    }
                }, 1500L);
            }
        }
    }

    /**
     * Location is removed from the missing list, so it never blocks the splash; only phone state
     * and storage do. For example, if only location is missing, remove returns true, the list is
     * empty, and this returns true, with the result only logged.
     */
    @Override
    public boolean canStartActivity() {
        ArrayList<String> lackedPermission = new ArrayList<>();
        checkPermission(lackedPermission);
        boolean hasLocationPermission = lackedPermission.remove(Manifest.permission.ACCESS_FINE_LOCATION);
        if (lackedPermission.size() > 0) {
            Log.d("splash", "permission is not ready" + lackedPermission.toString());
            return false;
        } else {
            Log.d("splash", "permission is ready and has Location:" + hasLocationPermission);
            return true;
        }
    }

    /**
     * Re-registers this as the static holder so the container activity attaches to this instance.
     */
    public void show() {
        holder = this;
        startContainerActivity();
    }

    public int getState() {
        return mState;
    }

    /**
     * Needs the main activity to build the SDK object; without it nothing is fetched and the state
     * stays LOADING.
     */
    public void fetchSplashAD() {
        if (LifeUtil.getInstance().getMainActivity() == null) {
            Log.e("gdt splash", "activity is null");
            return;
        }
        fetchSplashADTime = System.currentTimeMillis();
        splashAD = new SplashAD(LifeUtil.getInstance().getMainActivity(), getSlotId(), splashADListener);
        mAdShown = false;
        // Fetches without showing; the ad is shown later from onActivityResume.
        splashAD.fetchAdOnly();
    }

    private static void checkPermission(List<String> lackPermissionList) {
        // Runtime permission checks apply only from API 23; below that the list stays empty.
        if (Build.VERSION.SDK_INT >= 23) {
            if (LifeUtil.getInstance().getAppContext().checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                lackPermissionList.add(Manifest.permission.READ_PHONE_STATE);
            }

            if (LifeUtil.getInstance().getAppContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                lackPermissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            if (LifeUtil.getInstance().getAppContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                lackPermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (LifeUtil.getInstance().getAppContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                lackPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }

}
