/*
 * Parses a paged topic list into header fields and MagazineIssue items, and exposes those items to
 * layout code through LayoutControl. The constructor reads href, title and the page counters, then
 * parseTopics builds the list and stores it with setTopics. getCount and getElement together let
 * layout code walk each issue's cover image by index.
 */
package com.norrobex.protocol.control.dataControl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.norrobex.protocol.control.LayoutControl;
import com.norrobex.protocol.control.element.ImageElement;
import com.norrobex.protocol.data.MagazineIssue;

public class DCTopicList implements LayoutControl {

    private String href;
    private String title;
    /**
     * Read from "total" but not exposed by any getter here.
     */
    private int total; // 总记录数
    private int totalPage; // 总页数
    private int currentPage; // 当前页
    private List<MagazineIssue> topics;

    public DCTopicList(byte[] data) throws JSONException {
        String json = new String(data);
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject != null) {
                this.href = JsonHelper.getString("href", jsonObject);
                this.title = JsonHelper.getString("title", jsonObject);
                this.total = JsonHelper.getInt("total", jsonObject);
                this.totalPage = JsonHelper.getInt("totalpage", jsonObject);
                this.currentPage = JsonHelper.getInt("currentpage", jsonObject);
                parseTopics(jsonObject);
            }
        } catch (Exception ex) {
            // Any exception, including one from MagazineIssue, is rethrown as a JSONException with
            // a fixed message.
            throw new JSONException("!!!!!DCTopicList解释JSON数据异常!!!!!");
        } finally {

        }
    }

    /**
     * Builds a local list and assigns it only after every entry has parsed. topics stays null when
     * "topiclist" is missing or JSON null.
     */
    public void parseTopics(JSONObject jsonObject) throws JSONException {
        if (!jsonObject.isNull("topiclist")) {
            JSONArray jsonObjBooks = jsonObject.getJSONArray("topiclist");
            List<MagazineIssue> topics = new ArrayList<MagazineIssue>();

            int len = jsonObjBooks.length();
            for (int i = 0; i < len; i++) {
                JSONObject jsonBookObj = jsonObjBooks.getJSONObject(i);
                MagazineIssue book = new MagazineIssue(jsonBookObj);
                topics.add(book);
            }
            setTopics(topics);
        }
    }

    public int getType() {
        return 20005;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public List<MagazineIssue> getTopics() {
        return topics;
    }

    public void setTopics(List<MagazineIssue> topics) {
        this.topics = topics;
    }

    @Override
    public int getCount() {
        // Returns 0 instead of failing when no list was parsed or set.
        return this.topics != null ? this.topics.size() : 0;
    }

    @Override
    public ImageElement getElement(int i) {
        // Expects 0 <= i < getCount(); if topics is null or i is out of range, the call throws.
        MagazineIssue topic = this.topics.get(i);
        return topic.getCover();
    }

}
