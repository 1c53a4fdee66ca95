/*
 * Holds one popup: its id, up to two button labels and links, an image URL and link, a type and a
 * display state. It is built either from a server JSON object or from a Parcel, so InformService
 * can pass it to InformActivity inside an intent. writeToParcel and CREATOR must use the same
 * field order: popupId, state, left text, left action, right text, right action, image, image
 * action, type. extraText is not carried across a Parcel.
 */
package jb.activity.mbook.business.push;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrobex.protocol.control.dataControl.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupWindowInfo implements Parcelable {
    private int popupId;//通知Id
    private String leftButtonText;//左按钮文字
    private String rightButtonText;//右按钮文字
    private String leftButtonAction;//左按钮动作
    private String rightButtonAction;//右按钮动作
    private String imageSrc, imageAction;//图片链接,图片动作
    private int type = 0;
    private String extraText = null;
    /**
     * Stays 0 when built from JSON; InformActivity sets it to 1 once the popup is shown and writes
     * it back to the database.
     */
    private int state = 0;//状态，显示后置为1

    /**
     * Reads fields in exactly the order writeToParcel writes them; any mismatch shifts every later
     * value.
     */
    public static final Creator<PopupWindowInfo> CREATOR = new Creator<PopupWindowInfo>() {
        @Override
        public PopupWindowInfo createFromParcel(Parcel source) {
            PopupWindowInfo info = new PopupWindowInfo();
            info.popupId = source.readInt();
            info.state = source.readInt();
            info.leftButtonText = source.readString();
            info.leftButtonAction = source.readString();
            info.rightButtonText = source.readString();
            info.rightButtonAction = source.readString();
            info.imageSrc = source.readString();
            info.imageAction = source.readString();
            info.type = source.readInt();
            return info;
        }

        @Override
        public PopupWindowInfo[] newArray(int size) {
            return new PopupWindowInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Changing the order or the set of fields here needs the same change in
     * CREATOR.createFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(popupId);
        dest.writeInt(state);
        dest.writeString(leftButtonText);
        dest.writeString(leftButtonAction);
        dest.writeString(rightButtonText);
        dest.writeString(rightButtonAction);
        dest.writeString(imageSrc);
        dest.writeString(imageAction);
        dest.writeInt(type);
    }

    public PopupWindowInfo() {
    }

    public PopupWindowInfo(JSONObject jsonObject) throws JSONException {
        popupId = JsonHelper.getInt("popUpWinId", jsonObject);
        String buttonText = JsonHelper.getString("buttonText", jsonObject);
        // The label splits at the first '#': "Read#Later" gives left "Read" and right "Later",
        // "A#B#C" gives left "A" and right "B#C", and no '#' puts everything on the left and
        // leaves the right label null.
        int flagIndex = buttonText.indexOf("#");
        if (flagIndex == -1) {
            leftButtonText = buttonText;
        } else {
            leftButtonText = buttonText.substring(0, flagIndex);
            rightButtonText = buttonText.substring(flagIndex + 1);
        }
        String buttonAction = JsonHelper.getString("buttonAction", jsonObject);
        // Actions split on their own, so a label with '#' next to an action without one gives a
        // right button whose action is null.
        int actionIndex = buttonAction.indexOf("#");
        if (actionIndex == -1) {
            leftButtonAction = buttonAction;
        } else {
            leftButtonAction = buttonAction.substring(0, actionIndex);
            rightButtonAction = buttonAction.substring(actionIndex + 1);
        }
        imageSrc = JsonHelper.getString("image", jsonObject);
        imageAction = JsonHelper.getString("imageAction", jsonObject);
        type = JsonHelper.getInt("type", jsonObject);
    }

    public String getImageSrc() {
        return imageSrc;
    }

    public String getImageAction() {
        return imageAction;
    }

    public void setImageAction(String imageAction) {
        this.imageAction = imageAction;
    }

    public void setImageSrc(String imageSrc) {
        this.imageSrc = imageSrc;
    }

    public int getPopupId() {
        return popupId;
    }

    public void setPopupId(int popupId) {
        this.popupId = popupId;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public String getLeftButtonText() {
        return leftButtonText;
    }

    public void setLeftButtonText(String leftButtonText) {
        this.leftButtonText = leftButtonText;
    }

    public String getRightButtonText() {
        return rightButtonText;
    }

    public void setRightButtonText(String rightButtonText) {
        this.rightButtonText = rightButtonText;
    }

    public String getLeftButtonAction() {
        return leftButtonAction;
    }

    public void setLeftButtonAction(String leftButtonAction) {
        this.leftButtonAction = leftButtonAction;
    }

    public String getRightButtonAction() {
        return rightButtonAction;
    }

    public void setRightButtonAction(String rightButtonAction) {
        this.rightButtonAction = rightButtonAction;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "id:" + popupId + "|" + state + "|type:" + type + "|leftButtonText:" + leftButtonText + "|rightButtonText:" + rightButtonText + "|leftButtonAction:" + leftButtonAction + "|rightButtonAction:" + rightButtonAction+"|imageSrc:"+imageSrc;
    }
}
