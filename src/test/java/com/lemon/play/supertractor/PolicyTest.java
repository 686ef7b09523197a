/*
 * Checks the privacy agreement dialog of PrivacyPolicyController through MainUI. Links in the
 * yuedutext line open it, 同意 and 不同意 store the "ysxy" preference and set the yueducheck box, and a
 * load while offline shows a retry row instead. tapLink finds a link by its text and fires its
 * span, and shown counts only VISIBLE, not INVISIBLE or GONE. Conditions that may hold only some
 * time after a click are passed to LaunchTest.await rather than asserted at once.
 */
package com.lemon.play.supertractor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lemon.publish.PrivacyPolicyController;
import com.tencent.tmgp.supertractor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;


@RunWith(RobolectricTestRunner.class)
public class PolicyTest {

    static void tapLink(MainUI ui, String link) {
        TextView line = ui.findViewById(R.id.yuedu).findViewById(R.id.yuedutext);
        Spanned text = (Spanned) line.getText();
        int at = text.toString().indexOf(link);
        // Takes the span over the link's first character; the link must appear in the text and
        // carry a ClickableSpan, or the array is empty and [0] throws.
        text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(line);
    }

    static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    // Job 2: the 《用户协议》 link opens the policy, 同意 stores "ysxy" and starts the ad SDK; menu 隐私政策 then only closes.
    @Test
    public void agreeThroughLinkThenMenuShowsClose() throws Exception {
        MainUI ui = LaunchTest.launch();
        PrivacyPolicyController game = ui.game;
        CheckBox check = ui.findViewById(R.id.yueducheck);
        assertFalse(check.isChecked());

        tapLink(ui, "《用户协议》");
        assertTrue(game.agreementDialog.isShowing());
        assertSame(game.agreementDialog, ShadowDialog.getLatestDialog());
        LaunchTest.await(() -> shown(game.agreeButton));
        assertTrue(shown(game.disagreeButton));
        assertFalse(shown(game.closeButton));
        // Not cancelable, so the back key cannot close the dialog without a choice.
        assertFalse(shadowOf(game.agreementDialog).isCancelable());
        assertTrue(game.agreementTextView.getText().toString().contains(game.agreementText.trim()));
        assertNotEquals(game.welcomeText, game.agreementText);

        MMUApplication app = MMUApplication.getInstance();
        game.agreeButton.performClick();
        // The agree click posts message 0 to the application's handler; it stays queued until the
        // main looper idles and has been handled by then.
        assertTrue(app.handler.hasMessages(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.handler.hasMessages(0));
        assertFalse(game.agreementDialog.isShowing());
        // Default false, so a missing key fails this assert just as a stored false would.
        assertTrue(ui.getSharedPreferences(MainUI.prefsName, 0).getBoolean("ysxy", false));
        assertTrue(check.isChecked());

        ui.onOptionsItemSelected(new RoboMenuItem(R.id.yszc));
        LaunchTest.await(() -> !shown(game.hintView));
        assertTrue(shown(game.closeButton));
        assertFalse(shown(game.agreeButton));
        game.closeButton.performClick();
        assertFalse(game.agreementDialog.isShowing());
    }

    // Job 2: offline the dialog offers 重试 (state 2); back online 重试 reaches 同意/不同意; 不同意 stores false.
    @Test
    public void offlineRetryThenDisagree() throws Exception {
        MainUI ui = LaunchTest.launch();
        PrivacyPolicyController game = ui.game;
        ShadowConnectivityManager net = shadowOf((ConnectivityManager) ui.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Keeps the network the shadow reports as connected at first, so it can be restored before
        // the retry.
        NetworkInfo online = ((ConnectivityManager) ui.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        net.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

        tapLink(ui, "《隐私政策》");
        LaunchTest.await(() -> shown(game.retryLayout));
        assertFalse(shown(game.agreeButton));
        assertFalse(shown(game.closeButton));
        assertEquals(game.welcomeText, game.agreementTextView.getText().toString());

        net.setActiveNetworkInfo(online);
        ((ViewGroup) game.retryLayout).getChildAt(1).performClick();
        LaunchTest.await(() -> shown(game.agreeButton));
        assertFalse(shown(game.retryLayout));

        game.disagreeButton.performClick();
        assertFalse(game.agreementDialog.isShowing());
        // Default true, so only a stored false passes: disagreeing must write the key, not just
        // leave it unset.
        assertFalse(ui.getSharedPreferences(MainUI.prefsName, 0).getBoolean("ysxy", true));
        assertFalse(((CheckBox) ui.findViewById(R.id.yueducheck)).isChecked());
    }
}
