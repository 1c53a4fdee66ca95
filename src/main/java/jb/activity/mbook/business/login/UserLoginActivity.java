/*
 * Drives the sign-in screen through three chains of asynchronous requests that all end in the same
 * book-server login. Password sign-in runs funcNativeLogin, nativeLogin and loginToHeadquarters,
 * and onResponse then routes the tagged reply to onLoginResponse. QQ runs through qqAuthListener
 * and qqUserInfoListener, and WeChat through onActivityResult with request code 200; both reach
 * registerToHeadquarters and onRegisterResponse. Each successful chain calls postInfoToBook60,
 * whose reply passes through onBook60Response to saveUserData, which closes or finishes the
 * screen. The fields loginPlatform, loginType, openId and the WeChat fields carry state between
 * these callbacks, and results are also written into AppConfig and AccountManager.
 */
package jb.activity.mbook.business.login;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norrobex.BaseActivity;
import com.norrobex.AppConfig;
import com.norrobex.account.AccountManager;
import com.norrobex.net.RequestListener;
import com.norrobex.net.RequestManager;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.protocol.ProtocolType;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.ActionResult;
import com.norrobex.protocol.control.dataControl.DCAccountList;
import com.norrobex.protocol.control.message.LoginInfo;
import com.norrobex.protocol.control.message.UserInfo;
import com.norrobex.stats.Analytics;
import com.norrobex.util2.LogUtil;
import com.norrobex.util2.IntentUtils;
import com.norrobex.util2.InputUtil;
import com.norrobex.util2.ToastUtil;
import com.norrobex.user.FindPWActivity;
import com.norrobex.user.PhoneRegisterActivity;
import com.norrobex.view.LoadingView;
import com.norrobex.view.TopView;
import com.jb.bdbook.dgifaekcccbeakdeagjgkchieifkdjedaekdiijea.wxapi.QQAuthManager;
import com.jb.bdbook.dgifaekcccbeakdeagjgkchieifkdjedaekdiijea.wxapi.WXEntryActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinHelper;
import jb.activity.mbook.utils.StatusBarUtil;
import jb.activity.mbook.utils.AppUtils;
import jb.activity.mbook.utils.log.AppLogger;

import org.json.JSONObject;

/**
 * Acts as the RequestListener for its own requests, so every reply whose listener is this activity
 * lands in onResponse and is routed there by the request's tag string.
 */
public class UserLoginActivity extends BaseActivity implements AdapterView.OnItemClickListener, RequestListener {
    private TopView topView;
    //动画登录界面
    private AnimLoginView animLoginView;
    //账号输入框
    private EditText accountInput;
    //密码输入框
    private EditText passwordInput;
    //登录按钮
    private Button loginButton;
    //忘记密码
    private TextView forgetPwdView;
    //注册
    private TextView registerView;
    //QQ登录按钮
    private Button qqLoginButton;
    //微信登录按钮
    private Button wechatLoginButton;
    //Facebook登录按钮
    private Button facebookLoginButton;
    //LoadingView
    private LoadingView loadingView;
    // 蒙板View
    private View maskView;

    /**
     * nativeLogin fills both from the inputs and loginToHeadquarters sends them, so they must be
     * set before that call.
     */
    private String userNumber; // 手机号码
    private String password; // 密码
    /**
     * Set by qqAuthListener.onComplete, then used as the account number in registerToHeadquarters
     * and stored in AccountManager by onRegisterResponse.
     */
    private String openId; //QQ 唯一表示openId
    private String weixinOpenId;
    private String weixinNickname;//微信昵称
    private LoginAccountManager accountManager;
    private com.norrobex.protocol.data.LoginInfo accountData;

    //登录方式, == 1 全网登录, == 2 QQ登录, == 3 微信登录
    private int loginType = 0;
    //用于标识登录平台, == -1 无, == 0 QQ 登录, == 1 微信登录
    private int loginPlatform = -1;

    /**
     * Bound to the main looper, so any thread can post a toast (257, text in obj) or a spinner
     * change (258) and have it run on the UI thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // UI 处理消息事件
                case 257: {
                    // Callers put the toast text in msg.obj as a String; any other type would fail
                    // this cast.
                    String mes = (String) msg.obj;
                    ToastUtil.show(UserLoginActivity.this, mes);
                }
                break;
                // LoadingView 控制消息事件
                case 258: {
                    // Message 258 flips visibility instead of setting it, so whether the spinner
                    // ends shown or hidden depends on how many 258 messages a path sends.
                    if (loadingView.getVisibility() == View.VISIBLE) {
                        loadingView.setVisibility(View.GONE);
                    } else {
                        loadingView.setVisibility(View.VISIBLE);
                    }

                }
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        initView();
    }

    @Override
    protected void applySkin() {
        super.applySkin();
        // Runs the base skin logic first and then sets the top bar background from SkinHelper, so
        // calling it before initView has looked up topView would hit a null field.
        topView.setBackgroundDrawable(SkinHelper.getTopBackground(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 200 is the one funcWechatLogin starts WXEntryActivity with; other codes are only
        // checked for the QQ pair below.
        if (requestCode == 200) {
            // Flips the spinner that funcWechatLogin turned on.
            uiHandler.obtainMessage(258).sendToTarget();
            // A non-null AppConfig.wechatUserInfo is taken as a finished authorization: its open
            // id becomes the account number registered, and the profile goes to preferences; null
            // resets loginPlatform.
            if (null != AppConfig.wechatUserInfo) {
                //微信授权成功
                registerToHeadquarters(AppConfig.wechatUserInfo.getOpenId());
                if (!TextUtils.isEmpty(AppConfig.wechatUserInfo.getNickname())) {
                    AppUtils.saveNickname(this, AppConfig.wechatUserInfo.getNickname());
                }
                AppUtils.saveSex(this, AppConfig.wechatUserInfo.getSex());
                AppUtils.saveHeadUrl(this, AppConfig.wechatUserInfo.getHeadUrl());
                //登录类型
                AppUtils.saveLoginType(this, 2);
                // These two are read by the WeChat branch of onRegisterResponse when the reply
                // arrives; login type 2 saved just above marks WeChat, against 1 for QQ and 0 for
                // password sign-in.
                weixinOpenId = AppConfig.wechatUserInfo.getOpenId();
                weixinNickname = AppConfig.wechatUserInfo.getNickname();
            } else {
                loginPlatform = -1;
            }
        } else {
            // QQ 授权结果
            if (requestCode == 11101 || requestCode == 10102) {
                // Both codes are handed to the Tencent SDK with qqAuthListener, so a QQ
                // authorization result arrives in that listener's callbacks.
                Tencent.onActivityResultData(requestCode, resultCode, data, qqAuthListener);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 界面的初始化操作
     */
    private void initView() {
        topView = (TopView) findViewById(R.id.topview);
        animLoginView = (AnimLoginView) findViewById(R.id.anim_login_view);
        accountInput = animLoginView.getAccountInputView();
        passwordInput = animLoginView.getPasswordInputView();
        loginButton = (Button) findViewById(R.id.btn_login_login);
        forgetPwdView = (TextView) findViewById(R.id.tv_login_forget);
        registerView = (TextView) findViewById(R.id.tv_login_register);
        qqLoginButton = (Button) findViewById(R.id.btn_login_qq);
        wechatLoginButton = (Button) findViewById(R.id.btn_login_wechat);
        facebookLoginButton = (Button) findViewById(R.id.btn_login_facebook);
        loadingView = (LoadingView) findViewById(R.id.loadingview);
        maskView = new View(this);
        maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        StatusBarUtil.applyMask(this, maskView, false);

        topView.setBaseActivity(this);
        topView.setSignDescVisibility(View.GONE);
        topView.setSearchVisibility(View.GONE);
        topView.setSelcetorVisibility(View.GONE);
        topView.setBacktTitle("登录");
        initTheme();
        applySkin();
    }

    /**
     * 全网登录
     */
    public void funcNativeLogin(View v) {
        // Only logs the locale, such as "zh-CN" for language zh and country CN; the sign-in itself
        // is done by nativeLogin.
        Locale defaultLocale = Locale.getDefault();
        String language = defaultLocale.getLanguage() + "-" + defaultLocale.getCountry();
        AppLogger.info("language>>>>" + language);

        // LocaleList exists only from API 24 (N), so older devices skip this log line.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            AppLogger.info("language localeList>>>>" + LocaleList.getDefault().toString());
        }
        nativeLogin();
    }

    /**
     * Tencent QQ 登录
     */
    public void funcTencentQQLogin(View v) {
        LogUtil.log("UserLogin", "点击QQ登录");
        // Turns the spinner on; qqAuthListener's error and cancel callbacks flip it back.
        uiHandler.obtainMessage(258).sendToTarget();
        // Set before authorization starts so onRegisterResponse and postInfoToBook60 later pick
        // their QQ branches.
        loginPlatform = 0; // QQ 登录
        QQAuthManager.getInstance().login(this, qqAuthListener);
    }

    /**
     * Wechat 登录
     */
    public void funcWechatLogin(View v) {
        LogUtil.log("UserLogin", "点击微信登录");
        uiHandler.obtainMessage(258).sendToTarget();
        // Without WeChat the second 258 cancels the first, so the spinner ends where it started
        // and only the toast is shown.
        if (isWechatInstalled()) {
            loginPlatform = 1; // Wechat 登录
            Intent tempIntent = new Intent(this, WXEntryActivity.class);
            tempIntent.putExtra("from_login", true);
            // Request code 200 ties the result to the WeChat branch of onActivityResult; the
            // from_login extra is passed along to WXEntryActivity.
            startActivityForResult(tempIntent, 200);
        } else {
            uiHandler.obtainMessage(258).sendToTarget();
            uiHandler.obtainMessage(257, "请安装微信后再尝试微信登录").sendToTarget();
        }
    }

    /**
     * Forget Password
     */
    public void funcFindPwd(View v) {
        startActivity(new Intent(this, FindPWActivity.class));
    }

    /**
     * Register
     */
    public void funcRegister(View v) {
        startActivity(new Intent(this, PhoneRegisterActivity.class));
    }

    /**
     * 全网登录
     */
    private void nativeLogin() {
        userNumber = accountInput.getText().toString();
        password = passwordInput.getText().toString();
        // Either field empty stops here with a toast and no request, so the spinner is never
        // turned on.
        if (TextUtils.isEmpty(userNumber) || TextUtils.isEmpty(password)) {
            ToastUtil.show(this, getResources().getString(R.string.userloginview2_2));
            return;
        }
        // 关闭输入法
        InputUtil.hideSoftInput(this);
        //登录类型设置为0
        AppUtils.saveLoginType(this, 0);
        // The request is sent before AppConfig.loginUserName is set; onLoginResponse clears that
        // name on refusal and saveLoginInfo replaces it with the display name on success.
        loginToHeadquarters();
        AppConfig.loginUserName = userNumber;
    }

    /**
     * 网络请求登录
     */
    public void loginToHeadquarters() {
        LogUtil.log("UserLogin", "登录全网");
        // Turns the spinner on; it is flipped back by onLoginResponse on refusal, by
        // onBook60Response after the book-server reply, or by onError and onNetworkError.
        uiHandler.obtainMessage(258).sendToTarget();
        ProtocolRequest req = new ProtocolRequest();
        req.setUrl(AppConfig.serverConfig.getLoginUrl());
        req.addParam("FT_USER_NUM", userNumber);
        // The password goes as a body parameter while the number goes with the other parameters.
        req.addBodyParam("FT_USER_PASS", password);
        req.addParam("FT_USER_SID", 1);
        req.setProtocolType(ProtocolType.LOGIN_PARSER);
        // This tag is how onResponse routes the reply to onLoginResponse.
        req.setTag("login_to_headquarters");
        req.setListener(this);
        req.send();
    }

    /**
     * @param loginClass 0 book60默认用户 1 全网 2 或者手机号 3 QQ 4 或者email 5 微信
     */
    private void postInfoToBook60(LoginInfo info, int loginClass) {
        // A null info sends nothing, so no book-server reply will come to flip the spinner.
        LogUtil.log("UserLogin", "将全网数据返回给book60");
        if (info != null) {
            // 全网返回用户信息
            UserInfo userInfo = info.getUserInfo();
            // book60 登录请求
            ProtocolRequest loginReq = new ProtocolRequest(4479);
            loginReq.addParam("imei", AppConfig.imei);
            loginReq.addParam("imsi", AppConfig.imsi);
            loginReq.addParam("mac", AppConfig.mac);
            loginReq.addParam("gg", userInfo.getUserId());
            // loginClass decides which name parameter is added: 1 sends the account id as
            // nickname, 2 the mobile, 4 the display name under a key chosen by loginPlatform,
            // while 3 and 5 add none and leave gg, phone and loginclass to identify the user.
            if (loginClass == 1) {
                loginReq.addParam("nickname", userInfo.getUserId());
            } else if (loginClass == 2) {
                loginReq.addParam("phone", userInfo.getMobile());
            } else if (loginClass == 4) {
                // Example: with loginPlatform 0 and an account the server reports as type 2, the
                // request carries qqname with the URL-encoded display name.
                if (loginPlatform == -1) {
                    loginReq.addParam("nickname", urlEncode(info.getDisplayName()));
                } else if (loginPlatform == 0) {
                    loginReq.addParam("qqname", urlEncode(info.getDisplayName()));
                } else if (loginPlatform == 1) {
                    loginReq.addParam("weixinname", urlEncode(info.getDisplayName()));
                }

            }
            // A phone value is added for every class, the empty string when the account has no
            // mobile.
            loginReq.addParam("phone", TextUtils.isEmpty(userInfo.getMobile()) ? "" : userInfo.getMobile());

            loginReq.addParam("loginclass", loginClass);

            loginReq.setProtocolType(ProtocolType.ACTION_RESULT);
            loginReq.setListener(this);
            // The tag routes the reply to onBook60Response, which also receives this request's URL
            // as ref.
            loginReq.setTag("post_info_to_book60");
            LogUtil.log("UserLogin", "book60登录url = " + loginReq.getUrl());
            loginReq.send();
        }
    }

    /**
     * 请求全网分配GG号
     */
    private void registerToHeadquarters(String num) {
        LogUtil.log("UserLogin", "第三方授权成功, 请求全网分配GG号");
        String url = AppConfig.serverConfig.getLoginUrl();
        StringBuffer strBuff = new StringBuffer(url);
        // Picks the separator so the parameters extend any existing query: a URL with no '?' gets
        // "?FT_USER_FRID=1201&...", one that already has a query gets "&FT_USER_FRID=1201&...".
        if (-1 == url.indexOf('?')) {
            strBuff.append('?');
        } else {
            strBuff.append('&');
        }

        // Every third-party account is sent with the same fixed password and FT_USER_REG=1, and
        // num, the QQ or WeChat open id, is appended as given.
        strBuff.append("FT_USER_FRID=").append(1201).append("&FT_USER_TYPE=5")
                .append("&FT_USER_SID=").append(1).append("&FT_USER_NUM=").append(num)
                .append("&FT_USER_PASS=").append(URLEncoder.encode("123456")).append("&FT_USER_REG=1");

        ProtocolRequest req = new ProtocolRequest();
        // Unlike loginToHeadquarters, every parameter travels in the URL itself, which onResponse
        // later passes on as ref.
        req.setUrl(strBuff.toString());
        req.setProtocolType(ProtocolType.LOGIN_PARSER);
        req.setListener(this);
        req.setTag("register_to_headquarters");
        req.send();
    }

    /**
     * 第三方授权后注册全网的回调
     */
    public void onRegisterResponse(LoginInfo info, String ref) {
        // A msg without "10" anywhere counts as failure and is shown from its fifth character on,
        // so it needs at least four characters; "100" and "101" both pass.
        if (info != null) {
            String msg = info.getMsg();
            LogUtil.log("UserLogin", "msg : " + msg);
            if (-1 == msg.indexOf("10")) {
                Analytics.onEvent("login_failure");
                uiHandler.obtainMessage(257, msg.substring(4)).sendToTarget();
            } else {
                // Branches on loginPlatform as set by the QQ or WeChat button; with -1 a
                // successful reply does nothing.
                if (loginPlatform == 0) {
                    // The QQ nickname comes from what qqUserInfoListener saved, falling back to
                    // the account id when it is empty.
                    info.setDisplayName(AppUtils.getNickname(this));
                    if (TextUtils.isEmpty(info.getDisplayName())) {
                        info.setDisplayName(info.getUserInfo().getUserId());
                    }
                    AccountManager.getInstance().setQQOpenId(openId);//QQ登录
                    // Class 3 is QQ; loginType 2 is read by saveUserData once the book-server
                    // reply arrives.
                    postInfoToBook60(info, 3);
                    loginType = 2;
                    saveLoginInfo(info, true);
                    AccountManager.getInstance().setQQLogin(Boolean.valueOf(true));
                    if ("1".equals(IntentUtils.getParam(ref, "ref"))) {
                        ToastUtil.show(this, R.string.login_success);
                    }
                    // A msg containing "101" also reports a registration (1) before the login
                    // report (2), while e.g. "100..." reports only the login; platform 3 stands
                    // for QQ here.
                    if (-1 != msg.indexOf("101")) {
                        reportStatistics(1, 3);
                    }
                    reportStatistics(2, 3);
                } else if (loginPlatform == 1) {
                    info.setDisplayName(weixinNickname);
                    if (TextUtils.isEmpty(info.getDisplayName())) {
                        info.setDisplayName(info.getUserInfo().getUserId());
                    }
                    AccountManager.getInstance().setWechatOpenId(weixinOpenId);//微信登录
                    // Class 5, loginType 3 and platform 4 in the reports mark WeChat.
                    postInfoToBook60(info, 5);
                    loginType = 3;
                    saveLoginInfo(info, true);
                    AccountManager.getInstance().setWechatLogin(true);
                    if ("1".equals(IntentUtils.getParam(ref, "ref"))) {
                        ToastUtil.show(this, R.string.login_success);
                    }
                    if (-1 != msg.indexOf("101")) {
                        reportStatistics(1, 4);
                    }
                    reportStatistics(2, 4);
                }
            }
        }
    }

    /**
     * 全网登录回调
     */
    public void onLoginResponse(LoginInfo info) {
        if (info != null) {
            String msg = info.getMsg();
            int accountType = info.getActionType();
            LogUtil.log("UserLogin", "msg : " + msg);
            // Only a msg containing "100" counts as success; on refusal the spinner is flipped
            // back here, since no book-server request follows.
            if (-1 == msg.indexOf("100")) {
                // The name nativeLogin set is nobody's: the account server refused it.
                AppConfig.loginUserName = "";
                uiHandler.obtainMessage(258).sendToTarget();
                uiHandler.obtainMessage(257, msg.substring(4)).sendToTarget();
            } else {
                // The account server's action type picks the book-server class: 0 gives 1, 1 gives
                // phone login 2, 2 gives 4; any other value falls back to the QQ or WeChat class
                // from loginPlatform, and sends nothing when that is -1.
                if (accountType == 0) {
                    postInfoToBook60(info, 1);
                } else if (accountType == 1) {
                    AccountManager.getInstance().setPhoneLogin(Boolean.valueOf(true));//手机登录
                    postInfoToBook60(info, 2);
                } else if (accountType == 2) {
                    postInfoToBook60(info, 4);
                } else if (loginPlatform == 0) {//QQ登录
                    postInfoToBook60(info, 3);
                } else if (loginPlatform == 1) {//微信登录
                    postInfoToBook60(info, 5);
                }
                // loginType 1 is set for every success, whatever class was sent, so saveUserData
                // takes its password branch.
                loginType = 1;
                saveLoginInfo(info, true);
                reportStatistics(2, 1);
            }
        }
    }

    public void onBook60Response(ActionResult result, String ref) {
        // Flips the spinner first, even for a null result or another funId.
        uiHandler.obtainMessage(258).sendToTarget();
        LogUtil.log("UserLogin", "处理全网数据post到book60后的响应");
        if (result != null) {
            int funId = result.getFunId();
            int status = result.getFlag();
            // Only a successful 4479 reply stores the book-server id and token and goes on to
            // saveUserData; any other outcome leaves the screen open.
            if (funId == 4479) { // 登录book60
                if (status == ActionResult.FLAG_SUCCESS) {
                    AppConfig.userId = result.getId();
                    AccountManager.getInstance().setUserId(AppConfig.userId); // 保存book60 id
                    AccountManager.getInstance().saveToken(result.getToken()); // 保存book60 token
                    saveUserData(result, ref); // 保存用户数据
                }
            }
        }
    }

    /**
     * 保存用户数据
     */
    public void saveUserData(ActionResult result, String ref) {
        String msg = result.getMsg();
        // ref is the book-server request URL; for password sign-in its ref parameter decides the
        // exit: "1" toasts success and calls closePage, empty or missing shows the server msg if
        // any and calls finish, and any other value leaves the screen open.
        if (loginType == 1) {
            String refValue = IntentUtils.getParam(ref, "ref");
            if (!TextUtils.isEmpty(refValue)) {
                if ("1".equals(refValue)) {
                    uiHandler.obtainMessage(257, getResources().getString(R.string.login_success)).sendToTarget();
                    closePage();
                }
            } else {
                if (!TextUtils.isEmpty(msg)) {
                    uiHandler.obtainMessage(257, msg).sendToTarget();
                }
                finish();
            }
        } else if (loginType == 2) {
            // For QQ and WeChat a 4012 request flagged with the platform is queued on
            // RequestManager, and closePage runs without waiting for it.
            ProtocolRequest obj = new ProtocolRequest(4012);
            obj.addParam("isqqlogin", "1");
            obj.addParam("mac", AppConfig.mac);
            obj.addParam("imei", AppConfig.imei);
            RequestManager.getInstance().addRequest(obj);
            closePage();
        } else if (loginType == 3) {
            ProtocolRequest obj = new ProtocolRequest(4012);
            obj.addParam("isWechatLogin", "1");
            obj.addParam("mac", AppConfig.mac);
            obj.addParam("imei", AppConfig.imei);
            LogUtil.log("UserLogin", obj.getUrl());
            RequestManager.getInstance().addRequest(obj);
            closePage();
        }
    }

    /**
     * 保存当前用户登录信息
     */
    public void saveLoginInfo(LoginInfo info, boolean isSuccess) {
        // The previous id is read before setGgNum overwrites it, so the action_ggnum_chg broadcast
        // can carry it as oldggnum.
        if (info != null) {
            LogUtil.log("UserLogin", "广播通知全局登录成功");
            String oldGGNum = AppConfig.getUserId(); // 旧gg号
            AppConfig.setGgNum(info.getUserInfo().getUserId()); // gg账号
            AppConfig.mobile = info.getUserInfo().getMobile();
            AppConfig.loginToken = info.getUserInfo().getSid(); // 登录标识串
            AppConfig.modifyTime = info.getModifyTime(); // 个人信息修改时间
            AppConfig.loginUserName = info.getDisplayName(); // 显示名称
            // isSuccess maps to the string "1" or "0"; the callers here all pass true.
            AppConfig.loginState = isSuccess ? "1" : "0"; // 是否登录
            AccountManager.getInstance().updateSid(); // 更新sid
            Analytics.onEvent("login_success");
            Intent intent = new Intent();// 发出账号变化的广播
            intent.setAction("action_ggnum_chg");// 切换
            intent.putExtra("oldggnum", oldGGNum);
            sendBroadcast(intent);
        }
    }

    /**
     * A 4479 request telling the book server who signed in, not sent yet: account is the name the
     * user signed in with (a QQ/WeChat nickname for those), loginClass as in postInfoToBook60.
     */
    public ProtocolRequest createLoginRequest(LoginInfo info, String account, int loginClass, RequestListener listener) {
        // A null user info yields empty gg and phone values, and the name key follows loginClass:
        // 3 gives qqname, 5 weixinname, anything else nickname; e.g. class 5 with account "Tom"
        // adds weixinname=Tom.
        UserInfo userInfo = info.getUserInfo();
        ProtocolRequest loginReq = new ProtocolRequest(4479);
        loginReq.addParam("imei", AppConfig.imei);
        loginReq.addParam("imsi", AppConfig.imsi);
        loginReq.addParam("mac", AppConfig.mac);
        loginReq.addParam("gg", userInfo == null ? "" : userInfo.getUserId());
        loginReq.addParam(loginClass == 3 ? "qqname" : loginClass == 5 ? "weixinname" : "nickname",
                urlEncode(TextUtils.isEmpty(account) ? "" : account));
        loginReq.addParam("phone", userInfo == null || TextUtils.isEmpty(userInfo.getMobile()) ? "" : userInfo.getMobile());
        loginReq.addParam("loginclass", loginClass);
        // No tag is set, so if the listener is this activity, onResponse matches none of its
        // branches.
        loginReq.setProtocolType(ProtocolType.ACTION_RESULT);
        loginReq.setListener(listener);
        return loginReq;
    }

    /** Registers an account name with a password on the account server; the reply is a LoginInfo ("100" registered). */
    public void register(String name, String password, String mobile, RequestListener listener) {
        // mobile is added only when non-empty, and the password goes as a body parameter as in
        // loginToHeadquarters; with no tag set, the given listener alone handles the reply.
        ProtocolRequest req = new ProtocolRequest();
        req.setUrl(AppConfig.serverConfig.getRegisterUrl());
        req.addParam("FT_USER_NAME", name);
        req.addBodyParam("FT_USER_PASS", password);
        if (!TextUtils.isEmpty(mobile)) {
            req.addParam("FT_USER_MOBILE", mobile);
        }
        req.addParam("FT_USER_SID", 1);
        req.setProtocolType(ProtocolType.REG_PARSER);
        req.setListener(listener);
        req.send();
    }

    /**
     * 统计注册/登录
     *
     * @param regOrLogin 1：注册,2, 登录
     * @param platform   1:全网，2：book60，3：qq会员，4，微信会员
     */
    private void reportStatistics(int regOrLogin, int platform) {
        LogUtil.log("UserLogin", "统计注册/登录 = " + regOrLogin + " " + platform);
        // The URL comes from IntentUtils.buildUrl with both codes; with NOTPARSER and no listener,
        // nothing here handles the reply.
        String statUrl = IntentUtils.buildUrl(regOrLogin, platform);
        ProtocolRequest req = new ProtocolRequest();
        req.setUrl(statUrl);
        req.setProtocolType(ProtocolType.NOTPARSER);
        req.send();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The tapped position is not used; the choice is read back from accountManager.
        accountData = accountManager.getSelectedAccount();
    }

    @Override
    public void onResponse(ProtocolRequest request, Control c) {
        // Tags compare case-insensitively; a reply whose tag matches no branch, or whose Control
        // is of another type, is dropped and leaves the spinner untouched.
        String key = request.getTag();
        // 账号列表
        if (!TextUtils.isEmpty(key) && key.equalsIgnoreCase("account_list")) {
            LogUtil.log("UserLogin", "账户列表响应");
            //更新列表
            if (c != null && c instanceof DCAccountList) {
                AppConfig.accountList = (DCAccountList) c;
                // accountManager gets the result of clone(), not the instance kept in
                // AppConfig.accountList.
                accountManager.setAccountList(((DCAccountList) AppConfig.accountList.clone()));
            }
        } else if (!TextUtils.isEmpty(key) && key.equalsIgnoreCase("login_to_headquarters")) {// 登录
            LogUtil.log("UserLogin", "登录全网响应");
            if (c != null && c instanceof LoginInfo) {
                LoginInfo info = (LoginInfo) c;
                onLoginResponse(info);
            }
        } else if (!TextUtils.isEmpty(key) && key.equalsIgnoreCase("register_to_headquarters")) {// 注册
            LogUtil.log("UserLogin", "注册全网响应");
            if (c != null && c instanceof LoginInfo) {
                LoginInfo info = (LoginInfo) c;
                LogUtil.log("UserLogin", "LoginInfo = " + info.toString());
                // The request URL goes along as ref so its ref parameter can be looked up later.
                onRegisterResponse(info, request.getUrl());
            }
        } else if (!TextUtils.isEmpty(key) && key.equalsIgnoreCase("post_info_to_book60")) { // 登录book60
            LogUtil.log("UserLogin", "传递数据给book60响应");
            if (c != null && c instanceof ActionResult) {
                ActionResult actionResult = (ActionResult) c;
                LogUtil.log("UserLogin", "book60返回数据 = " + actionResult.toString());
                onBook60Response(actionResult, request.getUrl());
            }
        }
    }

    @Override
    public void onError(ProtocolRequest request) {
        // Both error callbacks flip the spinner and show the same network toast, whichever request
        // failed.
        uiHandler.obtainMessage(258).sendToTarget();
        uiHandler.obtainMessage(257, "网络异常,请稍后重试").sendToTarget();
    }

    @Override
    public void onNetworkError(ProtocolRequest request) {
        uiHandler.obtainMessage(258).sendToTarget();
        uiHandler.obtainMessage(257, "网络异常,请稍后重试").sendToTarget();
    }

    @Override
    public void onFinish(ProtocolRequest request) {

    }

    @Override
    public boolean isCanceled() {
        // Always returns false, so requests never see this listener as canceled.
        return false;
    }

    /**
     * URL Encode
     */
    public static String urlEncode(String paramString) {
        // UTF-8 form encoding, e.g. "a b&c" becomes "a+b%26c"; on any exception, including the
        // NullPointerException a null input raises, the input is returned unchanged.
        try {
            paramString = URLEncoder.encode(paramString, "UTF-8");
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return paramString;
    }

    /**
     * 判断微信是否存在
     */
    public boolean isWechatInstalled() {
        boolean isWechatInstalled = false;
        // Scans every installed package for WeChat's package name, ignoring case; an empty list
        // gives false.
        List<PackageInfo> pinfo = getPackageManager().getInstalledPackages(0);
        int listSize = pinfo.size();
        for (int index = 0; index < listSize; index++) {
            if (pinfo.get(index).packageName.equalsIgnoreCase("com.tencent.mm")) {
                isWechatInstalled = true;
                break;
            }
        }
        return isWechatInstalled;
    }

    /**
     * qq授权回调接口
     */
    private IUiListener qqAuthListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            // The response is expected to be a JSONObject holding access_token, expires_in and
            // openid; a missing key or another type lands in the catch, which only prints the
            // trace, so the chain stops with the spinner still shown.
            if (response != null) {
                try {
                    JSONObject obj = (JSONObject) response;
                    String token = obj.getString("access_token");
                    String expires = obj.getString("expires_in");
                    openId = obj.getString("openid");
                    // The token is stored in QQAuthManager and the preferences before
                    // requestQQUserInfo starts the user-info call that leads to registration.
                    QQAuthManager.getInstance().setAccessToken(openId, token, expires);
                    AppUtils.saveQqOpenId(UserLoginActivity.this, openId);
                    AppUtils.saveQqAccessToken(UserLoginActivity.this, token);
                    LogUtil.log("UserLogin", "expires = " + expires + "\nopenId = " + openId);
                    requestQQUserInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(UiError uiError) {
            // Error and cancel both flip the spinner that funcTencentQQLogin turned on and reset
            // loginPlatform to -1.
            uiHandler.obtainMessage(258).sendToTarget();
            uiHandler.obtainMessage(257, UserLoginActivity.this.getResources().getString(R.string.userloginview2_3))
                    .sendToTarget();
            loginPlatform = -1;
        }

        @Override
        public void onCancel() {
            LogUtil.log("UserLogin", "用户取消授权QQ登录");
            uiHandler.obtainMessage(258).sendToTarget();
            uiHandler.obtainMessage(257, UserLoginActivity.this.getResources().getString(R.string.userloginview2_4))
                    .sendToTarget();
            loginPlatform = -1;
        }
    };


    /**
     * 获取 QQ 用户信息
     */
    public void requestQQUserInfo() {
        // runOnUiThread makes the user-info call start on the UI thread whatever thread called
        // this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QQAuthManager.getInstance().getUserInfo(UserLoginActivity.this, qqUserInfoListener);
            }
        });
    }

    /**
     * QQ userInfo回调函数
     */
    private IUiListener qqUserInfoListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            try {
                if (response != null) {
                    JSONObject obj = (JSONObject) response;
                    LogUtil.log("UserLogin", "json : " + obj.toString());
                    LogUtil.log("UserLogin", "nickname : " + obj.getString("nickname")
                            + "\ngender : " + obj.getString("gender"));
                    // 获取昵称
                    if (obj.has("nickname")) {
                        AppUtils.saveNickname(UserLoginActivity.this, obj.getString("nickname"));
                    }
                    // 获用户性别
                    if (obj.has("gender")) {
                        // Gender "男" (male) maps to 1; any other value, including an empty one,
                        // maps to 2.
                        int sex = 1;
                        if ("男".equals(obj.getString("gender"))) {
                            sex = 1;
                        } else {
                            sex = 2;
                        }
                        AppUtils.saveSex(UserLoginActivity.this, sex);
                    }
                    // 获取用户头像
                    boolean headRet = false;
                    // Prefers figureurl_qq_2; otherwise optString gives figureurl_qq_1, or an
                    // empty string when that key is also missing.
                    if (obj.has("figureurl_qq_2")) {
                        headRet = AppUtils.saveHeadUrl(UserLoginActivity.this, obj.getString("figureurl_qq_2"));
                    } else {
                        headRet = AppUtils.saveHeadUrl(UserLoginActivity.this, obj.optString("figureurl_qq_1"));
                    }
                    // saveLoginType(1) runs only when the head URL was saved, because && skips it
                    // otherwise; the empty body means nothing else depends on the result.
                    if (headRet && AppUtils.saveLoginType(UserLoginActivity.this, 1)) {

                    }
                    // openId was set by qqAuthListener before this call chain began and becomes
                    // the account number registered on the account server.
                    registerToHeadquarters(openId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Errors and cancels here do nothing, so registration starts only from onComplete.
        @Override
        public void onError(UiError uiError) {
        }

        @Override
        public void onCancel() {

        }
    };
}
