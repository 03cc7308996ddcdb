/*
 * Runs real-name certification for the SDK's own login by handing the app id, game id and token to
 * CertificationManager. showCertification opens the check on the UI thread over the last known
 * activity and turns its callback into a CertifyResultHandler call. checkCertify reads the current
 * login from the user dispatcher. It then either starts a server query or opens that check, and
 * reports through AllInServer.
 */
package com.kwai.common.mock.certification;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.AllInServer;
import com.kwai.common.GlobalData;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.allin.client.certificaiton.CertificationCallback;
import com.kwai.opensdk.kwaigame.client.certification.CertificationManager;

/**
 * Real-name certification for the SDK's own (mock) login, through the certification screens and
 * requests of CertificationManager.
 */
public class KwaiMockCertification {
    private static final KwaiMockCertification INSTANCE = new KwaiMockCertification();

    public interface CertifyResultHandler {
        void onFailure(int code, String msg);

        void onSuccess();
    }

    private KwaiMockCertification() {
    }

    public static KwaiMockCertification getInstance() {
        return INSTANCE;
    }

    /**
     * Shows the certification screen for the account; without an activity it fails with -1.
     */
    public void showCertification(final String gameId, final String gameToken, final CertifyResultHandler handler) {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                // A missing or finishing activity cannot host the screen, so the handler hears -1
                // and nothing opens.
                Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
                if (activity == null || activity.isFinishing()) {
                    if (handler != null) {
                        handler.onFailure(-1, "activity is null");
                    }
                    return;
                }
                // Both callbacks are passed on unchanged; a null handler drops the outcome.
                CertificationManager.checkUserCertification(activity, new CertificationCallback() {
                    @Override
                    public void onCertificationSuccess() {
                        if (handler != null) {
                            handler.onSuccess();
                        }
                    }

                    @Override
                    public void onCertificationFailure(int errorCode, String errorMsg) {
                        if (handler != null) {
                            handler.onFailure(errorCode, errorMsg);
                        }
                    }
                }, CommonConfig.getInstance().getAppId(), gameId, gameToken, true);
            }
        });
    }

    /**
     * For the logged-in account: with query set, asks the server whether it is certified and
     * adult (the answer reaches AllInServer.onQueryResult); otherwise opens the certification
     * screen and reports its outcome through AllInServer.onRealNameResult. Without a login both
     * report 2004.
     */
    public void checkCertify(final boolean query) {
        final String gameId = KwaiUserDispatcher.getInstance().getGameId();
        final String gameToken = KwaiUserDispatcher.getInstance().getToken();
        // Both the id and the token are needed. If either is empty, CertificationManager is
        // skipped and 2004 is reported; the query path gets a fixed body whose status is "0".
        if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(gameToken)) {
            if (query) {
                AllInServer.getInstance().onQueryResult(2004, "{\"status\":\"0\"}");
            } else {
                AllInServer.getInstance().onRealNameResult(2004, "not login");
            }
            return;
        }
        if (query) {
            // The query runs in a task given to ThreadUtil.execute and uses the global context, so
            // it needs no activity. Its answer is not delivered by this method.
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    Context context = GlobalData.getContext();
                    CertificationManager.queryUserCertification(context, CommonConfig.getInstance().getAppId(), gameId, gameToken);
                }
            });
        } else {
            showCertification(gameId, gameToken, new CertifyResultHandler() {
                @Override
                public void onFailure(int code, String msg) {
                    AllInServer.getInstance().onRealNameResult(code, msg);
                }

                @Override
                public void onSuccess() {
                    // Success is reported as code 0 with "success", while failures keep
                    // CertificationManager's code and message.
                    AllInServer.getInstance().onRealNameResult(0, "success");
                }
            });
        }
    }
}
