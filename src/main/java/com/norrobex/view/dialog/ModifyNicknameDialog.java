/*
 * Shows a bottom-anchored dialog for editing the user's nickname, filled from the UserInfo each
 * time it is shown. OK trims the input: an empty value just closes the dialog, an invalid one
 * shows a toast, and a valid one is queued as protocol request 4489 through RequestManager, unless
 * there is no network. The reply goes to the caller's RequestListener, and nothing here closes the
 * dialog after sending, so any follow-up such as reading getNickname or dismissing happens there.
 * A night-mode mask is added once, after layout, only if night mode is on at that moment.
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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norrobex.net.NetUtil;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.data.UserInfo;
import com.norrobex.util2.DensityUtil;
import com.norrobex.util2.InputUtil;
import com.norrobex.util2.StringUtil;
import com.norrobex.util2.ToastUtil;

import jb.activity.mbook.R;
import jb.activity.mbook.utils.StatusBarUtil;

public class ModifyNicknameDialog extends Dialog implements View.OnClickListener {
	private Button okButton = null;
	private Button cancelButton = null;
	private EditText nicknameInput;
	/**
	 * Caller-supplied listener that receives the 4489 reply; this dialog never sees the outcome.
	 */
	private RequestListener listener;
	private Activity activity;
	private UserInfo user;
	/**
	 * Last trimmed value from an OK tap, including rejected ones; null before the first tap.
	 */
	private String nickname;
	
	private int rootWidth;
	private int rootHeight;
	private ViewGroup rootLayout;
	private View maskView;

	public ModifyNicknameDialog(Context context, UserInfo user, RequestListener listener) {
		super(context, R.style.dialog_tran);
		// The context must be an Activity, or this cast throws.
		activity = (Activity) context;
		this.user = user;
		this.listener = listener;
		initViews();
	}

	public void initViews() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View contentView = inflater.inflate(R.layout.mb_modify_nickname_dialog, null);
		LinearLayout linearLayout = (LinearLayout) contentView.findViewById(R.id.bglayout);
		
		// In landscape the content block is given the fixed dialog width and centred.
		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			int width = (int) DensityUtil.dialogWidth;
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER;
			linearLayout.setLayoutParams(lp);
		}
		
		getWindow().setGravity(Gravity.BOTTOM);
		setCanceledOnTouchOutside(true);
		// Must be called before setContentView, as Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(contentView);
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.width = LayoutParams.MATCH_PARENT;
		layoutParams.height = LayoutParams.WRAP_CONTENT;

		okButton = (Button) findViewById(R.id.button_ok);
		cancelButton = (Button) findViewById(R.id.button_cancel);

		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		nicknameInput = (EditText) findViewById(R.id.nickname_edit);
		
		rootLayout = (ViewGroup) findViewById(R.id.root_layout);
		// Adds the mask only if night mode is on when this runs; unlike BindPhoneDialog, show
		// never toggles it later.
		rootLayout.post(new Runnable() {
			@Override
			public void run() {
				rootWidth = rootLayout.getMeasuredWidth();
				rootHeight = rootLayout.getMeasuredHeight();
				if (null == maskView) {
					maskView = new View(getContext());
					maskView.setBackgroundColor(getContext().getResources().getColor(R.color._B5000000));
				}
				if(StatusBarUtil.isNightMode(getContext())){
					rootLayout.addView(maskView, new LayoutParams(LayoutParams.MATCH_PARENT, rootHeight));
				}
			}
		});
	}

	@Override
	public void show() {
		super.show();
		// Refills the field from the user on every show, discarding edits left from an earlier
		// showing.
		nicknameInput.setText(user.getNickname());
		nicknameInput.setSelected(true);
	}

	@Override
	public void onClick(View view) {
		if (view == okButton) {
			nickname = nicknameInput.getText().toString().trim();
			if (nickname.equals("")) {
				dismiss();
			} else if (StringUtil.isInvalidNickname(nickname)) {
				ToastUtil.show(getContext(), getContext().getString(R.string.modifynicknamedialog_1), Toast.LENGTH_SHORT);
			} else {
				InputUtil.hideSoftInput(activity);
				// When offline, no request is queued and the dialog stays open with a toast.
				if (NetUtil.getNetworkType(activity) == NetUtil.NET_NONE) {
					Toast.makeText(getContext(), R.string.net_error_tip, Toast.LENGTH_SHORT).show();
				} else {
					// Sends the user's current sex along with the new nickname.
					ProtocolRequest protocolRequest = new ProtocolRequest(4489);
					protocolRequest.addParam("nickname", nickname);
					protocolRequest.addParam("sex", user.getSex());
					protocolRequest.setListener(listener);
					RequestManager.getInstance().addRequest(protocolRequest);
				}
			}
		} else if (view == cancelButton) {
			dismiss();
		}
	}
	
	public String getNickname() {
		return nickname;
	}
	
	
	@Override
	public void dismiss() {
		// Hides the keyboard while the focused view is still available, before the window closes.
		InputUtil.hideSoftInput(getContext(), getCurrentFocus());
		super.dismiss();
		
	}
}
