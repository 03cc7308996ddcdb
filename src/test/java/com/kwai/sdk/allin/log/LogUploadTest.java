package com.kwai.sdk.allin.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.manager.LogReportManager;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.account.AccountModel;
import com.kwai.common.utils.DataUtil;
import com.kwai.opensdk.kwaigame.client.GameStart;
import com.kwai.standin.LogRoutes;
import com.kwai.standin.StandInServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.kwai.standin.FreshAppRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * When the operator asks for a player's logs, the next
 * heartbeat's answer asks the SDK for them; it zips its log files and sends them to the upload
 * service as multipart, then registers the uploaded file as a log.
 */
@RunWith(FreshAppRunner.class)
public class LogUploadTest {
    private static StandInServer server;

    /** The Application starts before each test, so the server must be known before that. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = LogTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        LogTestSupport.stopServer(server);
    }

    @Before
    public void setUp() throws Exception {
        LogTestSupport.clear(server);
    }

    @After
    public void tearDown() {
        KwaiUserDispatcher.getInstance().logoff();
    }

    @Test
    public void theOperatorsAskUploadsTheLogsAtTheNextHeartbeat() throws Exception {
        GameStart game = new GameStart(server);
        try {
            AccountModel player = game.login("13700000010");
            // the game keeps its own log beside the SDK's, and the SDK sends both
            File gameLogs = new File(GlobalData.getContext().getFilesDir(), "game-logs");
            assertTrue(gameLogs.isDirectory() || gameLogs.mkdirs());
            java.nio.file.Files.write(new File(gameLogs, "game.log").toPath(),
                    "the line the support team looks for\n".getBytes(StandardCharsets.UTF_8));
            LogReportManager.setGameLogDir(gameLogs.getAbsolutePath());
            Flog.e("LogUploadTest", "upload requested");

            // the operator asks for the player's logs; the player leaves the game
            LogRoutes.askForLogs(server, player.getSdkUserId());
            game.controller.pause().stop();

            LogTestSupport.waitFor(() -> !LogRoutes.savedLogs(server).isEmpty());
            LogRoutes.UploadedFile upload = LogRoutes.uploads(server).get(0);
            assertEquals("file", upload.fieldName);
            // the SDK names the part by the file path from its last "/" on
            assertEquals("/log.zip", upload.fileName);
            assertEquals(player.getSdkUserId(), upload.gameId);
            assertEquals(player.getSdkToken(), upload.gameToken);
            assertEquals(GlobalData.getPropertieByKey("kwai_app_id", ""), upload.appId);
            assertTrue(zipText(upload.content).contains("the line the support team looks for"));
            assertEquals(upload.uri, LogRoutes.savedLogs(server).get(0));
            // done: nothing left to retry, and the zip is gone
            LogTestSupport.waitFor(() -> DataUtil.getSPValue("pref_key_log_report").isEmpty());
            assertTrue(!new File(DataUtil.getRootDir(GlobalData.getContext()), "log.zip").exists());
        } finally {
            game.close();
        }
    }

    @Test
    public void withoutALoggedInUserNothingIsSentAndNothingKept() throws Exception {
        LogReportManager.reportLog("{\"need_upload\":true,\"force_upload\":true}");
        Thread.sleep(300);
        assertTrue(LogRoutes.uploads(server).isEmpty());
        assertEquals("", DataUtil.getSPValue("pref_key_log_report"));
    }

    private static String zipText(byte[] zip) throws Exception {
        StringBuilder text = new StringBuilder();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            ZipEntry entry;
            byte[] buf = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                assertNotNull(entry.getName());
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                text.append(new String(out.toByteArray(), StandardCharsets.UTF_8));
            }
        }
        return text.toString();
    }
}
