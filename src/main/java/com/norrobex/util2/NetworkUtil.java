package com.norrobex.util2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import jb.activity.mbook.NorroBexApplicationLike;

/**
 * Network state of the device.
 */
public class NetworkUtil {

	/** True when a network is connected; false also before the application has started. */
	public static boolean isAvailable() {
		Context context = NorroBexApplicationLike.getAppContext();
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
