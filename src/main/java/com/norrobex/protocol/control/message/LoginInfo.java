/*
 * Builds a login result from a server JSON reply: the user record comes from "ggInfo" or, failing
 * that, "userInfo", and the message, password, account, action type and modify time are then read
 * through JsonHelper. The ProtocolType passed in is kept and returned by getParser. getDisplayName
 * chooses a name from a caller-set value, then the user record, then the account, in that order.
 */
package com.norrobex.protocol.control.message;

import com.norrobex.protocol.ProtocolType;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginInfo implements Control {
    private UserInfo userInfo;
    private String msg;
    private String password;
    private String account;
    private ProtocolType parser;
    
    private int accountType;
    private String displayName;
    private String modifyTime;
   
    public LoginInfo(JSONObject data,ProtocolType parser) throws JSONException {
    	this.parser=parser;
        // Runs first, so a JSONException from a malformed user record aborts construction before
        // any other field is read.
        parseUserInfo(data);

        this.msg = JsonHelper.getString("msg", data);
        this.password = JsonHelper.getString("pass", data);
        this.account = JsonHelper.getString("account", data);
        // The "actionType" key fills the accountType field, which getActionType returns.
        this.accountType = JsonHelper.getInt("actionType", data);
        this.modifyTime = JsonHelper.getString("modifyTime", data);
    }


    public void parseUserInfo(JSONObject data) throws JSONException {
        // "ggInfo" wins when both keys are present; with neither, userInfo stays null, and
        // getDisplayName and toString both allow for that.
        if (!data.isNull("ggInfo")) {
            JSONObject userInfoData = data.getJSONObject("ggInfo");
            userInfo = new UserInfo(userInfoData);
        }else if(!data.isNull("userInfo")){
            JSONObject userInfoData = data.getJSONObject("userInfo");
            userInfo = new UserInfo(userInfoData);
        }
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public String getMsg() {
        return msg;
    }

    public String getPassword() {
        return password;
    }

    public String getAccount() {
        return account;
    }
    
    public void setAccount(String account) {
        this.account=account ;
    }

    @Override
    public int getType() {
        // Returns the same type 0 as TextMessage, so the code alone does not tell the two apart.
        return 0;
    }

	public ProtocolType getParser() {
		return parser;
	}
	
	public int getActionType() {
		return accountType;
	}

	/** The name shown for the signed-in user: the one set (a QQ/WeChat nickname), else the account's name, else its number. */
	public String getDisplayName() {
		// Empty strings count as unset. Example: displayName null, user name "" and ID "42"
		// returns "42"; with no user record at all, account is returned.
		if (displayName != null && displayName.length() > 0) {
			return displayName;
		}
		if (userInfo != null && userInfo.getName() != null && userInfo.getName().length() > 0) {
			return userInfo.getName();
		}
		return userInfo != null ? userInfo.getUserId() : account;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/** When the account's profile last changed, as the server wrote it ("" when it did not say). */
	public String getModifyTime() {
		return modifyTime;
	}

	
	@Override
	public String toString() {
		return "LoginInfo{" +
				"ggInfo=" + userInfo +
				", msg='" + msg + '\'' +
				", pass='" + password + '\'' +
				", account='" + account + '\'' +
				", parserType=" + parser +
				", actiontype=" + accountType +
				'}';
	}
}
