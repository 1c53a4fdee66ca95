/*
 * Decodes a byte payload as JSON into a bundle's title, prices, capacity, link, user count, status
 * and image fields, and exposes most of them through getters. Any exception raised while parsing
 * is rethrown as a JSONException with a fixed message.
 */
package com.norrobex.protocol.control.dataControl;

import com.norrobex.protocol.control.Control;

import org.json.JSONException;
import org.json.JSONObject;

public class BookBundle extends JsonHelper implements Control{
	
	private String title = "";
	private double price = 0;
	private int capacity = 0;
	private String href = "";
	private int originalPrice = 0;
	private int users = 0;
	private int status = 0;
	
	private int bundleId;
	private String imgId;
	private String imgSrc = "";

	/**
	 * The bytes become text with the platform default charset before the try block is entered, so
	 * a null array fails here and is not wrapped.
	 */
	public BookBundle(byte[] src) throws JSONException {
		String temp = new String(src);
		try {
			JSONObject json = new JSONObject(temp);
			if(json!=null){
				this.bundleId = getInt("bundleid", json);
				this.title = getString("title", json);
				this.price =getDouble("price", json);
				this.capacity = getInt("capacity", json);
				this.href = getString("href", json);
				// The original price is read as a double and then cast, which truncates toward
				// zero: 19.9 becomes 19.
				this.originalPrice  = (int) getDouble("original", json);
				this.users = getInt("users", json);
				this.status = getInt("status", json);
				this.imgId = getString("imgid", json);
				this.imgSrc = getString("imgsrc", json);
			}

		} catch (Exception e) {
			throw new JSONException("!!!!!DCDirList解释JSON数据异常!!!!!");
		}
	}

	@Override
	public int getType(){
		return 20023;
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

	public String getHref() {
		return href;
	}

	public int getOriginalPrice() {
		return originalPrice;
	}

	public int getUsers() {
		return users;
	}

	public int getStatus() {
		return status;
	}
}
