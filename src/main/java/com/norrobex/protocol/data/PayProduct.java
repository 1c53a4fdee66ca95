/*
 * Parses one payable product entry (its ID, name and fee type code) from a JSON object like the
 * sample in the class comment.
 */
package com.norrobex.protocol.data;

import org.json.JSONException;
import org.json.JSONObject;

import com.norrobex.protocol.control.dataControl.JsonHelper;

/**　
 * <h1>pid 产品ID pname产品名称　feetype付费类型(1.整本，2.章节，3.包月，4.包天</h1>
 * [{"pid":50001304,"pname":"转世唐门","feetype":1}]
 *
 */
public class PayProduct {
	/** 产品ID */
	private int pid;
	/** 产品名称　*/
	private String pname;
	/** 付费类型(1.整本，2.章节，3.包月，4.包天*/
	private int feeType;
	
	/**
	 * Read errors are printed and swallowed; the failing field and those after it stay at 0 or
	 * null.
	 */
	public PayProduct(JSONObject json) {
		if (json != null) {
			try {
				pid = JsonHelper.getInt("pid", json);
				pname = JsonHelper.getString("pname", json);
				feeType = JsonHelper.getInt("feetype", json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}	
	}
	
	public int getPid() {
		return pid;
	}
	public String getPname() {
		return pname;
	}
	public int getFeeType() {
		return feeType;
	}
	
}
