package com.norrobex.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jb.activity.mbook.R;

/**
 * The "nothing here" state of a list: an image over a line of text, centred.
 */
public class NotRecordView extends LinearLayout {

    private ImageView imageView;
    private TextView textView;

    public NotRecordView(Context context) {
        this(context, null);
    }

    public NotRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        imageView = new ImageView(context);
        imageView.setImageResource(android.R.drawable.ic_menu_info_details);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        textView = new TextView(context);
        textView.setText(R.string.not_record_text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(getResources().getColor(R.color.view_secondary_text));
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        addView(textView, textParams);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setImgDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }
}
