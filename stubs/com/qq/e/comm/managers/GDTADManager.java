// Stand-in for the gdt ad SDK's GDTADManager (com.qq.e.comm.managers): initWith remembers the app
// id; the stand-in ads fill only slot ids registered for it in com.kwai.standin.AdNetworks under
// "gdt".
package com.qq.e.comm.managers;

import android.content.Context;

import com.kwai.standin.AdNetworks;

public class GDTADManager {
    public static final String NETWORK = "gdt";
    /** The SDK's code for a slot id the app does not own. */
    public static final int ERROR_SLOT = 4001;
    private static final GDTADManager INSTANCE = new GDTADManager();
    private String appId;

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean initWith(Context context, String appId) {
        this.appId = appId;
        AdNetworks.track(context);
        return true;
    }

    public synchronized String getAppId() {
        return appId;
    }

    public boolean isInitialized() {
        return getAppId() != null;
    }

    /** True when the network fills this slot id for the initialised app. */
    public boolean fills(String posId) {
        return AdNetworks.knows(NETWORK, getAppId(), posId);
    }
}
