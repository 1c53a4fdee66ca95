package jb.activity.mbook.utils.log;

import android.util.Log;

/**
 * The app's log, under one tag. A null message is logged as "null".
 */
public class AppLogger {
	private static final String TAG = "NorroBex";

	public static void debug(String message) {
		Log.d(TAG, String.valueOf(message));
	}

	public static void info(String message) {
		Log.i(TAG, String.valueOf(message));
	}

	public static void error(String message) {
		Log.e(TAG, String.valueOf(message));
	}
}
