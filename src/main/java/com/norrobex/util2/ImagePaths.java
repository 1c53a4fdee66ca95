package com.norrobex.util2;

import android.content.Context;
import android.text.TextUtils;

import com.norrobex.AppConfig;

/**
 * Picks which of an item's two image addresses (a large and a small one) to show.
 */
public class ImagePaths {

    /**
     * The large image on screens of at least 2 pixels per dp, the small one elsewhere; when the
     * chosen one is empty, the other. Never null.
     */
    public static String getImagePath(Context context, String large, String small) {
        boolean wantLarge = context != null && context.getResources().getDisplayMetrics().density >= 2.0f;
        String first = wantLarge ? large : small;
        String second = wantLarge ? small : large;
        if (!TextUtils.isEmpty(first)) {
            return first;
        }
        return second == null ? "" : second;
    }

    /**
     * The image already held in the image cache (the large one first), so that it shows without a
     * download; when neither is cached, as getImagePath.
     */
    public static String getCachedImagePath(Context context, String large, String small) {
        if (isCached(large)) {
            return large;
        }
        if (isCached(small)) {
            return small;
        }
        return getImagePath(context, large, small);
    }

    private static boolean isCached(String url) {
        return ImageLoader.getInstance().isFileCached(AppConfig.imageCachePath, url);
    }
}
