package com.gau.go.account.b;

import android.content.Context;

/*
 * Plain stand-in for the GO account SDK's shrunk helper class b.n (com.gau.go.account.b), not a
 * rebuild of it. The app asks c(context) whether the account site serves this user; without a GO
 * account the answer is no.
 */
public class n {
	public static boolean c(Context context) {
		return false;
	}
}
