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

	private static String prefsName = "NORROBEX_START_DATA";
	private static SharedPreferences prefs = null;

	private static List<RankTab> rankTabs = new ArrayList<RankTab>();

	/**
	 * 初始化缓存，因为缓存采用sharedpreferencs保存，所以需要使用context初始化
	 * @param context
	 */
	public static void initPrefs(Context context) {
		if(prefs == null) {
			prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		}
	}

	private String userAccount;
	private String nickname;
	private String mobile;
	private String email;
	private String verifyCode;
	private String captcha;
	private Bitmap captchaImage;
	private List<String> tags;
	private String token;
	private String forgetPasswordUrl = "http://account.example/xuan/forgetpass.aspx";
	private String protectChangeUrl = "http://account.example/xuan/protectchange.aspx";
	private String signature;
	private String deviceId;
	private String channel;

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

	private String smsCheckUrl = "http://account.example/JsonApi/SMS_Check.aspx";

	private String smsDownUrl = "http://account.example/JsonApi/SMS_Down.aspx";	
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


	private String recentAccount;
	private String recentMobile;
	private String recentEmail;
	private String lastCaptcha;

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
	private String payOrderId = "";
	private String payOrderStatus = "";
	private String paySignParam = "Sign=WXPay";
	
	
	//发送短信配置
	private String verifyCodeMessage = "【示例公司】尊敬的用户你好，这是你的验证码[0-9][0-9][0-9][0-9][0-9][0-9]，有效期是20分钟，请尽快输入验证码!";
	private String registerVerifyMessage = "【示例公司】尊敬的用户你好，这是你的验证码[0-9][0-9][0-9][0-9][0-9][0-9]，有效期是20分钟，请尽快输入验证码!";
	private String resetVerifyMessage = "【示例公司】尊敬的用户你好，这是你的验证码[0-9][0-9][0-9][0-9][0-9][0-9]，有效期是20分钟，请尽快输入验证码!";
	private String verifyCodePattern = "[0-9][0-9][0-9][0-9][0-9][0-9]";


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

	public String getAlipayUrl() {
		return alipayUrl;
	}

	public void setAlipayUrl(String alipayUrl) {
		this.alipayUrl =alipayUrl;
	}

	public void setValidInfoUrl(String validInfoUrl) {
		this.validInfoUrl = validInfoUrl;
	}

	public List<String> getExtraUrls() {
		return extraUrls;
	}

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
		return prefs == null ? appSwitch : prefs.getInt("local_app_switch", appSwitch);
	}

	public void setAppSwitch(int appSwitch) {
		this.appSwitch = appSwitch;
		if(prefs != null) {
			prefs.edit().putInt("local_app_switch", appSwitch).commit();
		}
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	
	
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
		if(rankTabs == null) {
			rankTabs = new ArrayList<RankTab>();
		}
		if(rankTabs.size() == 0) {
			if(prefs != null) {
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

		return rankTabs;
	}

	/** 保存排行榜标签数据 */
	public static void saveRankTabs(List<RankTab> rankTabs) {
		AppConfig.rankTabs = rankTabs;
		if(prefs != null && rankTabs.size() > 0) {
			JSONArray jsonArray = new JSONArray();
			for(int i = 0; i < rankTabs.size(); i++) {
				RankTab rankTab = rankTabs.get(i);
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

}
