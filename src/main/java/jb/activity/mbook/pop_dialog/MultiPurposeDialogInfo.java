/*
 * Parcelable record of one pop-up: id, style, show count and limit, insert time, no-longer-display
 * flag, channel, and the button, image and expiry strings. It is built from a server JSON object,
 * stored and queried through BookDao by MultiPurposeDialogTask, and carried to MultiPurposeDialog
 * in an Intent bundle, where the show count and flag are changed and written back. Fields start at
 * 0 or the empty string, except insertDate, which starts at "0".
 */
package jb.activity.mbook.pop_dialog;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrobex.protocol.control.dataControl.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiPurposeDialogInfo implements Parcelable {
    private int popUpWinId = 0;     //弹窗id
    private int type = 0;              //弹窗样式
    private int showCount = 0;         //弹窗已显示的次数
    private int limitCount = 0;        //弹窗显示次数限制
    private String insertDate = "0";//插入表的时间，毫秒时间戳
    private int noLongerDisplay = 0;//是否不再弹出
    private String ggNum = "";      //弹窗所属渠道
    /**
     * An empty button action hides that button in MultiPurposeDialog; an empty imageAction makes
     * picture clicks end without routing.
     */
    private String leftButtonAction = "";
    private String leftButtonText = "";
    private String rightButtonAction = "";
    private String rightButtonText = "";
    private String imageSrc = "";
    private String imageAction = "";
    private String expireTime = "";

    public MultiPurposeDialogInfo() {

    }

    /**
     * Reads fields in the exact order writeToParcel writes them; adding or reordering a field
     * means changing both.
     */
    protected MultiPurposeDialogInfo(Parcel in) {
        popUpWinId = in.readInt();
        type = in.readInt();
        showCount = in.readInt();
        limitCount = in.readInt();
        insertDate = in.readString();
        noLongerDisplay = in.readInt();
        ggNum = in.readString();
        leftButtonAction = in.readString();
        leftButtonText = in.readString();
        rightButtonAction = in.readString();
        rightButtonText = in.readString();
        imageSrc = in.readString();
        imageAction = in.readString();
        expireTime = in.readString();
    }

    /**
     * Fills only id, type, limit, texts, actions, image and expiry; showCount, noLongerDisplay,
     * insertDate and ggNum keep their defaults, the last two being set afterwards by
     * MultiPurposeDialogTask.parseDialogs.
     */
    public MultiPurposeDialogInfo(JSONObject obj) throws JSONException {
        popUpWinId = JsonHelper.getInt("popUpWinId", obj);
        type = JsonHelper.getInt("type", obj);
        limitCount = JsonHelper.getInt("limitCount", obj);

        String tempTxt = JsonHelper.getString("buttonText", obj);
        // Splits at the first '#': "A#B" gives left "A" and right "B", "A#B#C" gives right "B#C",
        // and text without '#' goes wholly to the left button, leaving the right one empty.
        int index = tempTxt.indexOf("#");
        if (index == -1) {
            leftButtonText = tempTxt;
        } else {
            leftButtonText = tempTxt.substring(0, index);
            rightButtonText = tempTxt.substring(index + 1);
        }

        tempTxt = JsonHelper.getString("buttonAction", obj);
        // Actions are split the same way, so a single action yields only a left button.
        index = tempTxt.indexOf("#");
        if (index == -1) {
            leftButtonAction = tempTxt;
        } else {
            leftButtonAction = tempTxt.substring(0, index);
            rightButtonAction = tempTxt.substring(index + 1);
        }

        imageSrc = JsonHelper.getString("image", obj);
        imageAction = JsonHelper.getString("imageAction", obj);
        expireTime = JsonHelper.getString("expireTime", obj);
    }

    /**
     * Returns 0 since no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is ignored; each field is written as an int or a string in declaration
     * order.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(popUpWinId);
        parcel.writeInt(type);
        parcel.writeInt(showCount);
        parcel.writeInt(limitCount);
        parcel.writeString(insertDate);
        parcel.writeInt(noLongerDisplay);
        parcel.writeString(ggNum);
        parcel.writeString(leftButtonAction);
        parcel.writeString(leftButtonText);
        parcel.writeString(rightButtonAction);
        parcel.writeString(rightButtonText);
        parcel.writeString(imageSrc);
        parcel.writeString(imageAction);
        parcel.writeString(expireTime);
    }

    /**
     * Required by Parcelable so bundle.getParcelable in MultiPurposeDialog can rebuild the object
     * through the Parcel constructor.
     */
    public static final Creator<MultiPurposeDialogInfo> CREATOR = new Creator<MultiPurposeDialogInfo>() {
        @Override
        public MultiPurposeDialogInfo createFromParcel(Parcel in) {
            return new MultiPurposeDialogInfo(in);
        }

        @Override
        public MultiPurposeDialogInfo[] newArray(int size) {
            return new MultiPurposeDialogInfo[size];
        }
    };

    public int getPopUpWinId() {
        return popUpWinId;
    }

    public void setPopUpWinId(int popUpWinId) {
        this.popUpWinId = popUpWinId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Incremented and stored by MultiPurposeDialog each time its views are set up.
     */
    public int getShowCount() {
        return showCount;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    public int getLimitCount() {
        return limitCount;
    }

    public void setLimitCount(int limitCount) {
        this.limitCount = limitCount;
    }

    public String getInsertDate() {
        return insertDate;
    }

    public void setInsertDate(String insertDate) {
        this.insertDate = insertDate;
    }

    public int getNoLongerDisplay() {
        return noLongerDisplay;
    }

    /**
     * MultiPurposeDialog sets this to 1 on any click and stores it.
     */
    public void setNoLongerDisplay(int noLongerDisplay) {
        this.noLongerDisplay = noLongerDisplay;
    }

    public String getGgNum() {
        return ggNum;
    }

    public void setGgNum(String ggNum) {
        this.ggNum = ggNum;
    }

    public String getLeftButtonAction() {
        return leftButtonAction;
    }

    public void setLeftButtonAction(String leftButtonAction) {
        this.leftButtonAction = leftButtonAction;
    }

    public String getLeftButtonText() {
        return leftButtonText;
    }

    public void setLeftButtonText(String leftButtonText) {
        this.leftButtonText = leftButtonText;
    }

    public String getRightButtonAction() {
        return rightButtonAction;
    }

    public void setRightButtonAction(String rightButtonAction) {
        this.rightButtonAction = rightButtonAction;
    }

    public String getRightButtonText() {
        return rightButtonText;
    }

    public void setRightButtonText(String rightButtonText) {
        this.rightButtonText = rightButtonText;
    }

    public String getImageSrc() {
        return imageSrc;
    }

    public void setImageSrc(String imageSrc) {
        this.imageSrc = imageSrc;
    }

    public String getImageAction() {
        return imageAction;
    }

    public void setImageAction(String imageAction) {
        this.imageAction = imageAction;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    @Override
    public String toString() {
        // The pop-up id is labelled "id" rather than by its field name.
        return "MultiPurposeDialogInfo{"
                + "id=" + popUpWinId
                + ", type=" + type
                + ", showCount=" + showCount
                + ", limitCount=" + limitCount
                + ", insertDate='" + insertDate + '\''
                + ", noLongerDisplay=" + noLongerDisplay
                + ", ggNum='" + ggNum + '\''
                + ", leftButtonAction='" + leftButtonAction + '\''
                + ", leftButtonText='" + leftButtonText + '\''
                + ", rightButtonAction='" + rightButtonAction + '\''
                + ", rightButtonText='" + rightButtonText + '\''
                + ", imageSrc='" + imageSrc + '\''
                + ", imageAction='" + imageAction + '\''
                + ", expireTime='" + expireTime + '\''
                + '}';
    }
}
