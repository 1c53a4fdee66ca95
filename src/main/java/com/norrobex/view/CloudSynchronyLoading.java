package com.norrobex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import jb.activity.mbook.R;

/**
 * The shelf's "syncing with the cloud" sign: a sync icon that turns while it is shown.
 * {@link #setVisibilityWithAnimation(int)} fades it in or out.
 */
public class CloudSynchronyLoading extends ImageView {

    private static final long FADE_MS = 300L;

    public CloudSynchronyLoading(Context context) {
        this(context, null);
    }

    public CloudSynchronyLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.view_cloud_sync);
        setScaleType(ScaleType.CENTER_INSIDE);
    }

    /** Fades in (and starts turning) for VISIBLE; fades out, then takes the visibility, otherwise. */
    public void setVisibilityWithAnimation(final int visibility) {
        clearAnimation();
        if (visibility == View.VISIBLE) {
            setVisibility(View.VISIBLE);
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(FADE_MS);
            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (getVisibility() == View.VISIBLE) {
                        startTurning();
                    }
                }
            });
            startAnimation(fadeIn);
        } else {
            AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
            fadeOut.setDuration(FADE_MS);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setVisibility(visibility);
                }
            });
            startAnimation(fadeOut);
        }
    }

    private void startTurning() {
        RotateAnimation turn = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        turn.setDuration(1000L);
        turn.setRepeatCount(Animation.INFINITE);
        turn.setInterpolator(new LinearInterpolator());
        startAnimation(turn);
    }
}
