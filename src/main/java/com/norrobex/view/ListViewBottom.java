package com.norrobex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrobex.listener.RequestClickListener;

import jb.activity.mbook.R;

/**
 * Footer of a paged list. Its state tells what the next page is doing:
 * 0 nothing (more) to load, 1 more to load on a click, 2 the last load failed (a click retries),
 * 3 a page is loading. A click, or {@link #onClick(View)} called by an edge listener, asks the
 * {@link RequestClickListener} for the next page only in states 1 and 2, and turns the footer to
 * loading first, so that a second edge event cannot ask for the same page twice.
 */
public class ListViewBottom extends LinearLayout implements View.OnClickListener {

    public static final int STATE_NO_MORE = 0;
    public static final int STATE_MORE = 1;
    public static final int STATE_FAILED = 2;
    public static final int STATE_LOADING = 3;

    private ProgressBar progressBar;
    private TextView textView;
    private int state = STATE_NO_MORE;
    private RequestClickListener listener;

    public ListViewBottom(Context context) {
        this(context, null);
    }

    public ListViewBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        setMinimumHeight(height);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        textView = new TextView(context);
        textView.setId(R.id.list_bottom_text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(getResources().getColor(R.color.view_secondary_text));
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = height / 6;
        addView(textView, textParams);

        setOnClickListener(this);
        setState(STATE_NO_MORE);
    }

    /**
     * @param state one of 0 (no more), 1 (click to load), 2 (failed) and 3 (loading); other values
     *            are ignored
     */
    public void setState(int state) {
        int text;
        switch (state) {
            case STATE_NO_MORE:
                text = R.string.list_bottom_no_more;
                break;
            case STATE_MORE:
                text = R.string.list_bottom_more;
                break;
            case STATE_FAILED:
                text = R.string.list_bottom_failed;
                break;
            case STATE_LOADING:
                text = R.string.bookcommentpager_2;
                break;
            default:
                return;
        }
        this.state = state;
        textView.setText(text);
        progressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
    }

    public void setOnClickReuqest(RequestClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (state != STATE_MORE && state != STATE_FAILED) {
            return;
        }
        setState(STATE_LOADING);
        if (listener != null) {
            listener.onRequestClick(this);
        }
    }
}
