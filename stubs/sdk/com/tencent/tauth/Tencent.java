package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

/*
 * Plain stand-in for the Tencent QQ open SDK's Tencent entry class (com.tencent.tauth), not a rebuild
 * of it. QQ is not installed here: a login answers "not installed", a returned activity result and a
 * share answer "cancelled". The token the app sets is kept.
 */
public class Tencent {
	public static final int REQUEST_LOGIN = 11101;
	public static final int REQUEST_API = 10102;

	private final QQToken token;

	private Tencent(String appId) {
		token = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		if (listener != null) {
			listener.onError(new UiError(-1, "QQ is not installed", null));
		}
		return -1;
	}

	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_API) {
			return false;
		}
		if (listener != null) {
			listener.onCancel();
		}
		return true;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		token.setAccessToken(accessToken, expiresIn);
	}

	public void setOpenId(String openId) {
		token.setOpenId(openId);
	}

	public String getOpenId() {
		return token.getOpenId();
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public QQToken getQQToken() {
		return token;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		if (listener != null) {
			listener.onCancel();
		}
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		if (listener != null) {
			listener.onCancel();
		}
	}
}
