package com.jb.request;

import com.norrobex.AppConfig;
import com.norrobex.net.NetTask;
import com.norrobex.protocol.ProtocolType;

/**
 * Builds the account server requests of phone registration. Each task still needs its listener
 * and send().
 */
public class RequestFactory {
	/** FT_USER_SMSFID of the registration code (5 is the find-password code, 3 the bind code). */
	public static final int SMS_REGISTER = 1;
	/** FT_USER_FRID the app sends with every SMS request. */
	public static final int FROM_ID = 1201;

	/** Asks the server to send a registration code to the phone; the reply holds "200" when sent. */
	public static NetTask createCodeTask(String phone) {
		NetTask task = new NetTask(AppConfig.serverConfig.getSmsDownUrl(), ProtocolType.SMS_DOWN_PARSER);
		task.addParam("FT_USER_MOBILE", phone);
		task.addParam("FT_USER_SMSFID", SMS_REGISTER);
		task.addParam("FT_USER_FRID", FROM_ID);
		task.addParam("FT_USER_TYPE", "reg");
		return task;
	}

	/**
	 * Registers the phone with the password when the code is the one sent; the reply (a LoginInfo)
	 * holds "200" in its msg and the new account when it is.
	 */
	public static NetTask createRegisterTask(String phone, String source, String password, String code) {
		NetTask task = new NetTask(AppConfig.serverConfig.getSmsCheckUrl(), ProtocolType.SMS_CODE_CHECK);
		task.addParam("FT_USER_MOBILE", phone);
		task.addParam("FT_USER_SMSFID", SMS_REGISTER);
		task.addParam("FT_USER_FRID", FROM_ID);
		task.addParam("FT_USER_NAME", source);
		task.addBodyParam("FT_USER_PASS", password);
		task.addParam("FT_USER_CHECKCODE", code);
		return task;
	}
}
