package com.norrobex.fragment;

import static com.norrobex.Tapping.shownText;
import static com.norrobex.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.SignedIn;
import com.norrobex.start.StartState;
import com.norrobex.user2.UserInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jb.activity.mbook.R;
import jb.activity.mbook.business.login.UserLoginActivity;
import jb.activity.mbook.server.StandInServer;

/**
 * The main screen against the stand-in server: the five tabs are there, the recommend tab shows a
 * book of the data file, and the account tab says "not logged in" until a user signs in on this
 * device, then shows that user's name. Only the first start after install asks for a sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BookFragmentActivityTest {

	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start();
		AppConfig.setServer(server.baseUrl());
		AppConfig.setGgNum("");
		AppConfig.loginUserName = "";
		// No reply: the user info a former test may have left is dropped.
		UserInfoManager.getInstance().onResponse(null, null);
	}

	@After
	public void stopServer() {
		server.stop();
		AppConfig.setServer(AppConfig.DEFAULT_SERVER);
		AppConfig.setGgNum("");
		AppConfig.loginUserName = "";
	}

	@Test
	public void tabsShowTheServersBooksAndTheSignedInUser() throws Exception {
		final BookFragmentActivity activity = Robolectric.buildActivity(BookFragmentActivity.class).setup().get();
		int[] tabs = {R.id.bookstore_llyt_shelf, R.id.bookstore_llyt_recommend, R.id.bookstore_llyt_found,
				R.id.bookstore_llyt_classify, R.id.bookstore_llyt_account};
		for (int tab : tabs) {
			assertTrue(activity.findViewById(tab).isShown());
		}
		final ViewGroup pages = (ViewGroup) activity.findViewById(R.id.lyBookCity);

		activity.findViewById(R.id.bookstore_llyt_shelf).performClick();
		activity.findViewById(R.id.bookstore_llyt_recommend).performClick();
		waitFor(() -> findShownText(pages, "星河旧梦") != null);

		activity.findViewById(R.id.bookstore_llyt_account).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final TextView name = (TextView) activity.findViewById(R.id.tv_displayName);
		assertNotNull(name);
		assertTrue(name.isShown());
		assertEquals(activity.getString(R.string.bookaccountfragment_20), name.getText().toString());

		// Sign in on this device: the account server registers the user, the book server learns that
		// this device's user is that account (4479), and the app keeps the user's number.
		SignedIn.register(server.baseUrl(), "mainreader", "pw123");
		AppConfig.loginUserName = "mainreader";

		activity.findViewById(R.id.bookstore_llyt_shelf).performClick();
		activity.findViewById(R.id.bookstore_llyt_account).performClick();
		waitFor(() -> "mainreader".equals(name.getText().toString()));
	}

	@Test
	public void onlyTheFirstStartAfterInstallAsksForASignInTheNextDoesTheStartWork() throws Exception {
		BookFragmentActivity first = Robolectric.buildActivity(BookFragmentActivity.class).setup().get();
		assertEquals(UserLoginActivity.class.getName(),
				shadowOf(first).getNextStartedActivity().getComponent().getClassName());

		// A new process: its statics start anew and the application loads the saved settings. The
		// app is older than the server's version, so the start's version check offers the update.
		StartState.launchCount = 0;
		AppConfig.load(RuntimeEnvironment.getApplication());
		AppConfig.versionCode = 0;
		BookFragmentActivity second = Robolectric.buildActivity(BookFragmentActivity.class).setup().get();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.check));
		assertNull(shadowOf(second).getNextStartedActivity());
	}

	@Test
	public void bookstoreTabsShowTheirTitles() throws Exception {
		BookFragmentActivity activity = Robolectric.buildActivity(BookFragmentActivity.class).setup().get();
		View pages = activity.findViewById(R.id.lyBookCity);
		activity.findViewById(R.id.bookstore_llyt_recommend).performClick();
		assertNotNull(shownText(pages, activity.getString(R.string.mb_tab_bottom_view_1)));
		activity.findViewById(R.id.bookstore_llyt_found).performClick();
		assertNotNull(shownText(pages, activity.getString(R.string.mb_tab_bottom_view_6)));
		activity.findViewById(R.id.bookstore_llyt_classify).performClick();
		assertNotNull(shownText(pages, activity.getString(R.string.mb_tab_bottom_view_3)));
	}

	private static View findShownText(View view, String text) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findShownText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

}
