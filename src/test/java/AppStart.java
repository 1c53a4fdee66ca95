import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.norrobex.AppConfig;
import com.norrobex.Host;
import com.norrobex.fragment.BookFragmentActivity;
import com.norrobex.startpage.StartPageListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;

import jb.activity.mbook.server.StandInServer;

/**
 * The start (`mvn -q test -Dtest=AppStart`, left out of the default test run). Robolectric is the
 * host: it makes the manifest's Application, and this class does what the launcher and the system
 * do and no more. It starts the stand-in server, points the app's servers at it, resolves the
 * launcher activity from the package manager (ACTION_MAIN / CATEGORY_LAUNCHER), runs the main
 * looper, builds each activity the previous one starts until the main screen is up, and then shows
 * the main screen's tabs through its own tab switch. Each screen passed is written as a PNG to
 * target/screens/. Nothing is clicked and nothing is checked. On a first run the start page shows
 * the function guide, which waits for the user: its picture is taken and it is then left the way
 * its own skip button leaves it (StartPageListener.onSkip).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

	private static final File SCREENS = new File("target/screens");
	/** Real time one screen may take to start the next one. */
	private static final long START_TIMEOUT_MS = 30000;
	/** Real time after which a start page that started nothing is taken to wait for the user. */
	private static final long GUIDE_WAIT_MS = 6000;
	/** Real time given to a screen to load what it asks the server for before its picture. */
	private static final long SETTLE_MS = 4000;

	private int shots = 0;

	@Test
	public void start() throws Exception {
		Host.prepare();
		StandInServer server = StandInServer.start();
		AppConfig.setServer(server.baseUrl());
		try {
			SCREENS.mkdirs();
			ActivityController<? extends Activity> screen = launch(launcherIntent(RuntimeEnvironment.getApplication()));
			while (!(screen.get() instanceof BookFragmentActivity)) {
				settle(1000);
				screenshot(screen.get(), screen.get().getClass().getSimpleName());
				Intent next = waitForStart(screen.get());
				leave(screen);
				screen = launch(next);
			}
			BookFragmentActivity main = (BookFragmentActivity) screen.get();
			settle(SETTLE_MS);
			screenshot(main, "BookFragmentActivity");
			main.showBookShelfTab();
			settle(SETTLE_MS);
			screenshot(main, "shelf");
			main.showRecomTab();
			settle(SETTLE_MS);
			screenshot(main, "recommend");
			main.showFoundTab();
			settle(SETTLE_MS);
			screenshot(main, "found");
			main.showCategoryTab();
			settle(SETTLE_MS);
			screenshot(main, "category");
			main.showMineTab();
			settle(SETTLE_MS);
			screenshot(main, "account");
			System.out.println("AppStart: " + shots + " screens in " + SCREENS.getAbsolutePath());
		} finally {
			server.stop();
			AppConfig.setServer(AppConfig.DEFAULT_SERVER);
		}
	}

	/** The launcher's intent for this package, as the home screen gets it from the package manager. */
	static Intent launcherIntent(Context context) {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
		if (found.isEmpty()) {
			throw new IllegalStateException("the manifest declares no MAIN/LAUNCHER activity");
		}
		return new Intent(main).setPackage(null)
				.setClassName(context.getPackageName(), found.get(0).activityInfo.name)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	}

	/** Creates, starts and resumes the activity the intent names, then runs what it posted. */
	static ActivityController<? extends Activity> launch(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		step();
		return controller;
	}

	/**
	 * Runs the main looper until the activity starts another screen of the app; that one's intent.
	 * What it asks of the system (a permission request, another app) is left unanswered.
	 */
	private Intent waitForStart(Activity activity) throws Exception {
		long start = System.currentTimeMillis();
		long end = start + START_TIMEOUT_MS;
		boolean guideLeft = false;
		while (true) {
			if (!guideLeft && activity instanceof StartPageListener && System.currentTimeMillis() - start > GUIDE_WAIT_MS) {
				screenshot(activity, "guide");
				((StartPageListener) activity).onSkip();
				guideLeft = true;
			}
			step();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null && next.getComponent() != null
					&& next.getComponent().getPackageName().equals(activity.getPackageName())) {
				return next;
			}
			if (System.currentTimeMillis() > end) {
				throw new IllegalStateException(activity.getClass().getName() + " started no other screen");
			}
		}
	}

	/** The system's part when a screen is left: paused and stopped, and destroyed if it finished. */
	static void leave(ActivityController<? extends Activity> controller) {
		controller.pause().stop();
		if (controller.get().isFinishing()) {
			controller.destroy();
		}
	}

	/** Runs the main looper for about this much real time, so that worker threads' answers arrive. */
	static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			step();
		}
	}

	/** One turn of the main looper: 50 ms of its clock, and 50 ms of real time for other threads. */
	static void step() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		Thread.sleep(50);
	}

	/** Draws the activity's window at the screen's size into target/screens/NN-name.png. */
	private void screenshot(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		shots++;
		File file = new File(SCREENS, String.format("%02d-%s.png", shots, name));
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("AppStart: " + file);
	}
}
