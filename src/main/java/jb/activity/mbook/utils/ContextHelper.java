package jb.activity.mbook.utils;

import android.app.Activity;
import android.content.Intent;

import com.norrobex.recom.BookRecomActivity;

import jb.activity.mbook.R;

/**
 * Opens screens that the "free welfare" link (funid 4568) leads to.
 */
public class ContextHelper {
	/** Funid of the free books channel. */
	private static final int FREE_FUN_ID = 4300;

	/** Opens the free books channel over the given activity. */
	public static void openFreeBooks(Activity activity) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		Intent intent = new Intent(activity, BookRecomActivity.class);
		intent.putExtra("funid", FREE_FUN_ID);
		intent.putExtra("name", activity.getString(R.string.free));
		activity.startActivity(intent);
	}
}
