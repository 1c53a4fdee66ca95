package com.gau.go.account;

import android.content.Context;

/*
 * Plain stand-in for the GO account purchase SDK entry (com.gau.go.account), not a rebuild of it.
 * There is no GO account: no GO id, and the recharge and account pages open nothing.
 */
public class GOAccountPurchaseSDK {
	public static String getGoId(Context context) {
		return "";
	}

	public static void gotoRecharge(Context context, int entrance) {
	}

	public static void gotoAccount(Context context, int entrance, String version) {
	}
}
