package com.jiubang.sms;

import android.app.Activity;

/*
 * Plain stand-in for the SMS auto-read SDK's LoadingHelper (com.jiubang.sms), not a rebuild of it.
 * It reads no SMS: show() only remembers the waiting callback and dismiss() forgets it, so the user
 * types the code.
 */
public class LoadingHelper {
	private static LoadingHelper instance;
	private DialogCallback callback;

	private LoadingHelper() {
	}

	public static synchronized LoadingHelper getInstance() {
		if (instance == null) {
			instance = new LoadingHelper();
		}
		return instance;
	}

	/** Starts waiting for an SMS matching the key (a message template) from the sender. */
	public void show(Activity activity, String sender, String key, DialogCallback callback) {
		this.callback = callback;
	}

	/** Stops waiting. */
	public void dismiss(Activity activity) {
		callback = null;
	}
}
