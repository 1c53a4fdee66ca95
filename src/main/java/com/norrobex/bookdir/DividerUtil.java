package com.norrobex.bookdir;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * List dividers drawn as a line that fades out towards both ends.
 */
public class DividerUtil {

	/** A horizontal line in centerColor blending into edgeColor at its left and right ends. */
	public static Drawable createDivider(int edgeColor, int centerColor) {
		return new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
				new int[] { edgeColor, centerColor, edgeColor });
	}
}
