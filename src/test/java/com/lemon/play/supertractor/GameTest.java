/*
 * Plays a round of the game under Robolectric, as the player would, through touches on the panel.
 * startGame seeds the dealer and hint preferences, launches, logs in, taps start and declares
 * trumps; bury leaves exactly eight cards; the tests then lead tricks with the on-screen buttons.
 * idle advances the paused main looper so the game's delayed steps run, then draws a frame. As the
 * asserts use them, states are 11 after start, 12 while declaring, 16 burying, 17 playing, 19 the
 * round result and 20 the previous-trick view.
 */
package com.lemon.play.supertractor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Jobs 4-9: a game from the start button, played as the player would, through the panel's touch handling. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    MainUI ui;
    TractorTableView board;
    /**
     * An 800 by 480 offscreen target, since drawing needs a Canvas.
     */
    Bitmap frame = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);

    /** Runs the looper for ms, then draws a frame as the screen would. */
    void idle(long ms) {
        // Advances the looper's clock by ms and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        ui.panelView.draw(new Canvas(frame));
    }

    void touch(int action, float x, float y) {
        // Down and event time 0 and no meta state.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        ui.panelView.dispatchTouchEvent(e);
        e.recycle();
    }

    void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    void press(Point p) {
        // Taps the centre of the button whose top-left corner is p.
        tap(p.x + board.buttonSize.x / 2, p.y + board.buttonSize.y / 2);
    }

    String latestMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Empty string when no dialog is open, so callers can use contains or equals without null
        // checks.
        return d != null && d.isShowing() ? shadowOf(d).getMessage().toString() : "";
    }

    /** Launches, logs in, taps start and declares when the player can, until the player must act in 16 or 17. */
    void startGame(boolean hints) {
        // Seeds player 0 as the dealer.
        RuntimeEnvironment.getApplication().getSharedPreferences(MainUI.prefsName, 0).edit().putInt("ZhuangIndex", 0).commit();
        // Sets the hint setting in the default preferences before launch, where loadSettings reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("chupaitishi", hints).commit();
        ui = LaunchTest.launch();
        ui.prepareYsdk();
        YSDKApi.login(ePlatform.QQ);
        board = ui.panelView.board;
        // Draws one frame before the first tap, which is placed from board's width and height.
        idle(0);
        // The start button sits at the centre bottom, e.g. (400, 432) on an 800 by 480 board.
        tap(board.width / 2, board.height * 0.9f);
        assertTrue(MainUI.gameStarted);
        assertNotEquals(-1, ui.game.bgIndex);
        assertEquals(11, ui.GetState());
        // && binds tighter than ||, so this stops at state 16, or at 17 while waiting; 400 steps
        // of 100 ms bound it to 40 s of game time.
        for (int step = 0; step < 400 && !(ui.GetState() == 16 || ui.GetState() == 17 && ui.IsWaiting()); step++) {
            if (ui.GetState() == 12 && !ui.HasLighted()) {
                // Taps every light point from 5 down to 0 that the player may light.
                for (int i = 5; i >= 0; i--) {
                    if (ui.IsPeople0CanLight(i)) {
                        tap(board.lightPoints[i].x + board.lightSize.x / 2, board.lightPoints[i].y + board.lightSize.y / 2);
                    }
                }
            }
            idle(100);
        }
        assertTrue(ui.HasLighted());
        assertTrue(ui.GetZhuangIndex() >= 0);
    }

    void bury() {
        assertEquals(16, ui.GetState());
        // 25 dealt cards plus the eight picked up.
        assertEquals(33, ui.GetCardCount(0));
        // Seven selected is one short of the eight needed.
        for (int i = 0; i < 7; i++) board.selectedIndices.add(i);
        press(board.kouButtonPoint);
        assertEquals("留底数量不对！", latestMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Adds indices 7 to 25, giving 26 selected, which is also rejected.
        for (int i = 7; i < 26; i++) board.selectedIndices.add(i);
        press(board.kouButtonPoint);
        assertEquals("留底数量不对！", latestMessage());
        // Clearing positions 8 to 25 leaves indices 0 to 7, exactly eight cards.
        board.selectedIndices.subList(8, 26).clear();
        press(board.kouButtonPoint);
        // 33 minus 8 buried.
        assertEquals(25, ui.GetCardCount(0));
        idle(100);
    }

    @Test
    public void roundPlaysToTheResultAndTheNextDeal() {
        startGame(false);
        bury();
        while (!(ui.GetState() == 17 && ui.IsWaiting())) idle(500);
        assertEquals(0, ui.GetChuPaiIndex()); // the dealer leads
        assertTrue(board.selectedIndices.isEmpty());
        board.selectedIndices.add(0); // a plain card and a trump
        board.selectedIndices.add(ui.GetCardCount(0) - 1);
        press(board.leftButtonPoint);
        // The mixed lead is refused and the selection cleared.
        assertEquals("当前不能出太多花色，你太着急了！", latestMessage());
        assertTrue(board.selectedIndices.isEmpty());
        int up0 = ui.GetUpNum0(), up1 = ui.GetUpNum1(), dealer = ui.GetZhuangIndex();
        // Up to 30 tricks, stopping early once a dialog reports a win or a loss.
        for (int trick = 0; trick < 30 && !latestMessage().contains("胜利") && !latestMessage().contains("输了"); trick++) {
            while (!(ui.GetState() == 17 && ui.IsWaiting()) && ui.GetState() != 19) idle(500);
            if (ui.GetState() == 19) break;
            int cards = ui.GetCardCount(0);
            press(board.leftButtonPoint); // 出牌 with nothing selected takes the hint
            assertFalse(board.selectedIndices.isEmpty());
            // The second press plays the selected hint.
            press(board.leftButtonPoint);
            assertTrue(ui.GetCardCount(0) < cards);
            idle(1000);
        }
        assertEquals(19, ui.GetState());
        assertEquals(0, ui.GetCardCount(0));
        int score = ui.GetCurScore();
        // Either a side's level changed or the dealer passed on.
        boolean dealersUp = ui.GetUpNum0() != up0 || ui.GetUpNum1() != up1;
        assertTrue(dealersUp || ui.GetZhuangIndex() != dealer);
        SharedPreferences saved = ui.getSharedPreferences(MainUI.prefsName, 0);
        // A positive score is saved as is, otherwise halved with truncation toward zero, e.g. -25
        // is saved as -12.
        assertEquals(score > 0 ? score : score / 2, saved.getInt("SelfScore0", -99));
        assertEquals(ui.GetUpNum0(), saved.getInt("UpNum0", -1));
        assertEquals(ui.GetUpNum1(), saved.getInt("UpNum1", -1));
        assertEquals(ui.GetZhuangIndex(), saved.getInt("ZhuangIndex", -2));

        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        result.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 继续
        // 1100 ms lets the next deal begin, back in state 11.
        idle(1100);
        assertEquals(11, ui.GetState());
    }

    @Test
    public void dragSelectsAndDeselectsAndBackShowsThePreviousTrick() {
        startGame(true);
        bury();
        while (!(ui.GetState() == 17 && ui.IsWaiting())) idle(500);
        assertFalse(board.selectedIndices.isEmpty()); // 出牌提示 selects the hint
        // Clears the hint's selection and redraws before the drag.
        board.clearSelected();
        ui.panelView.invalidate();
        // Vertical middle of row 1 and the centre of its first card.
        float y = board.row1Y + board.cardHeight / 2;
        float x0 = board.row1StartX + board.row1Step / 2;
        touch(MotionEvent.ACTION_DOWN, x0, y);
        touch(MotionEvent.ACTION_MOVE, x0 + board.row1Step, y);
        touch(MotionEvent.ACTION_MOVE, x0 + 2 * board.row1Step, y);
        touch(MotionEvent.ACTION_UP, x0 + 2 * board.row1Step, y);
        // Row 1 indices follow the row0Count cards of row 0.
        int first = board.row0Count;
        assertTrue(board.isSelected(first) && board.isSelected(first + 1) && board.isSelected(first + 2));
        // Dragging across three cards selects exactly those three.
        assertEquals(3, board.selectedIndices.size());
        touch(MotionEvent.ACTION_DOWN, x0, y);
        touch(MotionEvent.ACTION_MOVE, x0 + board.row1Step, y);
        touch(MotionEvent.ACTION_UP, x0 + board.row1Step, y);
        // Dragging again over the first two deselects them, leaving only the third.
        assertEquals(1, board.selectedIndices.size());
        assertTrue(board.isSelected(first + 2));

        press(board.rightButtonPoint); // the back button shows the previous trick for 3 s
        assertEquals(20, ui.GetState());
        idle(2900);
        // Still showing at 2.9 s; the view returns to play between 2.9 and 3.1 s.
        assertEquals(20, ui.GetState());
        idle(200);
        assertEquals(17, ui.GetState());
    }
}
