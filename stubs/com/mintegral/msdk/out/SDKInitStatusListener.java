// Stand-in for the mintegral ad SDK's SDKInitStatusListener (com.mintegral.msdk.out).
package com.mintegral.msdk.out;

public interface SDKInitStatusListener {
    void onInitSuccess();

    void onInitFail();
}
