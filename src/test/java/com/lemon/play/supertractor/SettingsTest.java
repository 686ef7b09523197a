/*
 * Checks that choices made in the Settings activity reach the PrivacyPolicyController fields of
 * MainUI and persist across launches. change opens Settings the way the options menu item does,
 * taps rows and dialog entries in pairs, then finishes it and hands MainUI the result. Card
 * bitmaps are compared by identity to tell whether the card images were reloaded.
 */
package com.lemon.play.supertractor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.lemon.publish.PrivacyPolicyController;
import com.tencent.tmgp.supertractor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    // rows of R.xml.options: 0 声音, 1 牌面风格, 2 出牌提示, 3 左手模式, 4 背景; item picks a list entry, -1 toggles a checkbox
    static Settings change(MainUI ui, int... rowItem) {
        ui.onOptionsItemSelected(new RoboMenuItem(R.id.menu_options));
        ShadowActivity.IntentForResult started = shadowOf(ui).getNextStartedActivityForResult();
        assertEquals(0, started.requestCode);
        // Builds Settings from the very intent MainUI sent; setup takes it through create, start
        // and resume.
        Settings s = Robolectric.buildActivity(Settings.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < rowItem.length; i += 2) {
            shadowOf(s.getListView()).performItemClick(rowItem[i]);
            // Item -1 marks a checkbox row, toggled by the row click alone; otherwise a list
            // dialog opens and that entry is picked, e.g. the pair 4, 3 picks entry 3 of the
            // background list. Arguments must come in pairs.
            if (rowItem[i + 1] >= 0) {
                shadowOf(Looper.getMainLooper()).idle();
                AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
                shadowOf(list.getListView()).performItemClick(rowItem[i + 1]);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        s.finish();
        // Delivers RESULT_CANCELED with no data, so the settings must apply on return whatever the
        // result code.
        shadowOf(ui).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        return s;
    }

    // Job 11: settings from menu 设置 apply on return; the background only once a game started; all survive a relaunch.
    @Test
    public void settingsApplyOnReturnAndSurviveRelaunch() {
        MainUI ui = LaunchTest.launch();
        PrivacyPolicyController game = ui.game;
        Bitmap card = ui.panelView.board.cardImages[0];

        Settings s = change(ui, 0, -1, 1, 1, 2, -1, 3, -1, 4, 3);
        assertEquals("厚重", s.cardStylePref.getSummary());
        assertEquals("黑布", s.backgroundPref.getSummary());
        assertEquals(0, game.soundOpened);
        assertEquals(1, game.viewCardIndex);
        assertNotSame(card, ui.panelView.board.cardImages[0]);
        assertTrue(game.hintEnabled);
        assertTrue(game.handMode);
        // Background stays -1 since no game has started; the next change, made with gameStarted
        // set, does apply it.
        assertEquals(-1, game.bgIndex);

        MainUI.gameStarted = true;
        card = ui.panelView.board.cardImages[0];
        change(ui, 4, 5);
        assertEquals(5, game.bgIndex);
        assertSame(card, ui.panelView.board.cardImages[0]);

        ui = LaunchTest.launch();
        assertEquals(0, ui.game.soundOpened);
        assertEquals(1, ui.game.viewCardIndex);
        assertTrue(ui.game.hintEnabled);
        assertTrue(ui.game.handMode);
        assertEquals(-1, ui.game.bgIndex);
        assertEquals("唯美绿", change(ui).backgroundPref.getSummary());

        MainUI.instance = null; // as when the system brings back Settings alone
        // Built with no intent and no MainUI instance; toggling rows 2 and 3 must still be saved,
        // as the relaunch below reads both back as false.
        Settings alone = Robolectric.buildActivity(Settings.class).setup().get();
        shadowOf(alone.getListView()).performItemClick(2);
        shadowOf(alone.getListView()).performItemClick(3);
        ui = LaunchTest.launch();
        assertFalse(ui.game.hintEnabled);
        assertFalse(ui.game.handMode);
    }
}
