package com.norrobex;

import android.app.Activity;
import android.view.View;

import com.norrobex.view.dialog.DialogCallback;

/**
 * The screen that views, loaders and the link router work in (BaseActivity is one): it gives them
 * its Activity, shows and closes the app's confirm dialogs, and does the app-wide steps a link or
 * a finished login asks for.
 *
 * A confirm dialog has a type (its id, handed back to onDialogClick), an optional custom view that
 * replaces the message, a title, an ok and a cancel button (a button whose text is empty or null is
 * hidden) and the data each button hands back (often a link). Only one dialog per type is shown.
 */
public interface ActivityHost {

	Activity getActivity();

	/** Shows a confirm dialog whose buttons are handled by this host's own onDialogClick. */
	void showDialog(int type, View view, String message, String title, String ok, String cancel,
			String okData, String cancelData);

	/** Shows a confirm dialog whose buttons, keys and cancel go to the given callback. */
	void showDialog(DialogCallback callback, int type, View view, String message, String title,
			String ok, String cancel, String okData, String cancelData);

	/** As above with string resource ids for the texts; id 0 leaves that text out. */
	void showDialog(DialogCallback callback, int type, View view, int message, int title, int ok,
			int cancel, String okData, String cancelData);

	/**
	 * Shows a confirm dialog from string resource ids (0 leaves a text out) handled by this host's
	 * onDialogClick; a dialog that is not cancelable ignores the back key.
	 */
	void showConfirmDialog(int type, View view, int message, int title, int ok, int cancel,
			String okData, String cancelData, boolean cancelable);

	/** Whether the dialog of this type or id (a confirm dialog or one from onCreateDialog) is up. */
	boolean isDialogShowing(int id);

	/** Closes the dialog of this type or id if it is up. */
	void dismissModalDialog(int id);

	/** Asks the server for the signed-in user's info again (balance, name, ...). */
	void refreshUserInfo();

	/**
	 * A login or registration made on this screen has succeeded: the app is told that the user
	 * changed, and the screen closes with RESULT_OK.
	 */
	void closePage();

	/** Closes every screen of the app. */
	void exitApp();

	/** Shows the main screen's bookshelf tab. */
	void openBookShelf();

	/** Shows the main screen's tab a link of the recommend pages jumps to (the recommend tab). */
	void handleRecJump();

	/** Shows the user's points (their grade and score). */
	void openPoints();

	/** Opens the daily sign-in. */
	void openSignIn();

	/** Shows the topics the user takes part in (the main screen's found tab). */
	void openMyTopics();

	/** Opens where the user's books are read from (the bookshelf). */
	void openReader();

	/** Opens the reader on chapter number (1 for the first) of the online book bookId. */
	void readBook(int bookId, String name, String author, int number);
}
