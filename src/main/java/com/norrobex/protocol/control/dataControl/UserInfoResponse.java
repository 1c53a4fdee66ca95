/*
 * Parses a user-info reply. "href" is read through JsonHelper, and the whole root object is handed
 * to UserInfo, so the user fields are expected at the top level of the reply. Any JSONException is
 * rethrown with a fixed message.
 */
package com.norrobex.protocol.control.dataControl;

import org.json.JSONException;
import org.json.JSONObject;

import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.data.UserInfo;

/**
 * <p>Description: 用户信息返回协议</p>
 */
public class UserInfoResponse implements Control {
	
    private String href;
    private UserInfo userInfo = null;
    
    public UserInfoResponse(byte data[]) throws JSONException {
        System.currentTimeMillis();
        String strJson = new String(data);
        JSONObject json = null;
        try {
            json = new JSONObject(strJson);
            if (null != json) {
                this.href = JsonHelper.getString("href", json);
                parseUserInfo(json);
            }
        } catch (JSONException e) {
            throw new JSONException("!!!!!DCUserInfo解释JSON数据异常!!!!!");
        } finally {
            json = null;
            strJson = null;
            System.currentTimeMillis();
        }
    }

	/**
	 * Replaces userInfo with a new UserInfo built from the given object, so calling it again swaps
	 * out the held user.
	 */
	public void parseUserInfo(JSONObject json) throws JSONException {
		setUserInfo(new UserInfo(json));
	}
    
	@Override
	public int getType() {
		return 20010;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
