/*
 * Decodes a JSON byte payload into a list of LoginInfo accounts. The constructor reads the header
 * values and then calls parseAccounts; a JSONException at any step is rethrown as a new
 * JSONException carrying only a fixed message.
 */
package com.norrobex.protocol.control.dataControl;

import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.data.LoginInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DCAccountList implements Control, Cloneable {

    private int type;
    private int funId;
    private List<LoginInfo> accounts;

    /**
     * new String(byte[]) decodes the payload with the platform default charset.
     */
    public DCAccountList(byte[] protocolData) throws JSONException {
        String retValue = new String(protocolData);
        try {
            JSONObject jsonObject = new JSONObject(retValue);
            this.type = JsonHelper.getInt("type", jsonObject);
            this.funId = JsonHelper.getInt("funid", jsonObject);
            parseAccounts(jsonObject);
        } catch (JSONException e) {
            throw new JSONException("!!!!!DCBookList解释JSON数据异常!!!!!");
        } finally {

        }
    }

    /**
     * accounts stays null when "accountlist" is absent or JSON null, so callers of getAccounts
     * must handle null as well as an empty list.
     */
    private void parseAccounts(JSONObject jsonObject) throws JSONException {
        if (!jsonObject.isNull("accountlist")) {
            JSONArray jsonObjAds = jsonObject.getJSONArray("accountlist");
            accounts = new ArrayList<LoginInfo>();
            int len = jsonObjAds.length();
            for (int i = 0; i < len; i++) {
                JSONObject jsonAdObj = jsonObjAds.getJSONObject(i);
                LoginInfo adInfo = new LoginInfo(jsonAdObj);
                accounts.add(adInfo);
            }
        }
    }

    public int getType() {
        // Returns the fixed code 20020, not the type value read from the payload.
        return 20020;
    }

    public List<LoginInfo> getAccounts() {
        return accounts;
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares the same accounts list with the
     * original.
     */
    public Object clone() {
        DCAccountList o = null;
        try {
            o = (DCAccountList) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

}
