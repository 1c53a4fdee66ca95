package com.norrobex.util2;

import android.util.Log;

/** Debug log of the app. */
public class LogUtil {
    public static void log(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
