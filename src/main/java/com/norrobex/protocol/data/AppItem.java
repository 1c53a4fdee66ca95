/*
 * Builds one app entry from a JSON object. Each key is read through JsonHelper into a field, the
 * link is given a scheme when it lacks one, and the values are then exposed through getters only.
 * Parse errors are printed and swallowed, so a partly filled item can result.
 */
package com.norrobex.protocol.data;

import org.json.JSONException;
import org.json.JSONObject;

import com.norrobex.protocol.control.dataControl.JsonHelper;
import com.norrobex.protocol.control.element.ImageElement;

public class AppItem {
	
	/**原始json数据副本*/
	private String rawJson = "";
	
	/** 标题 */
	private String title; 

	/** 发行版本*/
	private String version; 

	/** 发表时间 */
	private String time;

	/** 大小 */
	private String size;

	/** 链接地址 */
	private String href; 

	/** 图片元素 */
	private ImageElement extraInfo;
	
	/** 应用简介 */
	private String info; 
	
	/** 分享链接 */
	private String url; 
	
	/** 该应用所需积分 */
	private int grains;
	
	/** 排序号//关键字 */
	private int sent; 
	
	/**安装标识*/
	private String packageName;
	
	public AppItem(JSONObject json){
		if (json != null) {
			try {
				// Stored first, so the raw copy is kept even when a later key fails; for a null
				// json it stays the empty string.
				rawJson = json.toString();
				title = JsonHelper.getString("title", json);
				version = JsonHelper.getString("ver", json);
				time = JsonHelper.getString("time", json);
				size = JsonHelper.getString("size", json);
				href = JsonHelper.getString("href", json);
				if(!href.trim().startsWith("http://") && !href.trim().startsWith("https://")){
					href = "http://"+href;
				}
				// Built from the whole item object rather than from a nested key.
				extraInfo = JsonHelper.newListItem(json);
				info = JsonHelper.getString("info", json);
				url = JsonHelper.getString("url", json);
				grains = JsonHelper.getInt("grains", json);
				sent = JsonHelper.getInt("sent", json);
				packageName = JsonHelper.getString("packagename", json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 原始json数据副本
	 * @return
	 */
	public String getRawJson() {
		return rawJson;
	}
	
	/**
	 * 应用标题
	 * @return
	 */
	public String getTitle() {
		return title;
	}

	public String getVersion() {
		return version;
	}

	public String getTime() {
		return time;
	}

	public String getSize() {
		return size;
	}

	public String getHref() {
		return href;
	}

	public ImageElement getExtraInfo() {
		return extraInfo;
	}

	public String getInfo() {
		return info;
	}			

	public String getUrl() {
		return url;
	}

	public int getGrains() {
		return grains;
	}

	public int getSent() {
		return sent;
	}
	
	public String getPackageName() {
		return packageName;
	}
	
}
