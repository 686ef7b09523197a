package net.uuapps.ad;

import android.content.Context;

/** Counts the player's ad clicks across launches; enough clicks earn an ad-free game. */
public class AdManager {
    private static final String PREFS_NAME = "net.uuapps.ad";
    private static final String KEY_CLICK_COUNT = "clickCount";
    /** The game is ad-free once this many ad clicks are stored. */
    private static final int AD_FREE_CLICKS = 3;

    /**
     * This is a cache of the stored count, refreshed by loadClickCount and isAdFree.
     * saveClickCount does not update it.
     */
    public static int clickCount;

    public static void loadClickCount(Context context) {
        clickCount = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(KEY_CLICK_COUNT, 0);
    }

    public static void saveClickCount(Context context, int count) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(KEY_CLICK_COUNT, count).commit();
    }

    public static boolean isAdFree(Context context) {
        loadClickCount(context);
        // E.g. 2 stored clicks give false and 3 give true.
        return clickCount >= AD_FREE_CLICKS;
    }
}
