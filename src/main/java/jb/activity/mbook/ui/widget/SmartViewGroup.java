/*
 * ScrollView that drops input focus whenever it scrolls while a child is focused, hiding the soft
 * keyboard when its context is an Activity.
 */
package jb.activity.mbook.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.norrobex.util2.InputUtil;

import jb.activity.mbook.utils.log.AppLogger;

public class SmartViewGroup extends ScrollView {

	private Context context;

	public SmartViewGroup(Context context) {
		this(context, null);
	}

	public SmartViewGroup(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
		init();
	}

	private void init() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	/**
	 * Runs on every change of scroll offset, including programmatic scrolls, so any scroll while a
	 * child holds focus hides the keyboard and clears that focus.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		View view = getFocusedChild();
		if(view != null){
			if(context instanceof Activity){
				InputUtil.hideSoftInput((Activity)context);
			}
			clearChildFocus(view);
			clearFocus();
			AppLogger.debug("onScrollChanged:"+view.getId());
		}

	}
}
