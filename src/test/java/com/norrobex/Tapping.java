package com.norrobex;

import static com.norrobex.Waiting.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

/** For the tests: finds a text a screen shows, taps it as a user does and opens the screen the tap starts. */
public final class Tapping {

	/** The shown text view under view whose text is text, or null. */
	public static View shownText(View view, String text) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = shownText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits until the activity shows the text. */
	public static void waitForText(Activity activity, String text) throws Exception {
		waitFor(() -> shownText(activity.getWindow().getDecorView(), text) != null);
	}

	/**
	 * Waits for the text, taps it (the nearest view that listens for taps takes it) and returns
	 * the activity the tap starts, created and resumed.
	 */
	public static Activity tap(Activity activity, String text) throws Exception {
		waitForText(activity, text);
		View view = shownText(activity.getWindow().getDecorView(), text);
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		// What the screen started before (such as the first start's sign-in) is not the tap's.
		shadowOf(activity).clearNextStartedActivities();
		view.performClick();
		return next(activity);
	}

	/** The activity the given one starts next, created and resumed. */
	public static Activity next(Activity activity) throws Exception {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		Class<? extends Activity> type = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, next[0]).setup().get();
	}
}
