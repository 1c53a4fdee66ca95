/*
 * Parses a JSON string into a list of bag entries. The constructor builds a JSONObject and hands
 * it to parseJson, which turns each object in the newUserBagList array into a BagItem, read field
 * by field through JsonHelper. A parse failure in the constructor is logged and swallowed, so bags
 * stays null; it also stays null when the key is missing or holds JSON null.
 */
package jb.activity.mbook.bag;

import com.norrobex.protocol.control.dataControl.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.utils.log.AppLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *     组装了用户背包列表
 *
 */

public class UserBagList {

    /**
     * Null until parseJson finds a non-null newUserBagList array; an empty array gives an empty
     * list rather than null.
     */
    private List<BagItem> bags;

    public UserBagList(String jsonString){
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            parseJson(jsonObject);
        } catch (JSONException e) {
            AppLogger.error("!!!!!DCBookList解释JSON数据异常!!!!!");
        }
    }

    public List<BagItem> getBags() {
        return bags;
    }

    public void setBags(List<BagItem> bags) {
        this.bags = bags;
    }

    /**
     * Replaces bags only after every element has parsed, because the list is built locally and set
     * at the end. A JSONException from any element leaves the previous value in place and
     * propagates to the caller.
     */
    public void parseJson(JSONObject jsonObject) throws JSONException {

        if(!jsonObject.isNull("newUserBagList")){

            JSONArray bagArray = jsonObject.getJSONArray("newUserBagList");
            List<BagItem> bagList = new ArrayList<>();
            int length = bagArray.length();
            for (int i = 0; i < length; ++i) {
                JSONObject bagJson = bagArray.getJSONObject(i);
                // Each element must be a JSON object, since getJSONObject throws for any other
                // value.
                BagItem bagItem = new BagItem(bagJson);
                bagList.add(bagItem);
            }
            setBags(bagList);
        }
    }

    public static  class BagItem {
        private int type;
        private String title;
        private String image;
        private String resourceAddress;
        private String description;

        public BagItem(JSONObject jsonObject) throws JSONException {
            type            = JsonHelper.getInt("type", jsonObject);
            title           = JsonHelper.getString("title", jsonObject);
            image           = JsonHelper.getString("image", jsonObject);
            resourceAddress = JsonHelper.getString("resourceAddress", jsonObject);
            description     = JsonHelper.getString("description", jsonObject);
        }


        public int getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public String getResourceAddress() {
            return resourceAddress;
        }
    }
}
