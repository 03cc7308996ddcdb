// Stand-in for the mintegral ad SDK's BannerAdListener (com.mintegral.msdk.out).
package com.mintegral.msdk.out;

public interface BannerAdListener {
    void onLoadFailed(String reason);

    void onLoadSuccessed();

    void onLogImpression();

    void onClick();

    void onLeaveApp();

    void showFullScreen();

    void closeFullScreen();

    void onCloseBanner();
}
