package jb.activity.mbook.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.norrobex.webView.X5WebViewActivity;

/**
 * Opens web links the main screen was started with in the app's own browser. Store links
 * (book, topic, activity) and book files are handled by the main screen itself.
 */
public class UriRouter {
	private static UriRouter instance;

	public static synchronized UriRouter getInstance() {
		if (instance == null) {
			instance = new UriRouter();
		}
		return instance;
	}

	/** True when the uri was an http(s) link and a browser page was opened for it. */
	public boolean handle(Activity activity, Uri uri) {
		if (activity == null || uri == null) {
			return false;
		}
		String scheme = uri.getScheme();
		if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
			return false;
		}
		Intent intent = new Intent(activity, X5WebViewActivity.class);
		intent.putExtra("type", 0);
		intent.putExtra("url", uri.toString());
		activity.startActivity(intent);
		return true;
	}
}
