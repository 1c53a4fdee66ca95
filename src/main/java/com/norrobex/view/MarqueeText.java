package com.norrobex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line TextView that, when its text is wider than the width allowed for it, scrolls the text
 * leftwards, a few pixels per step, and starts over after the end has passed; narrower text stands
 * still. {@link #setScrollParams} sets the pause before each run and the time between steps.
 */
public class MarqueeText extends TextView implements Runnable {

    private static final int STEP_PX = 2;

    private long startDelay = 1000L;
    private long stepDelay = 30L;
    private int offset;
    private int maxOffset;
    private boolean scrolling;

    public MarqueeText(Context context) {
        super(context);
        init();
    }

    public MarqueeText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setSingleLine(true);
        setHorizontallyScrolling(true);
    }

    /**
     * @param startDelay ms the text rests before each run
     * @param stepDelay ms between two steps of a run
     */
    public void setScrollParams(long startDelay, long stepDelay) {
        this.startDelay = startDelay;
        this.stepDelay = stepDelay;
    }

    /**
     * Shows the text; when it is wider than allowedWidth pixels it scrolls until
     * {@link #stopScroll()}.
     */
    public void setMarqueeText(String text, float allowedWidth) {
        stopScroll();
        setText(text);
        float textWidth = getPaint().measureText(text);
        if (textWidth > allowedWidth) {
            maxOffset = (int) Math.ceil(textWidth);
            scrolling = true;
            postDelayed(this, startDelay);
        }
    }

    public void stopScroll() {
        scrolling = false;
        removeCallbacks(this);
        offset = 0;
        scrollTo(0, 0);
    }

    @Override
    public void run() {
        if (!scrolling) {
            return;
        }
        offset += STEP_PX;
        if (offset > maxOffset) {
            offset = 0;
            scrollTo(0, 0);
            postDelayed(this, startDelay);
            return;
        }
        scrollTo(offset, 0);
        postDelayed(this, stepDelay);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }
}
