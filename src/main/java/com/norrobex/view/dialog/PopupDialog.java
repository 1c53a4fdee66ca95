package com.norrobex.view.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import jb.activity.mbook.R;

/**
 * A dialog that covers the whole window with the view its subclass makes (a menu along the bottom,
 * a guide over the screen). The view is made when the dialog is first shown, so a subclass may
 * set its own fields after the constructor.
 */
public abstract class PopupDialog extends BaseDialog {

	public PopupDialog(Context context) {
		this(context, R.style.dialog_tran);
	}

	public PopupDialog(Context context, int theme) {
		super(context, theme);
	}

	/** The dialog's content; called once, when the dialog is first shown. */
	protected abstract View createContentView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(createContentView());
		Window window = getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setBackgroundDrawable(new ColorDrawable(0));
	}
}
