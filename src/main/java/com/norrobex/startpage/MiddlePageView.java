/*
 * Builds the intermediate start page. It inflates its layout, fills the title and four tip lines
 * from string resources, and exposes the download button and checkbox so the hosting activity can
 * attach its own click handling.
 */
package com.norrobex.startpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import jb.activity.mbook.R;

/**
 * 中间页
 */
public class MiddlePageView extends FrameLayout {

	/**
	 * Public so the caller can attach a click listener; it is assigned in initViews, so it is
	 * non-null once the constructor returns.
	 */
	public Button downButton;
	public CheckBox downCheckBox;
	
	TextView titleView = null;
	LinearLayout tipLayout = null;
	
	public MiddlePageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	private void initViews() {
		inflate(getContext(),R.layout.mb_start_midpage_layout, this);
		downButton = (Button) findViewById(R.id.btn_down);
		downCheckBox = (CheckBox) findViewById(R.id.chk_down);
		tipLayout = (LinearLayout) findViewById(R.id.linear_tip);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(getContext().getString(R.string.updtata_tilte));
		
		addTipLine(getContext().getString(R.string.updtata_string1));
		addTipLine(getContext().getString(R.string.updtata_string2));
		addTipLine(getContext().getString(R.string.updtata_string3));
		addTipLine(getContext().getString(R.string.updtata_string4));
	}
	
	/**
	 * Appends one purple, left-aligned tip row to tipLayout; the weight of 1 makes every row share
	 * the layout's height equally, with left margin and text size taken from dimension resources.
	 */
	protected void addTipLine(String tip){
		TextView tv = new TextView(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1.0F);
		params.leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.updatetip_text_margin_left);
		tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		tv.setTextColor(0xff8549a3);
		tv.getPaint().setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.updatetip_text_size));
		tv.setText(tip);
		tipLayout.addView(tv, params);
	}

}
