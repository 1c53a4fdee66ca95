package com.norrobex.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import jb.activity.mbook.R;

/**
 * One label chip (a book's keyword) for a {@link LabelWrapLayout}: the label's text on its own
 * background, with a small margin around it.
 */
public class LabelItemView extends FrameLayout {

    private final TextView textView;
    private String label;

    public LabelItemView(Context context) {
        this(context, null);
    }

    public LabelItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        setPadding(gap, gap, gap, gap);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setTextColor(getResources().getColor(R.color.view_label_text));
        textView.setSingleLine(true);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(gap * 2, gap, gap * 2, gap);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTextViewBackground(Drawable background) {
        textView.setBackgroundDrawable(background);
    }

    public void setLabe(String label) {
        this.label = label;
        textView.setText(label);
    }

    public String getLabe() {
        return label;
    }
}
