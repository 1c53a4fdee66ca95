package com.norrobex.setting;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jb.activity.mbook.R;

/**
 * The option chooser of the read settings: a dimmed cover holding a panel with a title and one
 * row per option, the current one ticked. Lifting the finger off a row hands that row (its tag is
 * the option text) to the listener; off the panel, the chooser itself (no tag).
 */
public class SystemSettingChooseView extends LinearLayout implements View.OnClickListener {
	/** What the list is for; the owner sets and reads it (2 = image download options). */
	public int mode = 0;
	private OnHandleTouchUpListener listener = null;
	private final TextView titleView;
	private final LinearLayout itemsView;

	public interface OnHandleTouchUpListener {
		public void onHandleTouchUp(View view);
	}

	public SystemSettingChooseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setBackgroundColor(getResources().getColor(R.color.setting_choose_cover));
		setOnClickListener(this);

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(VERTICAL);
		panel.setBackgroundColor(Color.WHITE);
		// The panel takes the touches over it, so only a touch on the cover closes the chooser.
		panel.setClickable(true);
		int pad = dp(16);
		titleView = new TextView(context);
		titleView.setTextColor(getResources().getColor(R.color.system_text1));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		titleView.setPadding(pad, pad, pad, pad / 2);
		panel.addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		itemsView = new LinearLayout(context);
		itemsView.setOrientation(VERTICAL);
		panel.addView(itemsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = lp.rightMargin = dp(32);
		addView(panel, lp);
	}

	private int dp(int v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
				getResources().getDisplayMetrics());
	}

	public void setOnHandleTouchUpListener(OnHandleTouchUpListener l) {
		listener = l;
	}

	public void setTitleText(String title) {
		titleView.setText(title);
	}

	/** Removes every option row. */
	public void clearItems() {
		itemsView.removeAllViews();
	}

	/** Readies the list for new rows: back at its top, rows shown. */
	public void prepareList() {
		itemsView.setVisibility(View.VISIBLE);
		itemsView.scrollTo(0, 0);
	}

	/** Adds a row for the option; a checked row is ticked and coloured. */
	public void addItem(String text, boolean checked) {
		TextView row = new TextView(getContext());
		row.setText(text);
		row.setTag(text);
		row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		row.setGravity(Gravity.CENTER_VERTICAL);
		int pad = dp(16);
		row.setPadding(pad, pad / 2, pad, pad / 2);
		row.setMinHeight(dp(44));
		if (checked) {
			row.setTextColor(getResources().getColor(R.color.system_press_color));
			row.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.systemsettng_sel), null);
		} else {
			row.setTextColor(getResources().getColor(R.color.system_text1));
		}
		row.setOnClickListener(this);
		itemsView.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void onClick(View v) {
		if (listener != null)
			listener.onHandleTouchUp(v);
	}
}
