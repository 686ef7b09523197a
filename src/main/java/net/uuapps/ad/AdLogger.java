/*
 * Writes ad messages to the Android log at debug level.
 */
package net.uuapps.ad;

import android.util.Log;

public class AdLogger {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
