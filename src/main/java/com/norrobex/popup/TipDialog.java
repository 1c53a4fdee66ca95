package com.norrobex.popup;

import android.app.Activity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norrobex.ActivityHost;
import com.norrobex.protocol.ProtocolRouter;
import com.norrobex.view.dialog.BaseDialog;

import jb.activity.mbook.R;

/**
 * A short tip shown beside the place that was touched (local funid -1191). x is the touched
 * point's horizontal position and y1..y2 the touched area's top and bottom, in dp of the screen; the
 * tip sits below the area, or above it when there is no room below. Type 0 is a plain tip, any
 * other type a warning. A tap on the tip follows its link (setOutx), if any, and closes it.
 */
public class TipDialog extends BaseDialog implements View.OnClickListener {

	private final Activity activity;
	private final float x;
	private final float y1;
	private final float y2;
	private final String text;
	private final int type;
	private String outx;

	public TipDialog(Activity activity, float x, float y1, float y2, String text, int type) {
		super(activity, R.style.dialog_not_dim);
		this.activity = activity;
		this.x = x;
		this.y1 = y1;
		this.y2 = y2;
		this.text = text;
		this.type = type;
		setCanceledOnTouchOutside(true);
	}

	/** The link followed when the tip is tapped. */
	public void setOutx(String url) {
		this.outx = url;
	}

	/** Places the tip by the touched area and shows it. */
	public void display() {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		int pad = activity.getResources().getDimensionPixelSize(R.dimen.outx_dialog_padding);
		TextView tip = new TextView(activity);
		tip.setText(text == null ? "" : text);
		tip.setTextColor(activity.getResources().getColor(R.color.popup_tip_text));
		tip.setBackgroundResource(type == 0 ? R.drawable.popup_tip_bg : R.drawable.popup_tip_warning_bg);
		tip.setPadding(pad, pad / 2, pad, pad / 2);
		tip.setMaxWidth(metrics.widthPixels * 4 / 5);
		tip.setOnClickListener(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(tip);

		tip.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels * 4 / 5, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int width = tip.getMeasuredWidth();
		int height = tip.getMeasuredHeight();
		int left = (int) (x * metrics.density) - width / 2;
		left = Math.max(0, Math.min(left, metrics.widthPixels - width));
		int below = (int) (y2 * metrics.density);
		int top = below + height <= metrics.heightPixels ? below : (int) (y1 * metrics.density) - height;

		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = left;
		params.y = Math.max(0, top);
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		show();
	}

	@Override
	public void onClick(View v) {
		if (!TextUtils.isEmpty(outx) && activity instanceof ActivityHost) {
			ProtocolRouter.handleLink((ActivityHost) activity, this, outx, 0);
		}
		dismiss();
	}
}
