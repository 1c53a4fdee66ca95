package com.norrobex.activity;

import static com.norrobex.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.norrobex.StandInRule;
import com.norrobex.fragment.BookFragmentActivity;
import com.norrobex.readpage.BookReadActivity;
import com.norrobex.topic.BookTopicItemActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import jb.activity.mbook.R;

/**
 * Links the app is opened with (the manifest's VIEW entry): an activity link shows the server's
 * page of that activity, whose button opens its topic; a broken book file says it can't be opened
 * and leaves the reader.
 */
@RunWith(RobolectricTestRunner.class)
public class BlankStartActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Rule
	public final StandInRule standIn = new StandInRule();

	@Test
	public void activityLinkShowsItsPageWhoseButtonOpensTheTopic() throws Exception {
		BookFragmentActivity main = openMain(Uri.parse("mbook://store/activity/7"));
		Dialog[] page = new Dialog[1];
		waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				page[0] = d.isShowing() && d.findViewById(R.id.title) != null ? d : page[0];
			}
			return page[0] != null;
		});
		assertEquals("书友阅读周", ((TextView) page[0].findViewById(R.id.title)).getText().toString());
		page[0].findViewById(R.id.button_ok).performClick();
		waitFor(() -> {
			Intent next = shadowOf(main).getNextStartedActivity();
			return next != null && BookTopicItemActivity.class.getName().equals(next.getComponent().getClassName());
		});
	}

	@Test
	public void brokenBookFileSaysItCannotBeOpenedAndLeavesTheReader() throws Exception {
		File book = folder.newFile("broken.epub");
		Files.write(book.toPath(), "not a zip".getBytes("UTF-8"));
		BookFragmentActivity main = openMain(Uri.fromFile(book));
		Intent read;
		do {
			read = shadowOf(main).getNextStartedActivity();
		} while (!BookReadActivity.class.getName().equals(read.getComponent().getClassName()));
		Activity reader = Robolectric.buildActivity(BookReadActivity.class, read).setup().get();
		assertEquals(reader.getString(R.string.this_book_cannot_open), ShadowToast.getTextOfLatestToast());
		assertTrue(reader.isFinishing());
	}

	/** The main screen the link entry opens, with the link. */
	private static BookFragmentActivity openMain(Uri link) throws Exception {
		Intent view = new Intent(Intent.ACTION_VIEW, link).setClass(RuntimeEnvironment.getApplication(), BlankStartActivity.class);
		BlankStartActivity blank = Robolectric.buildActivity(BlankStartActivity.class, view).setup().get();
		Intent[] main = new Intent[1];
		waitFor(() -> (main[0] = shadowOf(blank).getNextStartedActivity()) != null);
		return Robolectric.buildActivity(BookFragmentActivity.class, main[0]).setup().get();
	}
}
