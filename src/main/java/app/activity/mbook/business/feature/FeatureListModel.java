/*
 * Holds one feature entry parsed from a JSON object and lets it pass between Android components as
 * a Parcelable. The JSON constructor maps keys such as "bookids" and "big_img" onto the fields.
 * writeToParcel and the Parcel constructor move the same thirteen fields in the same order.
 * FeatureActivity's list rows and FeatureDetailActivity's header are both built from this type.
 */
package app.activity.mbook.business.feature;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrobex.protocol.control.dataControl.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class FeatureListModel implements Parcelable {

    /**
     * Because the Creator is raw-typed, the interface methods return Object and delegate to typed
     * helpers. Android calls createFromParcel with a parcel holding what writeToParcel wrote.
     */
    public final static Creator<FeatureListModel> CREATOR = new Creator() {

        @Override
        public Object createFromParcel(Parcel source) {
            return this.createModel(source);
        }

        @Override
        public Object[] newArray(int size) {
            return this.createArray(size);
        }

        public FeatureListModel createModel(Parcel in) {
            return new FeatureListModel(in);
        }

        public FeatureListModel[] createArray(int size) {
            return new FeatureListModel[size];
        }

    };

    private int id;
    private String title;
    private String subtitle;
    private String number;
    private String pubtime;
    private String summary;
    private String editor;
    private String image;
    private String bookIds;
    private String platform;
    private String csid;
    private String bigImg;
    private String href;

    /**
     * A null object leaves every field at its default: id 0 and every string null.
     */
    public FeatureListModel(JSONObject jObj) throws JSONException {
        if (jObj != null) {
            id = JsonHelper.getInt("id", jObj);
            title = JsonHelper.getString("title", jObj);
            subtitle = JsonHelper.getString("subtitle", jObj);
            number = JsonHelper.getString("number", jObj);
            pubtime = JsonHelper.getString("pubtime", jObj);
            summary = JsonHelper.getString("summary", jObj);
            editor = JsonHelper.getString("editor", jObj);
            image = JsonHelper.getString("image", jObj);
            bookIds = JsonHelper.getString("bookids", jObj);
            platform = JsonHelper.getString("platform", jObj);
            csid = JsonHelper.getString("csid", jObj);
            bigImg = JsonHelper.getString("big_img", jObj);
            href = JsonHelper.getString("href", jObj);
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field means
     * changing both places together, or every later field is read from the wrong slot.
     */
    protected FeatureListModel(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.subtitle = in.readString();
        this.number = in.readString();
        this.pubtime = in.readString();
        this.summary = in.readString();
        this.editor = in.readString();
        this.image = in.readString();
        this.bookIds = in.readString();
        this.platform = in.readString();
        this.csid = in.readString();
        this.bigImg = in.readString();
        this.href = in.readString();
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getNumber() {
        return number;
    }

    public String getSummary() {
        return summary;
    }

    public String getBigImg() {
        return bigImg;
    }

    public String getHref() {
        return href;
    }

    @Override
    public String toString() {
        // Debug text only. Its labels carry a feature_ prefix and do not match the JSON keys.
        return "FeatureListModel{" +
                "feature_id='" + id + '\'' +
                ", feature_title='" + title + '\'' +
                ", feature_subtitle='" + subtitle + '\'' +
                ", feature_number='" + number + '\'' +
                ", feature_pubtime='" + pubtime + '\'' +
                ", feature_summary='" + summary + '\'' +
                ", feature_editor='" + editor + '\'' +
                ", feature_imgSrc='" + image + '\'' +
                ", feature_bookids='" + bookIds + '\'' +
                ", feature_platform='" + platform + '\'' +
                ", feature_csid='" + csid + '\'' +
                ", feature_big_img='" + bigImg + '\'' +
                ", feature_href='" + href + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract with the Parcel constructor above.
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.number);
        dest.writeString(this.pubtime);
        dest.writeString(this.summary);
        dest.writeString(this.editor);
        dest.writeString(this.image);
        dest.writeString(this.bookIds);
        dest.writeString(this.platform);
        dest.writeString(this.csid);
        dest.writeString(this.bigImg);
        dest.writeString(this.href);
    }
}
