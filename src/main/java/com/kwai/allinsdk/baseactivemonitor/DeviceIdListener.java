/*
 * Host callbacks that supply the OAID and IMEI and trigger the IMEI permission request.
 */
package com.kwai.allinsdk.baseactivemonitor;

import android.app.Activity;

public interface DeviceIdListener {
    // 获取OAID
    String getOAID();
    // 获取 IMEI
    String getImei();
    // 获取IMEI权限
    void requestImei(Activity activity);
}
