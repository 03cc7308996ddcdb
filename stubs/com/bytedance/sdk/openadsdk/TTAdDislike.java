// Stand-in for the bytedance ad SDK's TTAdDislike (com.bytedance.sdk.openadsdk): the "not
// interested" choice on an express ad.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {

    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();

        void onRefuse();
    }
}
