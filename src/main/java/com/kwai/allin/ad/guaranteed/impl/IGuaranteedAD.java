package com.kwai.allin.ad.guaranteed.impl;

import android.app.Activity;

/**
 * A loaded guaranteed (local) ad, ready to be shown over an activity.
 */
public interface IGuaranteedAD {
    void showRewardVideoAD(Activity activity);
}
