package com.norrobex.util2;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Page statistics kept in memory for this process: how often each screen was left.
 */
public class ActivityStats {
	private static final Map<String, Integer> pauseCounts = new HashMap<String, Integer>();

	/** Counts one pause of the activity's screen. */
	public static synchronized void onPause(Activity activity) {
		if (activity == null) {
			return;
		}
		String page = activity.getClass().getName();
		Integer count = pauseCounts.get(page);
		pauseCounts.put(page, count == null ? 1 : count + 1);
	}
}
