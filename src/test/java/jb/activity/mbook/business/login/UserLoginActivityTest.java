package jb.activity.mbook.business.login;

import static com.norrobex.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.norrobex.AppConfig;
import com.norrobex.StandInRule;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.message.LoginInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import jb.activity.mbook.R;

/**
 * The login page against the stand-in server: an account registered through the page's own
 * register request signs in with its password (the user's number, the book server's id and the
 * signed-in name are set and the page closes), and a wrong password is refused without signing in.
 */
@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {

	@Rule
	public final StandInRule standIn = new StandInRule();

	@Before
	public void startServer() throws Exception {
		AppConfig.setGgNum("");
		AppConfig.userId = "";
		AppConfig.loginUserName = "";
	}

	@Test
	public void registeredUserSignsInAndWrongPasswordIsRefused() throws Exception {
		UserLoginActivity activity = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		final AtomicReference<LoginInfo> registered = new AtomicReference<LoginInfo>();
		activity.register("reader01", "secret1", "", new RequestListener() {
			@Override
			public boolean isCanceled() {
				return false;
			}

			@Override
			public void onResponse(ProtocolRequest request, Control control) {
				registered.set((LoginInfo) control);
			}

			@Override
			public void onNetworkError(ProtocolRequest request) {
			}

			@Override
			public void onError(ProtocolRequest request) {
			}

			@Override
			public void onFinish(ProtocolRequest request) {
			}
		});
		waitFor(() -> registered.get() != null);
		assertTrue(registered.get().getMsg(), registered.get().getMsg().startsWith("100"));
		String gg = registered.get().getUserInfo().getUserId();
		assertNotNull(gg);

		AnimLoginView form = (AnimLoginView) activity.findViewById(R.id.anim_login_view);
		final View loading = activity.findViewById(R.id.loadingview);

		// A wrong password: the server's reason is shown, the spinner is gone, nobody is signed in
		// and the page stays.
		form.getAccountInputView().setText("reader01");
		form.getPasswordInputView().setText("wrong1");
		activity.funcNativeLogin(null);
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, loading.getVisibility());
		assertEquals("", AppConfig.getUserId());
		assertEquals("", AppConfig.loginUserName);
		assertFalse(activity.isFinishing());

		// The right password: the account server's number, the book server's id and the name are set.
		form.getPasswordInputView().setText("secret1");
		activity.funcNativeLogin(null);
		waitFor(activity::isFinishing);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(gg, AppConfig.getUserId());
		assertEquals("reader01", AppConfig.loginUserName);
		assertEquals("1", AppConfig.loginState);
		assertFalse(AppConfig.userId.isEmpty());
		assertEquals(View.GONE, loading.getVisibility());
	}

}
