/*
 * Parses a paged sign-in record response into a title, page counters and a list of SignRecord
 * entries. The constructor reads the header fields, then parseRecords appends one SignRecord for
 * each object element of "signrecord". The records list is created with the object and never
 * reassigned, so getRecords never returns null and getRecordCount is 0 when the array is missing.
 */
package com.norrobex.protocol.control.dataControl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.norrobex.protocol.control.Control;

public class DCRecordList implements Control {

    /**
     * A non-static inner class, so each instance belongs to an enclosing DCRecordList; its fields
     * start as empty strings.
     */
    public class SignRecord {
        public String title = "";
        public String time = "";
        public String content = "";
    }

    private String title; // 页标题
    private int totalPage; // 总页数
    private int currentPage; // 当前页
    private ArrayList<SignRecord> records = new ArrayList<SignRecord>();// 所有签到记录

    public DCRecordList(byte[] data) throws JSONException {
        String json = new String(data);
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject != null) {
                this.title = JsonHelper.getString("title", jsonObject);
                this.totalPage = JsonHelper.getInt("totalpage", jsonObject);
                this.currentPage = JsonHelper.getInt("currentpage", jsonObject);
                parseRecords(jsonObject);
            }
        } catch (JSONException e) {
            throw new JSONException("!!!!!DCRecordList解释JSON数据异常!!!!!");
        } finally {

        }
    }

    /**
     * Appends without clearing, so calling it again on the same object adds the same records a
     * second time.
     */
    public void parseRecords(JSONObject jsonObject) throws JSONException {
        if (!jsonObject.isNull("signrecord")) {
            JSONArray jsonObjCates = jsonObject.getJSONArray("signrecord");
            int len = jsonObjCates.length();
            for (int i = 0; i < len; i++) {
                Object temp = jsonObjCates.get(i);
                JSONObject jsonCateObj = (JSONObject) temp;
                if (jsonCateObj != null) {
                    SignRecord signRecord = new SignRecord();
                    // Each record's fields come from the keys signtitle, signtime and signcontent
                    // of its array element.
                    signRecord.title = JsonHelper.getString("signtitle", jsonCateObj);
                    signRecord.time = JsonHelper.getString("signtime", jsonCateObj);
                    signRecord.content = JsonHelper
                            .getString("signcontent", jsonCateObj);
                    records.add(signRecord);
                }
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public ArrayList<SignRecord> getRecords() {
        return records;
    }

    public int getRecordCount() {
        // Counts only records that parseRecords added; it is 0 when "signrecord" was absent or
        // JSON null.
        return records.size();
    }

    public int getType() {
        return 20036;
    }
}
