package com.norrobex;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norrobex.net.ProtocolRequest;
import com.norrobex.protocol.ProtocolRouter;
import com.norrobex.stats.Analytics;
import com.norrobex.user2.UserInfoManager;
import com.norrobex.view.dialog.ConfirmDialog;
import com.norrobex.view.dialog.DialogCallback;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinHelper;
import jb.activity.mbook.utils.StatusBarUtil;

/**
 * The base of the app's screens. It is the ActivityHost of its views and the DialogCallback of the
 * confirm dialogs it shows for itself, keeps the screen in step with the skin and the night mode,
 * records the screen's page statistics, and offers the two progress dialogs the app shows by id
 * through showDialog(int): 69905 while a request runs, 69911 while content loads.
 *
 * Skin and night mode: a screen colours its bars in applySkin() and lays its night mask in
 * applyNightMode(). After building its views it calls initTheme() and applySkin() itself; when the
 * skin or the night mode has changed while the screen was away, onResume calls the hook again.
 *
 * P is the presenter type of a screen that is an MVP view; it is handed over through setPresenter.
 */
public class BaseActivity<P> extends Activity implements ActivityHost, DialogCallback {

	/** Dialog id of the progress dialog shown while a request runs. */
	private static final int DIALOG_REQUEST = 69905;
	/** Dialog id of the progress dialog shown while content loads. */
	private static final int DIALOG_LOADING = 69911;

	/** True until the start page hands over to the main screen; set again when the app exits. */
	public static boolean isLaunching = true;

	/** Screens alive now, oldest first; exitApp closes them all. */
	private static final List<Activity> liveActivities = new ArrayList<Activity>();

	/** Raised by closePage; a screen that has seen an older value runs onDataRefresh on resume. */
	private static int dataVersion = 0;

	/**
	 * When true (the default) the screen's page statistics are recorded on resume. A screen that is
	 * no page of its own, or that records its pages itself, turns this off in onCreate.
	 */
	protected boolean defaultSetupEnabled = true;

	/** The presenter of a screen that is an MVP view, set by the presenter's constructor. */
	protected P presenter;

	/** The last dialog shown under each type or id. */
	private final SparseArray<Dialog> dialogs = new SparseArray<Dialog>();

	private String appliedSkin;
	private boolean appliedNightMode;
	private int seenDataVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		synchronized (liveActivities) {
			liveActivities.add(this);
		}
		seenDataVersion = dataVersion;
		initTheme();
	}

	@Override
	protected void onResume() {
		super.onResume();
		String skin = SkinHelper.getSkinName(this);
		if (skin == null ? appliedSkin != null : !skin.equals(appliedSkin)) {
			appliedSkin = skin;
			applySkin();
		}
		boolean nightMode = StatusBarUtil.isNightMode(this);
		if (nightMode != appliedNightMode) {
			appliedNightMode = nightMode;
			applyNightMode();
		}
		if (seenDataVersion != dataVersion) {
			seenDataVersion = dataVersion;
			onDataRefresh();
		}
		if (defaultSetupEnabled) {
			int pageId = getPageId();
			if (pageId != 0) {
				Analytics.trackPage(pageId, true);
			}
			String tag = getPageTag();
			if (tag != null && tag.length() > 0) {
				Analytics.onEvent(tag);
			}
		}
	}

	@Override
	protected void onDestroy() {
		for (int i = 0; i < dialogs.size(); i++) {
			Dialog dialog = dialogs.valueAt(i);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		dialogs.clear();
		synchronized (liveActivities) {
			liveActivities.remove(this);
		}
		super.onDestroy();
	}

	/**
	 * Notes the skin and the night mode as the ones this screen now shows. Runs in onCreate; a
	 * screen calls it again after it has themed its views, just before applySkin().
	 */
	protected void initTheme() {
		appliedSkin = SkinHelper.getSkinName(this);
		appliedNightMode = StatusBarUtil.isNightMode(this);
	}

	/** Colours the screen's own bars and buttons for the current skin. */
	protected void applySkin() {
	}

	/** Shows or hides the screen's night mask for the current night mode. */
	protected void applyNightMode() {
	}

	/** Reloads what depends on the signed-in user after a login made on another screen. */
	protected void onDataRefresh() {
	}

	/** The page id this screen is counted under in the statistics (often its request id); 0 for none. */
	public int getPageId() {
		return 0;
	}

	/** A further statistics event for what the page shows (such as one book's list), or null. */
	public String getPageTag() {
		return null;
	}

	/** Counts one statistics event under the given id. */
	protected void sendStatistics(int id) {
		Analytics.onEvent(String.valueOf(id));
	}

	// ActivityHost

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void showDialog(int type, View view, String message, String title, String ok,
			String cancel, String okData, String cancelData) {
		showDialog(this, type, view, message, title, ok, cancel, okData, cancelData);
	}

	@Override
	public void showDialog(DialogCallback callback, int type, View view, String message,
			String title, String ok, String cancel, String okData, String cancelData) {
		openDialog(callback, type, view, message, title, ok, cancel, okData, cancelData);
	}

	@Override
	public void showDialog(DialogCallback callback, int type, View view, int message, int title,
			int ok, int cancel, String okData, String cancelData) {
		openDialog(callback, type, view, text(message), text(title), text(ok), text(cancel), okData,
				cancelData);
	}

	@Override
	public void showConfirmDialog(int type, View view, int message, int title, int ok, int cancel,
			String okData, String cancelData, boolean cancelable) {
		Dialog dialog = openDialog(this, type, view, text(message), text(title), text(ok),
				text(cancel), okData, cancelData);
		if (dialog != null) {
			dialog.setCancelable(cancelable);
		}
	}

	@Override
	public boolean isDialogShowing(int id) {
		Dialog dialog = dialogs.get(id);
		return dialog != null && dialog.isShowing();
	}

	@Override
	public void dismissModalDialog(int id) {
		Dialog dialog = dialogs.get(id);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void refreshUserInfo() {
		UserInfoManager.getInstance().requestRefresh(false, null);
	}

	@Override
	public void closePage() {
		dataVersion++;
		UserInfoManager.sendUserInfoChanged(this, false);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void exitApp() {
		List<Activity> all;
		synchronized (liveActivities) {
			all = new ArrayList<Activity>(liveActivities);
		}
		for (Activity activity : all) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		isLaunching = true;
	}

	/** Main screen (BookFragmentActivity) extra naming the tab to show: 1 shelf, 2 recommend, 4 found. */
	private static final String EXTRA_MAIN_TAB = "bookFragment_side";
	private static final String MAIN_SCREEN = "com.norrobex.fragment.BookFragmentActivity";
	private static final String READER_SCREEN = "com.norrobex.readpage.BookReadActivity";
	private static final String SIGN_SCREEN = "com.norrobex.sign.SignActivity";
	private static final String GRADE_SCREEN = "com.norrobex.user.UserGradeActivity";

	@Override
	public void openBookShelf() {
		openMainTab(1);
	}

	@Override
	public void handleRecJump() {
		openMainTab(2);
	}

	@Override
	public void openMyTopics() {
		openMainTab(4);
	}

	@Override
	public void openReader() {
		openMainTab(1);
	}

	@Override
	public void openPoints() {
		startActivity(new Intent().setClassName(this, GRADE_SCREEN));
	}

	@Override
	public void openSignIn() {
		startActivity(new Intent().setClassName(this, SIGN_SCREEN));
	}

	/** Starts the reader with the book server's read link (request 4009) in extra "url". */
	@Override
	public void readBook(int bookId, String name, String author, int number) {
		ProtocolRequest link = new ProtocolRequest(4009);
		link.addParam("bookid", bookId);
		link.addParam("bookname", name);
		link.addParam("author", author);
		link.addParam("p", number > 0 ? number : 1);
		Intent intent = new Intent().setClassName(this, READER_SCREEN);
		intent.putExtra("url", link.getUrl());
		startActivity(intent);
	}

	/** Brings the main screen to the front on the given tab. */
	private void openMainTab(int tab) {
		Intent intent = new Intent().setClassName(this, MAIN_SCREEN);
		intent.putExtra(EXTRA_MAIN_TAB, tab);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	/**
	 * Registers a receiver as before Android 13: other apps' broadcasts (the GO account's, the
	 * system's) reach it. From Android 13 on a receiver must say so.
	 */
	@Override
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= 33) {
			return super.registerReceiver(receiver, filter, RECEIVER_EXPORTED);
		}
		return super.registerReceiver(receiver, filter);
	}

	// DialogCallback: the dialogs this screen shows for itself

	/**
	 * Closes the dialog and follows the button's link (a server page's action), if any; a screen
	 * that acts on its dialogs' buttons overrides this.
	 */
	@Override
	public void onDialogClick(DialogInterface dialog, int type, int button, String data) {
		dialog.cancel();
		ProtocolRouter.handleLink(this, dialog, data, 0);
	}

	@Override
	public Object getData(String key) {
		return null;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	// MVP view

	public void setPresenter(P presenter) {
		this.presenter = presenter;
	}

	/** Shows a short toast; may be called from any thread. */
	public void showToast(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** Opens the reward dialog for a book (chapter 0: the whole book); it loads the book's reward info. */
	public void openReward(int bookId, String title, String subtitle, int chapterId) {
		new jb.activity.mbook.business.reward.RewardDialog(this, bookId, title, subtitle, chapterId).show();
	}

	/** Opens the dialog that binds a phone number to the signed-in account. */
	public void startBindPhone() {
		new com.norrobex.view.dialog.BindPhoneDialog(this).show();
	}

	/** The presenter's work for the given dialog id is over: that dialog is closed. */
	public void notifyActivity(final int what) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissModalDialog(what);
			}
		});
	}

	// Dialogs by id

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == DIALOG_REQUEST || id == DIALOG_LOADING) {
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setIndeterminate(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage(getString(id == DIALOG_REQUEST ? R.string.base_request_running
					: R.string.base_loading));
			return dialog;
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		dialogs.put(id, dialog);
	}

	private Dialog openDialog(DialogCallback callback, int type, View view, String message,
			String title, String ok, String cancel, String okData, String cancelData) {
		if (isFinishing()) {
			return null;
		}
		dismissModalDialog(type);
		// A view that was in an earlier dialog must leave it before it can join the new one.
		if (view != null && view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		ConfirmDialog dialog = new ConfirmDialog(this, callback, type, view, message, title, ok,
				cancel, okData, cancelData);
		dialogs.put(type, dialog);
		dialog.show();
		return dialog;
	}

	private String text(int resId) {
		return resId == 0 ? null : getString(resId);
	}
}
