package com.norrobex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages side by side, one page wide each, paged by a horizontal swipe or by
 * {@link #scrollToPage(int)}. When another page becomes the current one (a swipe let go past half
 * a page or fast enough, or scrollToPage) the {@link OnScrollPageListener} hears the new and the
 * old page; while the pages move, the
 * {@link OnScrollPositionListener} (a tab bar) hears where it is, in pages. Without bounce a swipe
 * stops at the first and last page.
 */
public class HorizonScrollLayout extends ViewGroup {

    public interface OnScrollPageListener {
        void onPageChanged(int curScreen, int lastScreen);
    }

    /** Follows the scroll: position is the left edge of the view, in pages (1.5 = half past page 1). */
    public interface OnScrollPositionListener {
        void onScrollPositionChanged(float position);
    }

    /**
     * A page's say on whether a horizontal swipe may scroll it: {@link #canScroll} for a touch at
     * (x, y) that started at startX, {@link #canSlide} for the page as a whole. Implemented by the
     * main screen and its fragments; no layout in the code registers one yet.
     */
    public interface ScrollChecker {
        boolean canScroll(float x, float y, int startX, int type);

        default boolean canSlide() {
            return true;
        }
    }

    private static final int SNAP_VELOCITY = 600;
    private static final int MAX_DURATION = 400;

    private final Scroller scroller;
    private final int touchSlop;
    private VelocityTracker velocityTracker;
    private float lastX;
    private float downX;
    private float downY;
    private boolean dragging;
    private int curScreen;
    private int defaultWidth;
    private boolean bounceScroll = true;
    private OnScrollPageListener scrollListener;
    private OnScrollPositionListener positionListener;

    public HorizonScrollLayout(Context context) {
        this(context, null);
    }

    public HorizonScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setBounceScroll(boolean bounceScroll) {
        this.bounceScroll = bounceScroll;
    }

    public void setOnScrollListener(OnScrollPageListener listener) {
        this.scrollListener = listener;
    }

    public void setOnScrollPositionListenser(OnScrollPositionListener listener) {
        this.positionListener = listener;
    }

    /** Page width to use before the layout has been measured (0: the measured width). */
    public void setDefaultWidth(int width) {
        this.defaultWidth = width;
    }

    public int getCurScreen() {
        return curScreen;
    }

    private int pageWidth() {
        int width = getWidth();
        return width > 0 ? width : defaultWidth;
    }

    /** Scrolls to the page (clamped to the pages there are) and tells the listener if it changed. */
    public void scrollToPage(int page) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        page = Math.max(0, Math.min(page, count - 1));
        int width = pageWidth();
        int dx = page * width - getScrollX();
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        if (dx != 0 && getWidth() > 0) {
            scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(MAX_DURATION, Math.abs(dx)));
            invalidate();
        } else {
            scrollTo(page * width, 0);
        }
        setCurScreen(page);
    }

    private void setCurScreen(int page) {
        int last = curScreen;
        curScreen = page;
        if (last != page && scrollListener != null) {
            scrollListener.onPageChanged(page, last);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidth, childHeight);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = maxHeight;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, 0, left + width, child.getMeasuredHeight());
            left += width;
        }
        if (scroller.isFinished()) {
            scrollTo(curScreen * width, 0);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int width = getWidth();
        if (positionListener != null && width > 0) {
            positionListener.onScrollPositionChanged((float) l / width);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                if (!dragging && dx > touchSlop && dx > dy && getChildCount() > 1) {
                    dragging = true;
                    lastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        int width = getWidth();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = !scroller.isFinished();
                if (dragging) {
                    scroller.abortAnimation();
                }
                downX = lastX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    float dx = Math.abs(ev.getX() - downX);
                    if (dx <= touchSlop || dx <= Math.abs(ev.getY() - downY) || getChildCount() < 2) {
                        return true;
                    }
                    dragging = true;
                    lastX = ev.getX();
                }
                int delta = (int) (lastX - ev.getX());
                lastX = ev.getX();
                int target = getScrollX() + delta;
                int max = Math.max(0, (getChildCount() - 1) * width);
                if (!bounceScroll) {
                    target = Math.max(0, Math.min(target, max));
                } else if (target < 0 || target > max) {
                    // Past an end the content follows the finger at half speed.
                    target = getScrollX() + delta / 2;
                }
                scrollTo(target, 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                boolean dragged = dragging;
                dragging = false;
                int page;
                if (!dragged) {
                    page = curScreen;
                } else if (velocity > SNAP_VELOCITY && curScreen > 0) {
                    page = curScreen - 1;
                } else if (velocity < -SNAP_VELOCITY && curScreen < getChildCount() - 1) {
                    page = curScreen + 1;
                } else {
                    page = width > 0 ? (getScrollX() + width / 2) / width : curScreen;
                }
                scrollToPage(page);
                return true;
        }
        return true;
    }
}
