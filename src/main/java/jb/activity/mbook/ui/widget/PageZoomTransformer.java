/*
 * Zooms and fades pager pages by their distance from the centre: the centred page is full size and
 * opaque, pages one step away shrink to 80% and fade to half alpha, and shrunken pages are pulled
 * toward the centre.
 */
package jb.activity.mbook.ui.widget;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.View;

public class PageZoomTransformer implements ViewPager.PageTransformer {

    @Override
    @SuppressLint("NewApi")
    public void transformPage(View view, float position) {
        float scaleFactor = 0.8f;
        float alphaFactor = 0.5f;
        // Only pages within one page of the centre ([-1, 1]) are shaped (the test read "||", true for all).
        if (position >= -1 && position <= 1) {
            float pageHeight = view.getHeight();

            // Scale falls linearly from 1 at the centre and is floored at 0.8: position 0.1 gives
            // 0.9, and anything beyond 0.2 gives 0.8.
            float scaleValue = Math.max(scaleFactor, 1 - Math.abs(position));
            // 按照比例缩放统一产生的偏移量
            float verticalMargin = pageHeight * (1 - scaleValue) / 2;
            float horizontalMargin = view.getWidth() * (1 - scaleValue) / 2;
            // 轴心
            view.setPivotY(0.5f * pageHeight);

            // A 400x200 page at scale 0.8 has margins 40 and 20, so it moves 40 - 10 = 30 px
            // toward the centre.
            if (position < 0) {
                // [0,-1)
                view.setTranslationX(horizontalMargin - verticalMargin / 2);
            } else {
                // [0,1]
                view.setTranslationX(-horizontalMargin + verticalMargin / 2);
            }

            // 缩放
            view.setScaleX(scaleValue);
            view.setScaleY(scaleValue);

            // 透明度
            float alphaValue = alphaFactor + (1 - alphaFactor) * ((scaleValue - scaleFactor) / (1 - scaleFactor));
            view.setAlpha(alphaValue);
        }
    }

}
