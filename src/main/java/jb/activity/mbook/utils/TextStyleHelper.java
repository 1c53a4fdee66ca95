package jb.activity.mbook.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Rounded, bordered backgrounds for small text chips.
 */
public class TextStyleHelper {
	/** Border width in dp. */
	private static final float BORDER_DP = 1.0f;

	/** Gives the view a background filled with color, its corners rounded by radiusDp. */
	public static void setRoundBackground(Context context, View view, int color, float radiusDp) {
		GradientDrawable background = new GradientDrawable();
		background.setShape(GradientDrawable.RECTANGLE);
		background.setCornerRadius(radiusDp * context.getResources().getDisplayMetrics().density);
		background.setColor(color);
		view.setBackgroundDrawable(background);
	}

	/**
	 * Draws a border of borderColor round the view's rounded background and fills it with
	 * fillColor; gives the view a plain bordered background when it has no rounded one yet.
	 */
	public static void setBorderColor(Context context, View view, int borderColor, int fillColor) {
		Drawable current = view.getBackground();
		GradientDrawable background = current instanceof GradientDrawable ? (GradientDrawable) current : new GradientDrawable();
		background.setStroke(Math.max(1, (int) (BORDER_DP * context.getResources().getDisplayMetrics().density + 0.5f)), borderColor);
		background.setColor(fillColor);
		view.setBackgroundDrawable(background);
	}
}
