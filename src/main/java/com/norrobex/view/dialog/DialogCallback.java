package com.norrobex.view.dialog;

import android.content.DialogInterface;

/**
 * Receives what happens in a dialog shown for it: a button press (ConfirmDialog, the fee list),
 * back and other keys, cancelling, and the data a dialog asks its owner for when it builds its
 * content (the fee list asks for its DCFeeList by FeeListDialog.TAG).
 */
public interface DialogCallback extends DialogInterface.OnKeyListener, DialogInterface.OnCancelListener {

	/**
	 * A press in dialog of the given type: button 1 is ok, 2 is cancel, 0 any other view; data is
	 * the string bound to that button (often a link), or null.
	 */
	void onDialogClick(DialogInterface dialog, int type, int button, String data);

	/** The object the dialog needs under the given key, or null. */
	Object getData(String key);
}
