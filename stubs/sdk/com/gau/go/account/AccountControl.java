package com.gau.go.account;

import android.content.Context;

/*
 * Plain stand-in for the GO account SDK's AccountControl (com.gau.go.account), not a rebuild of it.
 * No GO account exists here: never logged in, no gold and no score.
 */
public class AccountControl {
	private static AccountControl instance;

	private AccountControl() {
	}

	public static synchronized AccountControl getInstance(Context context) {
		if (instance == null) {
			instance = new AccountControl();
		}
		return instance;
	}

	/** Reads the account again; there is none. */
	public void reInitAccount() {
	}

	public boolean isLogin() {
		return false;
	}

	/** {gold, score}. */
	public int[] getGoldAndScore() {
		return new int[] {0, 0};
	}

	public String getDisplayName() {
		return null;
	}

	public String getDisplaNickName() {
		return null;
	}

	public Long getUserId() {
		return 0L;
	}
}
