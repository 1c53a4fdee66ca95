package com.norrobex.util2;

import android.app.Activity;

/**
 * Page statistics hook of the screens. Nothing reads pause counts, so none are kept.
 */
public class ActivityStats {

    /** A pause of the activity's screen; nothing reads it, so nothing is recorded. */
    public static void onPause(Activity activity) {
    }
}
