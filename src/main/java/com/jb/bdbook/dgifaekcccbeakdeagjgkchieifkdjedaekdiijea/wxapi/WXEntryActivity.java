package com.jb.bdbook.dgifaekcccbeakdeagjgkchieifkdjedaekdiijea.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.norrobex.AppConfig;

/**
 * The page WeChat answers a sign-in request to. Started by the login page (extra "from_login") for
 * a result: when WeChat has authorised a user it leaves AppConfig.wechatUserInfo set; otherwise it
 * leaves it null and the login page treats the sign-in as cancelled. No WeChat client is reachable
 * from this build, so it clears the value and closes at once.
 */
public class WXEntryActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getBooleanExtra("from_login", false)) {
			AppConfig.wechatUserInfo = null;
		}
		setResult(RESULT_CANCELED);
		finish();
	}
}
