package com.kwai.common.live;

/**
 * Client listener for watching a live stream, kept by KwaiAPIFactory.
 */
public interface IWatchLiveListener {
}
