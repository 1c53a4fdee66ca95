package com.norrobex.session;

import com.norrobex.user2.UserInfoManager;

/**
 * What the app holds of the signed-in user's session on the book server (the user info). After an
 * account change (e.g. a new password) refresh() drops it and asks the server again.
 */
public class SessionCache {
	public static void refresh() {
		UserInfoManager.getInstance().requestRefresh(false, null);
	}
}
