package com.kwai.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.kwai.common.Code;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.user.UserType;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.kwaigame.client.GameStart;
import com.kwai.opensdk.kwaigame.client.login.KwaiLoginView;
import com.kwai.opensdk.kwaigame.client.login.KwaiTouristsLoginView;
import com.kwai.standin.FreshAppRunner;
import com.kwai.standin.KwaiApp;
import com.kwai.standin.UserRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Login and bind through the Kwai app installed on the device (its stand-in,
 * signed in with a phone), and cancelling there.
 */
@RunWith(FreshAppRunner.class)
public class KwaiAppTest extends ChannelTest {
    /**
     * The system's part: the Kwai app's package installed (its meta-data and certificate), its
     * activity taking the VIEW kwai://authorization intent; and the player signing in on it.
     */
    private String installKwaiApp(String phone) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = KwaiApp.PACKAGE;
        info.signatures = new Signature[] {new Signature(KwaiApp.CERTIFICATE)};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = KwaiApp.PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("authorizationSdkVersionNumber", KwaiApp.API_LEVEL);
        ShadowPackageManager packages = shadowOf(app.activity.getPackageManager());
        packages.installPackage(info);
        ComponentName component = new ComponentName(KwaiApp.PACKAGE, KwaiApp.class.getName());
        packages.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("kwai");
        filter.addDataAuthority("authorization", null);
        packages.addIntentFilterForActivity(component, filter);

        KwaiApp.requestSmsCode(phone);
        assertTrue(KwaiApp.signIn(phone, UserRoutes.smsCode(app.server, phone)));
        return phone;
    }

    /**
     * The system's part: the SDK's VIEW intent goes to the activity that takes it, and the player
     * taps the button of the given tag there.
     */
    @SuppressWarnings("unchecked")
    private void inKwaiAppTap(String tag) throws Exception {
        Intent intent = GameStart.waitFor(() -> {
            Intent next;
            while ((next = shadowOf(app.activity).getNextStartedActivity()) != null) {
                if (Intent.ACTION_VIEW.equals(next.getAction())) {
                    return next;
                }
            }
            return null;
        });
        ActivityInfo target = app.activity.getPackageManager().resolveActivity(intent, 0).activityInfo;
        assertEquals(KwaiApp.PACKAGE, target.packageName);
        Activity kwai = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(target.name), intent)
                .setup().get();
        kwai.getWindow().getDecorView().findViewWithTag(tag).performClick();
    }

    private void waitForAnswer(ChannelTestSupport.UserResult result) throws Exception {
        ChannelTestSupport.waitFor(() -> {
            app.deliverResults();
            return result.account != null || result.errorCode != 0;
        });
    }

    @Test
    public void loginWithTheKwaiAppLogsInWithItsAccount() throws Exception {
        String phone = installKwaiApp("13500000041");

        // cancelled in the Kwai app: the game hears the cancel, and the SDK's screen is gone
        ChannelTestSupport.UserResult cancelled = new ChannelTestSupport.UserResult();
        AllInSDKClient.login(cancelled, UserType.Login.CHANNEL);
        inKwaiAppTap(KwaiApp.TAG_CANCEL);
        waitForAnswer(cancelled);
        assertEquals(Code.LOGIN_FAIL_CANCEL, cancelled.errorCode);
        assertNull(ChannelTestSupport.top());

        // authorized there: the game logs in with the game account of the Kwai app's account
        ChannelTestSupport.UserResult result = new ChannelTestSupport.UserResult();
        AllInSDKClient.login(result, UserType.Login.CHANNEL);
        inKwaiAppTap(KwaiApp.TAG_AUTHORIZE);
        waitForAnswer(result);
        assertNotNull(result.errorMsg, result.account);
        UserRoutes.GameAccount account = UserRoutes.accountByToken(app.server, result.account.getSdkToken());
        assertEquals(phone, UserRoutes.passport(app.server, account.userId).phone);
        assertEquals(account.gameId, AllInSDKClient.getGameId());
    }

    /** The player enters the game as a visitor: the visitor's game account, the result emptied. */
    private UserRoutes.GameAccount enterAsVisitor(ChannelTestSupport.UserResult result) throws Exception {
        ChannelTestSupport.waitFor(ConfigTask::isCreateAccountForVisitor);
        AllInSDKClient.login(result);
        app.view(ChannelTestSupport.waitForTop(KwaiLoginView.class), "tourist_iv").performClick();
        app.view(ChannelTestSupport.waitForTop(KwaiTouristsLoginView.class), "tv_enter_game").performClick();
        waitForAnswer(result);
        assertNotNull(result.errorMsg, result.account);
        UserRoutes.GameAccount visitor = UserRoutes.accountByToken(app.server, result.account.getSdkToken());
        result.account = null;
        return visitor;
    }

    @Test
    public void bindOfAVisitorToTheKwaiAccountKeepsItsGameId() throws Exception {
        ChannelTestSupport.UserResult result = new ChannelTestSupport.UserResult();
        UserRoutes.GameAccount visitor = enterAsVisitor(result);
        assertTrue(visitor.isVisitor());
        String phone = installKwaiApp("13500000042");

        // cancelled in the Kwai app: the game hears the cancel, the account stays a visitor's
        AllInSDKClient.bind(UserType.Login.CHANNEL);
        inKwaiAppTap(KwaiApp.TAG_CANCEL);
        waitForAnswer(result);
        assertEquals(Code.LOGIN_FAIL_CANCEL, result.errorCode);
        assertTrue(visitor.isVisitor());

        // authorized there: the same game account, now the Kwai app's account's, and no view left
        result.errorCode = 0;
        AllInSDKClient.bind(UserType.Login.CHANNEL);
        inKwaiAppTap(KwaiApp.TAG_AUTHORIZE);
        waitForAnswer(result);
        assertNotNull(result.errorMsg, result.account);
        assertEquals(visitor.gameId, result.account.getSdkUserId());
        assertEquals(phone, UserRoutes.passport(app.server, visitor.userId).phone);
        assertEquals(visitor.gameId, AllInSDKClient.getGameId());
        assertNull(ChannelTestSupport.top());
    }

    @Test
    public void aBindWithNoAppTakingTheKwaiLinkEndsInAnError() throws Exception {
        ChannelTestSupport.UserResult result = new ChannelTestSupport.UserResult();
        enterAsVisitor(result);

        // the system: the Kwai app is there, but no activity of it takes the link, and starting
        // an activity nothing takes fails
        installKwaiApp("13500000043");
        shadowOf(app.activity.getPackageManager()).removeActivity(new ComponentName(KwaiApp.PACKAGE, KwaiApp.class.getName()));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AllInSDKClient.bind(UserType.Login.CHANNEL);
        waitForAnswer(result);
        assertNotEquals(0, result.errorCode);
        assertNull(result.account);
    }
}
