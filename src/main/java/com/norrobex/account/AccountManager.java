package com.norrobex.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.norrobex.AppConfig;
import com.norrobex.protocol.data.UserInfo;

import jb.activity.mbook.NorroBexApplicationLike;

/**
 * Keeps the signed-in account: the account values live in AppConfig and are saved through it; the
 * way the user signed in (QQ, WeChat, phone) and the third-party open ids are kept here.
 */
public class AccountManager {
	private static final String PREFS_NAME = "norrobex_account";
	private static AccountManager instance;

	private boolean qqLogin;
	private boolean wechatLogin;
	private boolean phoneLogin;
	private boolean mobileBound;
	private String qqOpenId = "";
	private String wechatOpenId = "";

	private AccountManager() {
		SharedPreferences prefs = prefs();
		if (prefs != null) {
			qqLogin = prefs.getBoolean("qq_login", false);
			wechatLogin = prefs.getBoolean("wechat_login", false);
			phoneLogin = prefs.getBoolean("phone_login", false);
			mobileBound = prefs.getBoolean("mobile_bound", false);
			qqOpenId = prefs.getString("qq_open_id", "");
			wechatOpenId = prefs.getString("wechat_open_id", "");
		}
	}

	public static synchronized AccountManager getInstance() {
		if (instance == null) {
			instance = new AccountManager();
		}
		return instance;
	}

	/** The account values in AppConfig have changed: save them. */
	public void onAccountChanged() {
		AppConfig.save();
	}

	/** Marks the account signed in or out and saves it. */
	public void setLoggedIn(boolean loggedIn) {
		AppConfig.loginState = loggedIn ? "1" : "0";
		AppConfig.save();
	}

	/** The session id of a new login is the login token the account server gave. */
	public void updateSid() {
		if (AppConfig.loginToken != null && AppConfig.loginToken.length() > 0) {
			AppConfig.sid = AppConfig.loginToken;
		}
		AppConfig.save();
	}

	/** The book server's token for this account. */
	public void saveToken(String token) {
		AppConfig.token = token == null ? "" : token;
		AppConfig.save();
	}

	/** The book server's id for this account (4479 reply). */
	public void setUserId(String userId) {
		AppConfig.userId = userId == null ? "" : userId;
		AppConfig.save();
	}

	/** The user's profile from the book server. */
	public void setUserInfo(UserInfo userInfo) {
		AppConfig.userInfo = userInfo;
	}

	public void setQQOpenId(String openId) {
		qqOpenId = openId == null ? "" : openId;
		save();
	}

	public void setQQLogin(boolean login) {
		qqLogin = login;
		if (login) {
			wechatLogin = false;
			phoneLogin = false;
		}
		save();
	}

	public void setWechatOpenId(String openId) {
		wechatOpenId = openId == null ? "" : openId;
		save();
	}

	public void setWechatLogin(boolean login) {
		wechatLogin = login;
		if (login) {
			qqLogin = false;
			phoneLogin = false;
		}
		save();
	}

	public void setPhoneLogin(boolean login) {
		phoneLogin = login;
		if (login) {
			qqLogin = false;
			wechatLogin = false;
		}
		save();
	}

	public void setMobileBound(boolean bound) {
		mobileBound = bound;
		save();
	}

	private void save() {
		SharedPreferences prefs = prefs();
		if (prefs != null) {
			prefs.edit().putBoolean("qq_login", qqLogin).putBoolean("wechat_login", wechatLogin)
					.putBoolean("phone_login", phoneLogin).putBoolean("mobile_bound", mobileBound)
					.putString("qq_open_id", qqOpenId).putString("wechat_open_id", wechatOpenId).commit();
		}
	}

	private static SharedPreferences prefs() {
		Context context = NorroBexApplicationLike.getAppContext();
		return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
