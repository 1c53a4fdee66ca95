package com.jb.autoread;

import com.norrobex.prefs.FirstLaunchGuide;

/**
 * Auto reading: pages turn by themselves at the speed set in the reader's settings.
 */
public class AutoReadManager {

	private static final String KEY_SPEED = "auto_read_speed";
	private static final String KEY_ENABLED = "auto_read_enabled";
	/** Seconds a page stays when no speed is set. */
	private static final int DEFAULT_SPEED = 30;

	private static AutoReadManager instance;

	private int speed = DEFAULT_SPEED;
	private boolean enabled;

	public static synchronized AutoReadManager getInstance() {
		if (instance == null) {
			instance = new AutoReadManager();
		}
		return instance;
	}

	/** Reads the auto-read settings again (each time a book opens). */
	public void refreshSettings() {
		try {
			FirstLaunchGuide prefs = FirstLaunchGuide.getInstance();
			speed = Math.max(1, prefs.getInt(KEY_SPEED, DEFAULT_SPEED));
			enabled = prefs.get(KEY_ENABLED, false);
		} catch (RuntimeException e) {
			// No application yet: keep the defaults.
			speed = DEFAULT_SPEED;
			enabled = false;
		}
	}
}
