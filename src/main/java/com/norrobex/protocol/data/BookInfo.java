/*
 * Models one book as parsed from a JSON object and passed between Android components as a
 * Parcelable. The JSON constructor fills the fields and builds an ImageElement cover, taking the
 * small and HD image paths from that cover. writeToParcel and CREATOR must list the parceled
 * fields in exactly the same order and types. The fields they skip (cover, bitmapCache, isVip,
 * keywords, the special-offer and button fields, unitPrice) come back at their initial values
 * after a round trip. getKeywords lazily splits the raw keyword string and caches the result.
 */
package com.norrobex.protocol.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.norrobex.protocol.control.dataControl.JsonHelper;
import com.norrobex.protocol.control.element.ImageElement;
import com.norrobex.util2.ImagePaths;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述一本书的控件
 */
public class BookInfo implements Parcelable {

	private int fromFunId = 0; // 来自哪个FUNID

	public BookInfo() {

	}

	/**
	 * Public, never written to a parcel, and not filled by any constructor.
	 */
	public Bitmap bitmapCache = null;

	public BookInfo(int bookId, String bookName, String author) {
		this.setBookId(bookId);
		this.setBookName(bookName);
		this.setAuthor(author);
	}

	/**
	 * A null object leaves every field at its default. Keys are read in source order, so when one
	 * throws, the fields listed after it keep their initial values.
	 */
	public BookInfo(JSONObject js) {
		if (js != null) {
			try {
				this.bookId = JsonHelper.getInt("bookid", js);
				this.bookName = JsonHelper.getString("bookname", js);
				this.author = JsonHelper.getString("author", js);

				// The cover is built from the whole book object, and both image paths are copied
				// from it. If newListItem returns null, the next line throws NullPointerException,
				// which the JSONException catch does not handle.
				cover = JsonHelper.newListItem(js);
				this.imageSrc = cover.getImageSrc();// 小图
				this.imageSrcHd = cover.getImageMid();// 大图

				this.pv = JsonHelper.getInt("pv", js);
				this.detail = JsonHelper.getString("detail", js);
				this.status = JsonHelper.getInt("status", js);
				this.source = JsonHelper.getString("source", js);
				this.type = JsonHelper.getString("type", js);
				this.price = JsonHelper.getFloat("price", js);

				this.allPrice = JsonHelper.getFloat("allprice", js);
				this.isOrder = JsonHelper.getInt("isorder", js);
				this.isBag = JsonHelper.getInt("isbag", js);
				this.newestId = JsonHelper.getInt("newestid", js);
				this.newestName = JsonHelper.getString("newestname", js);
				this.newestTime = JsonHelper.getString("newesttime", js);
				this.isBuy = JsonHelper.getInt("isbuy", js);
				// isvip and btnStatus are read through getIntOrDefault with 1 as the fallback
				// argument, and btnStatus's field initializer is also 1.
				this.isVip =  JsonHelper.getIntOrDefault("isvip", js, 1);
				this.isFree = JsonHelper.getInt("isfree", js);
				this.wordSum = JsonHelper.getInt("wordsum", js);
				this.readAllCount = JsonHelper.getInt("readallcount", js);
				this.matched = JsonHelper.getInt("matched", js);
				this.comCount = JsonHelper.getInt("comcount", js);
				this.unitPrice = JsonHelper.getFloat("unitprice", js);
				this.btnStatus =  JsonHelper.getIntOrDefault("btnStatus", js, 1);
				this.btnTitle = JsonHelper.getString("btnTitle", js);
				this.btnUrl = JsonHelper.getString("btnUrl", js);

				this.keywordStr = JsonHelper.getString("keywords", js);

				this.specialAct = JsonHelper.getInt("specialact", js);
				this.specialSave = JsonHelper.getString("specialsave", js);
				this.specialPrice = JsonHelper.getFloat("specialprice", js);

				this.isHtml = JsonHelper.getInt("ishtml", js);
				this.isCmBook = JsonHelper.getInt("is_cmbook", js);
				this.chargeMode = JsonHelper.getString("chargeMode", js);
				this.yiFenQianBuy = JsonHelper.getInt("yiFenQianBuy", js);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * These sentinels (-1, an empty string, -1.0f) remain after parsing if the keys are missing,
	 * and always after unparceling, because these fields are not parceled.
	 */
	private int specialAct = -1; // 特殊活动
	private String specialSave = ""; // 优惠前的价格
	private float specialPrice = -1.0f; // 优惠后的价格

	public float getSpecialPrice() {
		return specialPrice;
	}

	private int yiFenQianBuy = 0;

	/*
	 * 一分钱购买的标识
	 */
	public int getYiFenQianBuy() {
		return yiFenQianBuy;
	}

	private int isHtml = 0;

	public int getIsHtml() {
		return isHtml;
	}

	public int getSpecialAct() {
		return specialAct;
	}

	/**
	 * Returns the cached array first, so later changes to keywordStr are not seen once a non-empty
	 * split has been stored.
	 */
	public String[] getKeywords() {
		if (keywords != null && keywords.length > 0) {
			return keywords;
		}

		if (this.keywordStr != null && !"".equals(this.keywordStr)) {
			// Worked case: " a, b,,c " trims to "a, b,,c", the ",," becomes ",", and the spaces
			// are removed, giving "a,b,c", which splits into [a, b, c]. A string of just ","
			// splits to an empty array, so the method returns null.
			keywords = keywordStr.trim().replaceAll(",,", ",").replaceAll("  ", "")
					.replaceAll(" ", "").split(",");
			if (keywords != null && keywords.length > 0) {
				return keywords;
			}
		}

		// null means there are no usable keywords, either because keywordStr is null or empty or
		// because the split produced nothing.
		return null;
	}

	private String[] keywords = null;

	private String keywordStr; // 关键字

	/** 按钮状态 */
	private int btnStatus = 1;

	public int getBtnStatus() {
		return btnStatus;
	}

	private String btnTitle;
	private String btnUrl;

	/**
	 * The cast truncates toward zero, so 12.9 gives "12" and -2.7 gives "-2".
	 */
	public String getAllPriceText() {
		return "" + (int) allPrice;
	}

	/** 关键字匹配程度 */
	private int matched;

	public int getMatched() {
		return matched;
	}

	/** 书评总数 */
	private int comCount;

	public int getComCount() {
		return comCount;
	}

	/** 书籍id */
	private int bookId;
	/** 书籍名称 */
	private String bookName;
	/** 作者名称 */
	private String author;
	/** 图片地址 */
	public String imageSrc;
	private ImageElement cover;

	public ImageElement getCover() {
		return cover;
	}

	public String imageSrcHd;

	/** 页面浏览 */
	private int pv;
	/** 书籍详述 */
	private String detail;
	/** 书籍状态 */
	private int status;
	/** 书籍来源 */
	private String source;
	/** 书籍类型 */
	private String type;
	/** 书籍价格 */
	private float price;

	/** 书籍总价 */
	private float allPrice;

	/** 是否预购 */
	private int isOrder;
	private int isBag;
	/** 最新章节 */
	private int newestId;

	public int getNewestId() {
		return newestId;
	}

	/** 最新卷名称 */
	private String newestName;
	/** 最新更新时间 */
	private String newestTime;

	/** 是否已经购买此书籍 */
	private int isBuy;

	public int getIsBuy() {
		return isBuy;
	}

	private int isVip;

	/** 是否免费 */
	private int isFree;

	/** 书籍总字数 */
	private int wordSum;

	public int getWordSum() {
		return wordSum;
	}

	/** 阅读总人数 */
	private int readAllCount;

	/** 单价 */
	private Float unitPrice;

	/**
	 * 计费模式
	 */
	private String chargeMode;

	/**
	 * 是否为cm书籍[1=是]
	 */
	private int isCmBook;

	public void setIsBuy(int buyed) {
		this.isBuy = buyed;
	}

	public void setImageSrc(String imgPath) {
		this.imageSrc = imgPath;
	}

	public int getReadAllCount() {
		return readAllCount;
	}

	public float getAllPrice() {
		return allPrice;
	}

	public void setAllPrice(float allPrice) {
		this.allPrice = allPrice;
	}

	public int getIsFree() {
		return this.isFree;
	}

	/**
	 * 设置此书是否免费
	 */
	public void setIsFree(int free) {
		this.isFree = free;
	}

	/**
	 * Passes the HD path first and the small path second; how one is chosen over the other is
	 * decided inside ImagePaths.
	 */
	public String getCachedImagePath(Context context) {
		return ImagePaths
				.getCachedImagePath(context, this.imageSrcHd, this.imageSrc);
	}

	public static final Parcelable.Creator<BookInfo> CREATOR = new Parcelable.Creator<BookInfo>() {

		@Override
		public BookInfo createFromParcel(Parcel in) {
			// Built with the no-argument constructor, so every field not read below keeps its
			// initial value, for example specialAct -1, btnStatus 1 and isVip 0.
			BookInfo simpleBookInfo = new BookInfo();
			// Each read must match writeToParcel in position and type; an extra, missing or
			// reordered call shifts every later field.
			simpleBookInfo.bookId = in.readInt();
			simpleBookInfo.bookName = in.readString();
			simpleBookInfo.author = in.readString();
			simpleBookInfo.pv = in.readInt();
			simpleBookInfo.detail = in.readString();
			simpleBookInfo.status = in.readInt();
			simpleBookInfo.source = in.readString();
			simpleBookInfo.type = in.readString();
			simpleBookInfo.price = in.readFloat();
			simpleBookInfo.allPrice = in.readFloat();
			simpleBookInfo.isOrder = in.readInt();
			simpleBookInfo.isBag = in.readInt();
			simpleBookInfo.newestId = in.readInt();
			simpleBookInfo.newestName = in.readString();
			simpleBookInfo.newestTime = in.readString();
			simpleBookInfo.isBuy = in.readInt();
			simpleBookInfo.isFree = in.readInt();
			simpleBookInfo.wordSum = in.readInt();
			simpleBookInfo.readAllCount = in.readInt();
			simpleBookInfo.matched = in.readInt();
			simpleBookInfo.comCount = in.readInt();

			simpleBookInfo.imageSrc = in.readString();
			simpleBookInfo.imageSrcHd = in.readString();

			simpleBookInfo.isHtml = in.readInt();
			simpleBookInfo.isCmBook = in.readInt();
			simpleBookInfo.chargeMode = in.readString();
			simpleBookInfo.yiFenQianBuy = in.readInt();
			return simpleBookInfo;
		}

		@Override
		public BookInfo[] newArray(int size) {
			return new BookInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(bookId);
		dest.writeString(bookName);
		dest.writeString(author);
		dest.writeInt(pv);
		dest.writeString(detail);
		dest.writeInt(status);
		dest.writeString(source);
		dest.writeString(type);
		dest.writeFloat(price);
		dest.writeFloat(allPrice);
		dest.writeInt(isOrder);
		dest.writeInt(isBag);
		dest.writeInt(newestId);
		dest.writeString(newestName);
		dest.writeString(newestTime);
		dest.writeInt(isBuy);
		dest.writeInt(isFree);
		dest.writeInt(wordSum);
		dest.writeInt(readAllCount);

		dest.writeInt(matched);
		dest.writeInt(comCount);

		dest.writeString(imageSrc);
		dest.writeString(imageSrcHd);

		dest.writeInt(isHtml);
		dest.writeInt(isCmBook);
		dest.writeString(chargeMode);
		dest.writeInt(yiFenQianBuy);
	}

	public Float getUnitPrice() {
		return unitPrice;
	}

	/**
	 * Only the value 1 counts as true, so 0, -1 or any other number reads as false.
	 */
	public boolean isCmBook() {
		return this.isCmBook == 1;
	}

	public String getChargeMode() {
		return chargeMode;
	}

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getDetail() {
		return detail;
	}

	/**
	 * detail must not be null. Each "§" becomes a newline, so "a§b" is stored as "a", a line
	 * break, then "b". The JSON and parcel paths assign detail directly and skip this replacement.
	 */
	public void setDetail(String detail) {
		detail = detail.replaceAll("§", "\n");
		this.detail = detail;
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

	public String getImageSrcHd() {
		return imageSrcHd;
	}

	@Override
	public String toString() {
		return "BookInfo{" + "bookId=" + bookId + ", bookName='" + bookName
				+ '\'' + ", author='" + author + '\'' + ", cover=" + cover
				+ ", imageScr='" + imageSrc + '\'' + ", imageScr_hd='"
				+ imageSrcHd + '\'' + ", pv=" + pv + ", detail='"
				+ detail + '\'' + ", status=" + status + ", source='" + source
				+ '\'' + ", type='" + type + '\'' + ", price=" + price
				+ ", allprice=" + allPrice + ", isOrder=" + isOrder
				+ ", isbag=" + isBag + ", newestid=" + newestId
				+ ", newestname='" + newestName + '\'' + ", newesttime='"
				+ newestTime + '\'' + ", isBuy=" + isBuy + ", isFree=" + isFree
				+ ", wordSum=" + wordSum + ", readAllCount=" + readAllCount
				+ ", matched=" + matched + ", comCount=" + comCount
				+ ", bmCache=" + bitmapCache + ", isvip=" + isVip
				+ ", fromFunid=" + fromFunId + ", keywordStr='" + keywordStr
				+ '\'' + ", keywords=" + Arrays.toString(keywords)
				+ ", specialact=" + specialAct + ", specialsave='"
				+ specialSave + '\'' + ", specialprice=" + specialPrice
				+ ", ishtml=" + isHtml + ", yiFenQianBuy=" + yiFenQianBuy
				+ ", btnStatus=" + btnStatus + ", btnTitle='" + btnTitle + '\''
				+ ", btnUrl='" + btnUrl + '\'' + ", unitprice=" + unitPrice
				+ ", isCmBook=" + isCmBook + ", chargeMode='" + chargeMode
				+ '\'' + '}';
	}
}
