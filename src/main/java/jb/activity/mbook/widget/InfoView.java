package jb.activity.mbook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import jb.activity.mbook.R;

/**
 * A small state strip over a page: a spinner and "loading" text while the page loads, hidden
 * otherwise.
 */
public class InfoView extends LinearLayout {

	public enum State {
		LOADING, GONE
	}

	public InfoView(Context context) {
		this(context, null);
	}

	public InfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		TextView text = new TextView(context);
		text.setText(R.string.info_view_loading);
		LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.leftMargin = pad / 2;
		addView(text, textParams);
		setType(State.GONE);
	}

	public void setType(State state) {
		setVisibility(state == State.LOADING ? View.VISIBLE : View.GONE);
	}
}
