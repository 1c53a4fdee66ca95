package com.norrobex.prefs;

import com.norrobex.AppConfig;
import com.norrobex.account.AccountManager;

/**
 * Keeps the signed-in user's values across restarts. They are written with the rest of the
 * user state that AppConfig loads at start, so the next start finds them there.
 */
public class PreferenceStore {

	private static final PreferenceStore instance = new PreferenceStore();

	private PreferenceStore() {
	}

	public static PreferenceStore getInstance() {
		return instance;
	}

	/** The book server token; null clears it. */
	public void setToken(String token) {
		AccountManager.getInstance().saveToken(token);
	}

	/** The user's nickname; null clears it. */
	public void setNickname(String nickname) {
		AppConfig.nickName = nickname == null ? "" : nickname;
		AppConfig.save();
	}
}
