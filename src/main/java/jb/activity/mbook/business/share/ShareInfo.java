/*
 * Holds the share details returned by the server: url, book name, several image fields, detail and
 * a special title. One constructor parses raw JSON text and reads its nested "shareInfo" object;
 * the other reads the same keys from an object given directly. A JSONException is printed and does
 * not propagate, and fields not yet read stay null. Only url, mid image, detail and title have
 * getters; toString lists every field for logging.
 */
package jb.activity.mbook.business.share;

import com.norrobex.protocol.control.dataControl.JsonHelper;
import com.norrobex.util2.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareInfo {
    private String url;
    private String bookName;
    private String bookImage;
    private String bookImgsrc;
    private String bookImgmid;
    private String bookDetail;
    private String specialTitle;

    /**
     * Expects text shaped like {"shareInfo":{...}}, as returned by the share url request.
     */
    public ShareInfo(String jiStr) {
        try {
            LogUtil.log("ShareInfo", jiStr);
            JSONObject jsonObject = new JSONObject(jiStr);
            // If the text is not JSON or lacks a shareInfo object, the exception is caught below
            // and every field stays null.
            JSONObject shareInfo = jsonObject.getJSONObject("shareInfo");
            url = JsonHelper.getString("url", shareInfo);
            bookName = JsonHelper.getString("bookName", shareInfo);
            bookImage = JsonHelper.getString("bookImage", shareInfo);
            bookImgsrc = JsonHelper.getString("bookImgsrc", shareInfo);
            bookImgmid = JsonHelper.getString("bookImgmid", shareInfo);
            bookDetail = JsonHelper.getString("bookDetail", shareInfo);
            specialTitle = JsonHelper.getString("specialTitle", shareInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the keys from the given object itself, with no shareInfo wrapper.
     */
    public ShareInfo(JSONObject jsonObject) {
        try {
            url = JsonHelper.getString("url", jsonObject);
            bookName = JsonHelper.getString("bookName", jsonObject);
            bookImage = JsonHelper.getString("bookImage", jsonObject);
            bookImgsrc = JsonHelper.getString("bookImgsrc", jsonObject);
            bookImgmid = JsonHelper.getString("bookImgmid", jsonObject);
            bookDetail = JsonHelper.getString("bookDetail", jsonObject);
            specialTitle = JsonHelper.getString("specialTitle", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getUrl() {
        return url;
    }

    public String getImageMid() {
        return bookImgmid;
    }

    public String getDetail() {
        return bookDetail;
    }

    public String getSpecialTitle() {
        return specialTitle;
    }

    @Override
    public String toString() {
        // Used in ShareDialog's log line after a response is parsed.
        return "ShareInfo{" +
                "url='" + url + '\'' +
                ", bookName='" + bookName + '\'' +
                ", bookImage='" + bookImage + '\'' +
                ", bookImgsrc='" + bookImgsrc + '\'' +
                ", bookImgmid='" + bookImgmid + '\'' +
                ", bookDetail='" + bookDetail + '\'' +
                ", specialTitle='" + specialTitle + '\'' +
                '}';
    }
}
