package com.kwai.opensdk.kwaigame.client;

/**
 * Sharing to the video app. The implementation is a separate library, loaded by name, so
 * getInstance is null in an app without it.
 */
public abstract class Share {

    private static final String IMPL = "com.kwai.opensdk.kwaigame.client.share.ShareImpl";

    private static volatile Share sInstance;
    private static volatile boolean sLoaded;

    public static Share getInstance() {
        if (!sLoaded) {
            synchronized (Share.class) {
                if (!sLoaded) {
                    try {
                        sInstance = (Share) Class.forName(IMPL).newInstance();
                    } catch (Throwable e) {
                        sInstance = null;
                    }
                    sLoaded = true;
                }
            }
        }
        return sInstance;
    }

    /**
     * Called once when the app is created.
     */
    public abstract void init();
}
