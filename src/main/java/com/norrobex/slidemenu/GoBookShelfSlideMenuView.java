package com.norrobex.slidemenu;

import android.app.Activity;
import android.util.AttributeSet;

/**
 * The slide menu of the "go" product: there is no sign-in row and no recommended-apps strip (that
 * product's users sign in and get apps through the GO account). Otherwise as BookShelfSlideMenuView.
 */
public class GoBookShelfSlideMenuView extends BookShelfSlideMenuView {

	public GoBookShelfSlideMenuView(Activity activity, AttributeSet attrs) {
		super(activity, attrs);
	}

	@Override
	protected boolean hasSignIn() {
		return false;
	}

	@Override
	protected boolean hasAppStrip() {
		return false;
	}
}
