package com.kwai.common.live;

/**
 * Client listener for live streaming (anchor side), kept by KwaiAPIFactory.
 */
public interface ILiveListener {
}
