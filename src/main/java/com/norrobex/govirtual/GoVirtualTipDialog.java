package com.norrobex.govirtual;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import jb.activity.mbook.R;

/**
 * Tip offering the GO Virtual speed-up app: a message and two buttons, one that starts the app
 * (confirm) and one the caller names (leave, remind later...). The buttons only tell the listener;
 * the caller dismisses or cancels the dialog as it needs. Without a listener a button just closes it.
 */
public class GoVirtualTipDialog extends Dialog implements View.OnClickListener {

	/** What the two buttons do. */
	public interface Listener {
		/** The speed-up button. */
		void onConfirm();

		/** The other button. */
		void onCancel();
	}

	private final int cancelTextRes;
	private final int confirmTextRes;
	private Listener listener;

	/**
	 * @param cancelTextRes text of the button that does not start the app (string resource)
	 * @param confirmTextRes text of the button that starts the app (string resource)
	 */
	public GoVirtualTipDialog(Activity activity, int cancelTextRes, int confirmTextRes) {
		super(activity, R.style.dialog_tran);
		this.cancelTextRes = cancelTextRes;
		this.confirmTextRes = confirmTextRes;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mb_exit_dialog);
		((TextView) findViewById(R.id.exit_dialog_message)).setText(R.string.govirtual_tip_message);
		TextView cancel = (TextView) findViewById(R.id.exit_dialog_exit);
		cancel.setText(cancelTextRes);
		cancel.setOnClickListener(this);
		TextView confirm = (TextView) findViewById(R.id.exit_dialog_speed_up);
		confirm.setText(confirmTextRes);
		confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (listener == null) {
			dismiss();
		} else if (v.getId() == R.id.exit_dialog_speed_up) {
			listener.onConfirm();
		} else {
			listener.onCancel();
		}
	}
}
