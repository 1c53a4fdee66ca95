package com.norrobex.util2;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size and dp conversion. The static sizes are in pixels; they start from the system's
 * display metrics and are refreshed from the context each time a context is passed in, so they
 * follow rotation.
 */
public class DensityUtil {
    public static float screenWidth;
    public static float screenHeight;
    /** Pixels per dp. */
    public static float density;
    /** Width of a dialog: nine tenths of the screen's short side, so it keeps its portrait width in landscape. */
    public static float dialogWidth;

    static {
        update(Resources.getSystem().getDisplayMetrics());
    }

    private static void update(DisplayMetrics dm) {
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
        dialogWidth = Math.min(screenWidth, screenHeight) * 0.9f;
    }

    private static DisplayMetrics metrics(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        update(dm);
        return dm;
    }

    /** dp to pixels, rounded to the nearest pixel. */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * metrics(context).density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }
}
