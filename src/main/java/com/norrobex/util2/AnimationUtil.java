package com.norrobex.util2;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

/**
 * Small view animations: a picture fading in, bars sliding in and out, a view growing in.
 */
public class AnimationUtil {

    private static final int FADE_DURATION = 300;
    private static final int SLIDE_DURATION = 250;

    /** Shows bitmap in view, fading it in; a null bitmap leaves the view as it is. */
    public static void fadeIn(ImageView view, Bitmap bitmap) {
        if (view == null || bitmap == null) {
            return;
        }
        view.setImageBitmap(bitmap);
        AlphaAnimation fade = new AlphaAnimation(0.0f, 1.0f);
        fade.setDuration(FADE_DURATION);
        view.startAnimation(fade);
    }

    /**
     * Slides a bar in from the nearer edge of its parent: from above when it lies in the upper
     * half (or, not laid out yet, among the first children), from below otherwise. The caller
     * makes it visible.
     */
    public static void animateIn(View view) {
        if (view == null) {
            return;
        }
        float from = fromTop(view) ? -1.0f : 1.0f;
        TranslateAnimation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, 0.0f);
        slide.setDuration(SLIDE_DURATION);
        view.startAnimation(slide);
    }

    /** Slides a bar out towards the nearer edge of its parent; the caller hides it. */
    public static void animateOut(View view) {
        if (view == null) {
            return;
        }
        float to = fromTop(view) ? -1.0f : 1.0f;
        TranslateAnimation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, to);
        slide.setDuration(SLIDE_DURATION);
        view.startAnimation(slide);
    }

    /** Grows view from nothing to its full size around its centre within duration milliseconds. */
    public static void scaleIn(View view, int duration) {
        if (view == null) {
            return;
        }
        ScaleAnimation scale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(duration);
        view.startAnimation(scale);
    }

    private static boolean fromTop(View view) {
        if (!(view.getParent() instanceof ViewGroup)) {
            return false;
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (view.getHeight() > 0 && parent.getHeight() > 0) {
            return (view.getTop() + view.getBottom()) / 2 < parent.getHeight() / 2;
        }
        // Not laid out yet (it was gone): the earlier children of a bar's parent lie on top.
        return parent.indexOfChild(view) * 2 < parent.getChildCount() - 1;
    }
}
