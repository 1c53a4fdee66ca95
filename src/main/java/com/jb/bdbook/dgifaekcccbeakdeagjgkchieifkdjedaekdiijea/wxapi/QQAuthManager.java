package com.jb.bdbook.dgifaekcccbeakdeagjgkchieifkdjedaekdiijea.wxapi;

import android.app.Activity;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import jb.activity.mbook.NorroBexApplicationLike;

/**
 * The app's QQ sign-in: one Tencent instance holding the QQ open id and access token of this
 * device. Login results come back through the listener (and, for the login page, through
 * Tencent.onActivityResultData in onActivityResult).
 */
public class QQAuthManager {
	/** The app id this app has on the QQ open platform; empty where none is configured. */
	public static String appId = "";
	private static QQAuthManager instance;
	private Tencent tencent;

	private QQAuthManager() {
		tencent = Tencent.createInstance(appId, NorroBexApplicationLike.getAppContext());
	}

	public static synchronized QQAuthManager getInstance() {
		if (instance == null) {
			instance = new QQAuthManager();
		}
		return instance;
	}

	/** Asks QQ to authorise this app; the listener gets {access_token, expires_in, openid}. */
	public void login(Activity activity, IUiListener listener) {
		tencent.login(activity, "all", listener);
	}

	/** Keeps the open id and token of the authorised QQ user. */
	public void setAccessToken(String openId, String token, String expires) {
		tencent.setOpenId(openId);
		tencent.setAccessToken(token, expires);
	}

	/** The authorised user's profile {nickname, gender, figureurl_qq_2}. */
	public void getUserInfo(Activity activity, IUiListener listener) {
		new UserInfo(activity, tencent.getQQToken()).getUserInfo(listener);
	}

	public Tencent getTencent() {
		return tencent;
	}
}
