package jb.activity.mbook.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The banner's ViewPager: swiping can be turned off (a banner of one picture), in which case
 * touches pass to the pages (taps still reach them) and never turn the page.
 */
public class NorroBexViewPager extends ViewPager {

    private boolean scrollable = true;

    public NorroBexViewPager(Context context) {
        super(context);
    }

    public NorroBexViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }
}
