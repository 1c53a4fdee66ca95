/*
 * Collects the old password and a new one typed twice, checks them locally, sends a change request
 * to the server, and then applies the reply. Each show() clears the fields. When the stored
 * password equals a fixed default, show() also hides the old-password row and fills in that value.
 * Pressing ok in onClick validates the input and queues a NetTask with this dialog as its
 * listener. onResponse reads a result code and, on success, stores the new password before
 * dismissing. A dark mask over the content follows night mode.
 */
package com.norrobex.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norrobex.AppConfig;
import com.norrobex.net.NetTask;
import com.norrobex.net.NetUtil;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.ProtocolType;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.message.LoginInfo;
import com.norrobex.account.AccountManager;
import com.norrobex.session.SessionCache;
import com.norrobex.stats.Analytics;
import com.norrobex.util2.DensityUtil;
import com.norrobex.util2.InputUtil;

import java.io.UnsupportedEncodingException;

import jb.activity.mbook.R;
import jb.activity.mbook.utils.StatusBarUtil;

/**
 * Serves as the click listener for both buttons and as the RequestListener for the request it
 * sends, so the server reply comes back to this same instance.
 */
public class ChangePasswordDialog extends Dialog 
	implements android.view.View.OnClickListener, RequestListener {
	
	private Button okButton = null;
	private Button cancelButton = null;
	private EditText oldPasswordEdit;
	private EditText newPasswordEdit;
	private EditText confirmPasswordEdit;
	private Activity activity;
	private ViewGroup rootLayout;
	private View maskView;
	/**
	 * Measured size of root_layout, set only when the runnable posted in initView runs after
	 * layout; until then both are zero.
	 */
	private int rootHeight;
	private int rootWidth;

	public ChangePasswordDialog(Context context) {
		super(context, R.style.dialog_tran);
		// The cast needs an Activity, and any other Context throws ClassCastException here; the
		// activity is used later for the keyboard, the network check and runOnUiThread.
		activity = (Activity) context;
		initView();
	}
	
	public void initView() {
		View v = LayoutInflater.from(getContext()).inflate(R.layout.mb_modify_password_dialog, null);
		LinearLayout bgLayout = (LinearLayout) v.findViewById(R.id.bglayout);
		// Orientation 2 is landscape: the card is then narrowed to DensityUtil.dialogWidth and
		// centered (gravity 17), while in portrait it keeps the layout's own width.
		if (getContext().getResources().getConfiguration().orientation == 2) {
			FrameLayout.LayoutParams fl = null;  
			int layoutWidth = (int) DensityUtil.dialogWidth;  
			fl = new FrameLayout.LayoutParams(layoutWidth, -2);
			fl.gravity = 17;
			bgLayout.setLayoutParams(fl);
		}
		// Gravity 80 docks the window at the bottom; with width -1 and height -2 below, it spans
		// the screen width and wraps its content height.
		getWindow().setGravity(80);
		setCanceledOnTouchOutside(true);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(v);
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
		wmlp.width = -1;
		wmlp.height = -2;
		okButton = (Button) findViewById(R.id.button_ok);
		cancelButton = (Button) findViewById(R.id.button_cancel);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		oldPasswordEdit = (EditText) findViewById(R.id.oldpwd_edit);
		newPasswordEdit = (EditText) findViewById(R.id.newpwd_edit);
		confirmPasswordEdit = (EditText) findViewById(R.id.newpwd_editcheck);
		rootLayout = (ViewGroup) findViewById(R.id.root_layout);
		// Posted so it runs after the first layout pass, when getMeasuredHeight returns the real
		// height used to size the mask.
		rootLayout.post(new Runnable() {
			@Override
			public void run() {
				rootWidth = rootLayout.getMeasuredWidth();
				rootHeight = rootLayout.getMeasuredHeight();
				// Dark overlay laid over the measured dialog area
				if (maskView == null) {
					maskView = new View(getContext());
					maskView.setBackgroundColor(getContext().getResources().getColor(R.color._B5000000));
					if (StatusBarUtil.isNightMode(getContext())) {
						maskView.setVisibility(View.VISIBLE);
					} else {
						maskView.setVisibility(View.GONE);
					}
					
				}
				rootLayout.addView(maskView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,rootHeight));
			}
		});
	}
	
	@Override
	public void show() {
		super.show();
		// The old-password row is hidden only when the stored password equals the fixed default.
		// The same value goes into the field so the empty-old-password check in onClick still
		// passes.
		if (AppConfig.password.equals("norrobex")) {
			oldPasswordEdit.setText("norrobex");
			LinearLayout oldpwdLayout = (LinearLayout) findViewById(R.id.oldpwd);
			ImageView oldpwdLine = (ImageView) findViewById(R.id.oldpwd_edit_line);
			oldpwdLayout.setVisibility(View.GONE);
			oldpwdLine.setVisibility(View.GONE);
		} else {
			oldPasswordEdit.setText("");
			LinearLayout oldpwdLayout = (LinearLayout) findViewById(R.id.oldpwd);
			ImageView oldpwdLine = (ImageView) findViewById(R.id.oldpwd_edit_line);
			oldpwdLayout.setVisibility(View.VISIBLE);
			oldpwdLine.setVisibility(View.VISIBLE);
		}
		// Cleared on every show so a reopened dialog never keeps earlier input.
		newPasswordEdit.setText("");
		confirmPasswordEdit.setText("");
		newPasswordEdit.clearFocus();
		confirmPasswordEdit.clearFocus();
		// The mask exists only after the first posted layout pass, so on the first show this is
		// skipped and initView sets its visibility instead.
		if (maskView != null) {
			if (StatusBarUtil.isNightMode(getContext())) {
				maskView.setVisibility(View.VISIBLE);
			}else{
				maskView.setVisibility(View.GONE);
			}
		}
	}
	
	// Length of the GBK-encoded bytes must be between 1 and 50
	public static boolean isValidLength(String pwd) {
        try {
            // ISO8859_1 maps each byte to one char, so the length equals the GBK byte count: "ab1"
            // gives 3, while each CJK character counts as 2.
            String s = new String(pwd.getBytes("GBK"), "ISO8859_1");
            int len = s.length();
            if(len > 0 && len <= 50) {
                return true;
            }
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        } 
        return false;
    }
	
	public static boolean isValidPassword(String pwd) {
		// matches needs the whole string to fit, so "abc123" passes, while "abc12" (five
		// characters) and "abc_123" fail.
		return pwd.matches("[A-Za-z0-9]{6,30}");
    }

	@Override
	public void onClick(View v) {
		// Checks run in a fixed order and stop at the first failure with a short toast (duration
		// 0): empty old password, bad new or confirm length, new password not 6 to 30 letters or
		// digits, then a mismatch.
		if (v == okButton) {
			String oldPassword = oldPasswordEdit.getText().toString().trim();
			String newPassword = newPasswordEdit.getText().toString().trim();
			String confirmPassword = confirmPasswordEdit.getText().toString().trim();
			if(oldPassword.equals("")) {
				Toast.makeText(getContext(), getContext().getString(R.string.modifynicknamedialog_2), 0).show();
				return;
			}
			if(!isValidLength(newPassword) || newPassword.equals("") || confirmPassword.equals("")) {
				Toast.makeText(getContext(), getContext().getString(R.string.phoneregistercodeview_2), 0).show();
				return;
			}
			if(!isValidPassword(newPassword)) {
				Toast.makeText(getContext(), getContext().getString(R.string.phoneregistercodeview_4), 0).show();
				return;
			}
			if(!newPassword.equals(confirmPassword) && !confirmPassword.equals("")) {
				Toast.makeText(getContext(), R.string.modifynicknamedialog_3, 0).show();
				return;
			}
			if(newPassword.equals(confirmPassword) && !confirmPassword.equals("")) {
				InputUtil.hideSoftInput(activity);
				// With no network the request is never queued, and only a toast is shown.
				boolean isNetConn = NetUtil.getNetworkType(activity) != NetUtil.NET_NONE;
				if(isNetConn) {
					// The user id goes in the query string, joined with '?' or '&' depending on
					// whether the URL already has a query; both passwords go in the request body.
					String urlStr = AppConfig.serverConfig.getPassChangeUrl();
					StringBuffer sb = new StringBuffer(urlStr);
					if(-1 == urlStr.indexOf('?')) {
						sb.append('?');
					} else {
						sb.append('&');
					}
					sb.append("FT_USER_GGID=" + AppConfig.getUserId());
					NetTask task = new NetTask(sb.toString(), ProtocolType.CHANGE_PW);
					task.addBodyParam("FT_USER_OLDPASS", oldPassword);
					task.addBodyParam("FT_USER_NEWPASS", newPassword);
					task.setListener(this);
					RequestManager.getInstance().addRequest(task);
				} else {
					Toast.makeText(getContext(), R.string.net_error_tip, 0).show();
				}
			}
		} else if (v == cancelButton) {
			// Focus listeners are removed before the dialog closes so none fire while the keyboard
			// is hidden and the dialog is torn down.
			if (oldPasswordEdit != null) {
				oldPasswordEdit.setOnFocusChangeListener(null);
			}
			if (newPasswordEdit != null) {
				newPasswordEdit.setOnFocusChangeListener(null);
			}
			if (confirmPasswordEdit != null) {
				confirmPasswordEdit.setOnFocusChangeListener(null);
			}
			InputUtil.hideSoftInput(activity);
			this.dismiss();
		}
	}

	@Override
	public boolean isCanceled() {
		// Returns false every time, so this listener never reports itself as canceled.
		return false;
	}

	@Override
	public void onNetworkError(ProtocolRequest request) {
	}

	@Override
	public void onError(ProtocolRequest request) {
	}

	@Override
	public void onResponse(ProtocolRequest request, final Control control) {
		// A null control or any other Control type is ignored, with no feedback to the user.
		if (control != null && control instanceof LoginInfo) {
			// Views and toasts are touched only inside runOnUiThread, so this works on whichever
			// thread delivers the response.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The first three characters hold the result code
					String msg = ((LoginInfo)control).getMsg().substring(0, 3);
					// "100" means success. "403" puts an extra message before the generic error,
					// and any other code shows only the generic error. getMsg must return at least
					// three characters, or substring throws.
					if (msg.equals("100")) {
						// The new password is read back from the edit field, which still holds it
						// because dismiss runs afterwards.
						AppConfig.password = newPasswordEdit.getText().toString().trim();
						AccountManager.getInstance().onAccountChanged();
						SessionCache.refresh();
						Toast.makeText(getContext(), activity.getString(R.string.change_pw_success), 0).show();
						dismiss();
						Analytics.onEvent("account_modify_pw_dialog");
					} else {
						if(msg.equals("403")) {
							Toast.makeText(getContext(), getContext().getString(
									R.string.modifynicknamedialog_4 )+ activity.getString(R.string.change_pw_error), 0).show();
						} else {
							Toast.makeText(getContext(), activity.getString(R.string.change_pw_error), 0).show();
						}
					}
				}
			});
		}
	}

	@Override
	public void onFinish(ProtocolRequest request) {
	}
	
	@Override
	public void dismiss(){
		// The keyboard is hidden before super.dismiss, while the focused view is still attached.
		InputUtil.hideSoftInput(getContext(), getCurrentFocus());
		super.dismiss();
	}

}
