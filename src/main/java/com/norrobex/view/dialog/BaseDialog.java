package com.norrobex.view.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog that reports to a DialogCallback. The constructor runs buildContent, so a subclass
 * prepares its fields and content there; one whose content needs its own constructor's values
 * returns early from it and calls it again once they are set.
 */
public class BaseDialog extends Dialog {

	protected DialogCallback callback;

	public BaseDialog(Context context, int theme) {
		this(context, theme, null);
	}

	public BaseDialog(Context context, int theme, DialogCallback callback) {
		super(context, theme);
		this.callback = callback;
		if (callback != null) {
			setOnKeyListener(callback);
			setOnCancelListener(callback);
		}
		buildContent(context);
	}

	/** Builds the dialog's content; runs inside the constructor. */
	protected void buildContent(Context context) {
	}
}
