package com.kwai.common.internal.download.model;

/**
 * State of a resource download the game reports. DOWNLOADING is a progress report; the others are
 * final.
 */
public enum DownloadStatusType {
    DOWNLOADING,
    SUCCESS,
    FAILED,
    CANCELLED
}
