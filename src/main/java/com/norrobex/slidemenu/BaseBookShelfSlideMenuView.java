/*
 * Abstract FrameLayout base for bookshelf slide-menu panels. All three constructors funnel into
 * the three-argument super call. Subclasses supply the panel's statistics binding, refresh, start
 * and stop hooks, icon loading, progress and new-version tip behavior.
 */
package com.norrobex.slidemenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.norrobex.protocol.control.dataControl.ReadStatistics;

public abstract class BaseBookShelfSlideMenuView extends FrameLayout {
	
	public BaseBookShelfSlideMenuView(Context context) {
		this(context, null);
	}

	public BaseBookShelfSlideMenuView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BaseBookShelfSlideMenuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	public abstract void setStatisticsInfo(ReadStatistics readStatistics);
	
	public abstract void refresh();
	
	public abstract void onStart();
	
	public abstract void onStop();
	
	public abstract void loadIcons();
	
	public abstract void updateAllProgress();
	
	public abstract void setNewVersionTip(boolean showTip);
	
	/**
	 * These three drawable setters do nothing by default, so subclasses override only the ones
	 * they display.
	 */
	public void setDrawableDot(Drawable drawableDot) {}
	
	public void setDotDrawable(Drawable drawable) {}
	
	public void setDividerDrawable(Drawable drawable) {}
}
