/*
 * Drives MainUI under Robolectric through the sign-in flow. A start tap needs the privacy
 * agreement and then a login, and the back key and the logout and settings menu items each open
 * their dialogs. tapStart and press both idle the main looper after acting, so dialogs, toasts and
 * posted work are in place before the next assertion. Login state in YSDKApi and
 * MainUI.gameStarted are static and outlive a test, so resetStatics runs both before and after
 * each test.
 */
package com.lemon.play.supertractor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupMenu;

import com.tencent.tmgp.supertractor.R;
import com.tencent.ysdk.api.YSDKApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @After
    public void resetStatics() {
        MainUI.gameStarted = false;
        YSDKApi.logout();
    }

    static void tapStart(MainUI ui) {
        View v = ui.panelView;
        // Sends only ACTION_DOWN, at half the width and 90% of the height, e.g. (540, 1728) on a
        // 1080×1920 panel; the tests rely on MainUI acting on the down event alone.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0.5f * v.getWidth(), 0.9f * v.getHeight(), 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void press(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Job 3: start tap logged out -> agreement panel, login dialog once agreed, QQ login, game starts.
    @Test
    public void startTapNeedsAgreementAndLogin() {
        resetStatics();
        MainUI ui = LaunchTest.launch();
        View panel = ui.findViewById(R.id.yuedu);
        CheckBox box = (CheckBox) ui.findViewById(R.id.yueducheck);
        tapStart(ui);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("请先同意隐私政策", ShadowToast.getTextOfLatestToast());

        box.performClick();
        tapStart(ui);
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        // Unchecks the box while the login dialog is open, so pressing weixindenglu must refuse,
        // close the dialog and leave the user logged out.
        box.performClick();
        press(login, R.id.weixindenglu);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("你还没有同意"));
        assertFalse(ui.isLoggedIn() || login.isShowing());

        box.performClick();
        tapStart(ui);
        // YSDKApi.login calls the user listener before it returns, so isLoggedIn already holds
        // once press has idled the looper.
        press(ShadowDialog.getLatestDialog(), R.id.qqdenglu);
        assertTrue(ui.isLoggedIn());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        tapStart(ui);
        assertTrue(MainUI.gameStarted);
        assertNotEquals(-1, ui.game.bgIndex);
        assertEquals(11, ui.GetState());
        assertEquals(View.GONE, panel.getVisibility());
    }

    // Jobs 10, 12: back key asks to exit; 注销 logs out, clears and kills after 5 s; 开始 logged out asks to log in.
    @Test
    public void backKeyAndMenuLogoutThenStart() {
        // Stores the agreement before launch, so later start taps in this test go straight to the
        // login dialog with no agreement panel.
        RuntimeEnvironment.getApplication().getSharedPreferences(MainUI.prefsName, 0).edit().putBoolean("ysxy", true).commit();
        resetStatics();
        MainUI ui = LaunchTest.launch();
        assertTrue(ui.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出", shadowOf(exit).getTitle());
        // button2 is the negative button of an AlertDialog; pressing it must leave the activity
        // running.
        press(exit, android.R.id.button2);
        assertFalse(ui.isFinishing());

        tapStart(ui);
        press(ShadowDialog.getLatestDialog(), R.id.qqdenglu);
        tapStart(ui);
        assertTrue(ui.IsBegined());
        ui.menuButton.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's click listener directly with the menu_loginOut item rather than
        // tapping a shown menu; button1 below is the positive button of the confirm dialog.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_loginOut));
        press(ShadowAlertDialog.getLatestAlertDialog(), android.R.id.button1);
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        assertFalse(ui.isLoggedIn());
        assertFalse(ui.getSharedPreferences(MainUI.prefsName, 0).contains("ysxy"));

        shadowOf(ui).clickMenuItem(R.id.menu_settings);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.qqdenglu).isShown());
        // Advances the main looper clock by 5 s, running the delayed work that closes the wait
        // dialog and kills the process, which ShadowProcess records without exiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(wait.isShowing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
