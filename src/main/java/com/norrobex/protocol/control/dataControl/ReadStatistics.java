/*
 * Parses a reading-statistics payload into counters, a read time with its unit, a category map and
 * an hourly chart array, and answers lookups on them. The constructor reads the scalar fields
 * first and then calls parseCategories and parseHours. Both of those catch and print their own
 * JSONExceptions, so a malformed map leaves that part partly filled instead of failing the object.
 * Any other failure is rethrown as a JSONException that carries the original message.
 */
package com.norrobex.protocol.control.dataControl;

import java.util.HashMap;
import java.util.Map;

import com.norrobex.protocol.control.Control;
import com.norrobex.util2.IntentUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadStatistics extends JsonHelper implements Control {
	private final String minuteUnit = "分钟";
	private final String hourUnit = "小时";
	private final String dayUnit = "天";

	private int win = 0; // 读书贡献值
	private int readBook = 0; // 阅读书籍的本数
	private int finishBook = 0; // 阅读完成的本数
	private int review = 0; // 评论数
	private int readTime = 0; // 累积阅读时间
	private String readTimeUnit = minuteUnit; // 累积阅读时间单位（分钟/小时/天）,默认分钟
	private int readDay = 0; // 累积阅读天数
	private String loveTime = ""; // 常用阅读时间段
	private String averageTime = ""; // 平均阅读时长
	private String updateTime = ""; // 更新时间
	private Map<String, String> categories = new HashMap<String, String>(); // 阅读类型统计 c1~c5 (name#id)
	/**
	 * Twenty-five (hour, value) pairs fill all 50 slots, with hour h at index 2h and its value at
	 * 2h+1; for example, hour 3 with value 12 gives [6]=3 and [7]=12.
	 */
	private float[] hourValues = new float[50]; // 阅读时间段,x:0~24 y:每个整点的值
	private int todayReadTime; // 今日阅读时间

	public ReadStatistics() {

	}

	/**
	 * 初始化
	 * 
	 * @param src
	 * @throws JSONException
	 */
	public ReadStatistics(byte[] src) throws JSONException {
		String temp = new String(src);
		try {
			JSONObject json = new JSONObject(temp);
			this.win = JsonHelper.getInt("win", json);
			this.readBook = JsonHelper.getInt("readbook", json);
			this.finishBook = JsonHelper.getInt("finishbook", json);
			this.review = JsonHelper.getInt("review", json);
			parseReadTime(JsonHelper.getString("readtime", json));
			this.readDay = JsonHelper.getInt("readday", json);
			this.loveTime = JsonHelper.getString("lovetime", json);
			this.averageTime = JsonHelper.getString("averagetime", json);
			this.updateTime = JsonHelper.getString("updatetime", json);
			this.todayReadTime = JsonHelper.getInt("todayReadtime", json);
			// JSONObject 阅读类型统计转换
			parseCategories(json);
			// JSONObject 阅读时间段
			parseHours(json);

		} catch (Exception e) {
			throw new JSONException("!!!!!DCDirList解释JSON数据异常!!!!!" + e.getMessage());
		}
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public float[] getHourValues() {
		return hourValues;
	}

	/**
	 * Units are tested in the order minutes, hours, days, and only the text before the first
	 * matching unit is parsed. For example, "2小时" sets the unit to hours and passes "2" to
	 * IntentUtils.parseInt with 0 as its second argument. A null, empty or unit-less string leaves
	 * both fields unchanged, which by default is 0 minutes.
	 */
	private void parseReadTime(String readTime) {
		if (readTime != null && !readTime.equals("")) {
			if (readTime.contains(minuteUnit)) {
				this.readTimeUnit = minuteUnit;
				String str = readTime.substring(0, readTime.indexOf(minuteUnit));
				this.readTime = IntentUtils.parseInt(str, 0);
			} else if (readTime.contains(hourUnit)) {
				this.readTimeUnit = hourUnit;
				String str = readTime.substring(0, readTime.indexOf(hourUnit));
				this.readTime = IntentUtils.parseInt(str, 0);
			} else if (readTime.contains(dayUnit)) {
				this.readTimeUnit = dayUnit;
				String str = readTime.substring(0, readTime.indexOf(dayUnit));
				this.readTime = IntentUtils.parseInt(str, 0);
			}
		}
	}

	private void parseCategories(JSONObject json) {
		try {
			// json.get throws a JSONException when the key is missing, and the catch below absorbs
			// it. A value that is not an object throws ClassCastException instead, which escapes
			// to the constructor.
			JSONObject categoryMap = (JSONObject) json.get("categoryMap");
			if (categoryMap != null) {
				// getString throws on the first absent key, so the categories read before it are
				// kept and those after it are skipped.
				putCategory(categories, "c1", categoryMap.getString("c1"));
				putCategory(categories, "c2", categoryMap.getString("c2"));
				putCategory(categories, "c3", categoryMap.getString("c3"));
				putCategory(categories, "c4", categoryMap.getString("c4"));
				putCategory(categories, "c5", categoryMap.getString("c5"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getReadTimeUnit() {
		return readTimeUnit;
	}

	private void parseHours(JSONObject json) {
		try {
			JSONObject hourMap = (JSONObject) json.get("hourMap");
			if (hourValues != null) {
				for (int i = 0; i < 25; i++) {
					fillHour(hourValues, hourMap, i);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void putCategory(Map<String, String> map, String key, String name) {
		if (key != null && name != null && !key.equals("") && !name.equals(""))
			map.put(key, name);
	}

	private void fillHour(float[] hourValues, JSONObject hourMap, int i) {
		try {
			// Hour 24 copies slot 1, which holds hour 0's value and was already written by the
			// ascending loop, so the chart ends where it began.
			if (i == 24) {
				hourValues[i * 2] = 24;
				hourValues[i * 2 + 1] = hourValues[1];
			} else {
				// getInt runs before either slot is written, so if it throws, both slots of that
				// pair keep their earlier values and the loop moves on to the next hour.
				int value = JsonHelper.getInt("h" + i, hourMap);
				hourValues[i * 2] = i;
				hourValues[i * 2 + 1] = value;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stored values have the form name#id. "Novel#12" yields 12, while "Novel#12#3", "#12", a
	 * value without '#', or a key not in the map yields 0.
	 */
	public int getCategoryId(String key) {
		if (categories.get(key) != null) {
			String value = categories.get(key);
			if (value != null && !value.equals("") && value.contains("#")) {
				String[] values = value.split("#");
				if (values.length == 2 && values[0] != null && !values[0].equals("") && values[1] != null
						&& !values[1].equals(""))
					return IntentUtils.parseInt(values[1], 0);
			}
		}
		return 0;
	}

	/**
	 * Applies the same checks as getCategoryId but returns the part before '#', so "Novel#12"
	 * gives "Novel" and any malformed or absent entry gives "".
	 */
	public String getCategoryName(String key) {
		if (categories.get(key) != null) {
			String value = categories.get(key);
			if (value != null && !value.equals("") && value.contains("#")) {
				String[] values = value.split("#");
				if (values.length == 2 && values[0] != null && !values[0].equals("") && values[1] != null
						&& !values[1].equals(""))
					return values[0];
			}
		}
		return "";
	}

	public int getTodayReadTime() {
		return todayReadTime;
	}

	public int getWin() {
		return win;
	}

	public int getReadBook() {
		return readBook;
	}

	public int getFinishBook() {
		return finishBook;
	}

	public int getReview() {
		return review;
	}

	public int getReadTime() {
		return readTime;
	}

	public int getReadDay() {
		return readDay;
	}

	public String getLoveTime() {
		return loveTime;
	}

	public String getAverageTime() {
		return averageTime;
	}

	@Override
	public int getType() {
		return 0;
	}
}
