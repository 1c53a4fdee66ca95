/*
 * Copies six string fields from a JSON object into an ad record through JsonHelper.
 */
package com.norrobex.protocol.data;

import com.norrobex.protocol.control.dataControl.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class AdInfo
{
	public String name = "";
	public String imgSrc = "";
	public String description = "";
	public String url = "";
	public String reUrl = "";
	public String id = "";
	
	public AdInfo (JSONObject objJsonObject)
	{
		// Reads run in order, and if one throws, the later fields are skipped and keep their
		// empty-string initial values rather than null.
		try
		{
			id = JsonHelper.getString("id", objJsonObject);
			name = JsonHelper.getString("name", objJsonObject);
			imgSrc = JsonHelper.getString("imgsrc", objJsonObject);
			description = JsonHelper.getString("description", objJsonObject);
			url = JsonHelper.getString("url", objJsonObject);
			reUrl = JsonHelper.getString("reurl", objJsonObject);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}
