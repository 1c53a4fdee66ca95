package jb.activity.mbook.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import jb.activity.mbook.NorroBexApplicationLike;
import jb.activity.mbook.R;

/**
 * Colours of book labels and category chips: each text gets one colour of the label palette,
 * always the same one for the same text.
 */
public class LabelStyleProvider {
	private static final int FALLBACK_COLOR = 0xFF36A3D9;
	private static final float CORNER_DP = 12.0f;

	private static LabelStyleProvider instance;

	private int[] palette;

	public static synchronized LabelStyleProvider getInstance() {
		if (instance == null) {
			instance = new LabelStyleProvider();
		}
		return instance;
	}

	private synchronized int[] palette(Context context) {
		if (palette == null && context != null) {
			TypedArray colors = context.getResources().obtainTypedArray(R.array.label_colors);
			int[] loaded = new int[colors.length()];
			for (int i = 0; i < loaded.length; i++) {
				loaded[i] = colors.getColor(i, FALLBACK_COLOR);
			}
			colors.recycle();
			palette = loaded;
		}
		return palette;
	}

	/** The palette colour of the text (a null text counts as ""). */
	public int colorForKey(Context context, String key) {
		int[] colors = palette(context);
		if (colors == null || colors.length == 0) {
			return FALLBACK_COLOR;
		}
		int hash = (key == null ? "" : key).hashCode();
		return colors[(hash & 0x7fffffff) % colors.length];
	}

	/** Rounded background with a border in the label's colour over white. */
	public Drawable getLabelBackground(String label) {
		Context context = NorroBexApplicationLike.getAppContext();
		float density = context == null ? 1.0f : context.getResources().getDisplayMetrics().density;
		int color = colorForKey(context, label);
		GradientDrawable background = new GradientDrawable();
		background.setCornerRadius(CORNER_DP * density);
		background.setColor(0xFFFFFFFF);
		background.setStroke(Math.max(1, (int) (density + 0.5f)), color);
		return background;
	}
}
