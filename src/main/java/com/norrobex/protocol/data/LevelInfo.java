/*
 * Parses a user level record of five strings (level and r1 to r4) from JSON in the constructor and
 * exposes each through a getter.
 */
package com.norrobex.protocol.data;

import com.norrobex.protocol.control.dataControl.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

//用户等级信息
public class LevelInfo
{
	private String level;//用户等级
	private String r1;//等级标识文字
	private String r2;//等级标识色值
	private String r3;//等级标识底色
	private String r4;//等级对应升级条件
	
	public LevelInfo(JSONObject dataJson)
	{
		if (dataJson != null)
		{
			// Null input leaves all five strings null, and if a read throws, the remaining ones
			// are skipped and stay null.
			try
			{
				level = JsonHelper.getString("level", dataJson);
				r1 = JsonHelper.getString("r1", dataJson);
				r2 = JsonHelper.getString("r2", dataJson);
				r3 = JsonHelper.getString("r3", dataJson);
				r4 = JsonHelper.getString("r4", dataJson);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	public String getLevel()
	{
		return level;
	}

	public String getR1()
	{
		return r1;
	}

	public String getR2()
	{
		return r2;
	}

	public String getR3()
	{
		return r3;
	}

	public String getR4()
	{
		return r4;
	}
}
