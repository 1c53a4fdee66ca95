package com.norrobex.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;

/**
 * A row of equal-width tabs over an indicator line. A tap on a tab goes to the
 * {@link OnTabClickListener} with the tab's index; as the paged layout beside it scrolls (it is
 * that layout's position listener) the indicator follows and the tab nearest the position is drawn
 * in the selected colour.
 */
public class NavigationView extends LinearLayout implements HorizonScrollLayout.OnScrollPositionListener {

    public interface OnTabClickListener {
        void onTabClick(int index, View view);
    }

    private final LinearLayout tabRow;
    private final FrameLayout indicatorRow;
    private final View indicator;
    private final List<TextView> tabs = new ArrayList<TextView>();
    private OnTabClickListener tabClickListener;
    private float position;
    private int textColor;
    private int selectedTextColor;

    public NavigationView(Context context) {
        this(context, null);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        textColor = getResources().getColor(R.color.view_tab_text);
        selectedTextColor = getResources().getColor(R.color.view_tab_selected_text);

        tabRow = new LinearLayout(context);
        tabRow.setOrientation(HORIZONTAL);
        addView(tabRow, new LayoutParams(LayoutParams.MATCH_PARENT, dp(44)));

        indicatorRow = new FrameLayout(context);
        indicator = new View(context);
        indicator.setBackgroundColor(getResources().getColor(R.color.view_tab_indicator));
        indicatorRow.addView(indicator, new FrameLayout.LayoutParams(0, dp(2)));
        addView(indicatorRow, new LayoutParams(LayoutParams.MATCH_PARENT, dp(2)));
        if (getBackground() == null) {
            setBackgroundColor(getResources().getColor(R.color.view_tab_background));
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setOnTabClickListenser(OnTabClickListener listener) {
        this.tabClickListener = listener;
    }

    public void setTabs(List<String> titles) {
        tabRow.removeAllViews();
        tabs.clear();
        for (int i = 0; i < titles.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tabClickListener != null) {
                        tabClickListener.onTabClick(index, v);
                    }
                }
            });
            tabRow.addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tabs.add(tab);
        }
        updateTabs();
    }

    /** Background of the bar, tab text colour, selected tab text colour, indicator colour. */
    public void setSkin(Drawable background, int textColor, int selectedTextColor, int indicatorColor) {
        setBackgroundDrawable(background);
        this.textColor = textColor;
        this.selectedTextColor = selectedTextColor;
        indicator.setBackgroundColor(indicatorColor);
        updateTabs();
    }

    @Override
    public void onScrollPositionChanged(float position) {
        this.position = position;
        updateTabs();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The indicator's width follows the new size after this layout pass.
        post(new Runnable() {
            @Override
            public void run() {
                updateTabs();
            }
        });
    }

    private void updateTabs() {
        int count = tabs.size();
        int selected = Math.round(position);
        for (int i = 0; i < count; i++) {
            tabs.get(i).setTextColor(i == selected ? selectedTextColor : textColor);
        }
        int width = getWidth();
        if (count == 0 || width == 0) {
            return;
        }
        int tabWidth = width / count;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) indicator.getLayoutParams();
        if (params.width != tabWidth) {
            params.width = tabWidth;
            indicator.setLayoutParams(params);
        }
        indicator.setTranslationX(position * tabWidth);
    }
}
