package jb.activity.mbook.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values of the signed-in user and of the app's daily states, kept in the preferences.
 * Every getter reads back what the matching setter stored; a value never stored reads as ""
 * (or 0), except getSavedString, which gives null.
 */
public class AppUtils {
	private static final String PREFS_NAME = "norrobex_app_utils";

	private static final String KEY_LOGIN_TYPE = "login_type";
	private static final String KEY_NICKNAME = "nickname";
	private static final String KEY_SEX = "sex";
	private static final String KEY_HEAD_URL = "head_url";
	private static final String KEY_QQ_OPEN_ID = "qq_open_id";
	private static final String KEY_QQ_ACCESS_TOKEN = "qq_access_token";
	private static final String KEY_AVATAR_FLAG = "avatar_flag";
	private static final String KEY_LAST_NOTIFY_TIME = "last_notify_time";
	private static final String KEY_LAST_CHECK_DAY = "last_check_day";
	private static final String KEY_MISSION_STATUS = "mission_status";
	private static final String KEY_READ_STATE = "read_state_";
	private static final String KEY_PAUSE_TIME = "pause_time";
	private static final String KEY_DURATION_TIME = "duration_time";
	private static final String KEY_BAG_DATA = "bag_data";
	private static final String KEY_BAG_REMOVED = "bag_removed_";
	private static final String KEY_SAVED = "saved_";

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static boolean putString(Context context, String key, String value) {
		return prefs(context).edit().putString(key, value).commit();
	}

	private static String getString(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	// ---------------------------------------------------------------- sign-in kind and profile

	/** How the user signed in: 0 with the app's own account, 1 with QQ, 2 with WeChat. */
	public static int getLoginType(Context context) {
		return prefs(context).getInt(KEY_LOGIN_TYPE, 0);
	}

	/** True when stored. */
	public static boolean saveLoginType(Context context, int type) {
		return prefs(context).edit().putInt(KEY_LOGIN_TYPE, type).commit();
	}

	/** Nickname given by the QQ or WeChat sign-in. */
	public static String getNickname(Context context) {
		return getString(context, KEY_NICKNAME);
	}

	public static void saveNickname(Context context, String nickname) {
		putString(context, KEY_NICKNAME, nickname);
	}

	/** 1 male, 2 female, as the QQ or WeChat sign-in gave it. */
	public static void saveSex(Context context, int sex) {
		prefs(context).edit().putInt(KEY_SEX, sex).commit();
	}

	/** Avatar address given by the QQ or WeChat sign-in; true when stored. */
	public static boolean saveHeadUrl(Context context, String url) {
		return putString(context, KEY_HEAD_URL, url);
	}

	/** The avatar address stored by saveHeadUrl. */
	public static String getAvatarUrl(Context context) {
		return getString(context, KEY_HEAD_URL);
	}

	public static void saveQqOpenId(Context context, String openId) {
		putString(context, KEY_QQ_OPEN_ID, openId);
	}

	public static void saveQqAccessToken(Context context, String token) {
		putString(context, KEY_QQ_ACCESS_TOKEN, token);
	}

	/** Avatar state after an avatar change (0 once a bought avatar is in use). */
	public static void setAvatarFlag(Context context, int flag) {
		prefs(context).edit().putInt(KEY_AVATAR_FLAG, flag).commit();
	}

	// ---------------------------------------------------------------- message center

	/** Time of the last comment notification the message center received. */
	public static void saveLastNotifyTime(Context context, String time) {
		putString(context, KEY_LAST_NOTIFY_TIME, time);
	}

	/**
	 * The time stored by saveLastNotifyTime, which a user-info refresh sends so that the server
	 * counts only newer comment notifications.
	 */
	public static String getAccountId(Context context) {
		return getString(context, KEY_LAST_NOTIFY_TIME);
	}

	// ---------------------------------------------------------------- daily states

	/** Day key (year, 0-based month, day) of the last recorded daily sign-in check. */
	public static String getLastCheckDay(Context context) {
		return getString(context, KEY_LAST_CHECK_DAY);
	}

	public static void setLastCheckDay(Context context, String day) {
		putString(context, KEY_LAST_CHECK_DAY, day);
	}

	/** Shelf mission banner state, "flag_yyyyMMdd". */
	public static String getMissionStatus(Context context) {
		return getString(context, KEY_MISSION_STATUS);
	}

	public static void setMissionStatus(Context context, String status) {
		putString(context, KEY_MISSION_STATUS, status);
	}

	// ---------------------------------------------------------------- reading time

	/** The reading-time upload state of one user ("" when none). */
	public static String getReadState(Context context, String userId) {
		return getString(context, KEY_READ_STATE + userId);
	}

	/** True when stored. */
	public static boolean saveReadState(Context context, String userId, String state) {
		return putString(context, KEY_READ_STATE + userId, state);
	}

	/** When the reading timer was last paused, in milliseconds. */
	public static void savePauseTime(Context context, long time) {
		prefs(context).edit().putLong(KEY_PAUSE_TIME, time).commit();
	}

	/** Time between the last two pauses of the reading timer, in milliseconds. */
	public static void saveDurationTime(Context context, long duration) {
		prefs(context).edit().putLong(KEY_DURATION_TIME, duration).commit();
	}

	// ---------------------------------------------------------------- new-user gift bag

	/** The gift bag JSON the shelf shows as extra books. */
	public static String getBagData(Context context) {
		return getString(context, KEY_BAG_DATA);
	}

	public static void saveBagData(Context context, String data) {
		putString(context, KEY_BAG_DATA, data);
	}

	/** Takes the gift bag book of the type (1 or 2) off the shelf for good. */
	public static void hideSpecialBook(Context context, int type) {
		prefs(context).edit().putBoolean(KEY_BAG_REMOVED + type, true).commit();
	}

	/** True once hideSpecialBook took the gift bag book of the type off the shelf. */
	public static boolean isBagRemoved(Context context, int type) {
		return prefs(context).getBoolean(KEY_BAG_REMOVED + type, false);
	}

	// ---------------------------------------------------------------- coupons

	/** Stores the collect result (such as "COLLECTED") of a coupon under its key. */
	public static void openCoupons(Context context, String key, String tips) {
		putString(context, KEY_SAVED + key, tips);
	}

	/** The value openCoupons stored under the key, null when none. */
	public static String getSavedString(Context context, String key) {
		return prefs(context).getString(KEY_SAVED + key, null);
	}
}
