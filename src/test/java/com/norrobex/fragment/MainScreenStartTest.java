package com.norrobex.fragment;

import static com.norrobex.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.norrobex.AppConfig;
import com.norrobex.Host;
import com.norrobex.SignedIn;
import com.norrobex.StandInRule;
import com.norrobex.db.BookDao;
import com.norrobex.start.StartState;
import com.norrobex.topic.BookTopicItemActivity;
import com.norrobex.view.ScrollableLayoutWithBtnMore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import jb.activity.mbook.R;
import jb.activity.mbook.business.push.InformActivity;
import jb.activity.mbook.business.push.InformService;
import jb.activity.mbook.ui.widget.slideview.SlideMenu;

/**
 * The main screen's start work on a later start (launchCount above 0) against the stand-in server:
 * the push service it binds shows the server's pop-up, the user message greets a signed-in user,
 * a newer version is downloaded and handed to the installer, and the account tab's menu button
 * opens the slide menu with the recommended apps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenStartTest {

	@Rule
	public final StandInRule standIn = new StandInRule();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Host.prepare();
		StartState.launchCount = 1;
	}

	@After
	public void tearDown() {
		AppConfig.setGgNum("");
		StartState.launchCount = 0;
	}

	@Test
	public void informServiceShowsThePopupWhoseButtonOpensItsTopic() throws Exception {
		ActivityController<BookFragmentActivity> main = Robolectric.buildActivity(BookFragmentActivity.class).setup();
		// The system's part: the service the main screen binds is created and bound.
		Intent bound = shadowOf(app).getNextStartedService();
		assertEquals(InformService.class.getName(), bound.getComponent().getClassName());
		ServiceController<InformService> service = Robolectric.buildService(InformService.class, bound).create().bind();
		// The heartbeat (after 8 s) stores the server's pop-ups; the check (10 s later) shows one.
		waitFor(() -> !BookDao.getInstance().getPopupList().isEmpty());
		Intent[] shown = new Intent[1];
		waitFor(() -> (shown[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(InformActivity.class.getName(), shown[0].getComponent().getClassName());

		InformActivity inform = Robolectric.buildActivity(InformActivity.class, shown[0]).setup().get();
		View open = inform.findViewById(R.id.mButtonLeft);
		assertEquals("去看看", ((android.widget.TextView) open).getText().toString());
		open.performClick();
		assertEquals(BookTopicItemActivity.class.getName(),
				shadowOf(inform).getNextStartedActivity().getComponent().getClassName());

		main.pause().stop().destroy();
		assertFalse(shadowOf(app).getUnboundServiceConnections().isEmpty());
		service.unbind().destroy();
	}

	@Test
	public void userMessageRemindsASignedInUserToSignIn() throws Exception {
		SignedIn.register(standIn.server.baseUrl(), "msgreader", "pw123");
		Robolectric.buildActivity(BookFragmentActivity.class).setup();
		waitFor(() -> "今天还没有签到，去签到吧".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		// Older than the data file's version.
		AppConfig.versionCode = 0;
		Robolectric.buildActivity(BookFragmentActivity.class).setup();
		Dialog[] dialog = new Dialog[1];
		waitFor(() -> (dialog[0] = ShadowDialog.getLatestDialog()) != null && dialog[0].isShowing());
		// 立即更新 is white on the skin's green button.
		assertEquals(0xFFFFFFFF, ((android.widget.TextView) dialog[0].findViewById(R.id.button_ok)).getCurrentTextColor());
		dialog[0].findViewById(R.id.button_ok).performClick();
		Intent[] install = new Intent[1];
		waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		String apk = new String(Files.readAllBytes(new File(install[0].getData().getPath()).toPath()), "UTF-8");
		assertTrue(apk, apk.startsWith("mbook 1.0.0"));
	}

	@Test
	public void accountTabMenuButtonOpensTheSlideMenuWithTheServersApps() throws Exception {
		BookFragmentActivity main = Robolectric.buildActivity(BookFragmentActivity.class).setup().get();
		main.findViewById(R.id.bookstore_llyt_account).performClick();
		View decor = main.getWindow().getDecorView();
		SlideMenu menu = (SlideMenu) find(decor, SlideMenu.class, 0);
		assertFalse(menu.isMenuShowing());
		find(decor, null, R.id.fl_left_custom).performClick();
		waitFor(() -> menu.isMenuShowing());
		waitFor(() -> {
			View apps = find(decor, ScrollableLayoutWithBtnMore.class, 0);
			return apps != null && ((ScrollableLayoutWithBtnMore) apps).getCount() == 2;
		});
	}

	/** The first shown view of the type, or with the id. */
	private static View find(View view, Class<?> type, int id) {
		if (!view.isShown()) {
			return null;
		}
		if (type != null ? type.isInstance(view) : view.getId() == id) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), type, id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
