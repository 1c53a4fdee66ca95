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

	/** An http(s) uri opens a browser page for it; any other uri is left alone. */
	public void handle(Activity activity, Uri uri) {
		if (activity == null || uri == null) {
			return;
		}
		String scheme = uri.getScheme();
		if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
			return;
		}
		Intent intent = new Intent(activity, X5WebViewActivity.class);
		intent.putExtra("type", 0);
		intent.putExtra("url", uri.toString());
		activity.startActivity(intent);
	}
}
