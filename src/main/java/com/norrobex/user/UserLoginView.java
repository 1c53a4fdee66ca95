/*
 * Builds the account login screen as a RelativeLayout: it inflates the layout, wires click, focus
 * and text listeners, and runs both password login and QQ login. Password login goes from onClick
 * through buildLoginRequest to a NetTask whose reply comes back to onResponse. That reply triggers
 * a second request built by the activity, whose ActionResult reply then closes the screen. QQ
 * login goes from qqAuthListener to buildRegisterRequest, whose reply is recognised by the
 * FT_USER_REG=1 marker in its URL. The loginType field, written in the first reply branch and read
 * in the ActionResult branch, links the two steps, while AppConfig.loginUserName and
 * AppConfig.accountList are static state shared with the rest of the app.
 */
package com.norrobex.user;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrobex.AppConfig;
import com.norrobex.ActivityHost;
import com.norrobex.net.RequestListener;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.net.NetTask;
import com.norrobex.protocol.ProtocolType;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.ActionResult;
import com.norrobex.protocol.control.dataControl.DCAccountList;
import com.norrobex.protocol.data.LoginInfo;
import com.norrobex.stats.Analytics;
import com.norrobex.account.AccountManager;
import com.norrobex.util2.DensityUtil;
import com.norrobex.util2.IntentUtils;
import com.norrobex.util2.InputUtil;
import com.norrobex.util2.ToastUtil;
import com.norrobex.view.TopView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.business.login.UserLoginActivity;
import jb.activity.mbook.utils.AppUtils;

import com.jb.login.QQLoginManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录
 */
public class UserLoginView extends RelativeLayout implements View.OnClickListener,
        RequestListener {
    /**
     * Hosting activity; it supplies createLoginRequest, saveLoginInfo, funcRegister and
     * runOnUiThread, which the network callbacks below rely on.
     */
    private UserLoginActivity activity;
    /**
     * Set in init and reused by UserIdAdapter.getView to inflate rows, so init must run before the
     * list draws anything.
     */
    private LayoutInflater inflater;
    private EditText userIdEdit;
    private EditText pwdEdit;
    private Button okButton;
    private Button phoneOkButton;
    private TextView forgetPwdView;
    public TopView topView;
    private View progressView;
    /**
     * Captured from the edit fields only when the OK button is clicked; userId is trimmed,
     * password is not.
     */
    private String userId;
    private String password;
    /**
     * Filled by the QQ auth callback, sent as FT_USER_NUM by buildRegisterRequest, and handed to
     * AccountManager when that register reply succeeds.
     */
    private String openId;
    /**
     * When null or empty, the register-success branch of onResponse takes the account from the
     * returned user info name instead.
     */
    private String nextUrl;
    /**
     * Set to true in init and passed to activity.saveLoginInfo with each successful login reply.
     */
    private boolean loaded = false;
    private LinearLayout qqLoginLayout = null;
    private LinearLayout phoneLoginLayout = null;
    private Button registerButton = null;
    private ListView userIdList = null;
    private View loginView = null;
    private RelativeLayout userIdListLayout = null;
    private UserIdAdapter userIdAdapter = null;
    private ImageView userIdShowButton = null;
    private ImageView pwdShowButton = null;
    private LinearLayout facebookLayout = null;
    /**
     * Tracks whether the password is shown in plain text; onClick flips it together with the eye
     * icon and the transformation method.
     */
    private boolean pwdVisible;
    /**
     * 0 until a login reply arrives, then 1 for the password path or 2 for the QQ register path;
     * the ActionResult branch reads it to choose how to close the page.
     */
    private int loginType = 0;

    /**
     * init runs before requestAccountList so that every view and the adapter exist before the
     * account-list callback can call loadUserList.
     */
    public UserLoginView(UserLoginActivity _activity) {
        super(_activity);
        activity = _activity;
        init();
        requestAccountList();
    }

    /**
     * 初始化
     */
    public void init() {
        inflater = LayoutInflater.from(activity);
        // Passing this as the root attaches the inflated layout to this view, which is why topView
        // can be found with this view's own findViewById.
        View view = inflater.inflate(R.layout.mb_user_login_view, this);
        topView = (TopView)findViewById(R.id.topView);
        topView.setBacktTitle(R.string.userloginview2_1);
        loginView = view.findViewById(R.id.userlogin_in);
        loginView.setOnClickListener(this);
        userIdEdit = (EditText) view.findViewById(R.id.userid_edit);
        pwdEdit = (EditText) view.findViewById(R.id.pwd_edit);

        progressView = (View) view.findViewById(R.id.progressbarview);
        progressView.setVisibility(View.GONE);
        loaded = true;
        forgetPwdView = (TextView) view.findViewById(R.id.forget_password);
        forgetPwdView.setOnClickListener(this);
        okButton = (Button) view.findViewById(R.id.ok);
        okButton.setOnClickListener(this);
        phoneOkButton = (Button) view.findViewById(R.id.phoneok);
        phoneOkButton.setOnClickListener(this);
        phoneLoginLayout = (LinearLayout) view.findViewById(R.id.phonelogin);
        phoneLoginLayout.setOnClickListener(this);
        registerButton = (Button) view.findViewById(R.id.registration);
        registerButton.setOnClickListener(this);
        qqLoginLayout = (LinearLayout) view.findViewById(R.id.qqlogin);
        qqLoginLayout.setOnClickListener(this);
        view.findViewById(R.id.userid_show_ly).setOnClickListener(this);
        view.findViewById(R.id.pwd_show_ly).setOnClickListener(this);
        topView.getBackView().setOnClickListener(this);
        facebookLayout = (LinearLayout) view.findViewById(R.id.facebook);
        pwdShowButton = (ImageView) view.findViewById(R.id.pwd_show);
        pwdShowButton.setOnClickListener(this);
        // The field starts masked, and pwdVisible=false keeps the flag in step with
        // PasswordTransformationMethod.
        this.pwdVisible = false;
        pwdEdit.setTransformationMethod(PasswordTransformationMethod
                .getInstance());
        if (null != AppConfig.loginUserName) {
        }

        // Focusing the user id field opens the account dropdown only when the adapter holds at
        // least one account; losing focus always closes it.
        userIdEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (userIdAdapter != null && userIdAdapter.getCount() > 0) {
                        showUserList();
                    }
                } else {
                    hideUserList();
                }
            }
        });

        // Focusing the password field closes the dropdown so it does not stay open over the form.
        pwdEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideUserList();
                }
            }
        });

        userIdEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String userName = userIdEdit.getText().toString();
                if (null != userName) {
                    // Matching runs only after a login name has been recorded in AppConfig;
                    // otherwise typing neither clears the password nor toggles the list.
                    if (null != AppConfig.loginUserName) {
                        // 判断是否匹配上一次登陆的用户名，如果不匹配，则清空密码
                        if (!userName.equals(AppConfig.loginUserName)) {
                            pwdEdit.setText("");
                        }
                        // 判断是否需要显示下拉列表
                        if (userIdAdapter != null) {
                            boolean needShow = false;
                            final int count = userIdAdapter.getCount();
                            if (count > 0) {
                                // Accounts are checked in order, and the first one that decides
                                // ends the loop: an exact match on number, mobile or nickname
                                // hides the list, while a partial match shows it. For example,
                                // with an account mobile of 13800, typing 138 shows the list and
                                // typing 13800 hides it. An emptied field counts as a partial
                                // match for the first account, because contains("") is true.
                                for (int i = 0; i < count; i++) {
                                    LoginInfo info = (LoginInfo) userIdAdapter
                                            .getItem(i);
                                    if (info.getGgNum().equals(userName)
                                            || info.getMobile().equals(userName)
                                            || info.getNickname().equals(userName)) {
                                        needShow = false;
                                        break;
                                    }
                                    if (info.getGgNum().contains(userName)
                                            || info.getMobile().contains(userName)
                                            || info.getNickname().contains(userName)) {
                                        needShow = true;
                                        break;
                                    }
                                }
                            }
                            if (needShow) {
                                showUserList();
                            } else {
                                hideUserList();
                            }
                        }
                    }
                }
            }

        });
        userIdShowButton = (ImageView) view.findViewById(R.id.userid_show);
        userIdShowButton.setOnClickListener(this);
        // The adapter is created after the focus and text listeners are attached, which is why
        // those listeners check it for null.
        userIdAdapter = new UserIdAdapter();
        userIdList = (ListView) view.findViewById(R.id.useridlist);
        userIdList.setDividerHeight(0);
        userIdList.setAdapter(userIdAdapter);
        // The adapter also serves as the row click listener, so picking a row fills the user id
        // field.
        userIdList.setOnItemClickListener(userIdAdapter);
        userIdListLayout = (RelativeLayout) view.findViewById(R.id.listviewout);
        userIdListLayout.setVisibility(View.GONE);
        // Fills the dropdown from any account list already cached in AppConfig, without waiting
        // for the network.
        loadUserList();
    }

    /**
     * 设置facebook登陆框是否可见
     * @param visibility
     */
    public void setFaceBookVisibility(int visibility) {
        // Takes a View visibility constant such as View.GONE and passes it straight to the layout.
        facebookLayout.setVisibility(visibility);
    }
    
    /**
     * 设置手机注册按钮是否可见
     * @param visibility
     */
    public void setPhoneRegistVisibility(int visibility) {
        phoneOkButton.setVisibility(visibility);
    }
    
    /**
     * 设置QQ登陆框是否可见
     * @param visibility
     */
    public void setQQLoginVisibility(int visibility) {
        qqLoginLayout.setVisibility(visibility);
    }
    
    /**
     * 设置注册按钮是否可见
     * @param visibility
     */
    public void setRegistrationVisibility(int visibility) {
        registerButton.setVisibility(visibility);
    }

    /**
     * 点击事件响应
     */
    @Override
    public void onClick(View w) {
        // Every branch falls through to hideUserList at the end, except two: opening the dropdown
        // from its arrow, and an early return when the login URL is missing.
        int resId = w.getId();
        if (resId == R.id.forget_password) {
            Intent intent = new Intent(activity, FindPWActivity.class);
            activity.startActivity(intent);
        } else if (resId == R.id.ok) {
            this.userId = userIdEdit.getText().toString().trim();
            this.password = pwdEdit.getText().toString();
            // The password is not trimmed, so a password made only of spaces passes this emptiness
            // check and is sent as typed.
            if (userId.equals("") || password.equals("")) {
                // A duration of 0 is the value of Toast.LENGTH_SHORT.
                Toast.makeText(activity, activity.getString(R.string.userloginview2_2), 0)
                        .show();
            } else {
                // The spinner is shown before the URL check and hidden again if there is no login
                // URL, so it is never left spinning with no request running.
                progressView.setVisibility(View.VISIBLE);
                // 收起软键盘
                InputUtil.hideSoftInput((Activity) getContext());
                if (AppConfig.serverConfig.getLoginUrl() == null) {
                    progressView.setVisibility(View.GONE);
                    return;
                }
                // Records login type 0 for the password path before the request goes out.
                AppUtils.saveLoginType(getContext(), 0);
                NetTask n = buildLoginRequest(userId, password);
                n.setListener(this);
                n.send();
                // Setting the name here, as buildLoginRequest also does, lets afterTextChanged
                // compare later edits against it and clear a password that no longer fits.
                AppConfig.loginUserName = userId;
            }
        } else if (resId == R.id.qqlogin) {
            // The result arrives asynchronously in qqAuthListener, which carries the flow on from
            // here.
            QQLoginManager.getInstance().login(activity, qqAuthListener);

        } else if (resId == R.id.phoneok) { // 手机号注册
            Intent intent = new Intent(getContext(), PhoneRegisterActivity.class);
            getContext().startActivity(intent);
        } else if (resId == R.id.phonelogin) { // 手机号登录
            // The phone-login entry opens the same FindPWActivity as the forgot-password link.
            Intent intent = new Intent(activity, FindPWActivity.class);
            activity.startActivity(intent);
        } else if (resId == R.id.pwd_show || resId == R.id.pwd_show_ly) {
            if (this.pwdVisible) {
                pwdShowButton.setImageResource(R.drawable.mb_pwd_hide);
                this.pwdVisible = false;
                pwdEdit.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
                // Switching the transformation method can move the cursor, so the selection is set
                // back to the end of the text after each switch.
                pwdEdit.setSelection(pwdEdit.getText().toString().length());
                Analytics.onEvent("login_pw_not_show");
            } else {
                pwdShowButton.setImageResource(R.drawable.mb_pwd_show);
                this.pwdVisible = true;
                pwdEdit.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
                pwdEdit.setSelection(pwdEdit.getText().toString().length());
                Analytics.onEvent("login_pw_show");
            }
        } else if (resId == R.id.userid_show || resId == R.id.userid_show_ly) {
            // Opening returns early so the trailing hideUserList does not close the list at once.
            // When the list is already visible, control falls through to that call and closes it,
            // so the arrow works as a toggle.
            if (userIdListLayout.getVisibility() != View.VISIBLE) {
                showUserList();
                return;
            }
        } else if (resId == R.id.facebook) {
            // Records login type 0 and hides the keyboard; no request is started in this branch.
            AppUtils.saveLoginType(getContext(), 0);
            InputUtil.hideSoftInput(activity);
        } else if (resId == R.id.registration) {
            InputUtil.hideSoftInput(activity);
            activity.funcRegister(w);
        } else if (w == topView.getBackView()) {
            ((Activity) getContext()).finish();
        }
        // Any click handled above closes the account dropdown.
        hideUserList();
    }

    /**
     * Hides both the list and its container and switches the arrow icon back to its closed state.
     */
    public void hideUserList() {
        userIdShowButton.setImageResource(R.drawable.mb_userlist_hide);
        userIdList.setVisibility(View.GONE);
        userIdListLayout.setVisibility(View.GONE);
    }

    /**
     * 用户列表
     */
    public void showUserList() {
        // Only lists with more than five accounts get a fixed height of 228.5 dp converted to
        // pixels, for example 457 px at density 2. With five or fewer, the layout params are left
        // as they are, so a height set earlier stays in place.
        if (userIdAdapter.getCount() > 5) {
            ViewGroup.LayoutParams ps = userIdList.getLayoutParams();
            int height = DensityUtil.dip2px(activity, 228.5f);
            if (ps == null) {
                ps = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, height);
            } else {
                ps.height = height;
            }
            userIdList.setLayoutParams(ps);
        }
        userIdShowButton.setImageResource(R.drawable.mb_userlist_show);
        userIdList.setVisibility(View.VISIBLE);
        userIdListLayout.setVisibility(View.VISIBLE);
        // The keyboard is hidden only when the user id field does not have focus, so opening the
        // list from the arrow is not covered, while typing keeps the keyboard up.
        if (!userIdEdit.isFocused()) {
            InputUtil.hideSoftInput((Activity) this.getContext());
        }
    }

    /**
     * 列出当前可使用的用户
     */
    public void loadUserList() {
        // With no cached account list, the dropdown stays hidden until requestAccountList fills
        // the cache and calls this method again.
        if (AppConfig.accountList == null) {
            hideUserList();
            return;
        }
        List<LoginInfo> userList = AppConfig.accountList.getAccounts();
        if (userList != null && userIdAdapter != null) {
            // The cast requires getAccounts to return an ArrayList; the adapter then holds that
            // list as its rows.
            userIdAdapter.users = (ArrayList<LoginInfo>) userList;
            userIdAdapter.notifyDataSetChanged();
            // The list is shown even when it is empty, and the size check below then hides it
            // again; an empty list therefore ends up hidden.
            showUserList();
        }
        if (userList == null) {
            hideUserList();
            return;
        }
        if (userIdAdapter.users == null) {
            hideUserList();
            return;
        }
        if (userIdAdapter.users.size() == 0) {
            hideUserList();
            return;
        }
    }

    /**
     * Backs the account dropdown with the users list and handles row clicks by copying the chosen
     * account into the user id field.
     */
    class UserIdAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        ArrayList<LoginInfo> users = null;

        public UserIdAdapter() {
            users = new ArrayList<LoginInfo>();
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so callers can call getCount before any accounts have
            // loaded.
            return users != null ? users.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range or negative positions return null instead of throwing.
            return (users != null && position < users.size() && position >= 0) ? users
                    .get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LoginInfo info = (LoginInfo) getItem(position);
            ViewHolder holder = null;
            // Rows are reused through a ViewHolder stored as the tag, and a new row is inflated
            // only when there is no view to recycle or it has no holder.
            if (convertView == null || convertView.getTag() == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(
                        R.layout.mb_useridlist_item_layout, null);
                holder.label = (TextView) convertView
                        .findViewById(R.id.textview1);
                holder.divider = (ImageView) convertView
                        .findViewById(R.id.devideline);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.label.setText(formatDisplayName(info));
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // The field gets the plain login name from getAccountName, not the nickname label
            // shown in the row, and the cursor is placed at the end. The resulting text change
            // then matches an account exactly, so the text watcher keeps the list hidden.
            LoginInfo info = (LoginInfo) getItem(position);
            if (userIdEdit != null && info != null) {
                final String name = getAccountName(info);
                userIdEdit.setText(name);
                userIdEdit.setSelection(name.length());
                hideUserList();
            }
        }

        /**
         * The base name is the GgNum value, replaced by the mobile only when loginClass is 2 and
         * the mobile is non-empty. The variable phoneNumber holds the nickname: if it has more
         * than 10 characters it is cut to 9 plus "...", and it is then put in front with the name
         * in brackets. For example, a 12-character nickname abcdefghijkl with class 2 and mobile
         * 13900000000 gives abcdefghi...(13900000000).
         */
        public String formatDisplayName(LoginInfo info) {
            String sName = info.getGgNum();
            String uName = info.getMobile();
            String phoneNumber = info.getNickname();
            String name = sName;
            if (1 == info.getLoginClass()) {
                if (null != sName && !sName.equals("")) {
                    name = sName;
                }
            } else if (2 == info.getLoginClass()) {
                if (null != uName && !uName.equals("")) {
                    name = uName;
                }
            }

            if (phoneNumber != null && phoneNumber.length() > 0) {
                if (phoneNumber.length() > 10) {
                    phoneNumber = phoneNumber.substring(0, 9) + "...";
                }
                name = phoneNumber + "(" + name + ")";
            }
            return name;
        }

        /**
         * Uses the same number-or-mobile choice as formatDisplayName but without the nickname, so
         * the returned value is what gets typed into the user id field.
         */
        public String getAccountName(LoginInfo info) {
            String sName = info.getGgNum();
            String uName = info.getMobile();
            String name = sName;
            if (1 == info.getLoginClass()) {
                if (null != sName && !sName.equals("")) {
                    name = sName;
                }
            } else if (2 == info.getLoginClass()) {
                if (null != uName && !uName.equals("")) {
                    name = uName;
                }
            }
            return name;
        }

    }

    /**
     * Adds ? or & depending on whether the URL already has a query, then the URL-encoded user id
     * and FT_USER_SID=1. The password goes in the body rather than the URL. For example, a base of
     * /login?x=1 becomes /login?x=1&FT_USER_NUM=...&FT_USER_SID=1. The caller must make sure the
     * login URL is not null; onClick checks this first.
     */
    public NetTask buildLoginRequest(String userId, String userPass) {
        AppConfig.loginUserName = userId;
        String url = AppConfig.serverConfig.getLoginUrl();
        StringBuffer sbuffer = new StringBuffer(url);
        if (-1 == url.indexOf('?')) {
            sbuffer.append('?');
        } else {
            sbuffer.append('&');
        }
        sbuffer.append("FT_USER_NUM=").append(URLEncoder.encode(userId)).append("&FT_USER_SID=1");
        NetTask n = new NetTask(sbuffer.toString(), ProtocolType.LOGIN_PARSER);
        n.addBodyParam("FT_USER_PASS", userPass);
        return n;
    }

    /**
     * Builds the request for the QQ path, with the QQ openId as FT_USER_NUM, not encoded, and
     * FT_USER_REG=1, which onResponse uses to tell this reply apart. Unlike buildLoginRequest, it
     * sets this view as the listener itself.
     */
    public NetTask buildRegisterRequest(String phone) {
        String url = AppConfig.serverConfig.getLoginUrl();
        StringBuffer sbuffer = new StringBuffer(url);
        if (-1 == url.indexOf('?')) {
            sbuffer.append('?');
        } else {
            sbuffer.append('&');
        }
        sbuffer.append("FT_USER_FRID=").append(1201).append("&FT_USER_TYPE=")
                .append(5).append("&FT_USER_SID=").append(1)
                .append("&FT_USER_NUM=").append(phone).append("&FT_USER_PASS=")
                .append(URLEncoder.encode("123456")).append("&FT_USER_REG=")
                .append("1");
        NetTask n = new NetTask(sbuffer.toString(), ProtocolType.LOGIN_PARSER);
        n.setListener(this);
        return n;
    }

    /**
     * Returning true consumes every touch that reaches this view, so touches do not pass through
     * to views behind the login screen.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Requests sent with this listener are never reported as cancelled.
     */
    @Override
    public boolean isCanceled() {
        return false;
    }

    /**
     * Listener callbacks post their UI changes with runOnUiThread because views may only be
     * changed on the main thread.
     */
    @Override
    public void onError(ProtocolRequest request) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != progressView) {
                    ToastUtil.show(activity, R.string.net_error_tip);
                    progressView.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Hides the spinner whenever any request sent with this listener finishes, including the
     * follow-up login requests built in onResponse.
     */
    @Override
    public void onFinish(ProtocolRequest request) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != progressView) {
                    progressView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * A reply is handled as one of two kinds: a login reply (LoginInfo), which starts a second
     * login request, or an action result (ActionResult) for that second request, which finishes
     * the flow.
     */
    @Override
    public void onResponse(final ProtocolRequest request, final Control control) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 返回的协议分为登陆状态和操作状态
                    if (control instanceof com.norrobex.protocol.control.message.LoginInfo) {
                        com.norrobex.protocol.control.message.LoginInfo lif = (com.norrobex.protocol.control.message.LoginInfo) control;
                        // FT_USER_REG=1 in the URL marks the reply to buildRegisterRequest, which
                        // means the QQ path.
                        if (request.getUrl().contains("FT_USER_REG=1")) {
                            progressView.setVisibility(View.GONE);
                            String value = lif.getMsg();
                            // A message that does not contain "10" is handled as a failure, and
                            // the toast shows the message from its fifth character on.
                            if (-1 == value.indexOf("10")) {
                                Analytics.onEvent("login_failure");
                                String info = value.substring(4);
                                Toast.makeText(activity, info, 0).show();
                            } else {
                                if (null != nextUrl && !nextUrl.equals("")) {
                                    lif.setAccount(nextUrl);
                                } else {
                                    com.norrobex.protocol.control.message.UserInfo info = lif.getUserInfo();
                                    String sUrl = info.getName();
                                    lif.setAccount(sUrl);
                                }
                                // 记录qq id
                                AccountManager.getInstance().setQQOpenId(openId);
                                // Type 3 and this view as listener send the follow-up reply back
                                // into onResponse, where the ActionResult branch finishes the QQ
                                // login.
                                ProtocolRequest login = activity
                                        .createLoginRequest(lif,
                                                nextUrl,
                                                3,
                                                UserLoginView.this);
                                login.send();
                                // Marks the QQ path so that a later function 4479 result takes the
                                // QQ close-out branch.
                                loginType = 2;
                                activity.saveLoginInfo(lif, loaded);
                                AccountManager.getInstance().setQQLogin(true);
                                // A ref parameter equal to "1" in the register URL adds a success
                                // toast.
                                if (IntentUtils.getParam(request.getUrl(), "ref")
                                        .equals("1")) {
                                    Toast.makeText(activity,
                                            R.string.login_success,
                                            Toast.LENGTH_SHORT).show();
                                }
                                // "100" is tested before "101", so a message containing both only
                                // queues the single request of the first branch. Follow-ups use
                                // NOTPARSER, so their replies are not parsed.
                                if (-1 != value.indexOf("100")) {
                                    String url = IntentUtils.buildUrl(2, 3);
                                    NetTask n = new NetTask(url,
                                            ProtocolType.NOTPARSER);
                                    RequestManager.getInstance().addRequest(n);
                                } else if (-1 != value.indexOf("101")) {
                                    String url = IntentUtils.buildUrl(1, 3);
                                    NetTask n = new NetTask(url,
                                            ProtocolType.NOTPARSER);
                                    RequestManager.getInstance().addRequest(n);
                                    String url2 = IntentUtils.buildUrl(2, 3);
                                    NetTask n2 = new NetTask(url2,
                                            ProtocolType.NOTPARSER);
                                    RequestManager.getInstance().addRequest(n2);
                                }
                            }
                        } else {
                            // On the password path, a message without "100" counts as failure: the
                            // spinner is hidden and the text from the fifth character on is shown.
                            String value = lif.getMsg();
                            if (-1 == value.indexOf("100")) {
                                if (null != progressView) {
                                    progressView.setVisibility(View.GONE);
                                }
                                String info = value.substring(4);
                                Toast.makeText(activity, info, 0).show();
                            } else {
                                String mobile = lif.getUserInfo().getMobile();
                                String qq = lif.getAccount();
                                // The account is marked as mobile-bound only when the mobile is
                                // non-empty and equals the returned account.
                                if (!mobile.equals("") && !lif.getAccount().equals("")
                                        && mobile.equals(qq)) {
                                    AccountManager.getInstance().setMobileBound(true);
                                }
                                com.norrobex.protocol.control.message.UserInfo info = lif.getUserInfo();
                                String sUrl = info.getName();
                                // The action type selects the identifier and numeric type: 0 uses
                                // the user info name with type 1, 1 uses the mobile with type 2,
                                // and any other value uses the account with type 4.
                                int parms = lif.getActionType();
                                ProtocolRequest login = null;
                                if (0 == parms) {
                                    login = activity.createLoginRequest(lif, sUrl,
                                            1,
                                            UserLoginView.this);
                                } else if (1 == parms) {
                                    login = activity
                                            .createLoginRequest(lif, mobile,
                                                    2,
                                                    UserLoginView.this);
                                } else if (2 == parms) {
                                    login = activity.createLoginRequest(
                                            lif,
                                            qq,
                                            4,
                                            UserLoginView.this);
                                } else {
                                    login = activity.createLoginRequest(
                                            lif,
                                            qq,
                                            4,
                                            UserLoginView.this);
                                }
                                // Asking for ACTION_RESULT parsing makes the reply arrive as an
                                // ActionResult and land in the branch below.
                                login.setProtocolType(ProtocolType.ACTION_RESULT);
                                login.send();

                                // Marks the password path so that a later function 4479 result
                                // takes the finish-or-close branch.
                                loginType = 1;

                                activity.saveLoginInfo(lif, loaded);

                                // A fire-and-forget follow-up request whose reply is not parsed.
                                String url = IntentUtils.buildUrl(2, 1);
                                NetTask n = new NetTask(url,
                                        ProtocolType.NOTPARSER);
                                RequestManager.getInstance().addRequest(n);
                            }
                        }
                    } else if (control instanceof ActionResult) { // 处理操作状态信息
                        // Only function id 4479 is acted on; any other id only hides the spinner.
                        ActionResult ar = (ActionResult) control;
                        int widgetID = ar.getFunId();
                        int result = ar.getFlag();
                        String msg = ar.getMsg();
                        progressView.setVisibility(View.GONE);
                        if (widgetID == 4479) {
                            if (1 == result) {
                                // On success, the current user from UserInfoManager is copied into
                                // AppConfig and AccountManager before the page closes.
                                AppConfig.userInfo = com.norrobex.user2.UserInfoManager.getInstance().getUser();
                                AccountManager.getInstance().setUserInfo(AppConfig.userInfo);
                                if (1 == loginType) {
                                    // An empty ref shows any server message as a toast and
                                    // finishes the activity; ref "1" shows a success toast and
                                    // closes the page through ActivityHost; any other ref leaves
                                    // the screen open.
                                    String isok = IntentUtils.getParam(
                                            request.getUrl(), "ref");
                                    if (isok.equals("")) {
                                        if (null != msg && msg.length() > 0)
                                            ToastUtil.show(activity, msg, 1);
                                        ((Activity) getContext()).finish();
                                    } else if (isok.equals("1")) {
                                        Toast.makeText(activity,
                                                R.string.login_success,
                                                Toast.LENGTH_SHORT).show();
                                        ((ActivityHost) getContext()).closePage();
                                    }
                                } else if (2 == loginType) {
                                    // The QQ path reports with request 4012, flagged isqqlogin=1
                                    // and sent with mac and imei, then closes the page.
                                    ProtocolRequest req = new ProtocolRequest(4012);
                                    req.addParam("isqqlogin", "1");
                                    req.addParam("mac", AppConfig.mac);
                                    req.addParam("imei", AppConfig.imei);
                                    RequestManager.getInstance().addRequest(req);
                                    ((ActivityHost) getContext()).closePage();
                                }
                            } else {
                                // A flag other than 1 shows the server message and leaves the form
                                // open for another try.
                                Toast.makeText(activity, msg,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception while handling a reply is printed and swallowed, so it does
                    // not propagate out of the UI-thread runnable.
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Network errors reported here change nothing; only onError and onFinish hide the spinner.
     */
    @Override
    public void onNetworkError(ProtocolRequest request) {

    }

    /**
     * Caches the row's views so getView does not repeat findViewById on recycled rows.
     */
    class ViewHolder {
        TextView label;
        ImageView divider;
    }

    /**
     * Fetches the account list with request 4477 only when AppConfig has none cached, so later
     * login views reuse the static cache. mac falls back to an empty string when unset. A
     * DCAccountList reply is cached and then loaded into the dropdown on the UI thread, while null
     * replies, other control types and errors are ignored.
     */
    private void requestAccountList() {
        if (AppConfig.accountList != null) {
            return;
        }
        ProtocolRequest pr = new ProtocolRequest(4477);
        pr.addParam("mac", AppConfig.mac == null ? "" : AppConfig.mac);
        pr.addParam("imei", AppConfig.imei);
        pr.setAsync(true);
        RequestListener protocolListener = new RequestListener() {
            @Override
            public boolean isCanceled() {
                return false;
            }

            @Override
            public void onError(ProtocolRequest request) {
            }

            @Override
            public void onResponse(ProtocolRequest request, Control control) {
                if (control == null)
                    return;
                if (control instanceof DCAccountList) {
                    AppConfig.accountList = (DCAccountList) control;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadUserList();
                        }
                    });
                }
            }

            @Override
            public void onNetworkError(ProtocolRequest request) {
            }

            @Override
            public void onFinish(ProtocolRequest request) {
            }

        };
        pr.setListener(protocolListener, true);
        RequestManager.getInstance().addRequest(pr);
    };

    /**
     * Receives the QQ SDK's auth result after QQLoginManager.login is started from onClick.
     */
    public IUiListener qqAuthListener = new IUiListener() {

        @Override
        public void onComplete(final Object response) {
            // A null response ends the flow here; the spinner was not shown on this path, so there
            // is nothing to hide.
            if (null == response) {
                return;
            }
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // The openid and access_token are read from the JSON and saved. If parsing
                        // fails, the error is printed and the flow continues with whatever openId
                        // already held.
                        JSONObject jsonResponse = new JSONObject(response.toString());
                        openId = jsonResponse.getString("openid");
                        String accessToken = jsonResponse.getString("access_token");
                        AppUtils.saveQqOpenId(getContext(), openId);
                        AppUtils.saveQqAccessToken(getContext(), accessToken);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Both callbacks are empty, so this view makes no use of the fetched user
                    // info.
                    QQLoginManager.getInstance().requestUserInfo(getContext(), new QQLoginManager.QQLoginCallback() {
                        @Override
                        public void onUserInfo(QQLoginManager.QQUserInfo userInfo) {
                        }

                        @Override
                        public void onComplete(Object obj) {
                        }

                    });
                    // The register request's reply returns to onResponse through the FT_USER_REG=1
                    // branch; the spinner is shown once the request has been sent.
                    buildRegisterRequest(openId).send();
                    progressView.setVisibility(View.VISIBLE);
                }

            });

        }

        @Override
        public void onError(final UiError e) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Hides the spinner and shows a failure toast when QQ auth reports an error.
                    progressView.setVisibility(View.GONE);
                    ToastUtil.show(activity, activity.getString(R.string.userloginview2_3));
                }

            });

        }

        @Override
        public void onCancel() {

            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A cancelled QQ login only hides the spinner.
                    progressView.setVisibility(View.GONE);
                }
            });

        }

    };
    
}
