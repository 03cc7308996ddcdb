package com.kwai.allin.ad.auto.face;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A container a splash ad is shown in: an overlay on the game's activity (SplashContain) or an
 * activity of its own (SplashContainActivity).
 */
public interface ISplash {

    void onAdLoad(boolean result);

    void showSplash();

    Activity getActivity();

    void finish();

    ViewGroup getContentView();

    void refreshView(View view);
}
