package com.kwai.allin.ad.guaranteed.impl;

/**
 * Progress of the advertised game's APK download, in percent.
 */
public interface GameApkDownloadListener {
    void onProgress(int progress);

    void onError();

    void onFinish();
}
