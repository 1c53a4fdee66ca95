/*
 * Parses a JSON byte payload into header values and a list of TimedAd entries, and keeps the raw
 * text for toString. The constructor reads the header fields and then calls parseDataList to fill
 * dataList. rawJson is replaced with the payload only after both steps succeed.
 */
package com.norrobex.protocol.control.dataControl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.data.TimedAd;

public class DCDataList implements Control {

    private int type;
    private int funId;
    private String version;
    private String curTime;
    private List<TimedAd> dataList;
    /**
     * Starts empty and holds the full payload only once parsing has succeeded.
     */
    private String rawJson = "";

    public DCDataList(byte[] data) throws JSONException {
        String json = new String(data);
        try {
            JSONObject jsonObject = new JSONObject(json);
            this.type = JsonHelper.getInt("type", jsonObject);
            this.funId = JsonHelper.getInt("funid", jsonObject);
            this.version = JsonHelper.getString("version", jsonObject);
            this.curTime = JsonHelper.getString("curtime", jsonObject);
            parseDataList(jsonObject);
            rawJson = json;
        } catch (JSONException e) {
            throw new JSONException("!!!!!DCBookList解释JSON数据异常!!!!!");
        } finally {

        }
    }


    /**
     * dataList stays null when "datalist" is absent or JSON null.
     */
    private void parseDataList(JSONObject jsonObject) throws JSONException {
        if (!jsonObject.isNull("datalist")) {
            JSONArray jsonObjAds = jsonObject.getJSONArray("datalist");
            dataList = new ArrayList<TimedAd>();
            int len = jsonObjAds.length();
            for (int i = 0; i < len; i++) {
                JSONObject jsonAdObj = jsonObjAds.getJSONObject(i);
                TimedAd ad = new TimedAd(jsonAdObj);
                dataList.add(ad);
            }
        }
    }

    public int getType() {
        // Uses the parsed type unless it is 0. A payload type of 5 gives 5, while 0 gives 20028.
        return type != 0 ? type : 20028;
    }

    public List<TimedAd> getDataList() {
        return dataList;
    }

    public String toString() {
        // Returns the original JSON text rather than a summary of the fields.
        return rawJson;
    }
}
