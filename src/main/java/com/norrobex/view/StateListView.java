package com.norrobex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * A list that is either showing its rows or its empty view, optionally under a title bar.
 * Subclasses set the adapter on {@link #listView} and switch with {@link #showList()} and
 * {@link #showEmpty()}.
 */
public class StateListView extends LinearLayout {

    public TopView titleBar;
    protected ListView listView;
    protected NotRecordView emptyView;

    /**
     * @param withTitleBar whether a title bar ({@link #titleBar}) heads the list
     */
    public StateListView(Context context, AttributeSet attrs, boolean withTitleBar) {
        super(context, attrs);
        setOrientation(VERTICAL);
        if (withTitleBar) {
            titleBar = new TopView(context);
            addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        FrameLayout body = new FrameLayout(context);
        addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        listView = new ListView(context);
        body.addView(listView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        emptyView = new NotRecordView(context);
        emptyView.setVisibility(View.GONE);
        body.addView(emptyView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void showList() {
        listView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    public void showEmpty() {
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }
}
