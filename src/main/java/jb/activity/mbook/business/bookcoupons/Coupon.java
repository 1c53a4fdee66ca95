/*
 * Holds one coupon read from a JSON object by the second constructor, including the books it
 * applies to; the no-argument constructor leaves every field at its default, with books null.
 */
package jb.activity.mbook.business.bookcoupons;

import com.norrobex.protocol.control.dataControl.JsonHelper;
import com.norrobex.protocol.data.BookInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Coupon{
	/**优惠券id*/
	private int couponId;
	/**优惠券名称*/
	private String name;
	/**优惠券类型*/
	private String type;
	/**优惠券生效时间*/
	private String efficientTime;
	/**优惠券失效时间*/
	private String expireTime;
	/**优惠券折扣*/
	private int discount;
	/**优惠券额值*/
	private int parValue;
	/**优惠券图书列表*/
	private List<BookInfo> books;
	
	public Coupon(){
		
	}
	
	/**
	 * Throws JSONException if a book entry is not an object, which makes bindCouponList skip the
	 * whole coupon.
	 */
	public Coupon(JSONObject jsonObj) throws JSONException{
		couponId = JsonHelper.getInt("couponsId", jsonObj);
		name = JsonHelper.getString("name", jsonObj);
		type = JsonHelper.getString("type", jsonObj);
		efficientTime = JsonHelper.getString("efficientTime", jsonObj);
		expireTime = JsonHelper.getString("expireTime", jsonObj);
		discount = JsonHelper.getInt("discount", jsonObj);
		// parValue is read only for type PAR; any other type leaves it 0.
		if("PAR".equals(type)){
			parValue = JsonHelper.getInt("parValue", jsonObj);
		}
		
		JSONArray bookJsonArray = JsonHelper.getJsonArray("couponsBooks", jsonObj);
		// In a new object books is always null here, so the JSON constructor always yields a
		// non-null list, empty when no book array is read.
		if(books == null)
			books = new ArrayList<BookInfo>();
		
		if(bookJsonArray != null){
			for(int j = 0 ; j < bookJsonArray.length() ; j++){
				JSONObject bookJson = bookJsonArray.getJSONObject(j);
				int bookId = JsonHelper.getInt("bookId", bookJson);
				String bookName = JsonHelper.getString("bookName", bookJson);
				BookInfo book = new BookInfo();
				book.setBookId(bookId);
				book.setBookName(bookName);
				books.add(book);
			}
		}
	}
	
	public int getDiscount() {
		return discount;
	}

	public List<BookInfo> getBooks() {
		return books;
	}

	public String getName() {
		return name;
	}
	
	public String getType() {
		return type;
	}
	
	public String getEfficientTime() {
		return efficientTime;
	}
	
	public String getExpireTime() {
		return expireTime;
	}
	
	public int getParValue() {
		return parValue;
	}
}
