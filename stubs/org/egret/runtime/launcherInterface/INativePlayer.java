/*
 * Stand-in for the Egret game engine's player interface, which can't be had here. Only the part
 * the app's activity uses: the callback type of the JS-to-native interfaces it registers.
 */
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    /**
     * A native function the game's JS can call by name.
     */
    interface INativeInterface {
        void callback(String message);
    }
}
