package com.kwai.common.plugins.interfaces;

import android.app.Activity;

import com.kwai.common.internal.report.model.ReportModel;

/**
 * The channel's account service. Results go to the user listener through AllInServer.
 */
public interface IUser {

    void login();

    void logoff();

    void switchLogin();

    void showFloat(Activity activity);

    void hideFloat(Activity activity);

    void showAccountCenter(Activity activity);

    void realNameRegister();

    void queryAntiAddiction();

    /**
     * The game's role data (create role, level up, enter server, ...).
     */
    void reportExtraData(ReportModel model);
}
