package com.jb.base.theme;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * The colours and art of a theme for a list's "no record" layer.
 */
public class ThemeBean {
	public int noRecordTextColor = 0xff999999;
	public int noRecordImageId;
	public int noRecordBackgroundColor = 0;

	public Drawable getNoRecordBackground() {
		return new ColorDrawable(noRecordBackgroundColor);
	}
}
