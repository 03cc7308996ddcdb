/*
 * Handler that, on message what 100, looks up the ISdk plugin, calls its onInit on this handler's
 * looper thread and then logs. It ignores every other message.
 */
package com.kwai.opensdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.plugins.PluginsManager;
import com.kwai.common.plugins.interfaces.ISdk;

class SdkInitHandler extends Handler {

    final AllInSdkClient owner;

    SdkInitHandler(AllInSdkClient owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 100: {
                // When no ISdk plugin is registered, the message is dropped without calling onInit
                // or logging.
                ISdk iSdk = PluginsManager.getInstance().getPluginInstance(ISdk.class);
                if (null != iSdk) {
                    iSdk.onInit();
                    Flog.d("AllInSDKClient", "\u7533\u8bf7\u6743\u9650\u540e\u521d\u59cb\u5316");
                }
            }
            break;
            default:
                break;
        }
    }
}
