package jb.activity.mbook.business.setting.skin;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.NorroBexApplicationLike;
import jb.activity.mbook.R;

/**
 * Colours and backgrounds of the chosen skin (NorroBexApplicationLike.getSkinID()). A skin is a
 * main, a dark and a light colour (res/values/app_utils.xml, one entry per skin id); every
 * drawable is made new for each call, so a view may change its own copy.
 */
public class SkinHelper {
	/** Text on the main colour. */
	private static final int TOP_TEXT_COLOR = 0xFFFFFFFF;
	/** Tab text that is not selected, and outlines of unselected marks. */
	private static final int TAB_TEXT_COLOR = 0xFF777777;
	/** Dot telling of something new. */
	private static final int DOT_COLOR = 0xFFFF3B30;
	/** Number of tabs of the bottom bar: shelf, recommend, found, classify, account. */
	private static final int TAB_COUNT = 5;

	private static int loadedId = -1;
	private static String skinName = "";
	private static int mainColor = 0xFF2FB36C;
	private static int darkColor = 0xFF23894F;
	private static int lightColor = 0xFFEAF7EF;

	/** Reads the colours of the skin; an id without a skin loads the default skin (0). */
	public static synchronized void loadSkin(Resources rs, int skinId) {
		String[] names = rs.getStringArray(R.array.skin_names);
		int id = skinId >= 0 && skinId < names.length ? skinId : 0;
		skinName = names[id];
		mainColor = colorAt(rs, R.array.skin_main_colors, id, mainColor);
		darkColor = colorAt(rs, R.array.skin_dark_colors, id, darkColor);
		lightColor = colorAt(rs, R.array.skin_light_colors, id, lightColor);
		loadedId = skinId;
	}

	private static int colorAt(Resources rs, int arrayId, int index, int fallback) {
		TypedArray colors = rs.obtainTypedArray(arrayId);
		try {
			return colors.getColor(index, fallback);
		} finally {
			colors.recycle();
		}
	}

	/** Loads the chosen skin when it is not the one loaded. */
	private static synchronized void ensure(Context context) {
		int id = NorroBexApplicationLike.getSkinID();
		if (id != loadedId) {
			loadSkin(context.getResources(), id);
		}
	}

	private static float dp(Context context, float value) {
		return value * context.getResources().getDisplayMetrics().density;
	}

	private static GradientDrawable rounded(Context context, int fill, float radiusDp) {
		GradientDrawable d = new GradientDrawable();
		d.setShape(GradientDrawable.RECTANGLE);
		d.setCornerRadius(dp(context, radiusDp));
		d.setColor(fill);
		return d;
	}

	private static GradientDrawable oval(Context context, int fill, float sizeDp) {
		GradientDrawable d = new GradientDrawable();
		d.setShape(GradientDrawable.OVAL);
		d.setColor(fill);
		int size = (int) (dp(context, sizeDp) + 0.5f);
		d.setSize(size, size);
		return d;
	}

	private static GradientDrawable ring(Context context, int stroke, float sizeDp) {
		GradientDrawable d = oval(context, 0x00000000, sizeDp);
		d.setStroke(Math.max(1, (int) (dp(context, 1.5f) + 0.5f)), stroke);
		return d;
	}

	/** Name of the chosen skin, as the settings list it. */
	public static String getSkinName(Context context) {
		ensure(context);
		return skinName;
	}

	/** Background of top bars, title bars and headers: the main colour. */
	public static Drawable getTopBackground(Context context) {
		ensure(context);
		return new ColorDrawable(mainColor);
	}

	/** Text and icon colour on top bars. */
	public static int getTopTextColor(Context context) {
		return TOP_TEXT_COLOR;
	}

	/** The top bar colour as six hex digits (RRGGBB), for web pages that follow the skin. */
	public static String getTitleColorParam(Context context) {
		ensure(context);
		return String.format("%06x", mainColor & 0xFFFFFF);
	}

	/** Background of tab (navigation) bars: the light colour. */
	public static Drawable getTabBackground(Context context) {
		ensure(context);
		return new ColorDrawable(lightColor);
	}

	/** Text colour of tabs that are not selected. */
	public static int getTabTextColor(Context context) {
		return TAB_TEXT_COLOR;
	}

	/** Text colour of the selected tab: the main colour. */
	public static int getTabSelectedTextColor(Context context) {
		ensure(context);
		return mainColor;
	}

	/** Colour of the line under the selected tab: the dark colour. */
	public static int getTabIndicatorColor(Context context) {
		ensure(context);
		return darkColor;
	}

	/** Icons of the bottom bar's tabs when not selected: grey rings. */
	public static List<Drawable> getTabNormalDrawables(Context context) {
		List<Drawable> icons = new ArrayList<Drawable>();
		for (int i = 0; i < TAB_COUNT; i++) {
			icons.add(ring(context, TAB_TEXT_COLOR, 24));
		}
		return icons;
	}

	/** Icons of the bottom bar's tabs when selected: discs of the main colour. */
	public static List<Drawable> getTabSelectedDrawables(Context context) {
		ensure(context);
		List<Drawable> icons = new ArrayList<Drawable>();
		for (int i = 0; i < TAB_COUNT; i++) {
			icons.add(oval(context, mainColor, 24));
		}
		return icons;
	}

	/** Background of action buttons: rounded, main colour, dark colour while pressed. */
	public static Drawable getButtonBackground(Context context) {
		ensure(context);
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, rounded(context, darkColor, 4));
		states.addState(new int[] {}, rounded(context, mainColor, 4));
		return states;
	}

	/** Background of cancel buttons: rounded, white, outlined in the main colour. */
	public static Drawable getCancelButtonBackground(Context context) {
		ensure(context);
		GradientDrawable d = rounded(context, 0xFFFFFFFF, 4);
		d.setStroke(Math.max(1, (int) (dp(context, 1) + 0.5f)), mainColor);
		return d;
	}

	/** Text colour of cancel buttons: the main colour. */
	public static int getCancelButtonTextColor(Context context) {
		ensure(context);
		return mainColor;
	}

	/** Small red dot telling of something new (messages, an update). */
	public static Drawable getDotDrawable(Context context) {
		return oval(context, DOT_COLOR, 8);
	}

	/** Background of the slide menu: the dark colour. */
	public static Drawable getSlideMenuBackground(Context context) {
		ensure(context);
		return new ColorDrawable(darkColor);
	}

	/** Divider between slide menu rows: a thin translucent white line. */
	public static Drawable getDividerDrawable(Context context) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(0x33FFFFFF);
		d.setSize(1, 1);
		return d;
	}

	/** Background of the book shelf: from the light colour at the top to white. */
	public static Drawable getShelfBackground(Context context) {
		ensure(context);
		return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { lightColor, 0xFFFFFFFF });
	}

	/** Background of one book on the shelf: a rounded white card outlined in the light colour. */
	public static Drawable getItemSkin(Context context) {
		ensure(context);
		GradientDrawable d = rounded(context, 0xFFFFFFFF, 3);
		d.setStroke(Math.max(1, (int) (dp(context, 1) + 0.5f)), lightColor);
		return d;
	}

	/** Background of content panels: the light colour. */
	public static Drawable getContentBackground(Context context) {
		ensure(context);
		return new ColorDrawable(lightColor);
	}

	/** Menu button of the shelf banner: a small disc of the top bar's text colour. */
	public static Drawable getBannerMenuDrawable(Context context) {
		return oval(context, TOP_TEXT_COLOR, 10);
	}

	/** "All selected" mark of the shelf's batch mode: a disc of the main colour. */
	public static Drawable getAllSelectDrawable(Context context) {
		ensure(context);
		return oval(context, mainColor, 20);
	}

	/** "Not all selected" mark of the shelf's batch mode: a grey ring. */
	public static Drawable getAllDeselectDrawable(Context context) {
		return ring(context, TAB_TEXT_COLOR, 20);
	}

	/** Picture of an empty list: a large ring of the dark colour. */
	public static Drawable getNoRecordIcon(Context context) {
		ensure(context);
		return ring(context, darkColor, 64);
	}
}
