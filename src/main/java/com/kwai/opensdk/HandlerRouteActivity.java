/*
 * Activity that passes its launching intent, and any later intent delivered through onNewIntent,
 * to the API from KwaiAPIFactory.createKwaiAPI. If that throws, including before the factory is
 * initialized or when no API could be created, it sets RESULT_CANCELED and finishes.
 */
package com.kwai.opensdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class HandlerRouteActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        handlerIntent(intent);
    }

    private void handlerIntent(Intent intent) {
        try {
            KwaiAPIFactory.createKwaiAPI().handleResponse(intent, this);
        } catch (Throwable t) {
            setResult(RESULT_CANCELED);
            finish();

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handlerIntent(intent);
    }
}
