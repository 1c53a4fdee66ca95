package com.jiubang.sms;

/*
 * Plain stand-in for the SMS auto-read SDK's callback (com.jiubang.sms), not a rebuild of it, and
 * not the app's own com.norrobex.view.dialog.DialogCallback. The stand-in SDK reads no SMS, so
 * nothing calls these; the user types the code.
 */
public interface DialogCallback {
	/** Whether the waiting indicator may be closed by a touch outside it. */
	boolean isDismissOnTouchOutside();

	/** An SMS arrived from the given sender with the given body. */
	void onSmsReceived(String from, String body);

	/** The waiting indicator was answered with a button. */
	void onDialogResult(int button, String title, String message);
}
