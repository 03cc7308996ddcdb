package com.kwai.common.plugins.interfaces;

import android.app.Activity;

import com.kwai.common.pay.AllInPaySupportProviderListener;
import com.kwai.common.renewal.RenewalModel;

import java.util.List;

/**
 * The channel's auto-renewal (subscription) service.
 */
public interface IAutoRenewal {

    /**
     * The pay providers that can sign an agreement, as far as known now.
     */
    List<Integer> getSupportProvider();

    /**
     * Asks the server which pay providers can sign an agreement.
     */
    void getSupportProvider(AllInPaySupportProviderListener listener);

    void renewal(Activity activity, RenewalModel model);

    /**
     * As renewal, letting the player pick the provider.
     */
    void renewalWithUI(Activity activity, RenewalModel model);
}
