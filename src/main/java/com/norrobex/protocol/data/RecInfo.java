/*
 * Holds one recommendation entry parsed from a JSON object through JsonHelper, with optional
 * in-memory image caches, and passes a subset of it between components as a Parcelable. The JSON
 * constructor fills most fields in one pass, splits the comma-separated tag string into an array
 * and copies the cover's image id into coverId. writeToParcel and CREATOR must list the same
 * fields in the same order, and fields outside that list come back from a parcel with their
 * initial values.
 */
package com.norrobex.protocol.data;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.norrobex.protocol.control.dataControl.JsonHelper;
import com.norrobex.protocol.control.element.ImageElement;
import com.norrobex.util2.AnimatedImage;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class RecInfo implements Parcelable {

    private int rType, rcss, id;

    /**
     * Set only through setJumpFunId. Neither the JSON constructor nor the parcel supplies it, so
     * it is 0 unless a caller sets it.
     */
    public int getJumpFunId() {
        return jumpFunId;
    }

    /**
     * author starts as the empty string while name, detail and href start null, so only author is
     * non-null on a RecInfo built without JSON.
     */
    private String name, author = "", detail, href;
    private ImageElement cover;
    /**
     * Public, and copied from cover's image id during JSON parsing. It is also parceled, so it
     * survives a parcel round trip even though cover itself does not.
     */
    public String coverId;
    private String picId;
    private String picSrc;
    private String bookName;
    private int pv, status;
    private String source, type;
    /**
     * Both prices are floats read with getFloat. getPrice returns price as is, while
     * getAllPriceText turns allPrice into whole-number text.
     */
    private float price;
    private float allPrice;
    private int isBuy;
    private int isBag;
    private int wordSum;
    /**
     * Starts at 0 and the JSON constructor overwrites it from key "st". It is not parceled, so a
     * copy built by CREATOR always reports 0.
     */
    private int state = 0;
    private String specName;
    private int number;
    private String pubTime, tagStr;
    private String[] tags;
    /**
     * Starts at 1, but the JSON constructor always reassigns it from "anime". The 1 only remains
     * for instances not built from JSON or where parsing stopped earlier.
     */
    private int anime = 1;

    /**
     * Public caches that are never parceled. toString prints them, and no other method here reads
     * or writes them.
     */
    public AnimatedImage gifCache = null;
    public Bitmap bmCache = null;

    private int isFree;
    /**
     * Changed only through setIsImagUseable, since the JSON constructor never touches it, but it
     * is parceled.
     */
    private int isImagUseable = 1;
    private int comCount;
    /**
     * Set only from JSON and not parceled.
     */
    private int searchCount = 0;

    private String defaultColor, clickColor;

    private String imgSrc;
    /**
     * ty, lid and mid get values only from their setters, never from JSON, and none of them is
     * parceled.
     */
    private int jumpFunId;
    private int ty, lid, mid;
    /**
     * specialAct -1 and isHtml 0 are starting values. The JSON constructor overwrites both, and
     * only specialAct is parceled.
     */
    private int specialAct = -1, isHtml = 0;
    private int closeJump;

    /**
     * specialPrice starts at -1 and specialSave at 0. The JSON constructor reassigns both, and
     * both are parceled.
     */
    private float specialSave = 0, specialPrice = -1;
    private int buyCount = 0;

    /**
     * Starts as the empty string but is not parceled, so a copy built by CREATOR returns "" from
     * getSummary.
     */
    private String summary = "";
    private String flag;
    private String flagUrl;
    private String similar;
    private String description;
    private String group;
    private String clickCount;
    private String readCount;
    private int ranking;
    private int tCount; // 总点击量
    private int wCount; // 周点击量
    private int mCount; // 月点击量
    /**
     * 图标icon
     */
    private String dotId;
    private String dotStyle;
    private String tabDot;

    /** 优惠卷 **/
    private String userCouponsStatus;/** 优惠券领取状态 */
    private String couponsType;/** 优惠券类型 */
    private String couponsText;/** 优惠券内容 */

    private String recommendComment;

    /** 对漫画的说明 **/
    private String comicId;
    private String comicLattestChapter;
    private String comicFirstChapterUrl;
    private String comicCategory;

    private String title;
    private String subtitle;
    private String buttonMsg;
    private int signed;
    private int noSign;

    public int getSigned() {
        return signed;
    }

    public int getNoSign() {
        return noSign;
    }

    public int getTy() {
        return ty;
    }

    public void setTy(int ty) {
        this.ty = ty;
    }

    public void setLid(int lid) {
        this.lid = lid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getSearchCount() {
        return searchCount;
    }

    public String getDotId() {
        return dotId;
    }

    public String getDotStyle() {
        return dotStyle;
    }

    public RecInfo() {
    }

    /**
     * A null json leaves every field at its initial value. Otherwise a JSONException thrown
     * partway is caught at the end: fields read before the failing key are already set, and those
     * after it keep their initial values.
     */
    public RecInfo(JSONObject json) {
        if (json != null) {
            try {
                this.rType = JsonHelper.getInt("rtype", json);
                this.rcss = JsonHelper.getInt("rcss", json);
                this.id = JsonHelper.getInt("id", json);
                this.name = JsonHelper.getString("name", json);
                this.author = JsonHelper.getString("author", json);
                this.detail = JsonHelper.getString("detail", json);
                this.href = JsonHelper.getString("href", json);
                // cover is built from the whole object rather than from one key, and its image id
                // is copied straight into coverId.
                this.cover = JsonHelper.newListItem(json);
                this.coverId = cover.getImageId();
                this.picId = JsonHelper.getString("picid", json);
                this.picSrc = JsonHelper.getString("picsrc", json);
                this.bookName = JsonHelper.getString("bookname", json);
                this.pv = JsonHelper.getInt("pv", json);
                this.status = JsonHelper.getInt("status", json);
                this.source = JsonHelper.getString("source", json);
                this.type = JsonHelper.getString("type", json);
                this.price = JsonHelper.getFloat("price", json);
                this.allPrice = JsonHelper.getFloat("allprice", json);
                this.isBuy = JsonHelper.getInt("isbuy", json);
                this.isBag = JsonHelper.getInt("isbag", json);
                this.wordSum = JsonHelper.getInt("wordsum", json);
                this.state = JsonHelper.getInt("st", json);
                this.specName = JsonHelper.getString("specname", json);
                this.number = JsonHelper.getInt("number", json);
                this.pubTime = JsonHelper.getString("pubtime", json);
                // trim runs before the empty check below, so a tag value of only spaces leaves
                // tags null.
                this.tagStr = JsonHelper.getString("tag", json).trim();
                this.closeJump = JsonHelper.getInt("closejump", json);
                // split takes a regex and keeps inner spaces: "a,b" gives ["a","b"] and "a, b"
                // gives ["a"," b"]. Trailing empty parts are dropped, so "a,b," gives ["a","b"].
                if (!"".equals(tagStr)) {
                    tags = tagStr.split(",");
                }
                this.searchCount = JsonHelper.getInt("searchcount", json);
                this.imgSrc = JsonHelper.getString("imgsrc", json);
                this.anime = JsonHelper.getInt("anime", json);
                this.isFree = JsonHelper.getInt("isfree", json);
                // comCount and buyCount go through getIntOrDefault with -1 as the default
                // argument, unlike the other int reads here.
                this.comCount = JsonHelper.getIntOrDefault("comcount", json, -1);
                this.defaultColor = JsonHelper.getString("defaultcolor", json);
                this.clickColor = JsonHelper.getString("clickcolor", json);

                this.specialAct = JsonHelper.getInt("specialact", json);
                this.specialSave = JsonHelper.getFloat("specialsave", json);
                this.specialPrice = JsonHelper.getFloat("specialprice", json);
                this.buyCount = JsonHelper.getIntOrDefault("buycount", json, -1);
                this.isHtml = JsonHelper.getInt("ishtml", json);
                this.summary = JsonHelper.getString("summary", json);
                this.flag = JsonHelper.getString("flag", json);
                this.flagUrl = JsonHelper.getString("flagurl", json);
                this.similar = JsonHelper.getString("similar", json);
                this.description = JsonHelper.getString("description", json);

                this.group = JsonHelper.getString("group", json);
                // clickCount and readCount are kept as strings, while tCount, wCount and mCount
                // below are ints.
                this.clickCount = JsonHelper.getString("clickcount", json);
                this.readCount = JsonHelper.getString("readcount", json);
                this.ranking = JsonHelper.getInt("ranking", json);
                this.tCount = JsonHelper.getInt("tcount", json);
                this.wCount = JsonHelper.getInt("wcount", json);
                this.mCount = JsonHelper.getInt("mcount", json);
                // From here on the keys are camelCase, while those above are lower case. Each
                // string is passed to JsonHelper exactly as written.
                this.dotId = JsonHelper.getString("dotId", json);
                this.dotStyle = JsonHelper.getString("dotStyle", json);
                this.tabDot = JsonHelper.getString("tabDot", json);

                this.userCouponsStatus = JsonHelper.getString("userCouponsStatus", json);
                this.couponsType = JsonHelper.getString("couponsType", json);
                this.couponsText = JsonHelper.getString("couponsText", json);
                this.recommendComment = JsonHelper.getString("recommendComment", json);
                // comicId, comicLattestChapter and comicFirstChapterUrl are read here but not
                // parceled, unlike comicCategory.
                this.comicId = JsonHelper.getString("comicId", json);
                this.comicLattestChapter = JsonHelper.getString("comicLattestChapter", json);
                this.comicFirstChapterUrl = JsonHelper.getString("comicFirstChapterUrl", json);
                this.comicCategory = JsonHelper.getString("comicCategory", json);

                this.title = JsonHelper.getString("title", json);
                this.subtitle = JsonHelper.getString("subtitle", json);
                this.buttonMsg = JsonHelper.getString("buttonMsg", json);
                this.signed = JsonHelper.getInt("signed", json);
                // signed and noSign are the last keys read, so any earlier JSONException leaves
                // both at 0.
                this.noSign = JsonHelper.getInt("noSign", json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void setRType(int rType) {
        this.rType = rType;
    }

    public int getRType() {
        return rType;
    }

    public int getRcss() {
        return rcss;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setJumpFunId(int jumpFunId) {
        this.jumpFunId = jumpFunId;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public void setSpecName(String specname) {
        this.specName = specname;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getButtonMsg() {
        return buttonMsg;
    }

    public String getComicCategory() {
        return comicCategory;
    }

    public String getCouponsType() {
        return couponsType;
    }

    public String getCouponsText() {
        return couponsText;
    }

    public String getUserCouponsStatus() {
        return userCouponsStatus;
    }

    public int getIsHtml() {
        return isHtml;
    }

    public int getBuyCount() {
        return buyCount;
    }

    public int getSpecialAct() {
        return specialAct;
    }

    public float getSpecialSave() {
        return specialSave;
    }

    public float getSpecialPrice() {
        return specialPrice;
    }

    public String getSummary() {
        return summary;
    }

    public int getState() {
        return state;
    }

    /**
     * Returns the array held by this object, or null when the trimmed tag string was empty, the
     * object was not built from JSON, or it came from a parcel, since tags is never parceled.
     */
    public String[] getTags() {
        return tags;
    }

    public String getDefaultColor() {
        return defaultColor;
    }

    public String getClickColor() {
        return clickColor;
    }

    public int getComCount() {
        return comCount;
    }

    public String getBookName() {
        return bookName;
    }

    public int getCloseJump() {
        return closeJump;
    }

    public String getSpecName() {
        return specName;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setPubTime(String pubTime) {
        this.pubTime = pubTime;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getAuthor() {
        return author;
    }

    public String getDetail() {
        return detail;
    }

    public String getHref() {
        return href;
    }

    public ImageElement getCover() {
        return cover;
    }

    public int getPv() {
        return pv;
    }

    public int getStatus() {
        return status;
    }

    public String getSource() {
        return source;
    }

    public String getType() {
        return type;
    }

    public float getPrice() {
        return price;
    }

    /**
     * The cast runs before concatenation and truncates toward zero: 12.9 gives "12", -1.5 gives
     * "-1" and 0 gives "0".
     */
    public String getAllPriceText() {
        return "" + (int) allPrice;
    }

    public int getIsFree() {
        return isFree;
    }

    public String getPicSrc() {
        return picSrc;
    }

    public int getNumber() {
        return number;
    }

    public String getPubTime() {
        return pubTime;
    }

    public int getIsBuy() {
        return isBuy;
    }

    public int getWordSum() {
        return wordSum;
    }

    public int getAnime() {
        return anime;
    }

    public String getImgSrc() {
        return imgSrc;
    }

    public void setImgSrc(String imgSrc) {
        this.imgSrc = imgSrc;
    }

    public String getFlag() {
        return flag;
    }

    public String getFlagUrl() {
        return flagUrl;
    }

    public String getSimilar() {
        return similar;
    }

    public String getDescription() {
        return description;
    }

    public String getGroup() {
        return group;
    }

    public String getClickCount() {
        return clickCount;
    }

    public String getReadCount() {
        return readCount;
    }

    public int getRanking() {
        return ranking;
    }

    public int getTCount() {
        return tCount;
    }

    public int getWCount() {
        return wCount;
    }

    public int getMCount() {
        return mCount;
    }

    public String getRecommendComment() {
        return recommendComment;
    }

    public String getComicId() {
        return comicId;
    }

    public String getComicLattestChapter() {
        return comicLattestChapter;
    }

    public String getComicFirstChapterUrl() {
        return comicFirstChapterUrl;
    }

    public int getIsImagUseable() {
        return isImagUseable;
    }

    public void setIsImagUseable(int isImagUseable) {
        this.isImagUseable = isImagUseable;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here has a read at the same position in createFromParcel. The parcel carries
        // no names, so a new field must be added to both at the same place, or every later value
        // shifts.
        dest.writeInt(rType);
        dest.writeInt(rcss);
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(author);
        dest.writeString(detail);
        dest.writeString(href);
        dest.writeString(picId);
        dest.writeString(picSrc);
        dest.writeString(bookName);
        dest.writeInt(pv);
        dest.writeInt(status);
        dest.writeString(source);
        dest.writeString(type);
        dest.writeFloat(price);
        dest.writeFloat(allPrice);
        dest.writeInt(isBuy);
        dest.writeInt(isBag);
        dest.writeInt(wordSum);
        dest.writeString(specName);
        dest.writeInt(number);
        dest.writeString(pubTime);
        dest.writeString(imgSrc);
        dest.writeInt(anime);
        // Only coverId is written, not the ImageElement, so getCover returns null on a copy built
        // by CREATOR.
        dest.writeString(coverId);
        dest.writeInt(isImagUseable);
        dest.writeInt(specialAct);
        dest.writeFloat(specialSave);
        dest.writeFloat(specialPrice);
        dest.writeString(flag);
        dest.writeString(flagUrl);
        dest.writeString(similar);
        dest.writeString(description);
        dest.writeString(group);
        dest.writeString(clickCount);
        dest.writeString(readCount);
        dest.writeInt(ranking);
        dest.writeInt(tCount);
        dest.writeInt(wCount);
        dest.writeInt(mCount);

        // 图标icon
        dest.writeString(dotId);
        dest.writeString(dotStyle);
        dest.writeString(tabDot);
        /** 优惠卷 **/
        dest.writeString(userCouponsStatus);
        dest.writeString(couponsType);
        dest.writeString(couponsText);
        dest.writeString(recommendComment);
        dest.writeString(comicCategory);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(buttonMsg);
        dest.writeInt(signed);
        dest.writeInt(noSign);
    }

    public static final Parcelable.Creator<RecInfo> CREATOR = new Parcelable.Creator<RecInfo>() {

        @Override
        public RecInfo createFromParcel(Parcel source) {
            // Starts from the no-arg constructor, so fields that are never written keep their
            // initial values: state 0, tags null, isFree 0, summary "", buyCount 0 and closeJump
            // 0.
            RecInfo b = new RecInfo();
            // The reads follow writeToParcel position by position, and readInt, readString and
            // readFloat must match the type written at each step.
            b.rType = source.readInt();
            b.rcss = source.readInt();
            b.id = source.readInt();
            b.name = source.readString();
            b.author = source.readString();
            b.detail = source.readString();
            b.href = source.readString();
            b.picId = source.readString();
            b.picSrc = source.readString();
            b.bookName = source.readString();
            b.pv = source.readInt();
            b.status = source.readInt();
            b.source = source.readString();
            b.type = source.readString();
            b.price = source.readFloat();
            b.allPrice = source.readFloat();
            b.isBuy = source.readInt();
            b.isBag = source.readInt();
            b.wordSum = source.readInt();
            b.specName = source.readString();
            b.number = source.readInt();
            b.pubTime = source.readString();
            b.imgSrc = source.readString();
            b.anime = source.readInt();
            b.coverId = source.readString();
            b.isImagUseable = source.readInt();
            b.specialAct = source.readInt();
            b.specialSave = source.readFloat();
            b.specialPrice = source.readFloat();
            b.flag = source.readString();
            b.flagUrl = source.readString();
            b.similar = source.readString();
            b.description = source.readString();
            b.group = source.readString();
            b.clickCount = source.readString();
            b.readCount = source.readString();
            b.ranking = source.readInt();
            b.tCount = source.readInt();
            b.wCount = source.readInt();
            b.mCount = source.readInt();

            // 图标icon
            b.dotId = source.readString();
            b.dotStyle = source.readString();
            b.tabDot = source.readString();
            /** 优惠卷 **/
            b.userCouponsStatus = source.readString();
            b.couponsType = source.readString();
            b.couponsText = source.readString();
            b.recommendComment = source.readString();
            b.comicCategory = source.readString();
            b.title = source.readString();
            b.subtitle = source.readString();
            b.buttonMsg = source.readString();
            b.signed = source.readInt();
            b.noSign = source.readInt();
            return b;
        }

        @Override
        public RecInfo[] newArray(int size) {
            return new RecInfo[size];
        }
    };

    @Override
    public String toString() {
        // Lists most fields for debugging, including the in-memory caches. Some labels use the
        // JSON key spelling, such as st for state. Arrays.toString prints "null" when tags was
        // never set.
        return "RecInfo [rType=" + rType + ", rcss=" + rcss + ", id=" + id + ", name=" + name
                + ", author=" + author + ", detail=" + detail + ", href=" + href + ", cover="
                + cover + ", coverID=" + coverId + ", picid=" + picId + ", picsrc=" + picSrc
                + ", bookname=" + bookName + ", pv=" + pv + ", status=" + status
                + ", source=" + source + ", type=" + type + ", price=" + price + ", allprice="
                + allPrice + ", isBuy=" + isBuy + ", isBag=" + isBag + ", wordSum=" + wordSum
                + ", st=" + state + ", specname=" + specName + ", number=" + number + ", pubtime="
                + pubTime + ", anime=" + anime + ", imgsrc=" + imgSrc + ", gifCache=" + gifCache
                + ", bmCache=" + bmCache + ", isfree=" + isFree + ", isImagUseable="
                + isImagUseable + ", comcount=" + comCount + ", searchcount=" + searchCount
                + ", jumpFunid=" + jumpFunId + ", ty=" + ty + ", lid=" + lid + ", mid=" + mid
                + ", defaultcolor=" + defaultColor + ", clickColor=" + clickColor + ", tagstr="
                + tagStr + ", tags=" + Arrays.toString(tags) + ", specialact=" + specialAct
                + ", specialsave=" + specialSave + ", specialprice=" + specialPrice
                + ", buyCount=" + buyCount + ", ishtml=" + isHtml + ", flag=" + flag
                + ", flagurl=" + flagUrl + ", similar=" + similar + ", description="
                + description + ", group=" + group + ", clickcount=" + clickCount
                + ", readcount=" + readCount + ", ranking=" + ranking + ", tcount=" + tCount
                + ", wcount=" + wCount + ", mcount=" + mCount + ", dotId=" + dotId
                + ", dotStyle=" + dotStyle + ", tabDot=" + tabDot + ", userCouponsStatus="
                + userCouponsStatus + ", couponsType=" + couponsType + ", couponsText="
                + couponsText + ", recommendComment=" + recommendComment + ", title=" + title
                + ", subtitle=" + subtitle + ", buttonMsg=" + buttonMsg + ", signed=" + signed
                + ", noSign=" + noSign + ", comicCategory=" + comicCategory + "]";
    }

}
