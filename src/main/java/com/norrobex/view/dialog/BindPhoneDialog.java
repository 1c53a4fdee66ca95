/*
 * Shows a bottom-anchored dialog that binds a phone number to the current user in two steps: a
 * send tap validates the number and asks the server to text a code, and an OK tap submits that
 * code with the stored number. The dialog is the listener for both the code-sending request and a
 * protocol-100 config request fired at construction. It tells them apart by reply type and, for
 * errors, by protocol id. A successful send starts a Timer-driven 60-second resend countdown and
 * registers with LoadingHelper so an incoming SMS can fill the code field. The bind request has
 * its own listener, which sets bindSuccess and closes the dialog on success.
 */
package com.norrobex.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.net.NetTask;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.protocol.ProtocolType;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.ControlKey;
import com.norrobex.protocol.control.message.StatusResponse;
import com.norrobex.util2.DensityUtil;
import com.norrobex.util2.InputUtil;
import com.norrobex.util2.StringUtil;
import com.norrobex.util2.ToastUtil;
import com.jiubang.sms.DialogCallback;
import com.jiubang.sms.LoadingHelper;

import java.util.Timer;
import java.util.TimerTask;

import jb.activity.mbook.R;
import jb.activity.mbook.utils.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneDialog extends Dialog implements View.OnClickListener, RequestListener, DialogCallback {
	private Button okButton = null;
	private Button cancelButton = null;
	private Button sendButton = null;
	private EditText phoneInput = null;
	private EditText codeInput = null;
	/**
	 * Seconds shown on the send button; reset to 60 by startCountdown, read on the timer thread
	 * and decremented on the UI thread; going below zero ends the countdown.
	 */
	private int countdown = 60;
	private Timer timer = null;
	private CountdownTask countdownTask = null;
	/**
	 * Number accepted at the last send tap; the bind URL uses this field, so editing the input
	 * after sending does not change what gets bound.
	 */
	private String phone = "";
	/**
	 * Set to true only by a successful bind reply, just before dismiss; callers read it through
	 * getBindSuccess.
	 */
	private Boolean bindSuccess = false;
	private Activity activity;
	private ImageView closeButton;
	//赠送阅毛说明
	private TextView tipText;

	private int rootWidth;
	private int rootHeight;
	private ViewGroup rootLayout;
	/**
	 * Night-mode overlay added over the root layout once its height is known; visibility follows
	 * night mode here and again on every show.
	 */
	private View maskView;

	public BindPhoneDialog(Context context) {
		super(context, R.style.dialog_tran);
		// The context must be an Activity, or this cast throws; it is used for toasts and
		// runOnUiThread.
		activity = (Activity) context;
		initViews();
	}

	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View contentView = inflater.inflate(R.layout.mb_bind_phone_dialog, null);
		LinearLayout linearLayout = (LinearLayout) contentView.findViewById(R.id.bglayout);

		// In landscape the content block gets a fixed width from DensityUtil.dialogWidth and is
		// centred, instead of spanning the screen.
		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			int width = (int) DensityUtil.dialogWidth;
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER;
			linearLayout.setLayoutParams(lp);
		}

		getWindow().setGravity(Gravity.BOTTOM);
		setCanceledOnTouchOutside(true);
		// Must come before setContentView; Android rejects window features requested after content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(contentView);
		// Edits the window's attribute object before the dialog is shown, so the bottom-anchored
		// dialog spans the full width.
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.width = LayoutParams.MATCH_PARENT;
		layoutParams.height = LayoutParams.WRAP_CONTENT;

		okButton = (Button) findViewById(R.id.button_ok);
		okButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.button_cancel);
		cancelButton.setOnClickListener(this);

		sendButton = (Button) findViewById(R.id.button_send);
		sendButton.setOnClickListener(this);

		phoneInput = (EditText) findViewById(R.id.input_phone);
		codeInput = (EditText) findViewById(R.id.input_code);
		closeButton = (ImageView) findViewById(R.id.close);
		closeButton.setOnClickListener(this);
		
		tipText = (TextView) findViewById(R.id.giveCornTip);
		
		// Protocol-100 request for the msgWhenBindMobileSuccess config text; its reply arrives in
		// onResponse as a ControlKey, and onNetworkError skips its failures by checking id 100.
		ProtocolRequest protocolRequest = new ProtocolRequest(100);
		protocolRequest.addParam("tname", "SysConfigInfo");
		protocolRequest.addParam("sysConfigInfoKey", "msgWhenBindMobileSuccess");
		protocolRequest.setProtocolType(ProtocolType.PROTOCOL_JSON_PARSRE);
		protocolRequest.setListener(this);
		protocolRequest.send();
		
		rootLayout = (ViewGroup) findViewById(R.id.root_layout);
		// Runs later on the view's queue, so the measured height is read after layout rather than
		// during construction.
		rootLayout.post(new Runnable() {
			@Override
			public void run() {
				rootWidth = rootLayout.getMeasuredWidth();
				rootHeight = rootLayout.getMeasuredHeight();
				if (null == maskView) {
					maskView = new View(getContext());
					maskView.setBackgroundColor(getContext().getResources().getColor(R.color._B5000000));
					if(StatusBarUtil.isNightMode(getContext())){
						maskView.setVisibility(View.VISIBLE);
					}else{
						maskView.setVisibility(View.GONE);
					}
				}
				// The mask's height is fixed to the root height measured at this moment; its width
				// matches the parent.
				rootLayout.addView(maskView, new LayoutParams(LayoutParams.MATCH_PARENT, rootHeight));
			}
		});
	}

	@Override
	public void onClick(View view) {
		if (view == sendButton) {
			String phone = phoneInput.getText().toString().trim();
			if (StringUtil.isPhoneNumber(phone)) {
				// Disabled until the request fails or the countdown ends, so repeated taps cannot
				// fire duplicate SMS requests.
				sendButton.setClickable(false);
				this.phone = phone;
				NetTask netTask = buildSmsUrl(phone);
				netTask.setListener(this);
				netTask.send();
			} else {
				ToastUtil.show(activity, activity.getString(R.string.bindphonedialog_1));
			}
		} else if (view == okButton) {
			String code = codeInput.getText().toString().trim();
			// Checks the number stored by the last accepted send tap, not the current field
			// contents.
			if (!StringUtil.isPhoneNumber(this.phone)) {
				ToastUtil.show(activity, activity.getString(R.string.bindphonedialog_1));
			} else if (!StringUtil.isValidSmsCode(code)){
				ToastUtil.show(activity, activity.getString(R.string.bindphonedialog_2));
			} else {
				NetTask netTask = buildBindUrl(code);
				// A separate listener keeps bind replies out of this dialog's onResponse, which
				// treats any StatusResponse as the result of sending the code.
				netTask.setListener(new RequestListener() {
					@Override
					public boolean isCanceled() {
						return false;
					}

					@Override
					public void onNetworkError(ProtocolRequest request) {
						// Network failures fall through to onError's generic toast; the send
						// button is not touched on this path.
						onError(request);
					}

					@Override
					public void onResponse(ProtocolRequest request,
							Control ctrl) {
						// Replies other than StatusResponse are ignored; UI updates are posted to
						// the activity's UI thread.
						if (null != ctrl && ctrl instanceof StatusResponse) {
							final StatusResponse response = (StatusResponse) ctrl;
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// On success, dismiss also hides the keyboard and the loading
									// helper; on failure the server's message is shown and the
									// dialog stays open.
									if (response.success) {
										ToastUtil.show(activity, activity.getString(R.string.bindphonedialog_3));
										bindSuccess = true;
										dismiss();
									} else {
										ToastUtil.show(activity, response.parseMessageText());
									}
								}
							});
						}
					}

					@Override
					public void onFinish(ProtocolRequest request) {
						
					}

					@Override
					public void onError(ProtocolRequest request) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtil.show(activity, activity.getString(R.string.bindphonedialog_4));
							}
						});
					}
				});
				netTask.send();
			}
		} else if (view == cancelButton || view == closeButton) {
			dismiss();
		}
	}

	private NetTask buildSmsUrl(String phone) {
		String smsUrl = AppConfig.serverConfig.getSmsDownUrl();
		StringBuffer url = new StringBuffer(smsUrl);
		int splitSymbol = smsUrl.indexOf('?');
		if (-1 == splitSymbol) {
			url.append('?');
		} else {
			url.append('&');
		}
		url.append("FT_USER_MOBILE=" + phone).append("&FT_USER_SMSFID=3").append("&FT_USER_FRID=1201");
		return new NetTask(url.toString(), ProtocolType.SMS_DOWN_PARSER);
	}
	
	/**
	 * Uses the same separator rule and sends the user id, the stored phone and the typed code.
	 */
	private NetTask buildBindUrl(String code) {
		String reqUrl = AppConfig.serverConfig.getSmsBindUrl();
		StringBuffer url = new StringBuffer(reqUrl);
		int splitSymbol = reqUrl.indexOf('?');
		if (-1 == splitSymbol) {
			url.append('?');
		} else {
			url.append('&');
		}
		url.append("FT_USER_ID=" + AppConfig.getUserId()).append("&FT_USER_MOBILE=" + phone).append("&FT_USER_CHECKCODE=" + code);

		return new NetTask(url.toString(), ProtocolType.SMS_DOWN_PARSER);
	}

	@Override
	public boolean isCanceled() {
		return false;
	}

	@Override
	public void onNetworkError(final ProtocolRequest request) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Failures of the protocol-100 tip request stay silent; any other request shows an
				// error and re-enables the send button.
				if (request.getProtocolId() != 100) {
					ToastUtil.show(activity, activity.getString(R.string.bindphonedialog_5));
					sendButton.setClickable(true);
				}
			}
		});
	}

	@Override
	public void onError(ProtocolRequest request) {
		onNetworkError(request);
	}

	/**
	 * Serves the SMS-send request, which replies with a StatusResponse, and the protocol-100 tip
	 * request, which replies with a ControlKey.
	 */
	@Override
	public void onResponse(ProtocolRequest request, Control ctrl) {
		if (null != ctrl) {
			if(ctrl instanceof StatusResponse) {
				final StatusResponse response = (StatusResponse) ctrl;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (response.success) {
							ToastUtil.show(activity, activity.getString(R.string.bindphonedialog_6));
							// Registers for SMS autofill and starts the countdown; the send button
							// stays unclickable from the tap onward.
							requestSmsCode();
							startCountdown();
						} else {
							ToastUtil.show(activity, response.parseMessageText());
							sendButton.setClickable(true);
						}
					}
				});
			} else if(ctrl instanceof ControlKey) {
				final ControlKey controlKey = (ControlKey)ctrl;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// The key holds JSON whose "value" field is the tip; getString throws
							// JSONException when the field is missing, and that is only logged; an
							// empty value leaves the tip untouched.
							JSONObject jsonObject = new JSONObject(controlKey.getKey());
							String message = jsonObject.getString("value");
							if(message != null && !"".equals(message)) {
								tipText.setVisibility(View.VISIBLE);
								tipText.setText(message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}

	@Override
	public void onFinish(ProtocolRequest request) {

	}

	/**
	 * Runs on the Timer's background thread and posts each button update to the UI thread.
	 */
	class CountdownTask extends TimerTask {
		@Override
		public void run() {
			// Trace from 60: the first tick after 1 s shows 60 and drops to 59; the tick showing 0
			// drops it to -1; the next tick restores the label and clickability and stops the
			// timer, about 62 s after start.
			if (countdown >= 0) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						sendButton.setText(activity.getString(R.string.edituserinfoactivity_6) + countdown + activity.getString(R.string.edituserinfoactivity_7));
						countdown -- ;
						sendButton.setClickable(false);
						if (countdown <= 0) {
						}
					}
				});
			} else {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						sendButton.setText(R.string.edituserinfoactivity_8);
						sendButton.setClickable(true);
					}
				});
				// Cancelling from inside the running task is allowed; clearing the field lets a
				// later startCountdown create a fresh timer.
				stopCountdown();
			}
		}
	}

	/**
	 * Starts only when no timer exists, so another successful send during a countdown neither
	 * restarts nor resets it.
	 */
	private void startCountdown() {
		if (null == timer) {
			countdown = 60;
			timer = new Timer();
			countdownTask = new CountdownTask();
			timer.scheduleAtFixedRate(countdownTask, 1000, 1000);
		}
	}

	private void stopCountdown() {
		if (null != timer) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Returns the number stored at the last accepted send tap, or its initial value if none was
	 * accepted.
	 */
	public String getPhone() {
		return phone;
	}

	/**
	 * Hides the keyboard and the SMS loading helper before closing.
	 */
	@Override
	public void dismiss() {
		InputUtil.hideSoftInput(getContext(), getCurrentFocus());
		hideLoading();
		super.dismiss();
	}

	public Boolean getBindSuccess() {
		return bindSuccess;
	}

	@Override
	public boolean isDismissOnTouchOutside() {
		return true;
	}

	/**
	 * Pattern from server config used by extractSmsCode; bindUrl holds the verify-code message
	 * shown by LoadingHelper.
	 */
	private String smsPattern = "";
	private String bindUrl = "";
	
	@Override
	public void onSmsReceived(String phoneNumber, String smsContent) {
		// Only a non-empty extracted code fills the field and closes the loading helper; other
		// messages leave both as they are.
		final String code = StringUtil.extractSmsCode(smsContent, smsPattern);
		if (null != code && code.length() > 0) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					codeInput.setText(code);
				}
			});
			hideLoading();
		}
	}

	@Override
	public void onDialogResult(int action, String title, String msg) {

	}

	// Registers this dialog to receive the incoming verification SMS
	private void requestSmsCode() {
		smsPattern = AppConfig.serverConfig.getVerifyCodePattern();
		bindUrl = AppConfig.serverConfig.getVerifyCodeMessage();
		if (AppConfig.loginType == 1) {
			bindUrl = AppConfig.serverConfig.getVerifyCodeMessage();
		} else if (AppConfig.loginType == 2) {
			bindUrl = AppConfig.serverConfig.getVerifyCodeMessage();
		}
		// Dismisses any earlier helper, then shows the shared instance with this dialog as its
		// DialogCallback, whose onSmsReceived fills the code.
		if (null != loadingHelper) {
			loadingHelper.dismiss(activity);
		}
		loadingHelper = LoadingHelper.getInstance();
		loadingHelper.show(activity, "", bindUrl, this);
	}

	/**
	 * Does nothing if requestSmsCode never ran; the field is not cleared, so later calls dismiss
	 * the same helper again.
	 */
	private void hideLoading() {
		if (null != loadingHelper) {
			loadingHelper.dismiss(activity);
		}
	}

	private LoadingHelper loadingHelper;

	/**
	 * Reapplies night-mode visibility on every show; before the posted runnable has run the mask
	 * is null, and that runnable sets its visibility itself.
	 */
	@Override
	public void show() {
		super.show();
		if (null != maskView) {
			if(StatusBarUtil.isNightMode(getContext())){
				maskView.setVisibility(View.VISIBLE);
			}else{
				maskView.setVisibility(View.GONE);
			}
		}
	}
}
