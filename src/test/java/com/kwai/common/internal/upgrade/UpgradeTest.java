package com.kwai.common.internal.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.kwai.opensdk.kwaigame.client.GameStart;
import com.kwai.opensdk.kwaigame.client.GameTest;
import com.kwai.standin.ClientRoutes;
import com.kwai.standin.FreshAppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The app's upgrade, from its start: a version the operator published is offered, downloaded and
 * installed; a closed optional tip and an APK of another package.
 */
@RunWith(FreshAppRunner.class)
public class UpgradeTest extends GameTest {
    /** The build's packed resources: an APK of the app's own package. */
    private static byte[] ownApk() throws Exception {
        return Files.readAllBytes(Paths.get("target/resources.ap_"));
    }

    /** The dialog on screen whose view of the given tag shows, or null. */
    private static Dialog shown(String tag) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.getWindow().getDecorView().findViewWithTag(tag) != null
                ? dialog : null;
    }

    private static View view(Dialog dialog, String tag) {
        return dialog.getWindow().getDecorView().findViewWithTag(tag);
    }

    /** Waits (at most 20 s) as time passes on the device's clock, until the condition gives a value. */
    private static <T> T whileTimePasses(java.util.concurrent.Callable<T> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            T value = condition.call();
            if (value != null) {
                return value;
            }
            GameStart.pass(200);
        }
        throw new AssertionError("timed out waiting");
    }

    private Intent nextInstall() throws Exception {
        return GameStart.waitFor(() -> {
            Intent intent;
            while ((intent = shadowOf(app.activity).getNextStartedActivity()) != null) {
                if (Intent.ACTION_VIEW.equals(intent.getAction())
                        && "application/vnd.android.package-archive".equals(intent.getType())) {
                    return intent;
                }
            }
            return null;
        });
    }

    @Test
    public void aPublishedVersionIsOfferedDownloadedAndInstalled() throws Exception {
        ClientRoutes.publishVersion(server, GameStart.APP_ID, 2, "1.1", "新关卡与修复", false, ownApk());
        app = new GameStart(server);

        Dialog tip = GameStart.waitFor(() -> shown("bottom_tv"));
        assertEquals("新关卡与修复", ((TextView) view(tip, "tip_tv")).getText().toString());
        view(tip, "bottom_tv").performClick();

        // the progress dialog, then the download completes and the install tip shows
        Dialog install = whileTimePasses(() -> shown("install_tv"));
        File apk = new File(UpdateManager.getInstance().getApkDownloadPath());
        assertEquals(ownApk().length, Files.size(apk.toPath()));
        nextInstall();
        view(install, "install_tv").performClick();
        Intent asked = nextInstall();
        assertEquals("content", asked.getData().getScheme());
        assertEquals(app.activity.getPackageName() + ".allin.fileprovider", asked.getData().getAuthority());
    }

    @Test
    public void anOptionalTipClosedLetsTheGameGoOnAndIsNotShownAgain() throws Exception {
        ClientRoutes.publishVersion(server, GameStart.APP_ID, 2, "1.1", "新关卡与修复", false, ownApk());
        app = new GameStart(server);
        Dialog tip = GameStart.waitFor(() -> shown("bottom_tv"));
        tip.cancel();
        // the player logs in, with no tip again
        app.login("13800138000");
        assertFalse(shown("bottom_tv") != null);
    }

    @Test
    public void anApkOfAnotherPackageIsNotInstalledAndIsDeleted() throws Exception {
        ClientRoutes.publishVersion(server, GameStart.APP_ID, 2, "1.1", "新关卡与修复", false,
                Files.readAllBytes(Paths.get("/usr/share/android-framework-res/framework-res.apk")));
        app = new GameStart(server);
        view(GameStart.waitFor(() -> shown("bottom_tv")), "bottom_tv").performClick();
        GameStart.waitForToast("install cancel ,apk illege");
        assertFalse(new File(UpdateManager.getInstance().getApkDownloadPath()).exists());
    }
}
