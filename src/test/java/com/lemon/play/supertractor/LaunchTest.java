/*
 * Launches MainUI from the package's launch intent under Robolectric; launch() is also used by the
 * other tests. The first test seeds saved levels, checks that the start screen loads them and
 * shows the warning dialog, then saves a PNG of the window under target. The second sends
 * connectivity broadcasts, checks the count the receiver keeps after each, and checks that the
 * receiver is registered while the activity lives and released after destroy.
 */
package com.lemon.play.supertractor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.os.Looper;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** Job 1 (and the README's start command): the launcher starts the start screen and saves a picture of it. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    static MainUI launch() {
        // gameStarted is static, so it is cleared in case an earlier test in the same run set it.
        MainUI.gameStarted = false;
        Context app = RuntimeEnvironment.getApplication();
        // Uses the launcher intent, so the manifest's launcher entry is exercised.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup drives the activity through create, start and resume until visible.
        MainUI ui = Robolectric.buildActivity(MainUI.class, intent).setup().get();
        // Runs the tasks those steps posted.
        shadowOf(Looper.getMainLooper()).idle();
        return ui;
    }

    /** Runs the main looper until done holds, for at most 10 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Checks up to 200 times, 50 ms apart, so about 10 s; the assert fails on the 200th check.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue(i < 200);
            // A real sleep gives background threads time to finish between looper runs.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void launcherShowsStartScreenWithSavedLevels() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The manifest must name MMUApplication as the application.
        assertTrue(app instanceof MMUApplication);
        // Seeds the saved score, both levels and the dealer for the launch to read.
        app.getSharedPreferences(MainUI.prefsName, 0).edit()
                .putInt("SelfScore0", 7).putInt("UpNum0", 5).putInt("UpNum1", 9).putInt("ZhuangIndex", 1).commit();

        MainUI ui = launch();

        // Still -1, the start-screen value, since no game has started.
        assertEquals(-1, ui.game.bgIndex);
        assertEquals(10, ui.GetState());
        assertFalse(ui.IsBegined());
        assertEquals(7, ui.selfScore);
        assertEquals(5, ui.GetUpNum0());
        assertEquals(9, ui.GetUpNum1());
        assertEquals(1, ui.GetZhuangIndex());
        assertNotNull(ui.panelView.board.background);
        assertNotNull(ui.panelView.board.shilingImage);
        // job 15: this build is not signed with the release key, so the tamper warning shows
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());

        View root = ui.getWindow().getDecorView();
        // Sized from the laid-out window.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // A path relative to the working directory; the target folder must exist or
        // FileOutputStream throws.
        File out = new File("target/start-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        assertTrue(out.length() > 0);
        // The start screen lays out in landscape.
        assertTrue(root.getWidth() > root.getHeight());
    }

    // Job 16: the network receiver counts connections, resets on a disconnect and is released in onDestroy.
    @Test
    public void networkReceiverCountsConnections() {
        MainUI.gameStarted = false;
        // The count is static, so it is reset before the broadcasts.
        MainUI.networkConnectCount = 0;
        ActivityController<MainUI> controller = Robolectric.buildActivity(MainUI.class).setup();
        MainUI.NetworkReceiver receiver = controller.get().networkReceiver;
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver == receiver));
        String counts = "";
        for (State state : new State[] {State.CONNECTED, State.CONNECTED, State.DISCONNECTED, State.CONNECTED}) {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                    ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state)));
            shadowOf(Looper.getMainLooper()).idle();
            counts += MainUI.networkConnectCount;
        }
        // Each CONNECTED adds one and DISCONNECTED resets to zero: 1, 2, 0, 1.
        assertEquals("1201", counts);
        // destroy runs onDestroy, which must unregister the receiver.
        controller.destroy();
        assertFalse(shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver == receiver));
    }
}
