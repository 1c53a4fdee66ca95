/*
 * A read-only user record parsed from a JSON object through JsonHelper, using the keys "ID",
 * "Mobile", "Name" and "Sid"; no method changes the fields after construction.
 */
package com.norrobex.protocol.control.message;

import com.norrobex.protocol.control.dataControl.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private String userId;
    private String mobile;
    private String name;
    private String sid;

    /**
     * LoginInfo builds one from its "ggInfo" or "userInfo" object.
     */
    public UserInfo(JSONObject data) throws JSONException {
        this.userId = JsonHelper.getString("ID", data);
        this.mobile = JsonHelper.getString("Mobile", data);
        this.name = JsonHelper.getString("Name", data);
        this.sid = JsonHelper.getString("Sid", data);
    }

    public String getUserId() {
        return userId;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getSid() {
        return sid;
    }
}
