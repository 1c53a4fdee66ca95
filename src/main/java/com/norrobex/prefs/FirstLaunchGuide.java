package com.norrobex.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.norrobex.AppConfig;

import jb.activity.mbook.NorroBexApplicationLike;

/**
 * The app's key/value store for one-time guide flags, small caches (start page infos, ad data,
 * read message ids...) and the settings the setting screens save. Values live in
 * SharedPreferences of the application, so they survive a restart.
 */
public class FirstLaunchGuide {

	private static final String PREFS_NAME = "norrobex_first_launch_guide";

	/** Prefix of the per-ad show counters; the ad id follows it. */
	public static final String FULLSCREEN_AD_SHOW_TIMES = "fullscreen_ad_show_times";

	/** The start page infos; StartPageView reads this key. */
	private static final String KEY_START_INFOS = "tart_display_start_infos";
	private static final String KEY_SIGN_GUIDE = "guide_pending_sign";
	private static final String KEY_SHELF_MORE_GUIDE = "guide_pending_shelf_more";
	private static final String KEY_LONGPRESS_GUIDE = "guide_pending_longpress";
	private static final String KEY_ACCOUNT_GUIDE = "guide_pending_account";
	private static final String KEY_SHOW_GUIDE = "guide_show_category";
	private static final String KEY_FIRST_LAUNCH = "first_launch";
	private static final String KEY_PUSH_ENABLED = "push_enabled";
	/** The reader's backlight level (0-3). */
	private static final String KEY_BACKLIGHT_LEVEL = "backlight_level";

	private static FirstLaunchGuide instance;

	private final Context context;
	private final SharedPreferences prefs;

	FirstLaunchGuide(Context context) {
		this.context = context;
		this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** The store of the running application (a new application gets a new store). */
	public static synchronized FirstLaunchGuide getInstance() {
		Context app = NorroBexApplicationLike.getAppContext();
		if (instance == null || instance.context != app) {
			instance = new FirstLaunchGuide(app);
		}
		return instance;
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public boolean get(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void put(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	/** Stores the start page infos (a DCDataList's text) where StartPageView looks for them. */
	public void saveStartInfos(String infos) {
		putString(KEY_START_INFOS, infos);
	}

	// ------------------------------------------------------------ one-time guides (pending until shown)

	public boolean isSignGuidePending() {
		return get(KEY_SIGN_GUIDE, true);
	}

	public void setSignGuidePending(boolean pending) {
		put(KEY_SIGN_GUIDE, pending);
	}

	public boolean isShelfMoreGuidePending() {
		return get(KEY_SHELF_MORE_GUIDE, true);
	}

	public void setShelfMoreGuidePending(boolean pending) {
		put(KEY_SHELF_MORE_GUIDE, pending);
	}

	public boolean isLongpressGuidePending() {
		return get(KEY_LONGPRESS_GUIDE, true);
	}

	public void setLongpressGuidePending(boolean pending) {
		put(KEY_LONGPRESS_GUIDE, pending);
	}

	public boolean isAccountGuidePending() {
		return get(KEY_ACCOUNT_GUIDE, true);
	}

	public void setAccountGuidePending(boolean pending) {
		put(KEY_ACCOUNT_GUIDE, pending);
	}

	public boolean isShowGuide() {
		return get(KEY_SHOW_GUIDE, true);
	}

	public void setShowGuide(boolean show) {
		put(KEY_SHOW_GUIDE, show);
	}

	public boolean isFirstLaunch() {
		return get(KEY_FIRST_LAUNCH, true);
	}

	public void setFirstLaunch(boolean first) {
		put(KEY_FIRST_LAUNCH, first);
	}

	public boolean isPushEnabled() {
		return get(KEY_PUSH_ENABLED, true);
	}

	public void setPushEnabled(boolean enabled) {
		put(KEY_PUSH_ENABLED, enabled);
	}

	// ------------------------------------------------------------ settings

	/** Page turn mode: kept with the other settings AppConfig loads at start. */
	public void savePageMode(String mode) {
		AppConfig.setPageMode(mode);
	}

	public void saveImageDownloadMode(int mode) {
		AppConfig.imageDownloadMode = mode;
		AppConfig.save();
	}

	public void saveVolumeSetting(boolean enabled) {
		AppConfig.volumeSetting = enabled;
		AppConfig.save();
	}

	public void saveStatusBarSetting(boolean enabled) {
		AppConfig.statusBarSetting = enabled;
		AppConfig.save();
	}

	public void saveBacklightLevel(int level) {
		putInt(KEY_BACKLIGHT_LEVEL, level);
	}
}
