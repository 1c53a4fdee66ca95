package com.tencent.connect.auth;

/*
 * Plain stand-in for the Tencent QQ open SDK's QQToken (com.tencent.connect.auth), not a rebuild
 * of it: holds the app id, open id and access token the app sets.
 */
public class QQToken {
	private final String appId;
	private String openId;
	private String accessToken;
	private long expiresAt;

	public QQToken(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void setAccessToken(String accessToken, String expiresInSeconds) {
		this.accessToken = accessToken;
		long seconds = 0;
		try {
			seconds = Long.parseLong(expiresInSeconds);
		} catch (Exception e) {
			seconds = 0;
		}
		expiresAt = System.currentTimeMillis() + seconds * 1000;
	}

	public boolean isSessionValid() {
		return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
	}
}
