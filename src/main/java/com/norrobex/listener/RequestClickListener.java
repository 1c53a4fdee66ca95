package com.norrobex.listener;

import android.view.View;

/**
 * Told when a list footer ({@link com.norrobex.view.ListViewBottom}) asks for the next page: a
 * click on it, or the list reaching its bottom edge, while it offers more or shows a failure.
 */
public interface RequestClickListener {

	void onRequestClick(View view);
}
