/*
 * Holds one bundle entry read from a JSON object and moves it between Android components as a
 * Parcelable. The JSON constructor calls one parse method per field. Each parse method overwrites
 * its field only when the key is present and not JSON null, so missing keys keep the initial
 * values of 0 or the empty string. writeToParcel and CREATOR carry the same ten fields in the same
 * order. getImagePath hands imageMid and imgSrc to ImagePaths to build a path.
 */
package com.norrobex.protocol.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.norrobex.util2.ImagePaths;

import org.json.JSONException;
import org.json.JSONObject;

public class MonthlyData implements Parcelable {

    private int bundleId = 0;
    private String title = "";
    private int original = 0;
    private double price = 0;
    private int users = 0;
    private int status = 0;
    private String infoUrl = "";
    private String imgId = "";
    private String imgSrc = "";
    private String imageMid = "";

    public MonthlyData() {

    }

    /**
     * A JSONException from any parse step is caught below, for example "bundleid":"abc" failing
     * getInt. Every field parsed after the failing one then keeps its initial value. A null json
     * gives the same object as the no-arg constructor.
     */
    public MonthlyData(JSONObject json) {
        if (json != null) {
            try {
                this.parseBundleId(json);
                this.parseTitle(json);
                this.parseOriginal(json);
                this.parsePrice(json);
                this.parseUsers(json);
                this.parseInfoUrl(json);
                this.parseStatus(json);
                this.parseImgId(json);
                this.parseImgSrc(json);
                this.parseImageMid(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * isNull is true both for a missing key and for JSON null, so {"imagemid":null} leaves
     * imageMid as the empty string rather than storing null; every parse method here follows the
     * same pattern.
     */
    private void parseImageMid(JSONObject json) throws JSONException {
        if (!json.isNull("imagemid")) {
            this.setImageMid(json.getString("imagemid"));
        }
    }

    public void parseBundleId(JSONObject json) throws JSONException {
        if (!json.isNull("bundleid")) {
            bundleId = json.getInt("bundleid");
        }
    }

    public void parseTitle(JSONObject json) throws JSONException {
        if (!json.isNull("title")) {
            title = json.getString("title");
        }
    }

    public void parseOriginal(JSONObject json) throws JSONException {
        if (!json.isNull("original")) {
            original = json.getInt("original");
        }
    }

    /**
     * getDouble accepts a number or a numeric string, so {"price":"9.5"} gives 9.5. A non-numeric
     * string throws, which stops the constructor's remaining parses.
     */
    public void parsePrice(JSONObject json) throws JSONException {
        if (!json.isNull("price")) {
            price = json.getDouble("price");
        }
    }

    public void parseUsers(JSONObject json) throws JSONException {
        if (!json.isNull("users")) {
            users = json.getInt("users");
        }
    }

    public void parseInfoUrl(JSONObject json) throws JSONException {
        if (!json.isNull("infourl")) {
            this.setInfoUrl(json.getString("infourl"));
        }
    }

    public void parseStatus(JSONObject json) throws JSONException {
        if (!json.isNull("status")) {
            this.setStatus(json.getInt("status"));
        }
    }

    public void parseImgId(JSONObject json) throws JSONException {
        if (!json.isNull("imgid")) {
            this.setImgId(json.getString("imgid"));
        }
    }

    public void parseImgSrc(JSONObject json) throws JSONException {
        if (!json.isNull("imgsrc")) {
            this.setImgSrc(json.getString("imgsrc"));
        }
    }

    public int getBundleId() {
        return bundleId;
    }

    public String getTitle() {
        return title;
    }

    public int getOriginal() {
        return original;
    }

    public double getPrice() {
        return price;
    }

    public int getUsers() {
        return users;
    }

    public void setInfoUrl(String infoUrl) {
        this.infoUrl = infoUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    public void setImgSrc(String imgSrc) {
        this.imgSrc = imgSrc;
    }

    public void setImageMid(String imageMid) {
        this.imageMid = imageMid;
    }

    /**
     * The result depends entirely on ImagePaths. Both image fields are passed as they are,
     * including empty strings when the JSON lacked them.
     */
    public String getImagePath(Context c) {
        return ImagePaths.getImagePath(c, imageMid, imgSrc);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in createFromParcel field for field. The parcel
        // carries no names, so swapping two writes of the same type silently swaps the values, and
        // a type mismatch misreads everything after it.
        dest.writeInt(bundleId);
        dest.writeString(title);
        dest.writeInt(original);
        dest.writeDouble(price);
        dest.writeInt(users);
        dest.writeInt(status);
        dest.writeString(infoUrl);
        dest.writeString(imgId);
        dest.writeString(imgSrc);
        dest.writeString(imageMid);
    }

    public static final Parcelable.Creator<MonthlyData> CREATOR = new Parcelable.Creator<MonthlyData>() {

        @Override
        public MonthlyData createFromParcel(Parcel source) {
            // Built through the no-arg constructor, then each field is read back in exactly the
            // order writeToParcel wrote it.
            MonthlyData b = new MonthlyData();
            b.bundleId = source.readInt();
            b.title = source.readString();
            b.original = source.readInt();
            b.price = source.readDouble();
            b.users = source.readInt();
            b.status = source.readInt();
            b.infoUrl = source.readString();
            b.imgId = source.readString();
            b.imgSrc = source.readString();
            b.imageMid = source.readString();
            return b;
        }

        @Override
        public MonthlyData[] newArray(int size) {
            return new MonthlyData[size];
        }
    };
}
