package com.norrobex.fragment;

import static com.norrobex.Tapping.next;
import static com.norrobex.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.SignedIn;
import com.norrobex.StandInRule;
import com.norrobex.protocol.control.dataControl.DCFeeList;
import com.norrobex.start.StartState;
import com.norrobex.user2.UserInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jb.activity.mbook.R;
import jb.activity.mbook.business.login.UserLoginActivity;
import jb.activity.mbook.ui.activity.PaymentActivity;

/**
 * The main screen against the stand-in server: the five tabs are there, the recommend tab shows a
 * book of the data file, and the account tab says "not logged in" until a user signs in on this
 * device, then shows that user's name. Only the first start after install asks for a sign-in. A
 * finished book priced whole, opened from the recommend tab, offers to buy it whole; a coupon
 * collected there shows among the user's coupons.
 */
@RunWith(RobolectricTestRunner.class)
public class BookFragmentActivityTest {

	@Rule
	public final StandInRule standIn = new StandInRule();

	@Before
	public void startServer() throws Exception {
		AppConfig.setGgNum("");
		AppConfig.loginUserName = "";
		// No reply: the user info a former test may have left is dropped.
		UserInfoManager.getInstance().onResponse(null, null);
	}

	@After
	public void stopServer() {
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
		SignedIn.register(standIn.server.baseUrl(), "mainreader", "pw123");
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
	public void aWholeBookPricedBookFromTheRecommendTabIsBoughtWhole() throws Exception {
		BookFragmentActivity main = Robolectric.buildActivity(BookFragmentActivity.class).setup().get();
		// The first start after install opens the sign-in page; the user goes back from it.
		shadowOf(main).getNextStartedActivity();
		final ViewGroup pages = (ViewGroup) main.findViewById(R.id.lyBookCity);
		main.findViewById(R.id.bookstore_llyt_recommend).performClick();
		waitFor(() -> findShownText(pages, "青锋录") != null);
		View book = findShownText(pages, "青锋录");
		while (!book.hasOnClickListeners()) {
			book = (View) book.getParent();
		}
		book.performClick();

		final Activity detail = next(main);
		final View page = detail.getWindow().getDecorView();
		waitFor(() -> findShownText(page, "10" + detail.getString(R.string.guli)) != null);
		detail.findViewById(R.id.buy_btn).performClick();
		final Activity reader = next(detail);
		waitFor(() -> shadowOf(reader).peekNextStartedActivity() != null);
		Intent payment = shadowOf(reader).getNextStartedActivity();
		assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
		DCFeeList fees = payment.getParcelableExtra(DCFeeList.class.getSimpleName());
		assertEquals(10, (int) fees.getFeeList().get(0).getMoney());
	}

	@Test
	public void aCouponCollectedOnTheRecommendTabShowsInMyCoupons() throws Exception {
		SignedIn.register(standIn.server.baseUrl(), "couponfan", "pw123");
		AppConfig.loginUserName = "couponfan";
		final BookFragmentActivity main = Robolectric.buildActivity(BookFragmentActivity.class).setup().get();
		// The first start after install opens the sign-in page; the user goes back from it.
		shadowOf(main).getNextStartedActivity();
		final ViewGroup pages = (ViewGroup) main.findViewById(R.id.lyBookCity);
		main.findViewById(R.id.bookstore_llyt_account).performClick();
		final TextView name = (TextView) main.findViewById(R.id.tv_displayName);
		waitFor(() -> "couponfan".equals(name.getText().toString()));
		main.findViewById(R.id.bookstore_llyt_recommend).performClick();
		waitFor(() -> findShownText(pages, "新人书券") != null);
		findShownText(pages, "新人书券").performClick();
		waitFor(() -> findShownText(pages, main.getString(R.string.coupons_collected)) != null);

		main.findViewById(R.id.bookstore_llyt_account).performClick();
		main.findViewById(R.id.rl_coupon).performClick();
		Activity records = next(main);
		final View unused = ((ViewGroup) records.findViewById(R.id.viewGroup)).getChildAt(0);
		waitFor(() -> findShownText(unused, "新人书券") != null);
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
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View found = findShownText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

}
