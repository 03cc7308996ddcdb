/*
 * Exposes auto-renewal as a lazily built singleton that forwards each renewal or provider query to
 * whatever implementation getPlugin from the dispatcher base class returns. When there is no
 * implementation, the list query yields an empty list and the void calls do nothing, so listeners
 * are not invoked. The application context is captured at app creation. The activity-init hook is
 * empty, and the running check always answers false.
 */
package com.kwai.opensdk.autorenewal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.kwai.common.pay.AllInPaySupportProviderListener;
import com.kwai.common.plugins.interfaces.IAutoRenewal;
import com.kwai.common.plugins.interfaces.IPlugin;
import com.kwai.common.plugins.router.KwaiBaseDispatcher;
import com.kwai.common.renewal.RenewalModel;

import java.util.Collections;
import java.util.List;

public class AutoRenewalApi extends KwaiBaseDispatcher<IAutoRenewal> implements IAutoRenewal, IPlugin {

    private Context mApplicationContext;

    public static AutoRenewalApi getInstance() {
        return AutoRenewalApi.AutoRenewalApiHolder.INSTANCE;
    }

    @Override
    public List<Integer> getSupportProvider() {
        IAutoRenewal plugin = getPlugin();
        if (plugin != null) {
            return plugin.getSupportProvider();
        }

        // An immutable empty list rather than null, so callers may iterate over it but must not
        // add to it.
        return Collections.emptyList();
    }

    @Override
    public void onAppCreate(Application application) {
        mApplicationContext = application;
    }

    @Override
    public void renewal(Activity context, RenewalModel model) {
        IAutoRenewal plugin = getPlugin();
        if (plugin != null) {
            plugin.renewal(context, model);
        }
    }

    @Override
    public void renewalWithUI(Activity paramContext, RenewalModel model) {
        IAutoRenewal plugin = getPlugin();
        if (plugin != null) {
            plugin.renewalWithUI(paramContext, model);
        }
    }

    @Override
    public void onInitWithActivity() {

    }

    @Override
    public boolean isRuning() {
        return false;
    }

    private AutoRenewalApi() {

    }

    private static class AutoRenewalApiHolder {
        /**
         * The holder class is loaded only on the first getInstance call, so the JVM's class
         * initialization creates the instance once.
         */
        private static AutoRenewalApi INSTANCE = new AutoRenewalApi();
    }

    @Override
    public void getSupportProvider(AllInPaySupportProviderListener listener) {
        IAutoRenewal plugin = getPlugin();
        if (plugin != null) {
            plugin.getSupportProvider(listener);
        }
    }
}
