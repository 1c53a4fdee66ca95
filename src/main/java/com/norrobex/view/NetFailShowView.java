package com.norrobex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jb.activity.mbook.R;

/**
 * The "network failed" state of a page: an icon, a line of text and a try-again button whose
 * click goes to the {@link TryAgainListener}.
 */
public class NetFailShowView extends LinearLayout implements View.OnClickListener {

    public interface TryAgainListener {
        void tryAgainClickListener(View view);
    }

    private TryAgainListener tryAgainListener;

    public NetFailShowView(Context context) {
        this(context, null);
    }

    public NetFailShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        int gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());

        ImageView icon = new ImageView(context);
        icon.setImageResource(android.R.drawable.stat_notify_error);
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TextView textView = new TextView(context);
        textView.setText(R.string.net_fail_text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(getResources().getColor(R.color.view_secondary_text));
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.topMargin = gap;
        addView(textView, textParams);

        Button tryAgain = new Button(context);
        tryAgain.setText(R.string.net_fail_try_again);
        tryAgain.setOnClickListener(this);
        LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = gap;
        addView(tryAgain, buttonParams);
    }

    public void setOnTryAgainClickListener(TryAgainListener listener) {
        this.tryAgainListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (tryAgainListener != null) {
            tryAgainListener.tryAgainClickListener(v);
        }
    }
}
