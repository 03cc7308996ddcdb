/*
 * When run, reports exit code 4001 to the stored listener only if exit is not allowed; otherwise
 * it does nothing.
 */
package com.kwai.opensdk;

import com.kwai.common.AllInExitListener;

class ExitRunnable implements Runnable {

    ExitRunnable(AllInSdkClient owner, boolean allowExit, AllInExitListener exitListener) {
        this.owner = owner;
        this.allowExit = allowExit;
        this.exitListener = exitListener;
    }

    final AllInSdkClient owner;
    final boolean allowExit;
    final AllInExitListener exitListener;

    @Override
    public void run() {
        if (!allowExit) {

            exitListener.onExit(4001);


        }
    }
}
