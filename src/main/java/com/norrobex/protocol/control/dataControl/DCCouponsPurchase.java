/*
 * Holds one coupon offer parsed from JSON and passes it between Android components as a
 * Parcelable. DCFeeList builds one through the JSON constructor for each "couponsPurchaseInfos"
 * entry, and CREATOR rebuilds one when it is unparcelled. The selected flag is kept only in
 * memory: setSelected is the only way to set it, it is never read from JSON, and it is never
 * written to the parcel.
 */
package com.norrobex.protocol.control.dataControl;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class DCCouponsPurchase implements Parcelable {
    private int couponsId;
    private String name;
    private String type;
    private int balance;
    private int discount;
    /**
     * Starts as false, and is false again on any copy rebuilt from a parcel.
     */
    private boolean selected;

    public static final Creator<DCCouponsPurchase> CREATOR = new Creator<DCCouponsPurchase>() {
        @Override
        public DCCouponsPurchase createFromParcel(Parcel parcel) {
            return new DCCouponsPurchase(parcel);
        }

        @Override
        public DCCouponsPurchase[] newArray(int i) {
            return new DCCouponsPurchase[i];
        }
    };

    public boolean getSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * A null object leaves every field at its default. A JSONException is printed and swallowed,
     * so fields read before the failing key keep their values while later ones stay at 0 or null.
     */
    public DCCouponsPurchase(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                this.couponsId = JsonHelper.getInt("couponsId", jsonObject);
                this.name = JsonHelper.getString("name", jsonObject);
                this.type = JsonHelper.getString("type", jsonObject);
                this.balance = JsonHelper.getInt("balance", jsonObject);
                this.discount = JsonHelper.getInt("discount", jsonObject);
            } catch (JSONException jSONException) {
                jSONException.printStackTrace();
            }
        }
    }

    public int getCouponsId() {
        return this.couponsId;
    }

    public String getType() {
        return this.type;
    }

    public int getBalance() {
        return this.balance;
    }

    public int getDiscount() {
        return this.discount;
    }

    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("DCCouponsPurchase{couponsID=");
        stringBuilder.append(this.couponsId);
        stringBuilder.append(", name='");
        stringBuilder.append(this.name);
        stringBuilder.append('\'');
        stringBuilder.append(", type='");
        stringBuilder.append(this.type);
        stringBuilder.append('\'');
        stringBuilder.append(", balance=");
        stringBuilder.append(this.balance);
        stringBuilder.append(", discount=");
        stringBuilder.append(this.discount);
        stringBuilder.append('}');
        return stringBuilder.toString();
    }


    /**
     * Reads in exactly the order writeToParcel writes: couponsId, name, type, balance, discount.
     * Changing one side without the other shifts every later field.
     */
    protected DCCouponsPurchase(Parcel in) {
        this.couponsId = in.readInt();
        this.name = in.readString();
        this.type = in.readString();
        this.balance = in.readInt();
        this.discount = in.readInt();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.couponsId);
        dest.writeString(this.name);
        dest.writeString(this.type);
        dest.writeInt(this.balance);
        dest.writeInt(this.discount);
    }
}
