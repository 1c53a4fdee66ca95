/*
 * Parses an order payload into two order ids, a link and a message, and rethrows a JSONException
 * with a fixed message.
 */
package com.norrobex.protocol.control.dataControl;

import com.norrobex.protocol.control.Control;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderResult implements Control {
	private String orderId = "";
	private String orderId2 = "";
	private String href;
	private String message;// 信息

	public OrderResult(byte[] src) throws JSONException {

		String temp = new String(src);
		try {
			JSONObject json = new JSONObject(temp);
			if(json!=null){
				this.href = JsonHelper.getString("href", json);
				this.orderId = JsonHelper.getString("orderid", json);
				this.orderId2 = JsonHelper.getString("orderid2", json);
				this.message = JsonHelper.getString("msg", json);
			}
		} catch (JSONException e) {
			throw new JSONException("!!!!!OrderIdInfo解释JSON数据异常!!!!!");
		}
	}
	
	@Override
	public int getType(){
		return 20012;
	}

}
