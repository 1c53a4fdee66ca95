/*
 * Parses the user info object from a login response into one record. The constructor reads scalar
 * fields through JsonHelper and hands the "links" and "faceids" arrays to parseLinks and
 * parseFaceIds, which build lists and store them through the setters. It also copies the
 * new-message flag into the shared static AppConfig.hasNewMessage. Every read runs inside one try
 * block, so the first JSONException stops parsing and leaves later fields at their defaults while
 * the object is still returned. getDisplayName picks the first non-empty value of nickname, phone
 * and gg.
 */
package com.norrobex.protocol.data;

import com.norrobex.AppConfig;
import com.norrobex.protocol.control.dataControl.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 【登录】服务器返回的userinfo
public class UserInfo {
	private boolean isNewUser;	//是否是新用户
	private int isVipUser;	//是否是vip用户
	private int vipRedPoint;	//vip红点
	private String vipTipMsg;	//vip提示消息
	private String vipPageUrl;	//vip页面url地址
	private String gg;// 用户ggnum
	private String phone;// 用户手机号码
	private String nickname;// 用户昵称
	private int isAuto;
	private List<String> faceIds;// 头像ID数组
	private String level;// 用户等级
	private int levelTip; //升级提示
	private int rechargeTip; //充值提示
	private String experience;// 用户经验值
	private int balance;// 书币余额
	private int chargeBalance;//充值书币
	private int giftBalance;//赠送书币
	private String imgSrc;// 用户头像
	private int sex;	//性别
	private int score;// 用户积分
	private boolean qqBind;// 是否绑定QQ
	private List<LinkInfo> links;// 链接列表，每项字段以||分隔
	private int loginClass;//上次登录情况
	private int faceId;// 头像ID
	private int unusedCouponsNum;//未使用的优惠券数目
	private boolean hasNewMsgNotify;	//是否新消息通知

	public int getLoginClass() {
		return loginClass;
	}
	/**
	 * Each element is turned into text with toString, so a numeric id 12 becomes "12"; a missing
	 * or JSON-null key returns early and leaves faceIds null.
	 */
	public void parseFaceIds(JSONObject dataJson) throws JSONException {
		if (dataJson.isNull("faceids")) {
			return;
		}
		JSONArray jsonArray = dataJson.getJSONArray("faceids");
		List<String> list = new ArrayList<String>();
		int length = jsonArray.length();
		for (int i = 0; i < length; i++) {
			String tmpStr = jsonArray.get(i).toString();
			list.add(tmpStr);
		}
		setFaceIds(list);

	}

	/**
	 * A missing or JSON-null "links" key returns early, leaving links null instead of an empty
	 * list.
	 */
	public void parseLinks(JSONObject dataJson) throws JSONException {
		if (dataJson.isNull("links")) {
			return;
		}
		JSONArray jsonArray = dataJson.getJSONArray("links");
		List<LinkInfo> list = new ArrayList<LinkInfo>();
		int length = jsonArray.length();
		for (int i = 0; i < length; i++) {
			String tmpStr = jsonArray.get(i).toString();
			// Splits on the literal "||", with both pipes escaped for the regex, so "a||b||c"
			// gives three parts and the three-argument LinkInfo constructor; String.split drops
			// trailing empty parts, so "a||b||" yields two.
			String[] tmpAttr = tmpStr.split("\\|\\|");
			LinkInfo tmpLinkInfo = null;
			if (tmpAttr.length == 1)
				tmpLinkInfo = new LinkInfo(tmpAttr[0]);
			else if (tmpAttr.length == 2)
				tmpLinkInfo = new LinkInfo(tmpAttr[0], tmpAttr[1]);
			else if (tmpAttr.length == 3)
				tmpLinkInfo = new LinkInfo(tmpAttr[0], tmpAttr[1], tmpAttr[2]);
			else if (tmpAttr.length == 4)
				tmpLinkInfo = new LinkInfo(tmpAttr[0], tmpAttr[1], tmpAttr[2],
						tmpAttr[3]);
			// A string with more than four parts matches no branch and adds a null entry to the
			// list.
			list.add(tmpLinkInfo);
		}
		setLinks(list);

	}

	public UserInfo(JSONObject dataJson) {
		if (dataJson != null) {
			try {
				isNewUser = JsonHelper.getBoolean("isNewUser",dataJson);
				isVipUser = JsonHelper.getInt("isVipUser",dataJson);
				vipRedPoint = JsonHelper.getInt("vipRedPoint",dataJson);
				vipTipMsg = JsonHelper.getString("vipTipMsg",dataJson);
				vipPageUrl = JsonHelper.getString("vipPageUrl",dataJson);
				gg = JsonHelper.getString("gg", dataJson);
				nickname = JsonHelper.getString("nickname", dataJson);
				phone = JsonHelper.getString("phone", dataJson);
				balance = JsonHelper.getInt("balance", dataJson);
				chargeBalance = JsonHelper.getInt("chargebalance", dataJson);
				giftBalance = JsonHelper.getInt("giftbalance", dataJson);
				isAuto = JsonHelper.getInt("isauto", dataJson);
				qqBind = JsonHelper.getBoolean("qqbind", dataJson);
				// parseLinks runs partway through the sequence, so a malformed links array skips
				// every read after it, including score, faceid and the message flag.
				parseLinks(dataJson);
				score = JsonHelper.getInt("score", dataJson);
				imgSrc = JsonHelper.getString("imgsrc", dataJson);
				faceId = JsonHelper.getInt("faceid", dataJson);
				parseFaceIds(dataJson);
				sex = JsonHelper.getInt("sex", dataJson);
				loginClass = JsonHelper.getInt("loginclass", dataJson);
				level = JsonHelper.getString("level", dataJson);
				levelTip = JsonHelper.getInt("leveltip", dataJson);
				rechargeTip = JsonHelper.getInt("rechargetip", dataJson);
				experience = JsonHelper.getString("experience", dataJson);
				unusedCouponsNum = JsonHelper.getInt("unusedCouponsNum", dataJson);
				hasNewMsgNotify = JsonHelper.getBoolean("hasNewMsgNotify", dataJson);				
				// This static flag is set only when every earlier read succeeded, because an
				// earlier exception skips the assignment.
				AppConfig.hasNewMessage = hasNewMsgNotify;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Falls back from nickname to phone to gg, treating null and empty alike; with nickname "" and
	 * phone "5550" it returns "5550", and it returns gg even if gg is null.
	 */
	public String getDisplayName()
	{
		if(nickname!=null&&nickname.length()>0)
		{
			return nickname;
		}
		else if(phone!=null&&phone.length()>0)
		{
			return phone;
		}
		else
		{
			return gg;
		}
	}

	public boolean isNewUser() {
		return isNewUser;
	}

	public int getIsVipUser() {
		return isVipUser;
	}

	public int getVipRedPoint() {
		return vipRedPoint;
	}

	public String getVipTipMsg() {
		return vipTipMsg;
	}

	public String getVipPageUrl() {
		return vipPageUrl;
	}
	

	public String getGg() {
		return gg;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getBalance() {
		return balance;
	}

	public int getIsAuto() {
		return isAuto;
	}

	public List<LinkInfo> getLinks()
	{
		return links;
	}

	public void setLinks(List<LinkInfo> links)
	{
		this.links = links;
	}

	public void setFaceIds(List<String> faceIds)
	{
		this.faceIds = faceIds;
	}
	
	public String getImgSrc() {
		return imgSrc;
	}
	
	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getLevel() {
		return level;
	}

	public int getChargeBalance() {
		return chargeBalance;
	}

	public int getGiftBalance() {
		return giftBalance;
	}
}
