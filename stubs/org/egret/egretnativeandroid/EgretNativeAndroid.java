/*
 * Stand-in for the Egret native game runtime (org.egret.egretnativeandroid.EgretNativeAndroid),
 * which can't be had here. No game runs: initialize keeps the game URL and shows a plain root
 * layout; the interfaces the activity registers are kept by name, and a caller plays the game's
 * side with callFromGame (a JS call into native code). Every callExternalInterface the activity
 * makes, that is every call the game would receive, is kept in order in receivedCalls.
 */
package org.egret.egretnativeandroid;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {
    private static final String TAG = "EgretNative";

    /** The runtime created last, so a caller outside the activity can reach the game's side. */
    private static EgretNativeAndroid sLast;
    /** Whether the device offers OpenGL ES 2.0; a test may turn it off. */
    public static boolean glEs2Supported = true;

    /** Hears each call the game receives, as it is made. */
    public interface GameListener {
        void onGameCall(String name, String message);
    }

    private static GameListener sGameListener;

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public boolean immersiveMode;
        public boolean useCutout;
    }

    /** One call into the game's JS. */
    public static final class GameCall {
        public final String name;
        public final String message;

        GameCall(String name, String message) {
            this.name = name;
            this.message = message;
        }

        @Override
        public String toString() {
            return name + "(" + message + ")";
        }
    }

    public final Config config = new Config();
    public final List<GameCall> receivedCalls = Collections.synchronizedList(new ArrayList<GameCall>());

    private final Context context;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new LinkedHashMap<>();
    private FrameLayout rootLayout;
    private String gameUrl;
    private boolean paused;

    public EgretNativeAndroid(Context context) {
        this.context = context;
        sLast = this;
    }

    public static EgretNativeAndroid last() {
        return sLast;
    }

    public static void setGameListener(GameListener listener) {
        sGameListener = listener;
    }

    public boolean checkGlEsVersion() {
        return glEs2Supported;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        interfaces.put(name, nativeInterface);
    }

    /**
     * Starts the game at url. False when there is no url, as the runtime has nothing to load.
     */
    public boolean initialize(String url) {
        if (url == null || url.length() == 0) {
            return false;
        }
        gameUrl = url;
        rootLayout = new FrameLayout(context);
        Log.d(TAG, "game started:" + url);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootLayout;
    }

    /** Native to JS: the game receives name(message). */
    public void callExternalInterface(String name, String message) {
        receivedCalls.add(new GameCall(name, message));
        Log.d(TAG, "game receives " + name + "(" + message + ")");
        GameListener listener = sGameListener;
        if (listener != null) {
            listener.onGameCall(name, message);
        }
    }

    /**
     * JS to native: the game calls the interface registered under name. False when none is.
     */
    public boolean callFromGame(String name, String message) {
        INativePlayer.INativeInterface target = interfaces.get(name);
        if (target == null) {
            Log.w(TAG, "no native interface " + name);
            return false;
        }
        target.callback(message);
        return true;
    }

    public List<String> getInterfaceNames() {
        return new ArrayList<>(interfaces.keySet());
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public boolean isPaused() {
        return paused;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }
}
