package com.norrobex;

import android.content.Context;
import android.content.SharedPreferences;

import com.norrobex.protocol.control.dataControl.DCAccountList;
import com.norrobex.protocol.control.dataControl.DCSignIn;
import com.norrobex.protocol.control.message.LoginInfo;
import com.norrobex.protocol.data.UserInfo;
import com.norrobex.start.StartState;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide settings and user state. Device values are filled by {@link AppInitializer};
 * user state and the settings the setting screens change are kept in SharedPreferences through
 * {@link #load(Context)} and {@link #save()}.
 * <p>
 * All server addresses live here and follow {@link #setServer(String)}; the default is the
 * loopback address.
 */
public class AppConfig {

	/** Tag put into preference keys that must not clash between products. */
	public static final String KEY_TAG = "norrobex";

	public static final String DEFAULT_SERVER = "http://127.0.0.1:8080";

	private static final String PREFS_NAME = "norrobex_app_config";
	private static final String PAGE_MODE_DEFAULT = "仿真翻页";

	private static SharedPreferences prefs = null;

	// ---------------------------------------------------------------- servers

	/** Base of the book server's REST functions (".../book60/rest/func/..."). */
	public static String serverUrl;
	/** Host and path prefix of the book server's activity API. */
	public static String serverHost;
	public static String serverPath;
	/** Base and path prefix of the JSON API (H5 share page and the like). */
	public static String baseUrl;
	public static String apiPath;

	/**
	 * Account server, SMS and pay page settings. The same object is filled from the server's
	 * start data (ProtocolParser, START_GET_DATA).
	 */
	public static final com.norrobex.protocol.control.message.AppConfig serverConfig = new com.norrobex.protocol.control.message.AppConfig();

	/** Switches sent by the server for this client. */
	public static final ServerSettings serverSettings = new ServerSettings();

	/** Reader behaviour settings. */
	public static final ReadSettings readSettings = new ReadSettings();

	// ---------------------------------------------------------------- build and device

	public static String productName = "";
	private static String channel = "src";
	private static String channelId = "";
	private static String productType = "norrobex";
	public static String versionName = "";
	public static int versionCode = 0;
	/** Version, platform and screen of this client, sent to the server as "vps". */
	public static String vps = "";
	public static float density = 1.0f;
	/** Text size in pixels for server pages that give none. */
	public static int defaultFontSize = 16;
	public static String imei = "";
	public static String imsi = "";
	public static String mac = "";
	/** SIM operator code (MCC+MNC). */
	public static String netOperator = "";
	/** SIM operator kind: 1 and 2 pick the operator-specific SMS settings, other values the general ones. */
	public static int operatorType = 0;

	/** Directory of cached images. */
	public static String imageCachePath;
	static String bookPath;

	private static boolean keepProcess = false;
	private static boolean htmlEnabled = false;
	private static boolean fullUpdateDialog = false;
	private static boolean freeGetEnabled = true;
	private static boolean multiBook = false;
	private static int accSwitch = 1;
	private static int bsSwitch = 1;
	private static int frgbSwitch = 1;

	public static boolean showVersionUpdate = true;
	public static boolean guideOnInstall = false;
	public static boolean guideOnUpdate = false;
	public static boolean quickStart = false;
	public static boolean showGoVirtualTip = false;
	public static boolean speedUpTipEnabled = false;
	public static boolean networkShelf = false;
	public static boolean lineOff = false;
	public static boolean alipayEnabled = false;
	public static String alipayUserId;
	public static String alipayAuthCode;

	/** Key of the cached chapter files, made once per installation. Null leaves chapters uncached. */
	public static String cacheKey;

	// ---------------------------------------------------------------- settings (persisted)

	/** Page turn mode, one of the mode names SystemSettingView offers. */
	public static String pageMode = PAGE_MODE_DEFAULT;
	/** 0: images only over wifi, otherwise on any network. */
	public static int imageDownloadMode = 1;
	/** Volume keys turn pages (dialogs over the reader then swallow them). */
	public static boolean volumeSetting = false;
	public static boolean statusBarSetting = false;
	public static int bookshelfMode = 0;

	// ---------------------------------------------------------------- user state

	/** The user's number (gg number); see {@link #getUserId()}. */
	private static String ggNum = "";
	/** The id the book server gave at login (4479); not the user's number. */
	public static String userId = "";
	/** Name of the signed-in account ("" when signed out). */
	public static String loginUserName = "";
	public static String nickName = "";
	public static String password = "";
	public static String mobile = "";
	public static String boundMobile = "";
	public static String sid = "";
	/** Book server token. */
	public static String token = "";
	/** Account server login token. */
	public static String loginToken = "";
	public static String loginState = "0";
	public static String modifyTime = "";
	public static String userEmail = "";
	private static String coverUrl = "";
	public static String userKey;
	public static int userType;
	public static int loginType = 0;
	public static String goId = "";
	public static Long goAccountId = 0L;
	public static String goUserName;
	public static boolean needModifyAccount = false;
	public static boolean hasNewMessage = false;
	public static boolean lowBalance = false;
	public static List<Integer> monthlyBookIds = new ArrayList<Integer>();
	public static DCAccountList accountList;
	public static UserInfo userInfo;
	public static LoginInfo loginInfo;
	public static DCSignIn signInfo;
	public static WechatUserInfo wechatUserInfo;

	static {
		setServer(DEFAULT_SERVER);
	}

	/**
	 * Points every server address (book server, JSON API, account server, pay pages) at one
	 * base such as "http://127.0.0.1:8080". The paths of the account and pay pages stay.
	 */
	public static void setServer(String base) {
		while (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		serverUrl = base;
		serverHost = base;
		serverPath = "";
		baseUrl = base;
		apiPath = "/api";
		serverConfig.setLoginUrl(rebase(serverConfig.getLoginUrl(), base));
		serverConfig.setRegisterUrl(rebase(serverConfig.getRegisterUrl(), base));
		serverConfig.setPassChangeUrl(rebase(serverConfig.getPassChangeUrl(), base));
		serverConfig.setSmsCheckUrl(rebase(serverConfig.getSmsCheckUrl(), base));
		serverConfig.setSmsDownUrl(rebase(serverConfig.getSmsDownUrl(), base));
		serverConfig.setSmsBindUrl(rebase(serverConfig.getSmsBindUrl(), base));
		serverConfig.setPayIndexUrl(rebase(serverConfig.getPayIndexUrl(), base));
		serverConfig.setAlipayUrl(rebase(serverConfig.getAlipayUrl(), base));
	}

	/** The url with its scheme, host and port replaced by base. */
	private static String rebase(String url, String base) {
		if (url == null) {
			return null;
		}
		int scheme = url.indexOf("://");
		int path = url.indexOf('/', scheme < 0 ? 0 : scheme + 3);
		return path < 0 ? base : base + url.substring(path);
	}

	/** Reads the persisted values; a value never saved takes its default. */
	public static synchronized void load(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		ggNum = prefs.getString("gg_num", "");
		userId = prefs.getString("user_id", "");
		loginUserName = prefs.getString("login_user_name", "");
		nickName = prefs.getString("nick_name", "");
		password = prefs.getString("password", "");
		mobile = prefs.getString("mobile", "");
		boundMobile = prefs.getString("bound_mobile", "");
		sid = prefs.getString("sid", "");
		token = prefs.getString("token", "");
		loginToken = prefs.getString("login_token", "");
		loginState = prefs.getString("login_state", "0");
		userEmail = prefs.getString("user_email", "");
		coverUrl = prefs.getString("cover_url", "");
		pageMode = prefs.getString("page_mode", PAGE_MODE_DEFAULT);
		imageDownloadMode = prefs.getInt("image_download_mode", 1);
		volumeSetting = prefs.getBoolean("volume_setting", false);
		statusBarSetting = prefs.getBoolean("status_bar_setting", false);
		StartState.launchCount = prefs.getInt("launch_count", 0);

		SharedPreferences.Editor editor = prefs.edit();
		cacheKey = prefs.getString("cache_key", null);
		if (cacheKey == null) {
			byte[] bytes = new byte[8];
			new SecureRandom().nextBytes(bytes);
			StringBuilder key = new StringBuilder();
			for (byte b : bytes) {
				key.append(String.format("%02x", b & 0xff));
			}
			cacheKey = key.toString();
			editor.putString("cache_key", cacheKey);
		}
		// The guide shows on the first run and on the first run of a newer version.
		int lastVersion = prefs.getInt("last_version_code", -1);
		guideOnInstall = lastVersion == -1;
		guideOnUpdate = lastVersion != -1 && lastVersion < versionCode;
		editor.putInt("last_version_code", versionCode);
		editor.commit();
	}

	/** Writes user state and settings; does nothing before {@link #load(Context)}. */
	public static synchronized void save() {
		if (prefs == null) {
			return;
		}
		prefs.edit()
				.putString("gg_num", ggNum)
				.putString("user_id", userId)
				.putString("login_user_name", loginUserName)
				.putString("nick_name", nickName)
				.putString("password", password)
				.putString("mobile", mobile)
				.putString("bound_mobile", boundMobile)
				.putString("sid", sid)
				.putString("token", token)
				.putString("login_token", loginToken)
				.putString("login_state", loginState)
				.putString("user_email", userEmail)
				.putString("cover_url", coverUrl)
				.putString("page_mode", pageMode)
				.putInt("image_download_mode", imageDownloadMode)
				.putBoolean("volume_setting", volumeSetting)
				.putBoolean("status_bar_setting", statusBarSetting)
				.putInt("launch_count", StartState.launchCount)
				.commit();
	}

	/** The user's number (gg number), "" when signed out. */
	public static String getUserId() {
		return ggNum;
	}

	/** Sets the user's number ("" signs out) and saves the state. */
	public static void setGgNum(String num) {
		ggNum = num == null ? "" : num;
		save();
	}

	/** Sets the page turn mode and saves it. */
	public static void setPageMode(String mode) {
		pageMode = mode;
		save();
	}

	/** Remembers the cover of the book last shown. */
	public static void saveCoverUrl(String url) {
		coverUrl = url;
		save();
	}

	/** Distribution channel: "src" for a build from source; also "sgl", "go", "abroad". */
	public static String getChannel() {
		return channel;
	}

	/** Channel number reported to the server; empty when there is none. */
	public static String getChannelId() {
		return channelId;
	}

	/** Product line: "go" for the GO account build, "abroad" for the overseas one. */
	public static String getProductType() {
		return productType;
	}

	/** Folder of downloaded book files. */
	public static String getBookPath() {
		return bookPath;
	}

	/** Keeps the process alive when the user exits. */
	public static boolean isKeepProcess() {
		return keepProcess;
	}

	/** Asks the server for chapters as HTML. */
	public static boolean isHtmlEnabled() {
		return htmlEnabled;
	}

	/** The "sgl" channel shows the full update dialog instead of the short tip. */
	public static boolean useFullUpdateDialog() {
		return fullUpdateDialog;
	}

	public static boolean isFreeGetEnabled() {
		return freeGetEnabled;
	}

	/** Switches read from the assets file switch.txt. */
	public static void setAccSwitch(int value) {
		accSwitch = value;
	}

	public static void setBsSwitch(int value) {
		bsSwitch = value;
	}

	public static void setFrgbSwitch(int value) {
		frgbSwitch = value;
	}

	/** Set when the preset single-book list holds more than one book. */
	public static void setMultiBook(boolean value) {
		multiBook = value;
	}

	/** Switches the server sends for this client. */
	public static class ServerSettings {
		private int appCenterState = 0;
		private int updateMode = 0;
		private int hideApps = 0;

		/** 0: the app center may open. */
		public int getAppCenterState() {
			return appCenterState;
		}

		/** 1: the "sgl" channel does not ask for updates. */
		public int getUpdateMode() {
			return updateMode;
		}

		/** 0: recommended apps are shown. */
		public int getHideApps() {
			return hideApps;
		}
	}

	public static class ReadSettings {
		private boolean readEndingEnabled = true;

		/** Opens the read-ending page after the last chapter. */
		public boolean isReadEndingEnabled() {
			return readEndingEnabled;
		}
	}

	/** The WeChat user who authorised sign-in. */
	public static class WechatUserInfo {
		private final String openId;
		private final String nickname;
		private final int sex;
		private final String headUrl;

		public WechatUserInfo(String openId, String nickname, int sex, String headUrl) {
			this.openId = openId;
			this.nickname = nickname;
			this.sex = sex;
			this.headUrl = headUrl;
		}

		public String getOpenId() {
			return openId;
		}

		public String getNickname() {
			return nickname;
		}

		public int getSex() {
			return sex;
		}

		public String getHeadUrl() {
			return headUrl;
		}
	}
}
