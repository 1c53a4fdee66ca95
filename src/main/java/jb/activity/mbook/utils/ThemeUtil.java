package jb.activity.mbook.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Screen theme: the top bar reaches up behind a see-through status bar, so the status bar shows
 * the top bar's skin colour.
 */
public class ThemeUtil {
	/** Top views already moved down by the status bar height. */
	private static final Map<View, Boolean> paddedViews = new WeakHashMap<View, Boolean>();

	/**
	 * Makes the activity's status bar see-through with the window laid out behind it, and moves the
	 * top view's content down by the status bar height (once per view), so the top bar's background
	 * fills the status bar.
	 */
	public static void applyTopView(Activity activity, View topView) {
		if (activity == null) {
			return;
		}
		Window window = activity.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(Color.TRANSPARENT);
		View decor = window.getDecorView();
		decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		if (topView == null || paddedViews.containsKey(topView)) {
			return;
		}
		paddedViews.put(topView, Boolean.TRUE);
		int statusBarHeight = statusBarHeight(activity);
		topView.setPadding(topView.getPaddingLeft(), topView.getPaddingTop() + statusBarHeight,
				topView.getPaddingRight(), topView.getPaddingBottom());
		ViewGroup.LayoutParams params = topView.getLayoutParams();
		if (params != null && params.height > 0) {
			params.height += statusBarHeight;
			topView.setLayoutParams(params);
		}
	}

	private static int statusBarHeight(Activity activity) {
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}

	/**
	 * Sets how the list shows pulling past its ends (a View.OVER_SCROLL_* mode) and the drawable
	 * shown above its first and below its last item then (null for none).
	 */
	public static void setupListView(ListView listView, int overScrollMode, Drawable edgeDrawable) {
		if (listView == null) {
			return;
		}
		listView.setOverScrollMode(overScrollMode);
		listView.setOverscrollHeader(edgeDrawable);
		listView.setOverscrollFooter(edgeDrawable);
	}
}
