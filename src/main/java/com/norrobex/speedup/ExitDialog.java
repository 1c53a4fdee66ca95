package com.norrobex.speedup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import jb.activity.mbook.R;

/**
 * Asked on leaving: a message, a button that starts the speed-up app and one that leaves.
 */
public class ExitDialog extends Dialog implements View.OnClickListener {

	/** What the two buttons do. */
	public interface Listener {
		void onSpeedUp();

		void onExit();
	}

	private final int messageRes;
	private final int speedUpRes;
	private Listener listener;

	/**
	 * @param messageRes the message (string resource)
	 * @param speedUpRes the text of the speed-up button (string resource)
	 */
	public ExitDialog(Context context, int messageRes, int speedUpRes) {
		super(context, R.style.dialog_tran);
		this.messageRes = messageRes;
		this.speedUpRes = speedUpRes;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mb_exit_dialog);
		((TextView) findViewById(R.id.exit_dialog_message)).setText(messageRes);
		TextView speedUp = (TextView) findViewById(R.id.exit_dialog_speed_up);
		speedUp.setText(speedUpRes);
		speedUp.setOnClickListener(this);
		findViewById(R.id.exit_dialog_exit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (listener == null) {
			dismiss();
		} else if (v.getId() == R.id.exit_dialog_speed_up) {
			dismiss();
			listener.onSpeedUp();
		} else {
			listener.onExit();
		}
	}
}
