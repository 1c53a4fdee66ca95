/*
 * Parses a paged software-list reply into AppItem objects and exposes their images to layout code
 * through LayoutControl. The constructor keeps the raw JSON text, reads the header keys through
 * JsonHelper, then fills softList from "softlist". getCount and getElement let a layout index the
 * items. Any JSON error is rethrown as one JSONException with a fixed message.
 */
package com.norrobex.protocol.control.dataControl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.norrobex.protocol.control.LayoutControl;
import com.norrobex.protocol.control.element.ImageElement;
import com.norrobex.protocol.data.AppItem;

/**
 * <p>Description: 软件列表</p>
 */
public class SoftListResponse implements LayoutControl {

    private String title;
    private int total;
    private String intro;
    private int totalPage;
    private int currentPage;
    private List<AppItem> softList;
    private String updateTime;
    private String rawJson;

    public SoftListResponse(byte[] data) throws JSONException {
        String jsonStr = new String(data);
        JSONObject json = null;
        try {
            json = new JSONObject(jsonStr);
            // The text is stored only after it has parsed as a JSON object, so getRawJson returns
            // exactly the decoded bytes of a well-formed reply.
            rawJson = jsonStr;
            if (null != json) {
                this.title = JsonHelper.getString("title", json);
                this.total = JsonHelper.getInt("total", json);
                this.intro = JsonHelper.getString("intro", json);
                this.totalPage = JsonHelper.getInt("totalpage", json);
                this.currentPage = JsonHelper.getInt("currentpage", json);
                this.updateTime = JsonHelper.getString("updatetime", json);
                parseSoftList(json);
            }
        } catch (JSONException e) {
            throw new JSONException("!!!!!DCBookList解释JSON数据异常!!!!!");
        } finally {
            json = null;
            jsonStr = null;
        }
    }

    private void parseSoftList(JSONObject json) throws JSONException {
        if (!json.isNull("softlist")) {
            JSONArray listArray = json.getJSONArray("softlist");
            // softList is created before the loop; without a "softlist" key the field stays null.
            softList = new ArrayList<AppItem>();
            int length = listArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject item = listArray.getJSONObject(i);
                AppItem appItem = new AppItem(item);
                softList.add(appItem);
            }
        }
    }

    public String getRawJson() {
        return rawJson;
    }

    public String getIntro() {
        return intro;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public List<AppItem> getSoftList() {
        return softList;
    }

    @Override
    public int getType() {
        return 20015;
    }

    @Override
    public int getCount() {
        // Returns 0 when the reply had no "softlist".
        return softList != null ? softList.size() : 0;
    }

    @Override
    public ImageElement getElement(int i) {
        // i must lie in 0..getCount()-1, and each item's image comes from its getExtraInfo.
        return softList.get(i).getExtraInfo();
    }
}
