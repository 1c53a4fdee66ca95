package com.norrobex.startpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrobex.StandInRule;
import com.norrobex.fragment.BookFragmentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;


/**
 * The start as the launcher runs it: the manifest's launcher is the start page, which goes on by
 * itself to the main screen, and the main screen's bookstore shows books of the standIn.server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Rule
	public final StandInRule standIn = new StandInRule();

	@Test
	public void launcherGoesOnToTheMainScreenWithTheServersBooks() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
		assertFalse("a launcher is declared", launchers.isEmpty());
		assertEquals(StartActivity.class.getName(), launchers.get(0).activityInfo.name);
		launch.setClassName(app, StartActivity.class.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
		Intent next = null;
		long begin = System.currentTimeMillis();
		boolean guideSkipped = false;
		while ((next == null || next.getComponent() == null) && System.currentTimeMillis() < begin + 30000) {
			if (!guideSkipped && System.currentTimeMillis() > begin + 6000) {
				// A first run shows the function guide, which waits for its skip button.
				start.onSkip();
				guideSkipped = true;
			}
			step();
			next = shadowOf(start).getNextStartedActivity();
		}
		assertNotNull("the start page goes on to another screen", next);
		assertEquals(BookFragmentActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(start.isFinishing());

		BookFragmentActivity main = Robolectric.buildActivity(BookFragmentActivity.class, next).setup().get();
		main.showRecomTab();
		List<String> names = bookNames();
		long end = System.currentTimeMillis() + 20000;
		String shown = null;
		while (shown == null && System.currentTimeMillis() < end) {
			step();
			shown = findAny(main.getWindow().getDecorView(), names);
		}
		assertNotNull("the bookstore shows a book of the server", shown);
	}

	private static void step() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		Thread.sleep(50);
	}

	/** The names of the stand-in server's books, from its data file. */
	private static List<String> bookNames() throws Exception {
		String text = new String(Files.readAllBytes(Paths.get("stubs/server/jb/activity/mbook/server/data.json")), StandardCharsets.UTF_8);
		JSONArray books = new JSONObject(text).getJSONArray("books");
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < books.length(); i++) {
			names.add(books.getJSONObject(i).getString("name"));
		}
		return names;
	}

	/** The first of the names that a shown text view of the tree holds, or null. */
	private static String findAny(View view, List<String> names) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString();
			for (String name : names) {
				if (text.contains(name)) {
					return name;
				}
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				String found = findAny(group.getChildAt(i), names);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
