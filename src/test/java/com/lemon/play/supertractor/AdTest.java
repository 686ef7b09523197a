/*
 * Checks through MainUI launches that a fresh interstitial request holds ads back, that a click
 * lets one through, and that stored clicks earn an ad-free game.
 */
package com.lemon.play.supertractor;

import static org.junit.Assert.*;

import net.uuapps.ad.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdTest {

    // Job 13: a request takes the 2-minute window, none after a click; the clicks are stored and earn ad-free.
    @Test
    public void interstitialGateClickStopAndAdFree() {
        AdManager.clickCount = 0;
        MainUI ui = LaunchTest.launch();
        ui.loadInterstitialAd();
        // Straight after a fresh launch and load, no ad may show.
        assertFalse(ui.canShowAd());

        ui = LaunchTest.launch();
        ui.onADClicked();
        ui.loadInterstitialAd();
        assertTrue(ui.canShowAd());
        // The first check passes and uses up the chance, so the second fails.
        assertFalse(ui.canShowAd());
        AdManager.clickCount = 0;
        // Clearing the field and reloading proves the click was written to preferences.
        AdManager.loadClickCount(ui);
        assertEquals(1, AdManager.clickCount);
        assertFalse(AdManager.isAdFree(ui));
        ui.onADClicked();
        ui.onADClicked();
        // Three stored clicks reach the ad-free threshold.
        assertTrue(AdManager.isAdFree(ui));
    }
}
