/*
 * Models a fee page response. A JSON byte payload is parsed into page texts, VIP flags, a FeeInfo
 * list and a DCCouponsPurchase list, and the result can travel between Android components as a
 * Parcelable. The byte constructor logs the raw JSON, reads the scalar fields, and then calls
 * parseFeeList and parseCouponsPurchases in that order. bookId, pageTitle and bookName are never
 * read from JSON; callers supply them through setters, and they are carried through the parcel.
 * The parcel constructor and writeToParcel must list the fields in the same order.
 */
package com.norrobex.protocol.control.dataControl;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.data.FeeInfo;
import com.norrobex.util2.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DCFeeList implements Parcelable, Control {
    private String href;
    private String name;
    private String title;
    private String desc;
    private String url;
    private String balance;
    private String pname;
    private int auto;
    private ArrayList<FeeInfo> feeList;
    /**
     * Public, and also returned as-is by getCouponsPurchases, so callers can change or replace it
     * directly. It is null when the payload has no "couponsPurchaseInfos".
     */
    public ArrayList<DCCouponsPurchase> couponsPurchases;
    private int bookId;
    private String pageTitle;
    private int maxChapters;
    private String bookName;
    private int vipBook;
    private int vipUser;
    private float vipAllBookDiscount;
    private String vipPageUrl;

    /**
     * Leaves every string and list null and every number zero until setters or parse methods fill
     * them.
     */
    public DCFeeList() {
    }

    public DCFeeList(byte[] bytes) throws JSONException {
        String json = new String(bytes);
        // The whole payload is logged under the "Coupons" tag before parsing, so a malformed
        // response still shows up in the log.
        LogUtil.log("Coupons", "json : " + json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject != null) {
                this.href = JsonHelper.getString("href", jsonObject);
                this.name = JsonHelper.getString("name", jsonObject);
                this.title = JsonHelper.getString("title", jsonObject);
                this.desc = JsonHelper.getString("desc", jsonObject);
                this.url = JsonHelper.getString("url", jsonObject);
                this.balance = JsonHelper.getString("balance", jsonObject);
                this.pname = JsonHelper.getString("pname", jsonObject);
                this.auto = JsonHelper.getInt("auto", jsonObject);
                this.maxChapters = JsonHelper.getInt("maxChapters", jsonObject);
                // The VIP flags are kept as ints exactly as the payload sends them.
                vipBook = JsonHelper.getInt("isVipBook", jsonObject);
                vipUser = JsonHelper.getInt("isVipUser", jsonObject);
                vipPageUrl = JsonHelper.getString("vipPageUrl", jsonObject);
                vipAllBookDiscount = JsonHelper.getFloat("vipAllBookDiscount", jsonObject);
                // Fee items are parsed before coupons. A JSONException in either step aborts the
                // constructor, which rethrows it with a fixed message.
                parseFeeList(jsonObject);
                parseCouponsPurchases(jsonObject);
            }
        } catch (JSONException e) {
            throw new JSONException("!!!!!DCFeeList解释JSON数据异常!!!!!");
        } finally {
        }
    }

    public int getVipUser() {
        return vipUser;
    }

    public int getVipBook() {
        return vipBook;
    }

    public float getVipAllBookDiscount() {
        return vipAllBookDiscount;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public int getMaxChapters() {
        return maxChapters;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    /**
     * Replaces couponsPurchases with a fresh list whenever the key is present. An object entry
     * with bad fields still yields a DCCouponsPurchase holding default values, because that
     * constructor swallows its own JSONException. A non-object entry makes getJSONObject throw,
     * and that exception propagates.
     */
    public void parseCouponsPurchases(JSONObject jSONObject) throws JSONException {
        if (!jSONObject.isNull("couponsPurchaseInfos")) {
            JSONArray jSONArray = jSONObject.getJSONArray("couponsPurchaseInfos");
            this.couponsPurchases = new ArrayList();
            for (int i = 0; i < jSONArray.length(); i++) {
                this.couponsPurchases.add(new DCCouponsPurchase(jSONArray.getJSONObject(i)));
            }
        }
    }

    /**
     * Builds the list locally and hands it to setFeeList only after every entry has parsed. A
     * failure partway through therefore leaves the previous feeList untouched, as does a missing
     * or null "feelist".
     */
    public void parseFeeList(JSONObject jSONObject) throws JSONException {
        if (!jSONObject.isNull("feelist")) {
            JSONArray jSONArray = jSONObject.getJSONArray("feelist");
            ArrayList arrayList = new ArrayList();
            int length = jSONArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jSONObject2 = jSONArray.getJSONObject(i);
                arrayList.add(new FeeInfo(jSONObject2));
            }
            setFeeList(arrayList);
        }
    }

    public String getUrl() {
        return this.url;
    }

    public String getBalance() {
        return this.balance;
    }

    public String getDesc() {
        return this.desc;
    }

    public String getHref() {
        return this.href;
    }

    public List<FeeInfo> getFeeList() {
        // Returns the stored list itself, which is null if no fee list was parsed or set.
        return this.feeList;
    }

    public void setFeeList(ArrayList<FeeInfo> arrayList) {
        this.feeList = arrayList;
    }

    public String getPname() {
        return this.pname;
    }

    public ArrayList<DCCouponsPurchase> getCouponsPurchases() {
        return this.couponsPurchases;
    }

    public int getType() {
        return 20008;
    }

    /**
     * The summary leaves out maxChapters and labels pageTitle as "p".
     */
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("DCFeeList{href='");
        stringBuilder.append(this.href);
        stringBuilder.append('\'');
        stringBuilder.append(", name='");
        stringBuilder.append(this.name);
        stringBuilder.append('\'');
        stringBuilder.append(", title='");
        stringBuilder.append(this.title);
        stringBuilder.append('\'');
        stringBuilder.append(", desc='");
        stringBuilder.append(this.desc);
        stringBuilder.append('\'');
        stringBuilder.append(", url='");
        stringBuilder.append(this.url);
        stringBuilder.append('\'');
        stringBuilder.append(", balance='");
        stringBuilder.append(this.balance);
        stringBuilder.append('\'');
        stringBuilder.append(", pname='");
        stringBuilder.append(this.pname);
        stringBuilder.append('\'');
        stringBuilder.append(", auto=");
        stringBuilder.append(this.auto);
        stringBuilder.append(", feeList=");
        stringBuilder.append(this.feeList);
        stringBuilder.append(", bookid=");
        stringBuilder.append(this.bookId);
        stringBuilder.append(", p=");
        stringBuilder.append(this.pageTitle);
        stringBuilder.append(", bookName=");
        stringBuilder.append(this.bookName);
        stringBuilder.append(", couponsPurchases=");
        stringBuilder.append(this.couponsPurchases);
        stringBuilder.append(", isVipBook=");
        stringBuilder.append(this.vipBook);
        stringBuilder.append(", isVipUser=");
        stringBuilder.append(this.vipUser);
        stringBuilder.append(", vipAllBookDiscount=");
        stringBuilder.append(this.vipAllBookDiscount);
        stringBuilder.append(", vipPageUrl=");
        stringBuilder.append(this.vipPageUrl);
        stringBuilder.append('}');
        return stringBuilder.toString();
    }


    /**
     * Reads in the same order writeToParcel writes. The two lists are restored with readArrayList
     * using the element classes' loaders, and a list written as null comes back null.
     */
    protected DCFeeList(Parcel in) {
        this.href = in.readString();
        this.name = in.readString();
        this.title = in.readString();
        this.desc = in.readString();
        this.url = in.readString();
        this.balance = in.readString();
        this.pname = in.readString();
        this.auto = in.readInt();
        this.feeList = in.readArrayList(FeeInfo.class.getClassLoader());
        // Coupons restored here lose their selected flag, because DCCouponsPurchase does not
        // parcel it.
        this.couponsPurchases = in.readArrayList(DCCouponsPurchase.class.getClassLoader());
        this.bookId = in.readInt();
        this.pageTitle = in.readString();
        maxChapters = in.readInt();
        bookName = in.readString();
        vipBook = in.readInt();
        vipUser = in.readInt();
        vipPageUrl = in.readString();
        vipAllBookDiscount = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.href);
        dest.writeString(this.name);
        dest.writeString(this.title);
        dest.writeString(this.desc);
        dest.writeString(this.url);
        dest.writeString(this.balance);
        dest.writeString(this.pname);
        dest.writeInt(this.auto);
        // writeList writes each element through Parcel.writeValue, so every element must be of a
        // type Parcel can write, such as a Parcelable.
        dest.writeList(this.feeList);
        dest.writeList(this.couponsPurchases);
        dest.writeInt(this.bookId);
        dest.writeString(this.pageTitle);
        dest.writeInt(this.maxChapters);
        dest.writeString(this.bookName);
        dest.writeInt(vipBook);
        dest.writeInt(vipUser);
        dest.writeString(vipPageUrl);
        // This float is the last value written and must stay the last value read in the parcel
        // constructor.
        dest.writeFloat(vipAllBookDiscount);
    }

    public static final Creator<DCFeeList> CREATOR = new Creator<DCFeeList>() {
        @Override
        public DCFeeList createFromParcel(Parcel source) {
            return new DCFeeList(source);
        }

        @Override
        public DCFeeList[] newArray(int size) {
            return new DCFeeList[size];
        }
    };
}
