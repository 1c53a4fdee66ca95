package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/*
 * Plain stand-in for the Tencent QQ open SDK's UserInfo (com.tencent.connect), not a rebuild of it.
 * No QQ service is reachable here, so asking for the user's profile answers with an error.
 */
public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(IUiListener listener) {
		if (listener != null) {
			listener.onError(new UiError(-1, token.isSessionValid() ? "QQ service is not reachable" : "not logged in to QQ", null));
		}
	}
}
