/*
 * Reports to a ScrollListener when the scroll view scrolls and when scrolling seems to stop. Each
 * scroll change reports onScrolling and clears a pending flag. Each computeScroll pass that finds
 * the flag still set reports onScrollStopped, so a pass with no scroll change since the previous
 * pass counts as a stop. A cancelled touch and a mostly horizontal drag also report a stop.
 */
package com.norrobex.introduction;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollViewExt extends ScrollView {
	
	private boolean pendingScroll = false;
	private GestureDetector gestureDetector = null;
	public ScrollListener listener;
	
	public ScrollViewExt(Context context, AttributeSet paramAttributeSet) {
		super(context, paramAttributeSet);
		this.gestureDetector = new GestureDetector(new ScrollGestureListener());
	}

	public ScrollViewExt(Context context) {
		super(context);
        this.gestureDetector = new GestureDetector(new ScrollGestureListener());
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		this.gestureDetector.onTouchEvent(ev);
		// Action code 3 is MotionEvent.ACTION_CANCEL, so a cancelled gesture also counts as a
		// stop.
		if (3 == ev.getAction() && this.listener != null)
			this.listener.onScrollStopped();
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		this.pendingScroll = false;
		if (this.listener != null)
			this.listener.onScrolling();
	}
	
	public void computeScroll(){
		super.computeScroll();
		// The flag is still set only if onScrollChanged has not run since the last pass, so a stop
		// can be reported on every such pass, not just once.
		if (this.pendingScroll)
			if (this.listener != null)
				this.listener.onScrollStopped();
		this.pendingScroll = true;
	}
	
	private class ScrollGestureListener extends
			GestureDetector.SimpleOnGestureListener {
		
		/**
		 * Returning true from onDown lets the detector go on to deliver scroll events for the
		 * gesture.
		 */
		public boolean onDown(MotionEvent paramMotionEvent) {
			return true;
		}

		public boolean onFling(MotionEvent paramMotionEvent1,
				MotionEvent paramMotionEvent2, float paramFloat1,
				float paramFloat2) {
			return false;
		}

		public void onLongPress(MotionEvent paramMotionEvent) {
		}

		public boolean onScroll(MotionEvent paramMotionEvent1,
				MotionEvent paramMotionEvent2, float paramFloat1,
				float paramFloat2) {
			// The comparison uses magnitudes, so only a mostly horizontal drag reports a stop.
			if ((Math.abs(paramFloat1) > Math.abs(paramFloat2)) && (ScrollViewExt.this.listener != null))
				ScrollViewExt.this.listener.onScrollStopped();
			return true;
		}

		public boolean onSingleTapUp(MotionEvent paramMotionEvent) {
			return false;
		}
	}
	
	public static interface ScrollListener{
		public void onScrollStopped();
		public void onScrolling();
	}
}
