package com.kwai.allin.ad.preload;

import com.kwai.allin.ad.ADHandler;

/**
 * Hears the results of ad preloads (ADPreloadManager.addPreloadListener), on the main thread.
 */
public interface IPreloadListener {

    void onLoadSuccess(String channel, int adType, String pid, ADHandler handler);

    void onLoadFail(String channel, int adType, String pid);
}
