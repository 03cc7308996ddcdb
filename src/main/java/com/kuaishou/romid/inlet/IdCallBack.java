package com.kuaishou.romid.inlet;

import com.kuaishou.romid.providers.KIdSupplier;

/**
 * Told whether the device's system offers the advertising ids, with the supplier to read them
 * from (null when it does not).
 */
public interface IdCallBack {
    void OnSupport(boolean isSupport, KIdSupplier supplier);
}
