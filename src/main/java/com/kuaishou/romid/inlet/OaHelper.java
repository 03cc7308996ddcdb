package com.kuaishou.romid.inlet;

import android.content.Context;
import android.os.Build;

import com.kuaishou.romid.providers.KIdSupplier;
import com.kuaishou.romid.providers.XiaomiIdSupplier;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Finds the advertising-id supplier of the device maker's system and hands it to the callback on
 * a background thread; a system with no supplier known here answers unsupported. Waiters on
 * awaitResult are let go when the callback calls releaseCountDownLatch.
 */
public final class OaHelper {
    private static final OaHelper INSTANCE = new OaHelper();
    private volatile CountDownLatch latch = new CountDownLatch(1);

    private OaHelper() {
    }

    public static OaHelper getSingletonInstance() {
        return INSTANCE;
    }

    public void initSdk(final Context context, boolean isDebug, final IdCallBack callBack) {
        if (latch.getCount() == 0) {
            latch = new CountDownLatch(1);
        }
        final Context appContext = context.getApplicationContext();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                KIdSupplier supplier = supplierFor(appContext);
                boolean supported = supplier != null && supplier.isSupported();
                if (callBack != null) {
                    callBack.OnSupport(supported, supported ? supplier : null);
                } else {
                    releaseCountDownLatch();
                }
            }
        }, "romid-init");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * The supplier of this device's system; null for a maker none is known for.
     */
    static KIdSupplier supplierFor(Context context) {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toUpperCase(Locale.US);
        if (maker.contains("XIAOMI") || maker.contains("REDMI") || maker.contains("BLACKSHARK")) {
            return new XiaomiIdSupplier(context);
        }
        return null;
    }

    public void releaseCountDownLatch() {
        latch.countDown();
    }

    /**
     * Waits until the callback of the last initSdk released the latch; false on timeout.
     */
    public boolean awaitResult(long timeoutMs) throws InterruptedException {
        return latch.await(timeoutMs, TimeUnit.MILLISECONDS);
    }
}
