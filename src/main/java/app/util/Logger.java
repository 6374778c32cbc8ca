/*
 * Writes error messages to the Android log under the tag "Radio".
 */
package app.util;

import android.util.Log;

public class Logger {
    public static void error(String message) {
        Log.e("Radio", message);
    }
}
