package com.norrobex.user;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.account.AccountManager;
import com.norrobex.net.NetTask;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.protocol.ProtocolType;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.ActionResult;
import com.norrobex.protocol.control.dataControl.ResultInfo;
import com.norrobex.protocol.control.message.LoginInfo;
import com.norrobex.protocol.control.message.UserInfo;
import com.norrobex.util2.InputUtil;
import com.norrobex.util2.IntentUtils;
import com.norrobex.util2.StringUtil;
import com.norrobex.util2.ToastUtil;
import com.norrobex.view.LoadingView;
import com.norrobex.view.TopView;
import com.jb.request.RequestFactory;
import com.jiubang.sms.DialogCallback;
import com.jiubang.sms.LoadingHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jb.activity.mbook.R;

/**
 * Second registration step: takes the SMS code and a password for the phone number and registers.
 * It listens both to network results and, through DialogCallback, to SMS data that fills in the
 * code by itself.
 */
public class PhoneCodeView extends LinearLayout implements RequestListener, DialogCallback{
	private PhoneRegisterActivity activity;
	private LayoutInflater inflater = null;
	
	private LoadingView loadingView;
	private EditText phoneCodeEdit = null;
	private EditText pwdCodeEdit = null;
	private Button okButton = null;
	private Button sendButton = null;
	private ImageView pwdShowButton = null;
	private TextView phoneNumText = null;
	private Timer countdownTimer = null;
	private CountdownTask countdownTask = null;
	private int countdownSeconds = 60;
	private boolean pwdVisible = false;
	private Drawable enabledDrawable = null; //可用
	private Drawable disabledDrawable = null; //不可用
	
	private int  savedInputType = -1;
	private String phone;
	private LoadingHelper sessionManager;
	private String accountKey = "";
	private String secretKey = "";
	
	/**
	 * initViews must run first, since it starts the resend countdown. initSession then registers
	 * this view for incoming SMS data.
	 */
	public PhoneCodeView(PhoneRegisterActivity a, String phoneNum){
		super(a);
		this.activity = a;
		this.phone = phoneNum;
		initViews();
		initSession();
	}
	
	/**
	 * Clears only the code field and registers for SMS data again. The password is kept.
	 */
	public void resetInput(){
		phoneCodeEdit.setText("");
		initSession();
	}
	
	public void setPhone(String phoneNum){
		this.phone = phoneNum;
		phoneNumText.setText(this.phone);		
	}
	
	private void initViews(){
		this.setBackgroundColor(getResources().getColor(R.color.sys_view_bg));
		this.inflater = LayoutInflater.from(activity);
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		this.setOrientation(LinearLayout.VERTICAL);
		View view = inflater.inflate(R.layout.mb_phone_register_code_layout,this);
		
		loadingView = (LoadingView) view.findViewById(R.id.progressbarview);
		phoneCodeEdit = (EditText)view.findViewById(R.id.phonecode_edit);
		pwdCodeEdit = (EditText)view.findViewById(R.id.pwdcode_edit);
		okButton = (Button)view.findViewById(R.id.ok_button);
		sendButton = (Button)view.findViewById(R.id.button_send);
		pwdShowButton = (ImageView)view.findViewById(R.id.pwd_show);
		TopView top = (TopView)view.findViewById(R.id.topview);
		top.setBacktTitle(R.string.phoneregistercodeview_1);
		top.getBackView().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				releaseSession();
				activity.goBack();
			}
		});
		
		phoneNumText = (TextView)view.findViewById(R.id.text_num);
		phoneNumText.setText(phone);
		
		disabledDrawable = activity.getResources().getDrawable(R.drawable.mb_yanzhen_button_un);
		enabledDrawable = activity.getResources().getDrawable(R.drawable.mb_button_sel);
		
		// The send button starts disabled. It only becomes clickable once CountdownTask reaches
		// its last tick.
		startCountdown(); //开始倒计时(按照时间重发短信码)
		sendButton.setBackgroundDrawable(disabledDrawable);
		
		okButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputUtil.hideSoftInput(activity);
				String code = phoneCodeEdit.getText().toString().trim();
				String pwd = pwdCodeEdit.getText().toString().trim();
				
				if(code.equals("")){
					ToastUtil.show(activity, activity.getString(R.string.coldloginview_1), 1);
					return;
				}
				
				// isValidLength rejects an empty password or one over 50 GBK bytes.
				// isValidPassword then narrows it to 6 to 30 letters or digits.
				if(!isValidLength(pwd)){
					ToastUtil.show(activity, activity.getString(R.string.phoneregistercodeview_2), 1);
					return;
				}
				
				if(pwd.equals("")){
					ToastUtil.show(activity, activity.getString(R.string.phoneregistercodeview_2), 1);
					return;
				}
				
				if(!isValidPassword(pwd)){
					ToastUtil.show(activity, activity.getString(R.string.phoneregistercodeview_3), 1);
					return;
				}
				
				ToastUtil.cancel();
				
				if(code.equals("")){
					activity.showDialog(-2090, null,
							getResources().getString(R.string.error_check_code_null), activity.getString(R.string.tip_title),
							activity.getString(R.string.sure), activity.getString(R.string.cancel), 
							"", "");
					return;
				}
				if(!isValidPassword(pwd)){
					activity.showDialog(-2090, null,
							getResources().getString(R.string.error_password), activity.getString(R.string.tip_title),
							activity.getString(R.string.sure), activity.getString(R.string.cancel), 
							"", "");
					return;
				}
				
				NetTask task = buildRegisterRequest(phone, pwd, code);
				task.setListener(PhoneCodeView.this);
				task.send();
				loadingView.setVisibility(View.VISIBLE);				
			}
		});
		
		sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This click is only possible after the countdown has stopped and nulled the
				// timer, so startCountdown below builds a fresh one.
				NetTask task = RequestFactory.createCodeTask(phone);
				task.setListener(PhoneCodeView.this);
				task.send();
				resetCountdown();
				startCountdown(); //开始倒计时(按照时间重发短信码)
				sendButton.setBackgroundDrawable(disabledDrawable);
			}
		});
		
		phoneCodeEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String phoneStr = phoneCodeEdit.getText().toString().trim();
				if(!hasFocus){
					if(phoneStr.equals("")){
						ToastUtil.show(activity, activity.getString(R.string.coldloginview_1), 1);
					}else{
						ToastUtil.cancel();
					}
				}else{
					ToastUtil.cancel();
				}
			}
		});
		
		pwdCodeEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String pwd = pwdCodeEdit.getText().toString().trim();
				if(!hasFocus){
					if(!isValidLength(pwd)){
						ToastUtil.show(activity, activity.getString(R.string.phoneregistercodeview_2), 1);
					}else if(pwd.equals("")){
						ToastUtil.show(activity, activity.getString(R.string.phoneregistercodeview_2), 1);
					}else if(pwd.length() > 30 || pwd.length() < 6 || !isValidPassword(pwd)){
						ToastUtil.show(activity, activity.getString(R.string.phoneregistercodeview_4), 1);
					}else{
						if(!StringUtil.isNumeric(pwd) ||	!isValidPasswordInput(pwd)){
							ToastUtil.show(activity, activity.getString(R.string.phoneregistercodeview_3), 1);
						}
					}
				}else{
					ToastUtil.cancel();
				}
			}
		});
		
		pwdCodeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable input) {
				String inputStr = input.toString();
				if(!StringUtil.isNumeric(inputStr))
					if(isValidPasswordInput(inputStr)){
						ToastUtil.cancel();
					}
			}
		});
		
		pwdShowButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(pwdVisible){
					pwdShowButton.setImageResource(R.drawable.mb_pwd_hide);
					pwdVisible = false;
					pwdCodeEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}else{
					pwdShowButton.setImageResource(R.drawable.mb_pwd_show);
					pwdVisible = true;
					pwdCodeEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
			}
		});
		
		// Brings the icon and the masking in line with pwdVisible at start. The default is false,
		// so the password starts masked.
		if(pwdVisible){
			pwdShowButton.setImageResource(R.drawable.mb_pwd_show);
			pwdCodeEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}else{
			pwdShowButton.setImageResource(R.drawable.mb_pwd_hide);
			pwdCodeEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}
	
	public NetTask buildRegisterRequest(String phone, String pwd, String code) {
		String source = getResources().getString(R.string.coldloginview_2);
		NetTask task = RequestFactory.createRegisterTask(phone, source, pwd, code);
		return task;
	}
	
	public void resetCountdown(){
		countdownSeconds = 60;
	}

	
	/**
	 * The null check keeps repeated calls from stacking timers. The first tick comes after 1 s,
	 * then one every 1 s.
	 */
	private void startCountdown(){
		if(countdownTimer == null){
			countdownTimer = new Timer();
			countdownTask = new CountdownTask();
			countdownTimer.scheduleAtFixedRate(countdownTask, 1000, 1000);
		}
	}
	
	private void stopCountdown(){
		// A cancelled Timer cannot be scheduled again, so it is nulled and startCountdown creates
		// a new one.
		if(countdownTimer != null){
			countdownTimer.cancel();
			countdownTimer = null;
		}
	}
	
	/**
	 * This runs on the timer thread, and every view change is posted to the UI thread. Starting
	 * from 60, ticks show 60 down to 0, which is 61 ticks. The next tick sees -1 and enables the
	 * button, about 62 s after start.
	 */
	class CountdownTask extends TimerTask{
		@Override
		public void run() {
			if(countdownSeconds >= 0){ //不小于0的时候进行显示
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						sendButton.setText((activity.getString(R.string.edituserinfoactivity_6) +
								countdownSeconds+activity.getString(R.string.edituserinfoactivity_7)));
						countdownSeconds--;
						sendButton.setClickable(false);
						if(countdownSeconds <= 0){
							sendButton.setBackgroundDrawable(disabledDrawable);
						}
					}
				});
			}else{ //最后一次
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						sendButton.setText(activity.getString(R.string.edituserinfoactivity_8));
						sendButton.setClickable(true);
						sendButton.setBackgroundDrawable(enabledDrawable);
					}
				});
				stopCountdown();
			}
		}
	}
	
	/**
	 * The old number is read before it is overwritten, so the broadcast carries the previous id.
	 * closePage is called without waiting for the book list request.
	 */
	private void saveLoginInfo(LoginInfo info){		
		String oldGgnum = AppConfig.getUserId();
		AppConfig.setGgNum(info.getUserInfo().getUserId());
		AppConfig.loginUserName = info.getDisplayName();
		AppConfig.mobile = info.getUserInfo().getMobile(); //手机号设置
		AppConfig.sid = info.getUserInfo().getSid();
		AppConfig.password = info.getPassword();
		
		// bindPhone is only changed when the server returns a non-empty mobile.
		if(AppConfig.mobile != null && !AppConfig.mobile.equals(""))
			AppConfig.boundMobile = AppConfig.mobile;
		
		AccountManager.getInstance().onAccountChanged();
		
		Intent intent = new Intent();
		intent.setAction("action_ggnum_chg");
		intent.putExtra("oldggnum", oldGgnum);
		activity.sendBroadcast(intent);
		
		//获取包月书籍ID列表
		ProtocolRequest req = new ProtocolRequest(4486);
		req.setProtocolType(ProtocolType.MONTHLY_BOOKLIST);
		req.setListener(new RequestListener() {
			@Override
			public boolean isCanceled() {
				return false;
			}
			@Override
			public void onError(ProtocolRequest request) {}		
			@Override
			public void onNetworkError(ProtocolRequest request) {}		
			@Override
			public void onFinish(ProtocolRequest request) {}
			@Override
			public void onResponse(ProtocolRequest request, Control control) {
				ResultInfo result = (ResultInfo)control;
				String bookIdsStr = result.getMessage();
				// The book id list is replaced only when the message is non-empty. Each
				// comma-separated entry must parse as an int.
				if(bookIdsStr != null && bookIdsStr.length() != 0){
					String strs[] = bookIdsStr.split(",");
					int length = strs.length;
					if(length>0){
						AppConfig.monthlyBookIds = new ArrayList<Integer>();
						for(int i=0;i<length;i++){
							String bookId = strs[i];
							AppConfig.monthlyBookIds.add( Integer.parseInt(bookId));
						}
					}
				}
			}
		},true);
		req.send();
		activity.closePage();
	}
	
	private boolean isValidPassword(String pwd){
		// matches needs the whole string to fit, so this is 6 to 30 ASCII letters or digits and
		// nothing else.
		return (pwd.matches("[A-Za-z0-9]{6,30}"));
	}
	
	private boolean isValidPasswordInput(String pwd){
		return (pwd.matches("[A-Za-z0-9]{6,30}"));
	}
	
	/**
	 * Counts GBK bytes, not characters. Re-decoding the bytes as ISO8859_1 gives one char per
	 * byte. For example, "abc" counts 3, and each CJK character counts 2. The result is true only
	 * for 1 to 50 bytes, and false if the encoding is unavailable.
	 */
	private boolean isValidLength(String inputStr){
		try {
			String iso = new String(inputStr.getBytes("GBK"),"ISO8859_1");
			int len = iso.length();
			if(len > 0 && len <= 50)
				return true;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public boolean isCanceled() {
		return false;
	}

	@Override
	public void onNetworkError(ProtocolRequest request) {}

	@Override
	public void onError(ProtocolRequest request) {}

	@Override
	public void onResponse(ProtocolRequest request, Control control) {
		// Network results may arrive off the UI thread, so all view work is posted.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(control instanceof LoginInfo){
					LoginInfo info = (LoginInfo)control;
					String msg = info.getMsg();
					
					// Success means "200" appears anywhere in the message.
					if(-1 != msg.indexOf("200")){
						AccountManager.getInstance().setLoggedIn(true);
						saveLoginInfo(info);
						
						UserInfo userInfo = info.getUserInfo();
						String gsyn = IntentUtils.buildUrl(4479);
						gsyn = IntentUtils.setParam(gsyn, "imei", AppConfig.imei);
						gsyn = IntentUtils.setParam(gsyn, "mac", AppConfig.mac);
						gsyn = IntentUtils.setParam(gsyn, "gg", userInfo.getUserId());
						gsyn = IntentUtils.setParam(gsyn, "imsi", AppConfig.imsi);
						if (userInfo.getMobile() != null)
							gsyn = IntentUtils.setParam(gsyn, "phone", userInfo.getMobile());
						else 
							gsyn = IntentUtils.setParam(gsyn, "phone", "");
						gsyn = IntentUtils.setParam(gsyn, "loginclass", 2);
						ProtocolRequest req = new ProtocolRequest(gsyn);
						req.setProtocolType(ProtocolType.ACTION_RESULT);
						req.setListener(new RequestListener() {
							@Override
							public boolean isCanceled() {
								return false;
							}
							@Override
							public void onError(ProtocolRequest request) {}		
							@Override
							public void onNetworkError(ProtocolRequest request) {}		
							@Override
							public void onFinish(ProtocolRequest request) {}
							@Override
							public void onResponse(ProtocolRequest request, Control control) {
								if(control != null){
									ActionResult res = (ActionResult)control;
									// The token is only taken when the flag is 1. It is kept in
									// AppConfig and also saved through AccountManager.
									if(1 == res.getFlag()){
										AppConfig.token = res.getToken();
										AccountManager.getInstance().saveToken(AppConfig.token);
									}
								}
							}
						});
						req.send();
						gsyn = IntentUtils.buildUrl(1, 2);
						new NetTask(gsyn, ProtocolType.NOTPARSER).send();
						
					}else{
						// The dialog shows the message without its first four characters, so msg
						// must be at least four long.
						String msgStr = msg.substring(4);
						activity.showDialog(-2090, null,
								msgStr, activity.getString(R.string.tip_title),
								activity.getString(R.string.sure), activity.getString(R.string.cancel), 
								"", "");
						// The password field's input type is stored before switching both fields
						// to plain text. Focus then moves to the OK button.
						savedInputType = pwdCodeEdit.getInputType();
						pwdCodeEdit.setInputType(InputType.TYPE_CLASS_TEXT);
						pwdCodeEdit.clearFocus();
						
						phoneCodeEdit.setInputType(InputType.TYPE_CLASS_TEXT);
						phoneCodeEdit.clearFocus();
						okButton.requestFocus();
					}
				}
			}
		});
	}

	@Override
	public void onFinish(ProtocolRequest request) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Runs after every request, so the spinner is hidden whatever the outcome.
				loadingView.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	public boolean isDismissOnTouchOutside() {
		return true;
	}

	@Override
	public void onSmsReceived(String key, final String data) {
		String s = StringUtil.decrypt(data, secretKey);
		if(s != null && s.length() > 0){
			final String text=s;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					phoneCodeEdit.setText(text);
					pwdCodeEdit.setSelected(true);
				}
			});
			releaseSession();
		}
	}

	@Override
	public void onDialogResult(int action, String ctrl, String extra) {}
	
	private void releaseSession(){
		if(sessionManager != null)
			sessionManager.dismiss(activity);
	}
	
	/**
	 * The account key defaults to the general one and is replaced for operatorType 1 or 2. The old
	 * session is released first, so only one registration is active.
	 */
	private void initSession(){
		secretKey = AppConfig.serverConfig.getVerifyCodePattern();
		accountKey = AppConfig.serverConfig.getRegisterVerifyMessage();
		if(AppConfig.operatorType == 1){
			accountKey = AppConfig.serverConfig.getRegisterVerifyMessage();
		}else if(AppConfig.operatorType == 2){
			accountKey = AppConfig.serverConfig.getRegisterVerifyMessage();
		}
		
		releaseSession();
		sessionManager = LoadingHelper.getInstance();
		sessionManager.show(activity, "", accountKey, this);
	}
}
