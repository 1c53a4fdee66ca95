/*
 * Holds one fee or price option read from a JSON object, together with the undiscounted price and
 * discount rate taken from its underscore-separated value string. The JSON constructor copies the
 * plain keys and then calls parsePrices on value to fill ollMoney and discount. Instances can be
 * cloned and parceled, and the parcel constructor and writeToParcel must keep the same field
 * order. feeType is set only through its constructor or setter and is not parceled.
 */
package com.norrobex.protocol.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrobex.protocol.control.dataControl.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 品费用信息数据结构
 */

public class FeeInfo implements Parcelable,Cloneable {
	public FeeInfo() {

	}

	/**
	 * feeType is not read from JSON and not written to a parcel, so it is 0 after either path
	 * unless set again.
	 */
	public FeeInfo(int feeType) {
		this.feeType = feeType;
	}

	/**
	 * A null object leaves all fields at their defaults. A JSONException is printed, and the
	 * fields read before it are kept.
	 */
	public FeeInfo(JSONObject js) {
		if (js != null) {
			try {
				this.msg = JsonHelper.getString("msg", js);
				this.money = JsonHelper.getFloat("money", js);
				this.isAble = JsonHelper.getInt("isable", js);
				this.isSelected = JsonHelper.getInt("isselected", js);
				this.value = JsonHelper.getString("value", js);
				this.orderId = JsonHelper.getString("orderid", js);
				this.buyCount = JsonHelper.getInt("buycount", js);
				this.buyStat = JsonHelper.getString("buyStat", js);
				// Runs after value is assigned. Float.parseFloat throws NumberFormatException on a
				// non-numeric element, and the JSONException catch does not handle that.
				this.parsePrices(this.value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private String orderId;

	private String buyStat; // 购买状态
	private int buyCount; // 购买数量
	private float ollMoney; // 折扣前价格
	private float discount; // 打折率
	private String msg;
	private float money;
	private int isAble;
	private int isSelected;

	private String value;

	/** 此数据是否有效 */
	private boolean enabled = true;

	public String getBuyStat() {
		return buyStat;
	}

	public void setBuyStat(String buyStat) {
		this.buyStat = buyStat;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public int getBuyCount() {
		return buyCount;
	}

	public void setBuyCount(int buyCount) {
		this.buyCount = buyCount;
	}

	public float getOllMoney() {
		return ollMoney;
	}

	public void setOllMoney(float ollMoney) {
		this.ollMoney = ollMoney;
	}

	public float getDiscount() {
		return discount;
	}

	public void setDiscount(float discount) {
		this.discount = discount;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public float getMoney() {
		return money;
	}

	public void setMoney(float money) {
		this.money = money;
	}

	public int getIsAble() {
		return isAble;
	}

	public String getPriceStr() {
		return priceStr;
	}

	public void setIsAble(int isAble) {
		this.isAble = isAble;
	}

	public int getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(int isSelected) {
		this.isSelected = isSelected;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/** 价格字符串 */
	private String priceStr;

	public void setPriceStr(String priceStr) {
		this.priceStr = priceStr;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enable) {
		this.enabled = enable;
	}

	/**
	 * 费用类型
	 */
	private int feeType;

	public int getFeeType() {
		return this.feeType;
	}

	public void setFeeType(int feeType) {
		this.feeType = feeType;
	}

	/**
	 * 解析价格相关的数据
	 * 
	 * @param priceStr
	 *            价格字符串
	 */
	public void parsePrices(String priceStr) {
		// equals on a null argument returns false, so a null string reaches the second test and is
		// skipped there.
		if (!"".equals(priceStr) && priceStr != null) {
			// Example: "a_b_c_d_0.8_30" splits into six parts, so ollMoney becomes 30 and discount
			// becomes 0.8. With five parts only discount is set, and with fewer both keep their
			// previous values. The parameter shadows the priceStr field, which this method never
			// changes.
			String[] priceArray = priceStr.split("_");
			if (priceArray.length > 5) {
				ollMoney = Float.parseFloat(safeElement(priceArray, 5));
			}
			if (priceArray.length > 4) {
				discount = Float.parseFloat(safeElement(priceArray, 4));
			}

		}

	}

	/**
	 * 根据条件获取数组内的元素,永远不会抛出异常
	 * 
	 * @param arr
	 *            数组
	 * @param index
	 *            位置索引
	 * @return String 对应位置上的元素
	 */
	public static String safeElement(String[] arr, int index) {
		try {
			return arr[index];
		} catch (Exception e) {
			return "";
		}

	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone makes a field-by-field copy. Every field is a primitive or a String, so the
		// copy shares no mutable state with the original.
		return (FeeInfo) super.clone();
	}

	@Override
	public String toString() {
		return "FeeInfo [msg=" + msg + ", money=" + money + ", isAble="
				+ isAble + ", isSelected=" + isSelected + ", value=" + value
				+ ", ollMoney=" + ollMoney + ", discount=" + discount
				+ ", orderid=" + orderId + ", priceStr=" + priceStr
				+ ", buyStat=" + buyStat + ",, buycount=" + buyCount + "]";
	}

	public static final Parcelable.Creator<FeeInfo> CREATOR = new Parcelable.Creator<FeeInfo>() {

		@Override
		public FeeInfo createFromParcel(Parcel source) {
			return new FeeInfo(source);
		}

		@Override
		public FeeInfo[] newArray(int size) {
			return new FeeInfo[size];
		}
	};

	protected FeeInfo(Parcel source) {
		// Reads must follow writeToParcel exactly, field for field and type for type. feeType is
		// not read and stays 0.
		msg = source.readString();
		money = source.readFloat();
		isAble = source.readInt();
		isSelected = source.readInt();
		value = source.readString();
		ollMoney = source.readFloat();
		discount = source.readFloat();
		orderId = source.readString();
		priceStr = source.readString();
		// enabled travels as one byte: 1 for true and 0 for false. Any non-zero byte reads back as
		// true.
		enabled = source.readByte() != 0;
		buyCount = source.readInt();
		buyStat = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order defines the parcel layout read by the protected constructor. feeType is not
		// included.
		dest.writeString(msg);
		dest.writeFloat(money);
		dest.writeInt(isAble);
		dest.writeInt(isSelected);
		dest.writeString(value);
		dest.writeFloat(ollMoney);
		dest.writeFloat(discount);
		dest.writeString(orderId);
		dest.writeString(priceStr);
		dest.writeByte((byte) (enabled ? 1 : 0));
		dest.writeInt(buyCount);
		dest.writeString(buyStat);
	}
}
