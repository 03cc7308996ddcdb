/*
 * Abstract base for per-channel ad handlers. It copies slot id, channel, call origin, type and
 * sequence from an ADCell or from explicit arguments, and its two final show methods run the
 * shared pre-show steps before handing off to the subclass's showImpl. Each show checks state,
 * reports the show-called event, registers a LifeUtil listener under the slot id, then posts
 * showImpl to the main handler. showImpl therefore runs later, and true only means the show was
 * scheduled. Visibility and dismissal default to no-ops for subclasses to override.
 */
package com.kwai.allin.ad;

import android.app.Activity;
import android.text.TextUtils;

import com.kwai.allin.ad.base.Log;

import java.util.HashMap;
import java.util.Map;

public abstract class ADHandler {

    protected String mSlotId;
    protected String mChannel;
    protected int mFrom;
    protected int mType;
    protected String mSeq;
    protected ADCell cell;

    public ADHandler(ADCell cell) {
        mSlotId = cell.slotId;
        mChannel = cell.channel;
        mFrom = cell.callFrom;
        mType = cell.type;
        mSeq = cell.seq;
        this.cell = cell;
    }

    /**
     * Leaves cell null, so the close callback in show's lifecycle listener never fires for
     * handlers built this way.
     */
    public ADHandler(String slotId, String channel, int from, int type, String seq) {
        mSlotId = slotId;
        mChannel = channel;
        mFrom = from;
        mType = type;
        mSeq = seq;
    }

    /**
     * Returns true when a show must be refused. The checks run in order: app context, then main
     * activity, then the guaranteed channel, which passes without a slot id or channel
     * initialisation. Any other channel needs a non-empty slot id and channel, and
     * ADApi.isChannelInit must be true.
     */
    private boolean isIllegal() {
        boolean isIllegal = true;
        if (LifeUtil.getInstance().getAppContext() == null) {
            Log.e("show", "IllegalState: Context is null");
        } else if (ADApi.getApi().getMainActivity() == null) {
            Log.e("show", "IllegalState: Activity is null");
        } else if (ADConstant.AD_CHANNEL_GUARANTEED.equals(mChannel)){
            isIllegal = false;
        } else if (TextUtils.isEmpty(mSlotId) || TextUtils.isEmpty(mChannel)) {
            Log.e("show", "IllegalState: params is error");
        } else if (ADApi.isChannelInit(mChannel)) {
            isIllegal = false;
        } else {
            Log.e("show", "IllegalState: ad channel ");
        }
        return isIllegal;
    }

    public final boolean show(final Activity activity, final Map<String, String> params) {
        if (isIllegal()) {
            return false;
        }
        // One map feeds the show-called report and both lifecycle reports, so background and
        // foreground events carry the same channel, slot, origin, type and sequence fields.
        Map<String, String> temp = new HashMap<>();
        temp.put(ADConstant.AD_KEY_AD_PRODUCT, mChannel);
        temp.put(ADConstant.AD_KEY_AD_SLOT, mSlotId);
        temp.put(ADConstant.AD_KEY_AD_SRC, "" + mFrom);
        temp.put(ADConstant.AD_KEY_AD_TYPE, "" + mType);
        temp.put(ADConstant.AD_SEQ, "" + mSeq);
        Log.report(ADConstant.AD_ACTION_REPORT_SHOW_BE_CALL, temp);
        LifeUtil.getInstance().register(mSlotId, new LifeUtil.LifeListener(activity) {
            @Override
            public void onBackground() {
                Log.report(ADConstant.AD_ACTION_REPORT_BACKGROUND, temp);
            }

            @Override
            public void onForeground() {
                Log.report(ADConstant.AD_ACTION_REPORT_FROEGROUND, temp);
            }

            // Reports a close only for interaction, video and reward video types, and only when a
            // cell with a listener exists; banner and splash handlers get no close here.
            @Override
            public void onRootActivityResume() {
                Log.d("LifeUtil", "call close with life ");
                if (ADHandler.this.cell != null && ADHandler.this.cell.listener != null &&
                        (ADConstant.AD_TYPE_INTERACTION == ADHandler.this.mType || ADConstant.AD_TYPE_REWARD_VIDEO == ADHandler.this.mType
                        || ADConstant.AD_TYPE_VIDEO == ADHandler.this.mType)) {
                    Log.d("handler", "call listener");
                    ADHandler.this.cell.listener.onAdDidClose(ADHandler.this.mType, ADHandler.this.mFrom, ADHandler.this.mChannel, ADHandler.this.mSlotId);
                }
            }
        });
        // Because the post comes after registration, the lifecycle listener is already in place
        // when showImpl runs. params reaches showImpl unchanged.
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                ADHandler.this.showImpl(activity, params);
            }
        });
        return true;
    }

    public final boolean show(final Activity activity) {
        if (isIllegal()) {
            return false;
        }
        Map<String, String> map = new HashMap<>();
        map.put(ADConstant.AD_KEY_AD_PRODUCT, mChannel);
        map.put(ADConstant.AD_KEY_AD_SLOT, mSlotId);
        map.put(ADConstant.AD_KEY_AD_SRC, "" + mFrom);
        map.put(ADConstant.AD_KEY_AD_TYPE, "" + mType);
        map.put(ADConstant.AD_SEQ, "" + mSeq);
        Log.report(ADConstant.AD_ACTION_REPORT_SHOW_BE_CALL, map);
        LifeUtil.getInstance().register(mSlotId, new LifeUtil.LifeListener(activity) {
            @Override
            public void onBackground() {
                Log.report(ADConstant.AD_ACTION_REPORT_BACKGROUND, map);
            }

            @Override
            public void onForeground() {
                Log.report(ADConstant.AD_ACTION_REPORT_FROEGROUND, map);
            }

            @Override
            public void onRootActivityResume() {
                Log.d("LifeUtil", "call close with life ");
                if (ADHandler.this.cell != null && ADHandler.this.cell.listener != null &&
                        (ADConstant.AD_TYPE_INTERACTION == ADHandler.this.mType || ADConstant.AD_TYPE_REWARD_VIDEO == ADHandler.this.mType
                        || ADConstant.AD_TYPE_VIDEO == ADHandler.this.mType)) {
                    Log.d("handler", "call listener");
                    ADHandler.this.cell.listener.onAdDidClose(ADHandler.this.mType, ADHandler.this.mFrom, ADHandler.this.mChannel, ADHandler.this.mSlotId);
                }
            }
        });
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // This overload hands showImpl a fresh empty map rather than null.
                ADHandler.this.showImpl(activity, new HashMap<String, String>());
            }
        });
        return true;
    }

    protected abstract void showImpl(Activity activity, Map<String, String> map);

    public String getSlotId() {
        return mSlotId;
    }

    /**
     * Defaults to true, and setHidden ignores its argument; subclasses that track visibility
     * override both.
     */
    public boolean isHidden() {
        return true;
    }

    public void setHidden(boolean hidden) {

    }

    public void dismiss() {
    }

    public int getType() {
        return mType;
    }
}
