/*
 * Holds one comment parsed from a JSON object, with counters that callers may change afterwards
 * and a display name that hides the middle of an embedded user ID. The constructor fills every
 * field once. getDisplayUserName reads userName and userId and caches its masked result in
 * maskedUserName. The class is Serializable and that field is not transient, so a computed mask is
 * serialized with the rest.
 */
package com.norrobex.protocol.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import com.norrobex.protocol.control.dataControl.JsonHelper;

/**
 * <h1>Field 评论ID 用户ID 用户名 主题（书籍）ID 评论内容 父ID 评论时间 回顶个数 评论个数 是否推荐/是否精评 给“楼”主的发表权限  vip标识 等级名</h1>
 *
 */
public class BookComment implements Serializable{
	
	private String id;
	private long topicId;
	private long key;
	private String userId;
	private String userName;
	/**
	 * Empty means not yet computed; getDisplayUserName fills it on first use and returns it on
	 * later calls without rebuilding it.
	 */
	private String maskedUserName = "";  // 屏蔽后的用户名
	private String commentContent;
	private int parentId;
	private int upCount;
	private int isGood;
	private int downCount;
	private int floor;
	private int commentCount;
	private String pubTime;
	private String userIp;
	private int pubType;
	private int status;
	private int sid;
	private String imgSrc;


	/**
	 * A JSONException stops reading at the failing key, leaving that field and every later one at
	 * its default; for example, if levelname fails, isVip stays 0.
	 */
	public BookComment(JSONObject data){
		if (data != null) {
			try {
				id = JsonHelper.getString("_id", data);
				key = JsonHelper.getLong("key", data);
				topicId = JsonHelper.getLong("topicId", data);
				userId = JsonHelper.getString("userId", data);
				userName = JsonHelper.getString("userName", data);
				// After a successful read, both a null and an empty name become the fixed default
				// name, so getUserName returns neither; a null data object leaves it null.
				if(userName == null || "".equals(userName)){
					userName = "3G网友";
				}
				commentContent = JsonHelper.getString("commentContent", data);
				parentId = JsonHelper.getInt("parentId", data);
				upCount = JsonHelper.getInt("upCount", data);
				isGood = JsonHelper.getInt("isGood", data);
				downCount = JsonHelper.getInt("downCount", data);
				floor = JsonHelper.getInt("floor", data);
				commentCount = JsonHelper.getInt("commentCount", data);
				pubTime = JsonHelper.getString("pubTime", data);
				userIp = JsonHelper.getString("userIp", data);
				pubType = JsonHelper.getInt("pubType", data);
				status = JsonHelper.getInt("status", data);
				sid = JsonHelper.getInt("sid", data);
				imgSrc = JsonHelper.getString("imgsrc", data);
				levelName = JsonHelper.getString("levelname", data);
				isVip = JsonHelper.getInt("isVip", data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}	
	}
	private int isVip;
    private String levelName;
    
    /**
     * 返回是否为VIP
     * @return
     */
	public int isVip() {
		return isVip;
	}
	public String getId() {
		return id;
	}

	public long getKey() {
		return key;
	}

	public String getUserName() {
		return userName;
	}
	
	
	/**
	 * 获取显示用的用户名（包含用户ID时屏蔽其中间部分）
	 * @return String
	 */
	public String getDisplayUserName(){
		String str = getUserName();
		// Masks only when the name contains userId and userId is longer than 8 characters. The
		// masked name is built once and reused. For example, with userId "1234567890",
		// the part after its first 4 characters and before its last 3 is masked, so "u1234567890"
		// becomes "u1234**890".
		if(str.contains(userId) && userId.length() > 8){
			if(maskedUserName != null && !maskedUserName.equals("")){
				return maskedUserName;
			}else{
				int at = str.indexOf(userId);
				maskedUserName = str.substring(0, at + 4) + "**" + str.substring(at + userId.length() - 3);
				return maskedUserName;
			}
		}
		return str;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public int getUpCount() {
		return upCount;
	}
	
	/**
	 * upCount, isGood and commentCount are the only fields with setters, so they are the values a
	 * caller can update locally after parsing.
	 */
	public void setUpCount(int count) {
		upCount = count;
	}

	public int isGood() {
		return isGood;
	}
	
	public void setIsGood(int flag) {
		isGood = flag;
	}
	
	public int getCommentCount() {
		return commentCount;
	}
	
	public void setCommentCount(int count) {
		commentCount = count;
	}

	public String getPubTime() {
		return pubTime;
	}
	public String getImgSrc() {
		return imgSrc;
	}
	public String getLevelName() {
		return levelName;
	}
}
