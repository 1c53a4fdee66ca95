/*
 * Extends the button with a countdown. Besides bold and color, it reads a server time and a target
 * time in yyyy-MM-dd HH:mm:ss form and stores their difference in milliseconds. The label becomes
 * a zeroed placeholder in day, hour, minute and second form when either time is missing or does
 * not parse, and an all-nines placeholder otherwise.
 */
package com.norrobex.protocol.control.element;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import com.norrobex.protocol.control.dataControl.JsonHelper;

/**
 * 倒计时按钮
 *
 */
public class CountdownButtonElement extends ButtonElement {

	/**
	 * Target time minus server time; negative when the target is already past, and 0 when the
	 * times were missing or did not parse.
	 */
	public long countdownMillis = 0;
	private String serverTime;
	private String countdownTime;

	public CountdownButtonElement(JSONObject json) throws JSONException {
		super(json);
		if (json != null)
		{
			try
			{
				this.boldFlag = JsonHelper.getInt("isbold", json);
				this.color = JsonHelper.getInt("color", json);
				this.serverTime = JsonHelper.getString("servertime", json);
				this.countdownTime = JsonHelper.getString("countdowntime", json);
				
				if(serverTime!=null && serverTime.length()>0 && countdownTime!=null && countdownTime.length()>0) {
					SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {						
						Date serverDate=formater.parse(serverTime);
						Date countdownDate=formater.parse(countdownTime);
						long curMillis=serverDate.getTime();
						long countdownMillis=countdownDate.getTime();
						// Both dates go through the same formatter, so a target 90 seconds after
						// the server time gives 90000.
						this.countdownMillis=countdownMillis-curMillis;
						
						this.text = "99天99时99分99秒";
					} catch (ParseException e) {
						e.printStackTrace();
						this.countdownMillis=0;
						
						this.text = "00天00时00分00秒";
					}
				}else {
					this.text = "00天00时00分00秒";
				}
				
			} catch (JSONException e)
			{
				throw new JSONException("!!!!!BCButton解释异常!!!!!");
			}
		}
	}

	@Override
	public int getType() {
		return 10007;
	}

}
