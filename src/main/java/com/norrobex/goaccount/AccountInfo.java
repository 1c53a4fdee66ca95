package com.norrobex.goaccount;

/**
 * Plain holder. In an empty instance userId and the strings are null and gold is 0.
 */
public class AccountInfo {
	// 用户的昵称
	public String displayName;
	// 用户Id，向服务器请求时使用
	public Long userId;
	// GO账号的goId
	public String goId;
	// 余额数
	public int gold;
}
