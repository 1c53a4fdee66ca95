/*
 * Holds the app's configuration and session values: service endpoints with replaceable defaults,
 * the current account's details, feature switches, pending payment order fields, verification
 * message templates and values taken from start data. Two pieces are static and so shared by every
 * instance: the SharedPreferences handle opened by initPrefs and the rank tab list. Everything
 * else is a per-instance field that starts from its initializer in each new object. initPrefs must
 * run before getAppSwitch, setAppSwitch, loadRankTabs or saveRankTabs can reach storage; until
 * then these work on in-memory values only.
 */
package com.norrobex.protocol.control.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.data.RankTab;
import com.norrobex.protocol.data.UserRecord;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig implements Control {

	/**
	 * File name of the SharedPreferences store holding the app switch and rank tabs; values
	 * written under one name are not seen once it changes.
	 */
	private static String prefsName = "NORROBEX_START_DATA";
	/**
	 * Shared by every instance; null until initPrefs runs, and each storage path checks it for
	 * null before touching it.
	 */
	private static SharedPreferences prefs = null;

	/**
	 * Static cache shared by every instance: loadRankTabs fills it on first use, and saveRankTabs
	 * replaces it with the caller's own list object.
	 */
	private static List<RankTab> rankTabs = new ArrayList<RankTab>();

	/**
	 * 初始化缓存，因为缓存采用sharedpreferencs保存，所以需要使用context初始化
	 * @param context
	 */
	public static void initPrefs(Context context) {
		// Only the first call opens the store; later calls keep the handle from that first Context
		// and ignore the new one. MODE_PRIVATE keeps the file readable by this app alone. A null
		// Context on the first call throws NullPointerException.
		if(prefs == null) {
			prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		}
	}

	/**
	 * Current account and login form values; each starts null and holds whatever its setter last
	 * stored.
	 */
	private String userAccount;
	private String nickname;
	private String mobile;
	private String email;
	private String verifyCode;
	private String captcha;
	private Bitmap captchaImage;
	private List<String> tags;
	private String token;
	/**
	 * Default page address; setForgetPasswordUrl changes it for this instance only, so every new
	 * AppConfig starts again from the initializer, as do all the other endpoint fields below.
	 */
	private String forgetPasswordUrl = "http://account.example/xuan/forgetpass.aspx";
	private String protectChangeUrl = "http://account.example/xuan/protectchange.aspx";
	private String signature;
	private String deviceId;
	private String channel;

	/**
	 * Account service endpoints for registration, login, captcha image, user existence check and
	 * password change; their setters replace them per instance.
	 */
	private String registerUrl = "http://account.example/JsonApi/Reg.aspx";
	private String loginUrl = "http://account.example/JsonApi/Login.aspx";
	private String captchaUrl = "http://account.example/Vacode.aspx";
	private String userExistsUrl = "http://account.example/JsonApi/UserExists.aspx";
	private String passChangeUrl = "http://account.example/JsonApi/PassChange.aspx";
	/** recharge 控制页面 */
	private String payIndexUrl = "http://pay.example/newfeeserver/webcontent/html2/indexnew.jsp";
	private String localTestPayUrl = "http://203.0.113.10:8085/newfeeserver/webcontent/html2/indexnew.jsp";

	/**
	 * 登录回调接口地址
	 */
	private String refUrl = "http://account.example/JsonApi/Ref.aspx";

	/**
	 * Default SMS check and download endpoints, each readable and replaceable through its getter
	 * and setter pair.
	 */
	private String smsCheckUrl = "http://account.example/JsonApi/SMS_Check.aspx";

	private String smsDownUrl = "http://account.example/JsonApi/SMS_Down.aspx";	
	// 绑定手机(校验短信码)
	private String smsBindUrl = "https://passport.example/smsApi/sms_bind";
	/**支付方式*/
	private String alipayUrl = "http://gateway.example/PayServer/interface/alipay/sdk.jsp";
	
	
	/**支付回调*/
	private String payNotifyUrl = "http://gateway.example/PayServer/interface/payplatform/norrobex/android/mm/notify.jsp";

	/**获取有效支付方式地址*/
	private String validInfoUrl = "http://gateway.example/PayServer/interface/payplatform/norrobex/android/easyrecharge/getValidInfo.jsp";

	/** Google Pay */
	private String googlePayUrl = "http://paycdn.example/newfeeserver/webcontent/bookinterface/googlePay.jsp";

	/** other url */
	private List<String> extraUrls = new ArrayList<String>();


	/**
	 * Kept separate from userAccount, mobile, email and captcha: each field has its own setter,
	 * and setting one leaves its counterpart unchanged.
	 */
	private String recentAccount;
	private String recentMobile;
	private String recentEmail;
	private String lastCaptcha;

	/**
	 * userInfo starts null and both type codes start at -1; readers see those values until
	 * setUserInfo, setLoginType and setAccountType run.
	 */
	private UserRecord userInfo = null;
	private int loginType = -1;
	private int accountType = -1;

	//分销渠道号
	private String channelId;

	private int configVersion;
	
	//应用包名
	private String appPackage ="jb.activity.mbook";


	//开关
	private int appSwitch=1;
	//是否允许收藏
	private boolean bookShelfEnabled = true;
	//是否允许搜索
	private boolean searchEnabled = true;
	//是否允许榜单
	private boolean rankEnabled = true;
	//是否允许冲值
	private boolean payEnabled = true;
	//是否允许返回到本机资源
	private boolean fallbackEnabled = false;
	//是否允许使用缓存
	private boolean cacheEnabled = true;

	// 订单信息
	private String payChannel = "";
	/**
	 * Order fields, payChannel included, start as empty strings, so their getters return "" rather
	 * than null until a setter stores something else.
	 */
	private String payOrderId = "";
	private String payOrderStatus = "";
	/**
	 * No setter exists, so getPaySignParam always returns this initializer.
	 */
	private String paySignParam = "Sign=WXPay";
	
	
	//发送短信配置
	private String verifyCodeMessage = "【示例公司】尊敬的用户你好，这是你的验证码[0-9][0-9][0-9][0-9][0-9][0-9]，有效期是20分钟，请尽快输入验证码!";
	private String registerVerifyMessage = "【示例公司】尊敬的用户你好，这是你的验证码[0-9][0-9][0-9][0-9][0-9][0-9]，有效期是20分钟，请尽快输入验证码!";
	private String resetVerifyMessage = "【示例公司】尊敬的用户你好，这是你的验证码[0-9][0-9][0-9][0-9][0-9][0-9]，有效期是20分钟，请尽快输入验证码!";
	/**
	 * Matches exactly six consecutive digits; the three message templates above contain this same
	 * pattern text.
	 */
	private String verifyCodePattern = "[0-9][0-9][0-9][0-9][0-9][0-9]";


	/**
	 * Returns -1, a code no other Control in this package returns.
	 */
	@Override
	public int getType() {
		return -1;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}

	public void setCaptchaImage(Bitmap captchaImage) {
		this.captchaImage = captchaImage;
	}

	/**
	 * Null until setTags runs; returns the stored list itself, so changes the caller makes show up
	 * in this object.
	 */
	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setForgetPasswordUrl(String forgetPasswordUrl) {
		this.forgetPasswordUrl = forgetPasswordUrl;
	}

	public void setProtectChangeUrl(String protectChangeUrl) {
		this.protectChangeUrl = protectChangeUrl;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getRegisterUrl() {
		return registerUrl;
	}

	public void setRegisterUrl(String registerUrl) {
		this.registerUrl = registerUrl;
	}

	public String getLoginUrl() {
		return loginUrl;
	}

	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}

	public void setCaptchaUrl(String captchaUrl) {
		this.captchaUrl = captchaUrl;
	}

	public void setUserExistsUrl(String userExistsUrl) {
		this.userExistsUrl = userExistsUrl;
	}

	public String getPassChangeUrl() {
		return passChangeUrl;
	}

	public void setPassChangeUrl(String passChangeUrl) {
		this.passChangeUrl = passChangeUrl;
	}

	public String getPayIndexUrl() {
		return payIndexUrl;
	}

	public void setPayIndexUrl(String payIndexUrl) {
		this.payIndexUrl = payIndexUrl;
	}



	public void setRefUrl(String refUrl) {
		this.refUrl = refUrl;
	}

	public String getSmsCheckUrl() {
		return smsCheckUrl;
	}

	public void setSmsCheckUrl(String smsCheckUrl) {
		this.smsCheckUrl = smsCheckUrl;
	}

	public String getSmsDownUrl() {
		return smsDownUrl;
	}

	public void setSmsDownUrl(String smsDownUrl) {
		this.smsDownUrl = smsDownUrl;
	}

	public String getSmsBindUrl() {
		return smsBindUrl;
	}

	public void setSmsBindUrl(String smsBindUrl) {
		this.smsBindUrl = smsBindUrl;
	}

	public String getAlipayUrl() {
		return alipayUrl;
	}

	public void setAlipayUrl(String alipayUrl) {
		this.alipayUrl =alipayUrl;
	}

	public void setValidInfoUrl(String validInfoUrl) {
		this.validInfoUrl = validInfoUrl;
	}

	/**
	 * Returns the live list, not a copy; it starts as an empty ArrayList, so callers can add to it
	 * without calling setExtraUrls first.
	 */
	public List<String> getExtraUrls() {
		return extraUrls;
	}

	/**
	 * Replaces the list reference; after setExtraUrls(null), getExtraUrls returns null.
	 */
	public void setExtraUrls(List<String> extraUrls) {
		this.extraUrls = extraUrls;
	}

	public String getRecentAccount() {
		return recentAccount;
	}

	public void setRecentAccount(String recentAccount) {
		this.recentAccount = recentAccount;
	}

	public String getRecentMobile() {
		return recentMobile;
	}

	public void setRecentMobile(String recentMobile) {
		this.recentMobile = recentMobile;
	}

	public void setRecentEmail(String recentEmail) {
		this.recentEmail = recentEmail;
	}

	public void setLastCaptcha(String lastCaptcha) {
		this.lastCaptcha = lastCaptcha;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public int getAccountType() {
		return accountType;
	}

	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}

	public UserRecord getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserRecord userInfo) {
		this.userInfo = userInfo;
	}

	public void setAppPackage(String appPackage) {
		this.appPackage = appPackage;
	}

	public int getAppSwitch() {
		// The stored value wins over the field, which serves only as the default when the key is
		// missing or storage is not open. Example: after setAppSwitch(0) on one instance, a fresh
		// AppConfig whose field is still 1 returns 0.
		return prefs == null ? appSwitch : prefs.getInt("local_app_switch", appSwitch);
	}

	public void setAppSwitch(int appSwitch) {
		// The field is updated even when storage is not open, so this instance keeps the value
		// either way.
		this.appSwitch = appSwitch;
		if(prefs != null) {
			// commit writes on the calling thread before returning, so the next getAppSwitch from
			// any instance reads the new value.
			prefs.edit().putInt("local_app_switch", appSwitch).commit();
		}
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	
	
	/**
	 * Unlike appSwitch, these feature flags live only in the instance and are never written to
	 * storage; each new AppConfig starts with bookshelf, search, rank, pay and cache on and
	 * fallback off.
	 */
	public boolean isBookShelfEnabled() {
		return bookShelfEnabled;
	}

	public void setBookShelfEnabled(boolean bookShelfEnabled) {
		this.bookShelfEnabled = bookShelfEnabled;
	}

	public void setSearchEnabled(boolean searchEnabled) {
		this.searchEnabled = searchEnabled;
	}

	public void setRankEnabled(boolean rankEnabled) {
		this.rankEnabled = rankEnabled;
	}

	public boolean isPayEnabled() {
		return payEnabled;
	}

	public void setPayEnabled(boolean payEnabled) {
		this.payEnabled = payEnabled;
	}

	/** 读取排行榜标签数据 */
	public static List<RankTab> loadRankTabs() {
		// Restores a usable list when saveRankTabs stored null while storage was not open.
		if(rankTabs == null) {
			rankTabs = new ArrayList<RankTab>();
		}
		// Storage is read only while the cache is empty; once it is filled, later calls return the
		// same list without rereading, even if storage has changed. If neither storage nor parsing
		// yields a tab, four default tabs with pty 1 to 4 are added.
		if(rankTabs.size() == 0) {
			if(prefs != null) {
				// Expects the JSON shape saveRankTabs writes: an array of objects with a string
				// "title" and an int "pty"; e.g. [{"title":"A","pty":5}] yields one RankTab("A",
				// 5).
				String rankTab = prefs.getString("rankTab", null);
				if(rankTab != null) {
					try {
						JSONArray jsonArray = new JSONArray(rankTab);
						for(int i = 0; i < jsonArray.length(); i++) {
							JSONObject jo = jsonArray.getJSONObject(i);
							String title = jo.getString("title");
							int pty = jo.getInt("pty");
							rankTabs.add(new RankTab(title, pty));
						}
					} catch (JSONException e) {
						// A bad entry ends the loop but keeps the tabs already added; if the
						// second of three entries lacks "pty", only the first is kept and the
						// defaults are skipped because the list is no longer empty.
						e.printStackTrace();
					}
				}
			}
			//如果为0
			if(rankTabs.size() == 0) {
				//添加默认的标签
				rankTabs.add(new RankTab("最新", 1));
				rankTabs.add(new RankTab("最热", 2));
				rankTabs.add(new RankTab("男生", 3));
				rankTabs.add(new RankTab("女生", 4));
			}
		}

		// Returns the shared static list itself, so a caller that edits it changes what every
		// later call returns.
		return rankTabs;
	}

	/** 保存排行榜标签数据 */
	public static void saveRankTabs(List<RankTab> rankTabs) {
		// Keeps the caller's list object as the cache, so its later edits show through
		// loadRankTabs, and loadRankTabs adds into that same object if it is empty.
		AppConfig.rankTabs = rankTabs;
		// Nothing is written for an empty list or before initPrefs, so the previously stored JSON
		// stays and an empty cache is refilled from it on the next loadRankTabs. With storage
		// open, a null list throws NullPointerException at size().
		if(prefs != null && rankTabs.size() > 0) {
			JSONArray jsonArray = new JSONArray();
			for(int i = 0; i < rankTabs.size(); i++) {
				RankTab rankTab = rankTabs.get(i);
				// An entry that fails to encode is left out, while the rest are still saved.
				try {
					JSONObject jo = new JSONObject();
					jo.put("title", rankTab.getTitle());
					jo.put("pty", rankTab.getPty());
					jsonArray.put(jo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			String rankTab = jsonArray.toString();
			// Replaces the whole stored array under "rankTab"; commit writes it before returning.
			prefs.edit().putString("rankTab", rankTab).commit();
		}
	}
	
	public void setConfigVersion(int configVersion) {
		this.configVersion = configVersion;
	}
	
	public void setPayNotifyUrl(String notifyUrl){
		this.payNotifyUrl = notifyUrl;
	}
	
	public boolean isFallbackEnabled() {
		return fallbackEnabled;
	}

	public void setFallbackEnabled(boolean fallbackEnabled) {
		this.fallbackEnabled = fallbackEnabled;
	}
	
	public void setCacheEnabled(boolean cacheEnabled) {
		this.cacheEnabled = cacheEnabled;
	}
	
	
	
	public String getPayChannel() {
		return payChannel;
	}

	public void setPayChannel(String payChannel) {
		this.payChannel = payChannel;
	}

	public String getPayOrderId() {
		return payOrderId;
	}

	public void setPayOrderId(String payOrderId) {
		this.payOrderId = payOrderId;
	}

	public String getPayOrderStatus() {
		return payOrderStatus;
	}

	public void setPayOrderStatus(String payOrderStatus) {
		this.payOrderStatus = payOrderStatus;
	}
	
	public String getPaySignParam(){
		return paySignParam;
	}
	

	public String getVerifyCodePattern() {
		return verifyCodePattern;
	}

	public void setVerifyCodePattern(String verifyCodePattern) {
		this.verifyCodePattern = verifyCodePattern;
	}

	public String getVerifyCodeMessage() {
		return verifyCodeMessage;
	}

	public void setVerifyCodeMessage(String verifyCodeMessage) {
		this.verifyCodeMessage = verifyCodeMessage;
	}

	public String getRegisterVerifyMessage() {
		return registerVerifyMessage;
	}

	public void setRegisterVerifyMessage(String registerVerifyMessage) {
		this.registerVerifyMessage = registerVerifyMessage;
	}

	public String getResetVerifyMessage() {
		return resetVerifyMessage;
	}

	public void setResetVerifyMessage(String resetVerifyMessage) {
		this.resetVerifyMessage = resetVerifyMessage;
	}


	public void setGooglePayUrl(String googlePayUrl) {
		this.googlePayUrl = googlePayUrl;
	}

	// Values of the start data (START_GET_DATA, ProtocolParser.parseGetData), by section.
	private String param10001;
	private String param10003;
	private String param10004;
	private String vipFlag;
	private String coverValue;
	private String coverUrl;
	private Bitmap coverImage;
	private List<String> stringList;
	private String userField5;
	private String userField7;
	private String userField8;
	private String userField9;
	private String userField10;
	private String userField11;
	private String userField12;
	private String userField13;
	private String userField14;
	private String userField15;
	private String userField16;
	private String userField17;
	private String userField18;
	private String userField19;
	private String userField20;
	private String userField21;
	private String userField22;
	private String userField24;
	private String userField25;
	private String userField26;
	private String userField27;
	private String userField28;
	private String userField29;
	private String userField30;
	private String userField31;
	private String userField32;
	private String listId;
	private List<String> namedValues;
	private String tag1;
	private String tag2;
	private String tag3;
	/**
	 * The int values start at 0 and the flags at false until their setters run.
	 */
	private int pageX;
	private int pageY;
	private String title;
	private int index;
	private String singleString;
	private boolean flag1;
	private boolean flag2;
	private boolean flag3;
	private boolean flag4;
	private boolean flag5;
	private boolean flag6;
	private int section27Value;

	public void setParam10001(String param10001) {
		this.param10001 = param10001;
	}

	public void setParam10003(String param10003) {
		this.param10003 = param10003;
	}

	public void setParam10004(String param10004) {
		this.param10004 = param10004;
	}

	public void setVipFlag(String vipFlag) {
		this.vipFlag = vipFlag;
	}

	/**
	 * The only start-data value with a getter here; null until setVipFlag runs.
	 */
	public String getVipFlag() {
		return vipFlag;
	}

	public void setCoverValue(String coverValue) {
		this.coverValue = coverValue;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public void setCoverImage(Bitmap coverImage) {
		this.coverImage = coverImage;
	}

	public void setStringList(List<String> stringList) {
		this.stringList = stringList;
	}

	public void setUserField5(String userField5) {
		this.userField5 = userField5;
	}

	public void setUserField7(String userField7) {
		this.userField7 = userField7;
	}

	public void setUserField8(String userField8) {
		this.userField8 = userField8;
	}

	public void setUserField9(String userField9) {
		this.userField9 = userField9;
	}

	public void setUserField10(String userField10) {
		this.userField10 = userField10;
	}

	public void setUserField11(String userField11) {
		this.userField11 = userField11;
	}

	public void setUserField12(String userField12) {
		this.userField12 = userField12;
	}

	public void setUserField13(String userField13) {
		this.userField13 = userField13;
	}

	public void setUserField14(String userField14) {
		this.userField14 = userField14;
	}

	public void setUserField15(String userField15) {
		this.userField15 = userField15;
	}

	public void setUserField16(String userField16) {
		this.userField16 = userField16;
	}

	public void setUserField17(String userField17) {
		this.userField17 = userField17;
	}

	public void setUserField18(String userField18) {
		this.userField18 = userField18;
	}

	public void setUserField19(String userField19) {
		this.userField19 = userField19;
	}

	public void setUserField20(String userField20) {
		this.userField20 = userField20;
	}

	public void setUserField21(String userField21) {
		this.userField21 = userField21;
	}

	public void setUserField22(String userField22) {
		this.userField22 = userField22;
	}

	public void setUserField24(String userField24) {
		this.userField24 = userField24;
	}

	public void setUserField25(String userField25) {
		this.userField25 = userField25;
	}

	public void setUserField26(String userField26) {
		this.userField26 = userField26;
	}

	public void setUserField27(String userField27) {
		this.userField27 = userField27;
	}

	public void setUserField28(String userField28) {
		this.userField28 = userField28;
	}

	public void setUserField29(String userField29) {
		this.userField29 = userField29;
	}

	public void setUserField30(String userField30) {
		this.userField30 = userField30;
	}

	public void setUserField31(String userField31) {
		this.userField31 = userField31;
	}

	public void setUserField32(String userField32) {
		this.userField32 = userField32;
	}

	public void setListId(String listId) {
		this.listId = listId;
	}

	public void setNamedValues(List<String> namedValues) {
		this.namedValues = namedValues;
	}

	public void setTag1(String tag1) {
		this.tag1 = tag1;
	}

	public void setTag2(String tag2) {
		this.tag2 = tag2;
	}

	public void setTag3(String tag3) {
		this.tag3 = tag3;
	}

	public void setPageX(int pageX) {
		this.pageX = pageX;
	}

	public void setPageY(int pageY) {
		this.pageY = pageY;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setSingleString(String singleString) {
		this.singleString = singleString;
	}

	public void setFlag1(boolean flag1) {
		this.flag1 = flag1;
	}

	public void setFlag2(boolean flag2) {
		this.flag2 = flag2;
	}

	public void setFlag3(boolean flag3) {
		this.flag3 = flag3;
	}

	public void setFlag4(boolean flag4) {
		this.flag4 = flag4;
	}

	public void setFlag5(boolean flag5) {
		this.flag5 = flag5;
	}

	public void setFlag6(boolean flag6) {
		this.flag6 = flag6;
	}

	public void setSection27Value(int section27Value) {
		this.section27Value = section27Value;
	}

}
