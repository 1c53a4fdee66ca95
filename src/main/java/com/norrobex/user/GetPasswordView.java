/*
 * First step of password recovery: it checks the entered mobile number, asks for confirmation when
 * it differs from the stored account mobile, and queues an SMS request with this view as its
 * listener. A loading view is shown when the request is queued and hidden in onFinish. Success
 * passes the requested number to activity.showVerifyStep, and failure shows the server text in a
 * dialog. A second button dials the support number when the CALL_PHONE permission is held.
 */
package com.norrobex.user;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norrobex.AppConfig;
import com.norrobex.net.NetTask;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.ProtocolType;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.message.StatusResponse;
import com.norrobex.util2.CharUtil;
import com.norrobex.util2.InputUtil;
import com.norrobex.util2.StringUtil;
import com.norrobex.view.LoadingView;
import com.norrobex.view.TopView;
import com.norrobex.view.dialog.DialogCallback;

import jb.activity.mbook.R;

public class GetPasswordView extends LinearLayout implements View.OnClickListener, RequestListener {
    private FindPWActivity activity;
    public TopView topView;
    private Resources resources;
    private EditText phoneEdit;
    /**
     * The constructor sets step to 1 before initViews, which uses it to choose the layout; nothing
     * else assigns it.
     */
    private int step;
    private Button getCodeButton;
    private Button callTelButton;
    private LoadingView loadingView;
    /**
     * Recorded by buildSmsRequest so that onResponse passes on the number that was requested, not
     * whatever the edit field holds later.
     */
    private String smsPhone;

    public GetPasswordView(FindPWActivity activity) {
        super(activity);
        this.activity = activity;
        this.step = 1;
        resources = this.activity.getResources();
        initViews();
    }

    private void initViews() {
        View view = null;
        LayoutInflater layoutinflater = LayoutInflater.from(activity);
        // Step 1 inflates the layout that also has the call-support button; the other branch has
        // no call button, so callTelButton stays unassigned there.
        if (step == 1) {
            view = layoutinflater.inflate(R.layout.mb_get_pw2_view, this);
            topView = (TopView) view.findViewById(R.id.topView);
            callTelButton = (Button) view.findViewById(R.id.call_tel_button);
            callTelButton.setOnClickListener(this);
            getCodeButton = (Button) view.findViewById(R.id.get_code_button);
            getCodeButton.setOnClickListener(this);
            phoneEdit = (EditText) view.findViewById(R.id.get_pw_phone);
            loadingView = (LoadingView) view.findViewById(R.id.progressbarview);

            setupTopView(view);
        } else {
            view = layoutinflater.inflate(R.layout.mb_get_pw_view, this);
            getCodeButton = (Button) view.findViewById(R.id.get_code_button);
            topView = (TopView) view.findViewById(R.id.topView);
            getCodeButton.setOnClickListener(this);
            phoneEdit = (EditText) view.findViewById(R.id.get_pw_phone);
            loadingView = (LoadingView) view.findViewById(R.id.progressbarview);

            setupTopView(view);
        }
    }

    private void setupTopView(View view) {
        topView.setBacktTitle(R.string.personitem7);
        topView.setRightButtomsVisibility(View.GONE);
        topView.getBackView().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back view is matched by reference before any id checks, because its id is never
        // compared.
        if (v == topView.getBackView()) {
            activity.goBack();
        } else if (id == R.id.get_code_button) {
            InputUtil.hideSoftInput(activity);
            final String phone = phoneEdit.getText().toString().trim();
            int phoneLen = phone.length();
            // Both checks must pass: StringUtil must accept the number, and the trimmed text must
            // be exactly 11 characters. A 10-digit entry gets a toast and no request.
            if (!StringUtil.isPhoneNumber(phone) || phoneLen != 11) {
                Toast.makeText(activity, activity.getString(R.string.getpwview_1), Toast.LENGTH_SHORT).show();
                return;
            }
            // Any number other than the stored mobile needs confirmation first, including every
            // number when AppConfig.mobile is null. Button 1 sends the request, button 2 cancels
            // the dialog, and other values do nothing.
            if (!phone.equals(AppConfig.mobile)) {
                activity.showDialog(new DialogCallback() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent e) {
                        return false;
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }

                    @Override
                    public void onDialogClick(DialogInterface dialog, int type, int button, String key) {
                        switch (button) {
                            case 1: {
                                dialog.dismiss();
                                final NetTask smsRequest = buildSmsRequest(phone, 5, "find");
                                RequestManager.getInstance().addRequest(smsRequest);
                                loadingView.setVisibility(VISIBLE);
                                break;
                            }
                            case 2:
                                dialog.cancel();
                                break;
                            default:
                        }
                    }

                    @Override
                    public Object getData(String key) {
                        return null;
                    }
                }, 0, null, activity.getString(R.string.find_tips),
                		activity.getString(R.string.tip_title),
                		activity.getString(R.string.allow),
                		activity.getString(R.string.cancel),
                		"", "");
            } else {
                // The number matches the account, so the same type-5 "find" request is queued
                // without a dialog.
                final NetTask smsRequest = buildSmsRequest(phone, 5, "find");
                RequestManager.getInstance().addRequest(smsRequest);
                loadingView.setVisibility(VISIBLE);
            }
        } else if (id == R.id.call_tel_button) {
            // Without CALL_PHONE no call intent is started; a dialog shows a message instead.
            if (InputUtil.hasPermission(Manifest.permission.CALL_PHONE, activity)) {
                Intent callIntent = new Intent(
                        "android.intent.action.CALL",
                        Uri.parse("tel:" + activity.getString(R.string.norrobex_phone)));
                activity.startActivity(callIntent);
            } else {
                String message = getResources().getString(R.string.getpwview_2);
                activity.showDialog(-2090, null, message,
                        activity.getString(R.string.tip_title),
                        activity.getString(R.string.sure),
                        activity.getString(R.string.cancel),
                        "", "");
            }
        }
    }

    /**
     * Uses '?' when the base URL has no query and '&' otherwise, so existing parameters are kept.
     * For phone p, type 5 and item "find" it appends
     * FT_USER_MOBILE=p&FT_USER_SMSFID=5&FT_USER_FRID=1201&FT_USER_TYPE=find. It also sets the
     * listener, so callers only need to queue the task.
     */
    public NetTask buildSmsRequest(String phone, int type, String item) {
        final String url1 = AppConfig.serverConfig.getSmsDownUrl();
        StringBuffer url = new StringBuffer(url1);
        if (-1 == url1.indexOf('?')) {
            url.append('?');
        } else {
            url.append('&');
        }
        url.append("FT_USER_MOBILE=" + phone).append("&FT_USER_SMSFID=" + type).append("&FT_USER_FRID=" + 1201).append("&FT_USER_TYPE=" + item);
        NetTask netTask = new NetTask(url.toString(), ProtocolType.SMS_DOWN_PARSER);
        smsPhone = phone;
        netTask.setListener(this);
        return netTask;
    }

    @Override
    public boolean isCanceled() {
        return false;
    }

    @Override
    public void onNetworkError(ProtocolRequest protocolrequest) {
        // Listener callbacks post their UI work to the UI thread before showing a toast.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, R.string.net_error_tip, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onError(ProtocolRequest protocolrequest) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, R.string.net_error_tip, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onResponse(ProtocolRequest protocolrequest, Control control) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                StatusResponse response = (StatusResponse) control;
                String respStr = response.getResponse();
                // On failure, the text after the last ':' is kept minus its final character, and
                // quotes become spaces. For example {"msg":"bad code"} becomes " bad code ". With
                // no ':' the text is used whole.
                if (!response.success) {
                    int i = respStr.lastIndexOf(':');
                    if (i != -1) {
                        respStr = respStr.substring(i + 1, respStr.length() - 1).replace('\"',
                                ' ');
                    }
                    i = respStr.length();
                    char[] message = respStr.toCharArray();
                    String tip = CharUtil.fromChars(message, 0, i);
                    activity.showDialog(-2097, null, tip,
                            activity.getString(R.string.tip_title),
                            activity.getString(R.string.sure),
                            activity.getString(R.string.cancel),
                            "", "");
                } else {
                    // Success moves to the verify step with the number stored when the request was
                    // built.
                    String phone = smsPhone;
                    activity.showVerifyStep(phone);
                }
            }
        });
    }

    @Override
    public void onFinish(ProtocolRequest protocolrequest) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hides the loading view that onClick showed when it queued the request.
                loadingView.setVisibility(GONE);
            }
        });
    }
}
