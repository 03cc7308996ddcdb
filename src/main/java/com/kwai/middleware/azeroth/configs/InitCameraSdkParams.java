package com.kwai.middleware.azeroth.configs;

/**
 * Device facts the camera SDK tunes itself by; null or 0 where the host does not know.
 */
public interface InitCameraSdkParams {

    int getCpuCoreCount();

    int getCpuMaxFrequency();

    int getScreenWidth();

    int getScreenHeight();

    long getRomAvailableSize();

    long getRomTotalSize();

    long getMemoryAvailableSize();

    long getMemoryTotalSize();

    String getSocName();

    String getBoardPlatform();

    Boolean isHardwareEncodeTestResult();

    Boolean isHardwareEncodeCrashHappened();

    Integer getHardwareEncodeTestSuccessResolution();

    Long getHardwareEncodeTestSuccessAverageCostTime();
}
