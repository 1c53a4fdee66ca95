/*
 * Holds one user-specific bundle entry built from JSON through JsonHelper and passed between
 * components as a Parcelable. The JSON constructor reads each field in turn. writeToParcel and
 * CREATOR carry the same ten fields in a fixed order, and the public cover bitmap is held only in
 * memory.
 */
package com.norrobex.protocol.data;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.norrobex.protocol.control.dataControl.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalMonthlyData implements Parcelable {

    /**
     * These fields have no initializers. When built from null JSON or by the no-arg constructor,
     * title and infoUrl stay null and the numbers stay 0, unlike imgId, imgSrc and href, which
     * start as empty strings.
     */
    private int bundleId;
    private String title;
    private double price;
    private int capacity;
    private int left;
    private String infoUrl;
    private int status;

    private String imgId = "";
    private String imgSrc = "";

    /**
     * Not written to the parcel, so an instance rebuilt by CREATOR has cover null until a caller
     * sets it again.
     */
    public Bitmap cover = null;

    private String href = "";

    public PersonalMonthlyData() {

    }

    public String getHref() {
        return href;
    }

    public PersonalMonthlyData(JSONObject json) {
        if (json != null) {
            // If any JsonHelper call throws a JSONException, it is caught below, and the later
            // fields in this list keep their initial values.
            try {
                bundleId = JsonHelper.getInt("bundleid", json);
                title = JsonHelper.getString("title", json);
                price = JsonHelper.getDouble("price", json);
                capacity = JsonHelper.getInt("capacity", json);
                left = JsonHelper.getInt("left", json);
                this.infoUrl = JsonHelper
                        .getString("infourl", json);
                status = JsonHelper.getInt("status", json);
                imgId = JsonHelper.getString("imgid", json);
                href = JsonHelper.getString("href", json);
                imgSrc = JsonHelper.getString("imgsrc", json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public int getBundleId() {
        return bundleId;
    }

    public int getStatus() {
        return status;
    }

    public String getImgSrc() {
        return imgSrc;
    }

    public String getTitle() {
        return title;
    }

    public double getPrice() {
        return price;
    }

    public int getCapacity() {
        return capacity;
    }

    public int getLeft() {
        return left;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must mirror createFromParcel read for read. It need not follow the JSON
        // read order, where href is read before imgSrc.
        dest.writeInt(bundleId);
        dest.writeString(title);
        dest.writeDouble(price);
        dest.writeInt(capacity);
        dest.writeInt(left);
        dest.writeString(infoUrl);
        dest.writeInt(status);
        dest.writeString(imgId);
        dest.writeString(imgSrc);
        dest.writeString(href);
    }

    public static final Parcelable.Creator<PersonalMonthlyData> CREATOR = new Parcelable.Creator<PersonalMonthlyData>() {

        @Override
        public PersonalMonthlyData createFromParcel(Parcel source) {
            PersonalMonthlyData b = new PersonalMonthlyData();
            b.bundleId = source.readInt();
            b.title = source.readString();
            b.price = source.readDouble();
            b.capacity = source.readInt();
            b.left = source.readInt();
            b.infoUrl = source.readString();
            b.status = source.readInt();
            b.imgId = source.readString();
            b.imgSrc = source.readString();
            b.href = source.readString();
            return b;
        }

        @Override
        public PersonalMonthlyData[] newArray(int size) {
            return new PersonalMonthlyData[size];
        }
    };
}
