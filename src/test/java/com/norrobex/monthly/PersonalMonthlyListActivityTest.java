package com.norrobex.monthly;

import static com.norrobex.Tapping.next;
import static com.norrobex.Waiting.waitFor;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.norrobex.AppConfig;
import com.norrobex.SignedIn;
import com.norrobex.StandInRule;
import com.norrobex.account.AccountManager;
import com.norrobex.fragment.BookFragmentActivity;
import com.norrobex.user2.UserInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jb.activity.mbook.R;
import jb.activity.mbook.business.login.AnimLoginView;
import jb.activity.mbook.business.login.UserLoginActivity;

/**
 * My bundles against the stand-in server: a user who signs in with account and password on the
 * sign-in page the first start opens gets, from the account tab, the list of their bundles (none
 * yet), not the "not signed in" notice.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalMonthlyListActivityTest {

	@Rule
	public final StandInRule standIn = new StandInRule();

	@Before
	public void startServer() throws Exception {
		AppConfig.setGgNum("");
		AccountManager.getInstance().saveToken("");
		UserInfoManager.getInstance().onResponse(null, null);
	}

	@After
	public void stopServer() {
		AppConfig.setGgNum("");
		AppConfig.userId = "";
		AppConfig.loginUserName = "";
		AccountManager.getInstance().saveToken("");
	}

	@Test
	public void passwordSignInOpensMyBundles() throws Exception {
		SignedIn.get(standIn.server.baseUrl() + "/JsonApi/Reg.aspx?FT_USER_NUM=bundlereader&FT_USER_PASS=secret1");
		// The first start after install opens the sign-in page.
		BookFragmentActivity main = Robolectric.buildActivity(BookFragmentActivity.class).setup().get();
		final UserLoginActivity login = (UserLoginActivity) next(main);
		AnimLoginView form = (AnimLoginView) login.findViewById(R.id.anim_login_view);
		form.getAccountInputView().setText("bundlereader");
		form.getPasswordInputView().setText("secret1");
		login.findViewById(R.id.btn_login_login).performClick();
		waitFor(login::isFinishing);

		main.findViewById(R.id.bookstore_llyt_account).performClick();
		main.findViewById(R.id.rl_order).performClick();
		Activity bundles = next(main);
		final View none = bundles.findViewById(R.id.lynoMonthly);
		waitFor(none::isShown);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals(bundles.getString(R.string.unlogin_tips), ShadowToast.getTextOfLatestToast());
	}
}
