package com.norrobex.util2;

import android.content.Context;
import android.widget.Toast;

/** Shows one toast at a time: a new toast replaces the one still showing. */
public class ToastUtil {
    private static Toast current;

    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId) {
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId, int duration) {
        show(context, context.getString(resId), duration);
    }

    public static void show(Context context, CharSequence text, int duration) {
        if (context == null || text == null) {
            return;
        }
        cancel();
        current = Toast.makeText(context.getApplicationContext(), text, duration);
        current.show();
    }

    public static void cancel() {
        if (current != null) {
            current.cancel();
            current = null;
        }
    }
}
