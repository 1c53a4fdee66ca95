/*
 * Parses a scheduled ad and decides whether to show it. parseTimeRange turns the start and end
 * strings into calendars. acquireDisplay checks a given moment against that date range and against
 * the daily time window, then asks canDisplay whether the stored display count allows it. The
 * count lives in FirstLaunchGuide preferences under displayTimeKeyPrefix plus the ad id, and
 * acquireDisplay increments it on each display it grants.
 */
package com.norrobex.protocol.data;

import com.norrobex.AppConfig;
import com.norrobex.prefs.FirstLaunchGuide;
import com.norrobex.util2.InputUtil;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import com.norrobex.protocol.control.dataControl.JsonHelper;

/**
 * <pre>
 * 定时显示/隐藏的广告信息
 * </pre>
 */
public class TimedAd {
	/** 数据中的时间配置 */
	private String startTime, endTime;
	/** 解析时间配置 */
	private Calendar startCalendar, endCalendar;
	/** 数据中的参数配置 */
	private String imgSrc, url;
	/**
	 * id forms the suffix of the preference key; a showCount of 0 or below means canDisplay places
	 * no limit.
	 */
	private int id, showCount;
	/** 本地显示次数的KEY前缀 */
	public final static String displayTimeKeyPrefix = "startDisplayTime_" + AppConfig.KEY_TAG + "_";
	
	public TimedAd(JSONObject json) {
		if (json != null) {
			try {
				id = JsonHelper.getInt("id", json);
				startTime = JsonHelper.getString("starttime", json);
				endTime = JsonHelper.getString("endtime", json);
				imgSrc = JsonHelper.getString("imgsrc", json);
				url = JsonHelper.getString("url", json);
				showCount = JsonHelper.getInt("showcount", json);
				// Runs last so both strings are already read; if an earlier key throws, it never
				// runs and the calendars stay null.
				parseTimeRange();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 数据中的时间配置解释成日期对象
	 */
	private void parseTimeRange() {
		// Both calendars stay null unless both strings are non-empty, and acquireDisplay then
		// returns null for any moment.
		if (startTime != null && endTime != null && startTime.length() > 0 && endTime.length() > 0) {
			startCalendar = InputUtil.parseDate(startTime, "yyyy-MM-dd HH:mm:ss");
			endCalendar = InputUtil.parseDate(endTime, "yyyy-MM-dd HH:mm:ss");
		}
	}
	
	/**
	 * <pre>
	 * 获取显示的广告，
	 * </pre>
	 * @param calendar 参与比较的日期对象
	 * @return 返回自身的实例，或空对象
	 */
	public TimedAd acquireDisplay (Calendar calendar) {
		// The moment must lie strictly after the start and strictly before the end date-time; only
		// then is the time of day checked.
		TimedAd timedAd = null;
		if (calendar != null && startCalendar != null && endCalendar != null
				&& calendar.after(startCalendar) && calendar.before(endCalendar)) {
			// 1、先获取当前时分秒的int值
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			int second = calendar.get(Calendar.SECOND);
			
			// 2、再获取配置中的时间（开始、结束两个）
			int sHour = startCalendar.get(Calendar.HOUR_OF_DAY);
			int sMinute = startCalendar.get(Calendar.MINUTE);
			int sSecond = startCalendar.get(Calendar.SECOND);
			int eHour = endCalendar.get(Calendar.HOUR_OF_DAY);
			int eMinute = endCalendar.get(Calendar.MINUTE);
			int eSecond = endCalendar.get(Calendar.SECOND);
			
			// 3、把获取到的int转成“6位数字”
			String  currTime = (hour   < 10 ? ("0" + hour)   : (hour   + "")) + "" 
							 + (minute < 10 ? ("0" + minute) : (minute + "")) + ""
							 + (second < 10 ? ("0" + second) : (second + ""));
			// Each part is zero-padded to two digits so the strings read as HHmmss; 09:05:03
			// becomes 090503 and parses to 90503. Equal-length padding keeps numeric order the
			// same as time order. These locals shadow the startTime and endTime fields, which keep
			// the raw strings.
			String startTime = (sHour  < 10 ?  ("0" + sHour)  : (sHour   + "")) + "" 
							 + (sMinute< 10 ?  ("0" + sMinute): (sMinute + "")) + ""
							 + (sSecond< 10 ?  ("0" + sSecond): (sSecond + ""));
			String  endTime = (eHour   < 10 ?  ("0" + eHour)  : (eHour   + "")) + "" 
							 + (eMinute < 10 ? ("0" + eMinute): (eMinute + "")) + ""
							 + (eSecond < 10 ? ("0" + eSecond): (eSecond + ""));
			
			// 4、重新转成数字以比较时间
			long currNum  = Long.parseLong(currTime);
			long startNum = Long.parseLong(startTime);
			long endNum   = Long.parseLong(endTime);
			
			// 5、比较结果
			if (currNum >= startNum && currNum <= endNum && canDisplay()) {
				// Both ends of the window are inclusive. The counter grows only here, after
				// canDisplay has read it. With showCount 3, canDisplay reads 0, 1 and 2 on the
				// three allowed displays, the count becomes 3, and the fourth call returns null.
				// Unlimited ads are counted too.
				timedAd = this;
				// 记录此次显示的广告
				int displayTimes = FirstLaunchGuide.getInstance().getInt(displayTimeKeyPrefix + id, 0) + 1;
				FirstLaunchGuide.getInstance().putInt(displayTimeKeyPrefix + id, displayTimes);
			}
		}
		return timedAd;
	}
	
	/**
	 * 判断是否可以显示广告
	 */
	public boolean canDisplay() {
		/**
		 * 规则：
		 * 1、url的值有效，并且showCount的值大于0时，判断本地显示次数，如果大于或等于showCount的值，就不显示；
		 * 2、如果url的值为无效值，或者showCount的值为0，即不限制显示的广告；
		 */
		boolean canDisplay = false;
		if (url != null && url.length() > 0 && showCount > 0) {
			// Reads the same key that acquireDisplay increments, defaulting to 0 for an ad never
			// shown.
			int displayTimes = FirstLaunchGuide.getInstance().getInt(displayTimeKeyPrefix + id, 0);
			if (displayTimes < showCount) {
				canDisplay = true;
			}
		} else {
			canDisplay = true;
		}
		return canDisplay;
	}
	
	public String getImgSrc() {
		return imgSrc;
	}
	
	public String getUrl() {
		return url;
	}
	
	
}
