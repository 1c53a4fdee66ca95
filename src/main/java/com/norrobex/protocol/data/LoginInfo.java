/*
 * Parses the login info object from a server response, reading three strings and two integer
 * values through JsonHelper once in the constructor.
 */
package com.norrobex.protocol.data;

import com.norrobex.protocol.control.dataControl.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

// 【登录】服务器返回的logininfo
public class LoginInfo
{
	private String ggNum;// 用户ggNum
	private String nickname;// 用户昵称
	private String mobile;// 登录手机号码
	private int loginClass;// 登录类型
	private int ifLogin;	//是否已登录
	public LoginInfo(JSONObject dataJson)
	{
		if (dataJson != null)
		{
			// A thrown JSONException is only printed, so a half-parsed object is still returned,
			// with the fields after the failing key left at null or 0.
			try
			{
				ggNum = JsonHelper.getString("ggnum", dataJson);
				nickname = JsonHelper.getString("nickname", dataJson);
				mobile = JsonHelper.getString("mobile", dataJson);
				loginClass = JsonHelper.getInt("loginclass", dataJson);
				ifLogin = JsonHelper.getInt("iflogin", dataJson);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	public String getGgNum()
	{
		return ggNum;
	}

	public String getMobile()
	{
		return mobile;
	}

	public int getLoginClass()
	{
		return loginClass;
	}

	public String getNickname() {
		return nickname;
	}

}
