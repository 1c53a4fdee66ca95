package com.norrobex.start;

import android.content.Context;

import com.norrobex.bookshelf.BookshelfAddDialogLoader;
import com.norrobex.fullscreenad.FullscreenAdManager;
import com.norrobex.net.NetUtil;

/**
 * Runs the data fetches the app makes once it is up: the full-screen ad data and the
 * add-to-shelf dialog lists. Each task sends its request only until it has its data, so running
 * the tasks again (as the main screen does each time the network comes back) fetches only what is
 * still missing.
 */
public class StartTaskManager {

	private static StartTaskManager instance;

	private final Context context;

	private StartTaskManager(Context context) {
		this.context = context;
	}

	public static synchronized StartTaskManager getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != app) {
			instance = new StartTaskManager(app);
		}
		return instance;
	}

	/**
	 * Runs the start tasks. Without force nothing is sent while the device has no network, since
	 * each request would only fail.
	 */
	public void runTasks(boolean force) {
		if (!force && NetUtil.getNetworkType(context) == NetUtil.NET_NONE) {
			return;
		}
		FullscreenAdManager.getInstance().requestAd();
		// getInstance sends the request unless one was sent and has not failed.
		BookshelfAddDialogLoader.getInstance();
	}
}
