package jb.activity.mbook.utils;

import android.content.Context;

import jb.activity.mbook.NorroBexApplicationLike;
import jb.activity.mbook.R;

/**
 * The app's WeChat registration, a setting in the resources (R.string.wechat_app_id).
 */
public class WechatConfig {

	/** The WeChat app id, "" when the application has not started. */
	public static String getAppId() {
		Context context = NorroBexApplicationLike.getAppContext();
		return context == null ? "" : context.getString(R.string.wechat_app_id);
	}
}
