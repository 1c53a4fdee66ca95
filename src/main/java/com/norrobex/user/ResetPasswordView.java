/*
 * Second step of password recovery: the user enters the SMS code and a new password, and the view
 * posts them to the SMS check URL. A 60-second countdown blocks resending the code. An SMS helper
 * from refreshSession can fill the code field by itself when a matching message arrives. A reply
 * containing "200" is treated as a login: the account fields in AppConfig are updated, a change
 * broadcast is sent, the monthly book list and a token are requested, and the page closes. Any
 * other reply shows its message in a dialog.
 */
package com.norrobex.user;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jb.request.RequestFactory;
import com.norrobex.AppConfig;
import com.norrobex.net.NetTask;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.protocol.ProtocolType;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.ActionResult;
import com.norrobex.protocol.control.dataControl.ResultInfo;
import com.norrobex.protocol.control.message.LoginInfo;
import com.norrobex.protocol.control.message.UserInfo;
import com.norrobex.util2.IntentUtils;
import com.norrobex.util2.StringUtil;
import com.norrobex.util2.InputUtil;
import com.norrobex.util2.ToastUtil;
import com.norrobex.account.AccountManager;
import com.norrobex.view.LoadingView;
import com.norrobex.view.TopView;
import com.jiubang.sms.DialogCallback;
import com.jiubang.sms.LoadingHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jb.activity.mbook.R;

/**
 * Acts as the listener for its own network tasks and as the callback for SMS and dialog events
 * from the LoadingHelper shown in refreshSession.
 */
public class ResetPasswordView extends LinearLayout implements RequestListener, DialogCallback {
    private EditText checkCodeEdit = null;
    private EditText newPwdEdit = null;
    private EditText newRepwdEdit = null;
    private Button okButton = null;
    private Button sendCodeButton = null;
    /**
     * Normal background while a resend is allowed; the disabled one is used while the countdown
     * runs.
     */
    private Drawable sendButtonNormalBackground = null;
    private Drawable sendButtonDisabledBackground = null;
    public TopView topView;
    private FindPWActivity activity;
    /**
     * Seconds left before a resend is allowed. startCountdown sets it to 60, and each tick
     * decrements it on the UI thread.
     */
    private int countdownSeconds = 60;
    /**
     * Non-null only while a countdown runs; startCountdown checks it so a second timer is never
     * started.
     */
    private Timer timer = null;
    private CountdownTask countdownTask = null;
    private String phone;
    private LoadingView loadingView;
    /**
     * Message passed to the SMS helper. Both keys are replaced by refreshSession during
     * construction.
     */
    private String passwordKey = "";
    /**
     * Pattern that StringUtil.extractSmsCode uses to find the code in an incoming SMS.
     */
    private String sessionKey = "";
    private LoadingHelper loadingHelper;

    /**
     * Clears the code field and shows the SMS helper again, so a new code can be captured.
     */
    public void clearInput() {
        checkCodeEdit.setText("");
        refreshSession();
    }

    /**
     * The click handlers read phone when clicked, so a new number applies to the next code or
     * reset request.
     */
    public void setPhone(String p) {
        this.phone = p;
    }


    /**
     * Each tick shows the remaining seconds and decrements them. Starting from 60, the button
     * shows 60 down to 0 and stays unclickable. A tick that finds the value below zero restores
     * the resend text, makes the button clickable again and stops the timer.
     */
    class CountdownTask extends TimerTask {
        @Override
        public void run() {
            if (countdownSeconds >= 0) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendCodeButton.setText(
                                activity.getString(R.string.edituserinfoactivity_6) + countdownSeconds
                                        + activity.getString(R.string.edituserinfoactivity_7));
                        countdownSeconds--;
                        sendCodeButton.setClickable(false);
                        // The background returns to normal as soon as the decrement reaches 0,
                        // which is after "1" is shown. The button stays unclickable until the
                        // restoring tick.
                        if (countdownSeconds <= 0) {
                            sendCodeButton.setBackgroundDrawable(sendButtonNormalBackground);
                        }
                    }
                });

            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendCodeButton.setText(R.string.edituserinfoactivity_8);
                        sendCodeButton.setClickable(true);
                        sendCodeButton.setBackgroundDrawable(sendButtonNormalBackground);
                    }
                });
                // Runs on the timer's own thread; cancelling a Timer from inside its task stops
                // any further runs.
                stopCountdown();
            }
        }
    }

    /**
     * phone comes from the previous step, which has already sent a code. For that reason initViews
     * starts the countdown at once, and refreshSession starts listening for the SMS.
     */
    public ResetPasswordView(FindPWActivity activity, String phone) {
        super(activity);
        this.activity = activity;
        this.phone = phone;
        initViews();
        refreshSession();
    }

    private void initViews() {
        setBackgroundColor(getResources().getColor(R.color.sys_view_bg));
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater factory = LayoutInflater.from(activity);
        View view = factory.inflate(R.layout.mb_get_pw_code_layout, this);
        loadingView = (LoadingView) view.findViewById(R.id.progressbarview);
        topView = (TopView) view.findViewById(R.id.topview);
        topView.getBackView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the SMS helper before leaving, so it does not outlive this page.
                hideProgress();
                activity.goBack();
            }
        });
        okButton = (Button) view.findViewById(R.id.ok_button);
        sendCodeButton = (Button) view.findViewById(R.id.button_send);
        checkCodeEdit = (EditText) view.findViewById(R.id.phonecode_edit);
        newPwdEdit = (EditText) view.findViewById(R.id.new_pwd_edit);
        newRepwdEdit = (EditText) view.findViewById(R.id.new_repwd_edit);

        sendButtonDisabledBackground =
                activity.getResources().getDrawable(R.drawable.mb_yanzhen_button_un);
        sendButtonNormalBackground =
                activity.getResources().getDrawable(R.drawable.mb_button_sel);
        // Starts disabled because initViews ends by starting the countdown.
        sendCodeButton.setBackgroundDrawable(sendButtonDisabledBackground);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InputUtil.hideSoftInput(activity);
                String checkCode = checkCodeEdit.getText().toString().trim();
                String newPassword = newPwdEdit.getText().toString().trim();
                String newRePassword = newRepwdEdit.getText().toString().trim();
                // Checks run in order, and the first failure shows a toast and sends nothing:
                // empty code, length, letters and digits only, then a matching repeat. For example
                // "abc12" passes the length check but fails the 6–30 pattern.
                if (checkCode.equals("")) {
                    ToastUtil.show(activity, R.string.error_check_code_null, Toast.LENGTH_LONG);
                    return;
                }
                if (!isLengthValid(newPassword) || newPassword.equals("")) {
                    ToastUtil.show(activity, R.string.error_password, Toast.LENGTH_LONG);
                    return;
                }
                if (!isPasswordValid(newPassword)) {
                    ToastUtil.show(activity, R.string.error_password, Toast.LENGTH_LONG);
                    return;
                }
                if (!newPassword.equals(newRePassword)) {
                    ToastUtil.show(activity, R.string.change_pw_re_error, Toast.LENGTH_LONG);
                    return;
                }
                NetTask localNetTask = createCheckCodeRequest(phone, newPassword, checkCode);
                localNetTask.setListener(ResetPasswordView.this);
                localNetTask.send();
                // Stays visible until onFinish hides it.
                loadingView.setVisibility(VISIBLE);
            }
        });
        sendCodeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resends the find-password code, then refreshes the SMS helper so the new message
                // is matched. The countdown restarts only if the previous timer has already
                // stopped.
                sendCodeButton.setBackgroundDrawable(sendButtonDisabledBackground);
                // The registration code request, asking for the find-password code instead.
                NetTask codeTask = RequestFactory.createCodeTask(phone);
                codeTask.addParam("FT_USER_SMSFID", 5);
                codeTask.addParam("FT_USER_TYPE", "find");
                codeTask.send();
                refreshSession();
                startCountdown();
            }
        });
        startCountdown();
    }

    /**
     * Uses the same SMS type 5 and FRID 1201 as the request that sent the code; the name comes
     * from a string resource.
     */
    public NetTask createCheckCodeRequest(String mobile, String password,
                                          String checkCode) {
        return buildCheckCodeRequest(mobile, 5, 1201,
                getResources().getString(R.string.coldloginview_2),
                password, checkCode);
    }

    /**
     * Uses '?' if the base URL has no query and '&' otherwise. Mobile, SMS type, FRID, name and
     * code go in the query string in that order.
     */
    public NetTask buildCheckCodeRequest(String mobile, int smsType, int frid, String name,
                                         String password, String checkCode) {
        String baseUrl = AppConfig.serverConfig.getSmsCheckUrl();
        StringBuffer urlBuffer = new StringBuffer(baseUrl);
        if (-1 == baseUrl.indexOf('?')) {
            urlBuffer.append('?');
        } else {
            urlBuffer.append('&');
        }
        urlBuffer.append("FT_USER_MOBILE=" + mobile);
        urlBuffer.append("&FT_USER_SMSFID=" + smsType);
        urlBuffer.append("&FT_USER_FRID=" + frid);
        urlBuffer.append("&FT_USER_NAME=" + name);
        urlBuffer.append("&FT_USER_CHECKCODE=" + checkCode);
        String url = urlBuffer.toString();
        NetTask task = new NetTask(url, ProtocolType.SMS_CODE_CHECK);
        // The password is sent as a body parameter, never in the URL, and is left out when it is
        // null or empty.
        if (password != null && !password.equals("")) {
            task.addBodyParam("FT_USER_PASS", password);
        }
        return task;
    }

    private void startCountdown() {
        if (timer == null) {
            countdownSeconds = 60;
            timer = new Timer();
            countdownTask = new CountdownTask();
            // The first tick comes one second after scheduling, then one tick per second.
            timer.scheduleAtFixedRate(countdownTask, 1000, 1000);
        }
    }

    private void stopCountdown() {
        if (timer != null) {
            timer.cancel();
            // Cleared so the next startCountdown creates a new Timer, since a cancelled Timer
            // cannot schedule tasks.
            timer = null;
        }
    }

    private boolean isLengthValid(String target) {
        try {
            // Decoding GBK bytes as ISO-8859-1 gives one character per byte, so this length is the
            // GBK byte count. A character outside ASCII counts as 2, and "abc123" counts as 6.
            // Valid lengths are 1 to 50, and an unsupported encoding returns false.
            int tempUnicodeStrLegnth = new String(target.getBytes("GBK"), "ISO8859_1").length();
            if (tempUnicodeStrLegnth <= 0 || tempUnicodeStrLegnth > 50) {
                return false;
            } else {
                return true;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean isPasswordValid(String str) {
        // The whole string must be 6 to 30 ASCII letters or digits, so "pass_123" fails because of
        // the underscore.
        return str.matches("[A-Za-z0-9]{6,30}");
    }

    @Override
    public boolean isCanceled() {
        return false;
    }

    @Override
    public void onNetworkError(ProtocolRequest protocolrequest) {
        // Network and server errors both lead to the same toast.
        showRequestFailed();
    }

    @Override
    public void onError(ProtocolRequest protocolrequest) {
        showRequestFailed();
    }

    private void showRequestFailed() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, R.string.net_error_tip, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onResponse(ProtocolRequest protocolrequest, Control control) {
        // Dismisses the SMS helper whatever the reply is.
        hideProgress();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (control instanceof LoginInfo) {
                    LoginInfo loginInfo = (LoginInfo) control;
                    String response = loginInfo.getMsg();
                    // A message without "200" is a failure. Its first four characters are dropped,
                    // the rest is shown in a dialog, and focus moves from the code field to the OK
                    // button.
                    if (-1 == response.indexOf("200")) {
                        response = response.substring(4);
                        activity.showDialog(-2090, null, response, activity.getString(R.string.tip_title),
                                activity.getString(R.string.sure), activity.getString(R.string.cancel), "", "");
                        // Input type 1 is InputType.TYPE_CLASS_TEXT.
                        checkCodeEdit.setInputType(1);
                        checkCodeEdit.clearFocus();
                        okButton.requestFocus();
                    } else {
                        // The logged-in flag is set before applyLoginResult copies the account
                        // into AppConfig. The follow-up request below then reads the same
                        // loginInfo.
                        AccountManager.getInstance().setLoggedIn(true);
                        applyLoginResult(loginInfo);
                        UserInfo userInfo = loginInfo.getUserInfo();
                        // Builds the follow-up request from device identifiers and the new user
                        // id; a null mobile is sent as an empty phone parameter.
                        String info = IntentUtils.buildUrl(4479);
                        info = IntentUtils.setParam(info, "imei", AppConfig.imei);
                        info = IntentUtils.setParam(info, "mac", AppConfig.mac);
                        info = IntentUtils.setParam(info, "gg", userInfo.getUserId());
                        info = IntentUtils.setParam(info, "imsi", AppConfig.imsi);
                        if (userInfo.getMobile() != null) {
                            info = IntentUtils.setParam(info, "phone", userInfo.getMobile());
                        } else {
                            info = IntentUtils.setParam(info, "phone", "");
                        }
                        info = IntentUtils.setParam(info, "loginclass", 2);
                        ProtocolRequest protocolRequest1 = new ProtocolRequest(info);
                        protocolRequest1.setProtocolType(ProtocolType.ACTION_RESULT);
                        protocolRequest1.setListener(new RequestListener() {
                            @Override
                            public void onError(ProtocolRequest protocolrequest) {
                            }

                            @Override
                            public boolean isCanceled() {
                                return false;
                            }

                            @Override
                            public void onNetworkError(ProtocolRequest protocolrequest) {
                            }

                            @Override
                            public void onResponse(ProtocolRequest protocolrequest, Control control) {
                                if (control != null) {
                                    ActionResult result = (ActionResult) control;
                                    // A token is stored in AppConfig and saved through
                                    // AccountManager only when the reply is non-null and its flag
                                    // is 1. Other replies are ignored.
                                    if (1 == result.getFlag()) {
                                        final String token = result.getToken();
                                        AppConfig.token = token;
                                        AccountManager.getInstance().saveToken(token);
                                    }
                                }
                            }

                            @Override
                            public void onFinish(ProtocolRequest protocolrequest) {
                            }
                        });
                        protocolRequest1.send();
                    }
                }
            }
        });
    }

    @Override
    public void onFinish(ProtocolRequest protocolrequest) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(GONE);
            }
        });
    }

    private void applyLoginResult(LoginInfo loginInfo) {
        // Read before setGgNum overwrites it, so the broadcast can report the previous id.
        String oldNum = AppConfig.getUserId();
        AppConfig.setGgNum(loginInfo.getUserInfo().getUserId());
        AppConfig.loginUserName = loginInfo.getDisplayName();
        AppConfig.mobile = loginInfo.getUserInfo().getMobile();
        AppConfig.sid = loginInfo.getUserInfo().getSid();
        AppConfig.password = loginInfo.getPassword();
        // boundMobile is updated only when the new mobile is non-empty; otherwise it keeps its
        // earlier value.
        if (AppConfig.mobile != null && !AppConfig.mobile.equals("")) {
            AppConfig.boundMobile = AppConfig.mobile;
        }
        AccountManager.getInstance().onAccountChanged();
        Intent intent = new Intent();
        intent.setAction("action_ggnum_chg");
        intent.putExtra("oldggnum", oldNum);
        activity.sendBroadcast(intent);
        //获取包月列表
        ProtocolRequest vprotocolrequest = new ProtocolRequest(4486);
        vprotocolrequest.setProtocolType(ProtocolType.MONTHLY_BOOKLIST);
        vprotocolrequest.setListener(new RequestListener() {
            @Override
            public void onError(ProtocolRequest protocolrequest) {
            }

            @Override
            public boolean isCanceled() {
                return false;
            }

            @Override
            public void onNetworkError(ProtocolRequest protocolrequest) {
            }

            @Override
            public void onResponse(ProtocolRequest protocolrequest, Control vcontrol) {
                // The message is a comma-separated list of ids: "12,34" becomes [12, 34]. An empty
                // message, or one such as "," that splits into nothing, leaves the old list in
                // place. A non-numeric entry makes Integer.parseInt throw a NumberFormatException.
                ResultInfo localResultInfo = (ResultInfo) vcontrol;
                String cidList = localResultInfo.getMessage();
                if (cidList == null || cidList.length() == 0) return;
                String[] cidStrArray = cidList.split(",");
                int cidListLen = cidStrArray.length;
                if (cidListLen <= 0) return;
                AppConfig.monthlyBookIds = new ArrayList<Integer>();
                for (int k = 0; k < cidListLen; k++) {
                    String cidStr = cidStrArray[k];
                    AppConfig.monthlyBookIds.add(Integer.parseInt(cidStr));
                }
            }

            @Override
            public void onFinish(ProtocolRequest protocolrequest) {
            }
        }, true);
        vprotocolrequest.send();
        // The page closes right after the request is sent; the request's listener still writes to
        // AppConfig when the reply arrives.
        activity.closePage();
    }

    @Override
    public boolean isDismissOnTouchOutside() {
        return true;
    }

    @Override
    public void onSmsReceived(String from, String body) {
        // Only a non-empty code extracted with sessionKey fills the field. Other messages are
        // ignored, and the helper stays shown for them.
        final String code = StringUtil.extractSmsCode(body, sessionKey);
        if (code != null && code.length() > 0) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkCodeEdit.setText(code);
                    newPwdEdit.setSelected(true);
                }
            });
            hideProgress();
        }
    }

    @Override
    public void onDialogResult(int btnId, String text, String key) {
    }

    private void hideProgress() {
        if (loadingHelper != null) {
            loadingHelper.dismiss(activity);
        }
    }

    private void refreshSession() {
        // Reads the current code pattern and message from the server config. Any earlier helper is
        // dismissed before the shared LoadingHelper instance is shown again with this view as its
        // callback.
        sessionKey = AppConfig.serverConfig.getVerifyCodePattern();
        passwordKey = AppConfig.serverConfig.getResetVerifyMessage();
        if (AppConfig.operatorType == 1) {
            passwordKey = AppConfig.serverConfig.getResetVerifyMessage();
        } else if (AppConfig.operatorType == 2) {
            passwordKey = AppConfig.serverConfig.getResetVerifyMessage();
        }
        if (loadingHelper != null) {
            loadingHelper.dismiss(activity);
        }
        loadingHelper = LoadingHelper.getInstance();
        loadingHelper.show(activity, "", passwordKey, this);
    }
}
