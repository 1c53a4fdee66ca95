package com.norrobex.view.dialog;

import android.content.Context;

/**
 * A dialog for screens whose keys matter while it is up (the reader's volume keys): subclasses
 * take the key events they want in onKeyDown / onKeyUp and leave the others to the dialog.
 */
public class KeyEventDialog extends BaseDialog {

	public KeyEventDialog(Context context, int theme) {
		super(context, theme);
	}
}
