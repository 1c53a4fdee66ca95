package com.norrobex.user;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norrobex.net.NetTask;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.message.StatusResponse;
import com.norrobex.util2.CharUtil;
import com.norrobex.util2.InputUtil;
import com.norrobex.util2.StringUtil;
import com.norrobex.util2.ToastUtil;
import com.norrobex.view.LoadingView;
import com.norrobex.view.TopView;
import com.jb.request.RequestFactory;

import jb.activity.mbook.R;

/**
 * First registration step: checks the phone number, asks the server to send a code, then hands
 * over to the code step.
 */
public class PhoneInputView extends LinearLayout implements RequestListener{
	private PhoneRegisterActivity activity;
	private LayoutInflater inflater = null;
	private LoadingView loadingView;
	private EditText phoneEdit = null;
	private Button okButton = null;
	private String sentPhone = null;
	
	public PhoneInputView(PhoneRegisterActivity a){
		super(a);
		this.activity = a;
		initViews();
	}
	
	private void initViews(){
		this.setBackgroundColor(getResources().getColor(R.color.sys_view_bg));
		inflater = LayoutInflater.from(activity);
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		this.setOrientation(LinearLayout.VERTICAL);
		View view = inflater.inflate(R.layout.mb_phone_register_layout,this);
		phoneEdit = (EditText)view.findViewById(R.id.phone_edit);
		okButton = (Button)view.findViewById(R.id.ok_button);
		loadingView = (LoadingView) view.findViewById(R.id.progressbarview);
		
		TopView top = (TopView)view.findViewById(R.id.topview);
		top.setSelcetorVisibility(View.GONE);
		top.setSearchVisibility(View.GONE);
		top.setBacktTitle(R.string.userphone_register);
		top.getBackView().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.goBack();
			}
		});
		
		okButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputUtil.hideSoftInput(activity);
				String phone = phoneEdit.getText().toString().trim();
				int length = phone.length();
				// Only an 11-digit, all-numeric number is sent.
				if(!StringUtil.isNumeric(phone) || length != 11){
					ToastUtil.show(activity, R.string.error_phone_tip, 1);
					return;
				}
				sentPhone = phone;
				NetTask task = RequestFactory.createCodeTask(phone);
				task.setListener(PhoneInputView.this);
				task.send();
				loadingView.setVisibility(View.VISIBLE);
			}
		});
	}
	
	@Override
	public boolean isCanceled() {
		return false;
	}

	@Override
	public void onNetworkError(ProtocolRequest request) {
		onError(request);
	}

	@Override
	public void onError(ProtocolRequest request) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtil.show(activity, R.string.net_error_tip);
			}
		});
	}

	@Override
	public void onResponse(ProtocolRequest request, Control control) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				StatusResponse res = (StatusResponse)control;
				String msg = res.getResponse();
				
				// On failure, the text after the last ':' is kept without its final character, and
				// quotes become spaces. For example, {"code":"500","msg":"busy"} gives " busy ".
				if(!res.success){
					int index = msg.lastIndexOf(':');
					if(index != -1){
						msg = msg.substring(index+1, msg.length()-1);
						msg = msg.replace('"', ' ');
					}
					msg = CharUtil.fromChars(msg.toCharArray(), 0, msg.length());
					activity.showDialog(-2097, null,
							msg, activity.getString(R.string.tip_title),
							activity.getString(R.string.sure), activity.getString(R.string.cancel), 
							"", "");
					return;
				}
				// The number is the one that was sent in the code request.
				String phone = sentPhone;
				activity.showCodeStep(phone);
			}
		});
	}

	@Override
	public void onFinish(ProtocolRequest request) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Runs after every request, success or not.
				loadingView.setVisibility(View.GONE);
			}
		});
	}
}
