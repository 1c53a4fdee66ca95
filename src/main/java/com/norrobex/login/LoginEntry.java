package com.norrobex.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import jb.activity.mbook.business.login.UserLoginActivity;

/** Opens the login page from anywhere (a recommendation link with id -1). */
public class LoginEntry {
	public void open(Context context) {
		Intent intent = new Intent(context, UserLoginActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
