/*
 * Adapts the checker's Logger interface by writing each message to Flog at debug level under the
 * tag check-allin.
 */
package com.kwai.opensdk;

import com.kwai.allin.annotation.AllInChecker;
import com.kwai.common.internal.log.Flog;

class AllInCheckLogger implements AllInChecker.Logger {

    AllInCheckLogger(AllInSdkClient owner) {
        this.owner = owner;
    }

    final AllInSdkClient owner;

    @Override
    public void log(String message) {
        Flog.d("check-allin", message);
    }
}
