package com.norrobex.user;

import static com.norrobex.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.Host;
import com.norrobex.SignedIn;
import com.norrobex.StandInRule;
import com.norrobex.Tapping;
import com.norrobex.fragment.BookFragmentActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jb.activity.mbook.R;

/**
 * Picking an avatar from the account tab against the stand-in server: the picker lists the free
 * and the sold avatars; buying one is refused for want of points, a sold one can't be taken
 * unbought, a free one is taken, and the account tab then shows it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserAvatarActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Rule
	public final StandInRule standIn = new StandInRule();

	@Before
	public void startServer() throws Exception {
		Host.prepare();
		AppConfig.imageCachePath = folder.newFolder("images").getPath();
	}

	@Test
	public void freeAvatarIsTakenAndShown() throws Exception {
		String gg = SignedIn.register(standIn.server.baseUrl(), "facereader", "pw123");
		AppConfig.loginUserName = "facereader";
		ActivityController<BookFragmentActivity> mainScreen = Robolectric.buildActivity(BookFragmentActivity.class).setup();
		BookFragmentActivity main = mainScreen.get();
		main.findViewById(R.id.bookstore_llyt_account).performClick();
		final TextView name = (TextView) main.findViewById(R.id.tv_displayName);
		waitFor(() -> "facereader".equals(name.getText().toString()));
		main.findViewById(R.id.civ_user_avatar).performClick();
		EditUserInfoActivity edit = Robolectric.buildActivity(EditUserInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		Tapping.waitForText(edit, gg);
		UserAvatarActivity picker = (UserAvatarActivity) Tapping.tap(edit, "头像");
		final ViewGroup free = (ViewGroup) picker.findViewById(R.id.group1);
		final ViewGroup sold = (ViewGroup) picker.findViewById(R.id.group2);
		waitFor(() -> free.getChildCount() > 0 && sold.getChildCount() > 0);
		AvatarHolder gold = ((AvatarRow) sold.getChildAt(0)).holders.get(0);
		assertEquals("金冠", gold.nameText.getText().toString());
		assertEquals("50.0谷粒", gold.statusText.getText().toString());

		gold.statusText.performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		ShadowDialog.getLatestDialog().dismiss();
		gold.avatarImage.performClick();
		assertEquals(picker.getString(R.string.avatar_unbuy_toast), ShadowToast.getTextOfLatestToast());

		AvatarHolder blue = ((AvatarRow) free.getChildAt(0)).holders.get(1);
		assertEquals("海蓝", blue.nameText.getText().toString());
		blue.avatarImage.performClick();
		waitFor(() -> "头像已更换".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, blue.selectedMark.getVisibility());

		mainScreen.pause().resume();
		final ImageView avatar = (ImageView) main.findViewById(R.id.civ_user_avatar);
		waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 96);
		Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
		assertNotNull(shown);
		assertEquals(0xFF2F8FD8, shown.getPixel(48, 10));
	}
}
