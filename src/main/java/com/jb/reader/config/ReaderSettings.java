package com.jb.reader.config;

import com.jb.book.config.ReaderConfig;
import com.norrobex.AppConfig;
import com.norrobex.prefs.FirstLaunchGuide;

/**
 * The reader's settings: the page turn mode (as the index of the setting screen's choices), the
 * backlight time level (0-3) and the page layout.
 */
public class ReaderSettings {

	/** Page turn mode names in the order of scrollMode 0..3 (AppConfig.pageMode holds the name). */
	private static final String[] PAGE_MODES = { "仿真翻页", "上下滑屏", "水平滑屏", "无翻页效果" };

	/** Index of AppConfig.pageMode in the page turn modes; 0 when unknown. */
	public static int scrollMode = 0;
	/** Backlight time level: the screen stays lit 1, 3 or 5 minutes (0 to 2) or always (3); saved as "backlight_level". */
	public static int backlightLevel = 0;

	private static ReaderSettings instance;

	static {
		load();
	}

	private final ReaderConfig readerConfig = new ReaderConfig();

	private ReaderSettings() {
	}

	/** The settings, read again from the saved values. */
	public static synchronized ReaderSettings getInstance() {
		if (instance == null) {
			instance = new ReaderSettings();
		}
		load();
		return instance;
	}

	/** Reads scrollMode and backlightLevel from the saved settings. */
	private static void load() {
		scrollMode = 0;
		for (int i = 0; i < PAGE_MODES.length; i++) {
			if (PAGE_MODES[i].equals(AppConfig.pageMode)) {
				scrollMode = i;
			}
		}
		try {
			backlightLevel = FirstLaunchGuide.getInstance().getInt("backlight_level", backlightLevel);
		} catch (RuntimeException e) {
			// No application yet: the level stays as it is.
		}
	}

	public ReaderConfig getReaderConfig() {
		return readerConfig;
	}
}
