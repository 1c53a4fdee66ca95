/*
 * A ViewPager that swallows every touch and positions nothing. onTouchEvent returns true without
 * passing the event on, and onLayout is empty, so children never get laid out.
 */
package jb.activity.mbook.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GuidePageManager extends ViewPager{
    private Context context;

    public GuidePageManager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context; 
        setup();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
    
    private void setup() {
    }
}
