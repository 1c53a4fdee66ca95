/*
 * Parses a raw server reply into an optional error code and message and a CommentPage built from
 * the data object.
 */
package jb.activity.mbook.business.topic;

import android.text.TextUtils;

import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.CommentPage;
import com.norrobex.protocol.control.dataControl.JsonHelper;

import org.json.JSONObject;

public class CommentResponse implements Control {

    private String json;
    private String errorCode;
    private String errorMsg;
    private CommentPage data;

    /**
     * Empty text leaves every field null. A missing data key makes getJSONObject throw, which the
     * catch swallows, so getData returns null; an error object read before that is still kept.
     */
    public CommentResponse(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        this.json = text;
        try {
            JSONObject object = new JSONObject(json);
            if (object != null) {
                JSONObject errorObj = object.optJSONObject("error");
                if (errorObj != null) {
                    this.errorCode = JsonHelper.getString("errorCode", errorObj);
                    this.errorMsg = JsonHelper.getString("errorMsg", errorObj);
                }
                JSONObject dataObj = object.getJSONObject("data");
                if (dataObj != null) {
                    this.data = new CommentPage(dataObj.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getType() {
        return 0;
    }

    public CommentPage getData() {
        return data;
    }

}
