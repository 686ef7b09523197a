/*
 * Runs the update check of MainUI against an UpdateServer on a free local port and follows it
 * through the update dialogs and the download of the APK. launchAndCheck writes the update XML,
 * launches MainUI and then cuts short the wait of its update threads so the check runs at once.
 * dialog waits for the prompt by title, and updateAndInstall or updateAndFail presses its positive
 * button and checks the outcome. Resuming is tested by seeding the APK file and DownloadDao
 * records first, and a plain HttpServer stands for a server that ignores Range.
 */
package com.lemon.play.supertractor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ProgressBar;

import com.example.bean.DownloadInfo;
import com.example.db.DownloadDao;
import com.example.multi.UpdateManager;
import com.example.updateserver.UpdateServer;
import com.sun.net.httpserver.HttpServer;
import com.tencent.tmgp.supertractor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Random;
import java.util.concurrent.Executors;

/** Job 14: update check, its dialogs and the 3-thread resumable download from the update server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * 100003 bytes, not a multiple of 3: with the test's block of 100003/3+1 = 33335 the parts are
     * 33335, 33335 and 33333 bytes. Random(14) gives the same content in every run.
     */
    final byte[] apk = new byte[100003];
    /**
     * JUnit builds a new instance per test, so this holds the property as it was before the test
     * changed it; stop puts it back.
     */
    final String property = System.getProperty("updateServerUrl");
    File root;
    UpdateServer server;
    String base;
    String apkBase;
    MainUI ui;

    @Before
    public void serve() throws Exception {
        new Random(14).nextBytes(apk);
        root = Files.createTempDirectory("update").toFile();
        server = new UpdateServer(root);
        // base serves the XML; apkBase, the host the XML names for the APK, is the same server
        // unless a test points it elsewhere.
        apkBase = base = server.start(0);
    }

    // where UpdateManager keeps the APK: AutoUpdate/ under the external storage of the test that first loaded it
    static File apkFile() throws Exception {
        Field dir = UpdateManager.class.getDeclaredField("UPDATE_DIR");
        dir.setAccessible(true);
        File file = new File((String) dir.get(null), "djpokerup.apk");
        file.getParentFile().mkdirs();
        return file;
    }

    @After
    public void stop() {
        server.stop();
        System.setProperty("updateServerUrl", property);
    }

    void launchAndCheck(int force, int notice, boolean withApk) throws Exception {
        File xml = new File(root, "update/" + RuntimeEnvironment.getApplication().getPackageName() + "/up_djpokerup.xml");
        xml.getParentFile().mkdirs();
        // apkpara1 and apkpara2 carry the force and notice values, apkpara4 the APK URL, and
        // apkpara5 and apkpara6 the messages; e.g. force 2 with notice 0 gives the non-cancelable
        // 重要提示 dialog with message "force", while notice 2 gives 友情提示.
        Files.write(xml.toPath(), ("<u><apkpara1 value=\"" + force + "\"/><apkpara2 value=\"" + notice
                + "\"/><apkpara4 value=\"" + apkBase + "djpokerup.apk\"/><apkpara5 value=\"force\"/>"
                + "<apkpara6 value=\"notice\"/></u>").getBytes("GBK"));
        // Without the APK the server answers its path with 404, which the tests expect to end in
        // 下载失败.
        if (withApk) Files.write(new File(root, "djpokerup.apk").toPath(), apk);
        // Ends threads left by earlier launches first, and idling runs what they posted, so only
        // this launch's threads remain for the second call.
        endUpdateWaits();
        shadowOf(Looper.getMainLooper()).idle();
        ui = LaunchTest.launch();
        // Set after the launch but before the waits are cut, so the URL is in place before the
        // released checks run.
        System.setProperty("updateServerUrl", base + "update/");
        endUpdateWaits();
    }

    // cuts short the 10-s sleep of MainUI's update threads (earlier launches' too): their own catch then sends the check
    static void endUpdateWaits() throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Matches threads whose class is declared inside MainUI; join waits until each has
            // finished, so its request is done before the test looks for dialogs.
            if (t.getClass().getEnclosingClass() == MainUI.class) {
                t.interrupt();
                t.join();
            }
        }
    }

    static AlertDialog dialog(String title) throws InterruptedException {
        LaunchTest.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    void updateAndInstall(AlertDialog prompt) throws Exception {
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        ProgressBar bar = progress.findViewById(R.id.updateProgressBar);
        Intent[] install = new Intent[1];
        // The one-element array lets the lambda keep the intent it saw, which a plain local
        // variable cannot.
        LaunchTest.await(() -> (install[0] = shadowOf(ui).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File file = apkFile();
        assertTrue(file.getPath().endsWith("/AutoUpdate/djpokerup.apk"));
        assertEquals(file.getPath(), install[0].getData().getPath());
        // Equal bytes show that the parts fetched by range requests landed at the right offsets.
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertEquals(apk.length, bar.getMax());
        assertEquals(apk.length, bar.getProgress());
        assertFalse(progress.isShowing());
        assertFalse(new DownloadDao(ui).hasRecords(base + "djpokerup.apk"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    void updateAndFail(AlertDialog prompt) throws Exception {
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        LaunchTest.await(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
        assertNull(shadowOf(ui).getNextStartedActivity());
    }

    @Test
    public void forceUpdateTenSecondsAfterLaunchDownloadsAndInstalls() throws Exception {
        launchAndCheck(2, 0, true);
        AlertDialog force = dialog("重要提示");
        assertEquals("force", shadowOf(force).getMessage().toString());
        assertFalse(shadowOf(force).isCancelable());
        updateAndInstall(force);
    }

    @Test
    public void interruptedDownloadResumesFromSavedProgress() throws Exception {
        // Set before the DAO below is created, so it opens the database under this name.
        DownloadDao.dbName = "djpokerup";
        String url = base + "djpokerup.apk";
        int block = apk.length / 3 + 1;
        // Saved progress per thread: part 0 is done (33335 bytes), part 1 has 5000 bytes from
        // offset 33335 and part 2 has 1234 from 66670. The resumed download must still yield the
        // whole APK.
        int[] done = {block, 5000, 1234};
        try (RandomAccessFile raf = new RandomAccessFile(apkFile(), "rw")) {
            raf.setLength(apk.length);
            DownloadDao dao = new DownloadDao(RuntimeEnvironment.getApplication());
            for (int i = 0; i < 3; i++) {
                raf.seek(i * block);
                raf.write(apk, i * block, done[i]);
                DownloadInfo info = new DownloadInfo();
                info.setUrl(url);
                info.setThreadId(String.valueOf(i));
                info.setDownloaded(done[i]);
                dao.insert(info);
            }
        }
        launchAndCheck(2, 0, true);
        updateAndInstall(dialog("重要提示"));
    }

    @Test
    public void noticeUpdateOffersLaterAndMissingApkFails() throws Exception {
        launchAndCheck(0, 2, false);
        AlertDialog notice = dialog("友情提示");
        assertEquals("notice", shadowOf(notice).getMessage().toString());
        assertEquals("暂不更新", notice.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        updateAndFail(notice);
    }

    @Test
    public void serverIgnoringRangeFailsTheDownload() throws Exception {
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        plain.createContext("/", ex -> {
            // Always answers 200 with the whole file, whatever Range header the request carries.
            ex.sendResponseHeaders(200, apk.length);
            ex.getResponseBody().write(apk);
            ex.close();
        });
        plain.setExecutor(Executors.newCachedThreadPool());
        plain.start();
        apkBase = "http://127.0.0.1:" + plain.getAddress().getPort() + "/";
        try {
            // withApk is false, so only the plain server has the APK.
            launchAndCheck(2, 0, false);
            updateAndFail(dialog("重要提示"));
        } finally {
            plain.stop(0);
        }
    }

    @Test
    public void offlineLaunchFindsTheDownloadedApk() throws Exception {
        File file = apkFile();
        Files.copy(Paths.get("target/resources.ap_"), file.toPath(), StandardCopyOption.REPLACE_EXISTING); // version 1, as installed: no longer needed
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        launchAndCheck(2, 0, false);
        // With every network cleared the check cannot reach the server; the test expects the
        // leftover APK file to be removed all the same.
        LaunchTest.await(() -> !file.exists());
    }
}
