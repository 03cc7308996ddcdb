// Stand-in for the bytedance ad SDK's reward video activity
// (com.bytedance.sdk.openadsdk.activity.base.TTRewardExpressVideoActivity): a plain activity with a
// placeholder; the stand-in reward ads play over the caller's window instead.
package com.bytedance.sdk.openadsdk.activity.base;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;

import com.kwai.standin.AdNetworks;

public class TTRewardExpressVideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AdNetworks.placeholder(this, Color.rgb(0x8e, 0x24, 0xaa), "reward video", true));
    }
}
