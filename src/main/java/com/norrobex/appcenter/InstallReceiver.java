package com.norrobex.appcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.norrobex.net.ProtocolRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Hears apps being installed or replaced. An app the user fetched for points (watchInstall) is
 * reported once to the server through its link when its package arrives, so that its points are
 * credited.
 */
public class InstallReceiver extends BroadcastReceiver {

	/** Package name to the link that reports its install, for apps being fetched. */
	private static final Map<String, String> watched = new HashMap<String, String>();

	/** Notes that the app of packageName is being fetched and its install is reported to url. */
	public static void watchInstall(String packageName, String url) {
		if (TextUtils.isEmpty(packageName)) {
			return;
		}
		synchronized (watched) {
			watched.put(packageName, url);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!Intent.ACTION_PACKAGE_ADDED.equals(action) && !Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
			return;
		}
		Uri data = intent.getData();
		if (data == null) {
			return;
		}
		String url;
		synchronized (watched) {
			url = watched.remove(data.getSchemeSpecificPart());
		}
		if (!TextUtils.isEmpty(url)) {
			ProtocolRequest request = new ProtocolRequest(url);
			request.setSilent(true);
			request.send();
		}
	}
}
