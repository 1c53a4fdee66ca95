/*
 * Parses the sign-in calendar response into flags, counters, texts, an optional recommended book,
 * optional popup entries, and the lists of signed and re-signable days. After the scalar fields,
 * the constructor parses "recBook" and "popInfo", which arrive as JSON text inside string fields
 * and so are parsed a second time. It then fills the two day lists and calls buildSignMap, which
 * depends on currentDay and both lists already being set. Any exception inside the parsing block
 * is rethrown as a JSONException with a fixed message. The static constants hold the state codes,
 * the per-day codes stored in the sign map, and the date pattern used by getMonth2.
 */
package com.norrobex.protocol.control.dataControl;

import android.text.TextUtils;

import com.norrobex.protocol.data.BookInfo;
import com.norrobex.util2.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jb.activity.mbook.business.push.PopupWindowInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DCSignIn extends JsonHelper {
    private boolean show = false;
    private String dateStr = "";
    private int currentDay = 0;
    private int times = 0;
    private ArrayList<Integer> signedDays = new ArrayList<Integer>();
    private ArrayList<Integer> resignableDays = new ArrayList<Integer>();
    private int backDay = 0;
    private int state = DCSignIn.stateNormal;
    private int continueDay = 0;
    private int total = 0;
    private String reward = "";
    private String resignTip = "";
    private Map<Integer, Integer> signMap;
    private String bannerUrl = "";
    private String bannerLocal = "";
    private int bindPhone;
    private String tips = "";
    private int toRecharge = 0;
    /**
     * Stays null unless the payload carries a non-empty "recBook" string.
     */
    private BookInfo recBook = null;
    /**
     * Stays null unless "popInfo" is non-empty; it then holds one PopupWindowInfo per array
     * element, in array order.
     */
    private List<PopupWindowInfo> popInfos = null;

    public DCSignIn(byte[] data) throws JSONException {
        String json = new String(data);
        LogUtil.log("Sign", json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject != null) {
                // show becomes true only for the value 1; any other value leaves it false.
                if (JsonHelper.getInt("show", jsonObject) == 1) {
                    this.show = true;
                }
                this.dateStr = JsonHelper.getString("datestr", jsonObject);
                this.currentDay = JsonHelper.getInt("currentday", jsonObject);
                this.times = JsonHelper.getInt("times", jsonObject);
                this.continueDay = JsonHelper.getInt("continueday", jsonObject);
                this.total = JsonHelper.getInt("total", jsonObject);
                this.backDay = JsonHelper.getInt("backday", jsonObject);
                this.state = JsonHelper.getInt("state", jsonObject);
                this.reward = JsonHelper.getString("reward", jsonObject);
                this.resignTip = JsonHelper.getString("resigntip", jsonObject);
                this.bannerUrl = JsonHelper.getString("bannerurl", jsonObject);
                this.bannerLocal = JsonHelper.getString("bannerlocal", jsonObject);
                this.tips = JsonHelper.getString("tips", jsonObject);
                this.bindPhone = JsonHelper.getInt("bindphone", jsonObject);
                this.toRecharge = JsonHelper.getInt("torecharge", jsonObject);
                String recBook = JsonHelper.getString("recBook", jsonObject);
                if (!TextUtils.isEmpty(recBook)) {
                    // The value is a string holding JSON, so it is parsed into its own JSONObject
                    // before BookInfo reads it.
                    this.recBook = new BookInfo(new JSONObject(recBook));

                }

                String popInfo = JsonHelper.getString("popInfo", jsonObject);
                if (!TextUtils.isEmpty(popInfo)) {
                    this.popInfos = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(popInfo);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject popObject = jsonArray.getJSONObject(i);
                        PopupWindowInfo popupInfo = new PopupWindowInfo(popObject);
                        this.popInfos.add(popupInfo);
                    }
                }

                parseIntList(this.signedDays, "signed", jsonObject);
                parseIntList(this.resignableDays, "resignable", jsonObject);
                buildSignMap();
            }
        } catch (Exception ex) {
            // Because the catch takes Exception, failures in BookInfo or PopupWindowInfo and
            // runtime exceptions also surface as this JSONException.
            throw new JSONException("!!!!!DCDirList解释JSON数据异常!!!!!");
        } finally {
        }
    }

    public String getResignTip() {
        return this.resignTip;
    }

    public String getReward() {
        return this.reward;
    }

    public int getContinueDay() {
        return this.continueDay;
    }

    public int getTotal() {
        return total;
    }

    public String getTips() {
        return this.tips;
    }

    public String getBannerUrl() {
        return this.bannerUrl;
    }

    public String getBannerLocal() {
        return this.bannerLocal;
    }

    /**
     * When the key is absent, the list keeps its current contents. A value that is not an array
     * throws before clear, leaving the list unchanged. A non-integer element stops the loop, and
     * the list then keeps the elements read before it; the exception is printed and swallowed.
     */
    private void parseIntList(ArrayList<Integer> list, String key, JSONObject jsonObject) {
        if (jsonObject.has(key)) {
            try {
                JSONArray jsonArray = jsonObject.getJSONArray(key);
                list.clear();
                for (int i = 0, len = jsonArray.length(); i < len; i++) {
                    list.add(jsonArray.getInt(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public Map<Integer, Integer> getSignMap() {
        return this.signMap;
    }

    // signMap: day -> dayToday / daySigned / dayResignable
    private void buildSignMap() {
        // Insertion order sets precedence: today first, then signed days, then re-signable days,
        // with later puts winning. For currentDay 5, signed [3, 5] and resignable [4], the map
        // becomes {3: daySigned, 4: dayResignable, 5: daySigned}.
        this.signMap = new HashMap<Integer, Integer>();
        this.signMap.put(this.currentDay, DCSignIn.dayToday);
        if (this.signedDays != null && this.signedDays.size() > 0) {
            for (Integer day : this.signedDays) {
                this.signMap.put(day, DCSignIn.daySigned);
            }
        }
        if (this.resignableDays != null && this.resignableDays.size() > 0) {
            for (Integer day : this.resignableDays) {
                this.signMap.put(day, DCSignIn.dayResignable);
            }
        }

    }

    ;

    public String getDateStr() {
        return this.dateStr;
    }

    /**
     * Returns the 1-based month of dateStr parsed with datePattern, or 0 if dateStr is null, empty
     * or unparsable. Date.getMonth is 0-based, so a month field of 03 gives 2, which is returned
     * as 3.
     */
    public int getMonth2() {
        if (this.dateStr == null || this.dateStr.equals("")) {
            return 0;
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(DCSignIn.datePattern);
            Date date = sdf.parse(this.dateStr);
            int month = date.getMonth();
            return month + 1;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;

    }

    ;

    public int getState() {
        return this.state;
    }

    public int getToRecharge() {
        return toRecharge;
    }

    public BookInfo getRecBook() {
        return recBook;
    }

    public int getBindPhone() {
        return this.bindPhone;
    }

    /* days 1-签到, 2-补签, 3-今天 */
    public static int stateNormal = 0;
    public static int stateActive = 1;
    public static int stateDone = 2;
    public static int stateDefault = DCSignIn.stateNormal;

    /**
     * These day codes are the values buildSignMap stores in signMap.
     */
    public static int daySigned = 1;
    public static int dayResignable = 2;
    public static int dayToday = 3;

    public static String datePattern = "yyyy-MM-dd";
    public static SimpleDateFormat dateFormat = new SimpleDateFormat(DCSignIn.datePattern);

}
