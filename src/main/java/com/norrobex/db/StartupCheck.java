package com.norrobex.db;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import jb.activity.mbook.utils.log.AppLogger;

/**
 * The start page's check before it goes on: opens (creating or upgrading when needed) the app's
 * database off the main thread, then calls back on the main thread. The callback comes also when
 * the database cannot be opened; the screens then work without stored books.
 */
public class StartupCheck {

	public interface Callback {
		void onReady();
	}

	public void check(Context context, final Callback callback) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!BookDao.getInstance().checkDatabase()) {
					AppLogger.error("StartupCheck: the database could not be opened");
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onReady();
					}
				});
			}
		}, "StartupCheck").start();
	}
}
