package com.norrobex.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.element.TextElement;
import com.norrobex.protocol.control.message.PopupPage;
import com.norrobex.recharge.RechargeActivity;

import jb.activity.mbook.R;

/**
 * Tells the user the balance is too low (the server's popup of style -2098, or a purchase answered
 * NO_BALANCE). Its one action opens the recharge page; the other button closes it. Only one is up at
 * a time.
 */
public class RechargeDialog extends BaseDialog implements View.OnClickListener {

	private static boolean showing = false;

	private Activity activity;
	private PopupPage page;
	private TextView messageView;

	/** page: the server's popup whose title, text and button texts are shown; null for the defaults. */
	public RechargeDialog(Activity activity, PopupPage page) {
		super(activity, R.style.dialog_tran);
		this.activity = activity;
		this.page = page;
		build(activity);
	}

	/** Whether a recharge dialog is up. */
	public static boolean isDialogShowing() {
		return showing;
	}

	/** Builds the content once the page is set (BaseDialog's buildContent runs before that). */
	private void build(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.mb_tip_dialog, null);
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(pick(page == null ? null : page.getTitle(), context.getString(R.string.recharge_dialog_title)));
		title.setVisibility(View.VISIBLE);
		messageView = (TextView) view.findViewById(R.id.text);
		messageView.setText(pick(pageText(), context.getString(R.string.recharge_dialog_message)));
		messageView.setVisibility(View.VISIBLE);
		TextView ok = (TextView) view.findViewById(R.id.button_ok);
		ok.setText(pick(page == null ? null : page.getLeftText(), context.getString(R.string.recharge_dialog_recharge)));
		ok.setOnClickListener(this);
		TextView cancel = (TextView) view.findViewById(R.id.button_cancel);
		cancel.setText(pick(page == null ? null : page.getRightText(), context.getString(R.string.cancel)));
		cancel.setOnClickListener(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(params);
	}

	/** Replaces the text shown (a server's answer to a purchase). */
	public void setMessage(String message) {
		if (messageView != null && !TextUtils.isEmpty(message)) {
			messageView.setText(message);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_ok) {
			activity.startActivity(new Intent(activity, RechargeActivity.class));
		}
		dismiss();
	}

	@Override
	public void show() {
		super.show();
		showing = true;
	}

	@Override
	public void dismiss() {
		showing = false;
		super.dismiss();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		showing = false;
	}

	/** The lines of text of the server's popup, or null. */
	private String pageText() {
		if (page == null || page.getItems() == null) {
			return null;
		}
		StringBuilder text = new StringBuilder();
		for (Control item : page.getItems()) {
			if (item instanceof TextElement && !TextUtils.isEmpty(((TextElement) item).getText())) {
				if (text.length() > 0) {
					text.append('\n');
				}
				text.append(((TextElement) item).getText());
			}
		}
		return text.length() > 0 ? text.toString() : null;
	}

	private static String pick(String text, String fallback) {
		return TextUtils.isEmpty(text) ? fallback : text;
	}
}
