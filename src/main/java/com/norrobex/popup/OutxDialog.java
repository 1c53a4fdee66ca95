package com.norrobex.popup;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.ActivityHost;
import com.norrobex.protocol.ProtocolRouter;
import com.norrobex.view.dialog.BaseDialog;

import jb.activity.mbook.R;

/**
 * The menu popup a link asks for (local funid -1190): a message and one button per menu entry.
 * Menus are written "label,link|label,link|..."; an entry without a link only closes the popup,
 * one with a link follows it as any other link of the app.
 */
public class OutxDialog extends BaseDialog implements View.OnClickListener {

	private final Activity activity;
	private String message;
	private String menus;

	public OutxDialog(Activity activity) {
		super(activity, R.style.dialog_tran);
		this.activity = activity;
		setCanceledOnTouchOutside(true);
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMenus(String menus) {
		this.menus = menus;
	}

	/** Builds the popup from the message and menus set, and shows it. */
	public void display() {
		int pad = activity.getResources().getDimensionPixelSize(R.dimen.outx_dialog_padding);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundResource(R.drawable.popup_dialog_bg);
		layout.setPadding(pad, pad, pad, pad);
		if (!TextUtils.isEmpty(message)) {
			TextView text = new TextView(activity);
			text.setText(message);
			text.setTextColor(activity.getResources().getColor(R.color.popup_text));
			text.setPadding(0, 0, 0, pad);
			layout.addView(text);
		}
		if (!TextUtils.isEmpty(menus)) {
			for (String entry : menus.split("\\|")) {
				if (entry.trim().length() == 0) {
					continue;
				}
				int comma = entry.indexOf(',');
				TextView item = new TextView(activity);
				item.setText(comma < 0 ? entry : entry.substring(0, comma));
				item.setTag(comma < 0 ? null : entry.substring(comma + 1));
				item.setGravity(Gravity.CENTER);
				item.setTextColor(activity.getResources().getColor(R.color.popup_menu_text));
				item.setBackgroundResource(R.drawable.popup_menu_item_bg);
				item.setPadding(pad, pad / 2, pad, pad / 2);
				item.setOnClickListener(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.topMargin = pad / 2;
				layout.addView(item, lp);
			}
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);
		show();
	}

	@Override
	public void onClick(View v) {
		String link = (String) v.getTag();
		if (!TextUtils.isEmpty(link) && activity instanceof ActivityHost) {
			ProtocolRouter.handleLink((ActivityHost) activity, this, link, 0);
		}
		dismiss();
	}
}
