package jb.activity.mbook.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Night mode and its dark mask. The mask is a view the screen creates (a translucent black
 * colour); it is laid over the whole window, status bar area included, and shows only while
 * night mode is on. Night mode is the "night_mode" flag of the "norrobex_theme" preferences.
 */
public class StatusBarUtil {
	static final String PREFS_NAME = "norrobex_theme";
	static final String KEY_NIGHT_MODE = "night_mode";

	/** True while night mode is on. */
	public static boolean isNightMode(Context context) {
		if (context == null) {
			return false;
		}
		return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.getBoolean(KEY_NIGHT_MODE, false);
	}

	/**
	 * Lays the mask over the activity's window when it is not there yet and shows it only in
	 * night mode. With refresh set (after a night mode or theme change) a mask already in place is
	 * also brought back on top of anything added to the window since.
	 */
	public static void applyMask(Activity activity, View mask, boolean refresh) {
		if (activity == null || mask == null) {
			return;
		}
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		if (mask.getParent() == null) {
			decor.addView(mask, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		} else if (refresh && mask.getParent() == decor) {
			mask.bringToFront();
		}
		// The mask only darkens; touches go through to the screen below.
		mask.setClickable(false);
		mask.setFocusable(false);
		mask.setVisibility(isNightMode(activity) ? View.VISIBLE : View.GONE);
	}
}
