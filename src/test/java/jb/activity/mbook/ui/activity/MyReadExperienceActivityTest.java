package jb.activity.mbook.ui.activity;

import static com.norrobex.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.SignedIn;
import com.norrobex.StandInRule;
import com.norrobex.Tapping;
import com.norrobex.fragment.BookFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import jb.activity.mbook.R;

/**
 * The account tab's 我的阅历 against the stand-in server: a signed-in user opens it and sees the
 * reading statistics of request 4557, which the app parses without a fault (no category it reads
 * is missing); another user sees only their own (none).
 */
@RunWith(RobolectricTestRunner.class)
public class MyReadExperienceActivityTest {

	@Rule
	public final StandInRule standIn = new StandInRule();
	private final PrintStream err = System.err;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	@Before
	public void startServer() throws Exception {
		System.setErr(new PrintStream(printed, true));
	}

	@After
	public void stopServer() {
		System.setErr(err);
	}

	@Test
	public void statisticsShowAndParse() throws Exception {
		SignedIn.register(standIn.server.baseUrl(), "statreader", "pw123");
		AppConfig.loginUserName = "statreader";
		BookFragmentActivity main = Robolectric.buildActivity(BookFragmentActivity.class).setup().get();
		main.findViewById(R.id.bookstore_llyt_account).performClick();
		final TextView name = (TextView) main.findViewById(R.id.tv_displayName);
		waitFor(() -> "statreader".equals(name.getText().toString()));

		MyReadExperienceActivity page = (MyReadExperienceActivity) Tapping.tap(main, "我的阅历");
		final TextView status = (TextView) page.findViewById(R.id.tv_read_status);
		waitFor(() -> status.getText().length() > 0);
		assertEquals("累计阅读：165分钟", ((TextView) page.findViewById(R.id.tv_stat_duration_total)).getText().toString());
		// Another user of the device, who has sent up no reading, has read nothing.
		SignedIn.register(standIn.server.baseUrl(), "newreader", "pw123");
		MyReadExperienceActivity other = (MyReadExperienceActivity) Tapping.tap(main, "我的阅历");
		waitFor(() -> ((TextView) other.findViewById(R.id.tv_read_status)).getText().length() > 0);
		assertEquals("累计阅读：0分钟", ((TextView) other.findViewById(R.id.tv_stat_duration_total)).getText().toString());
		// A parse fault is only printed (ReadStatistics catches it), so what was printed is read.
		assertFalse(printed.toString(), printed.toString().contains("ReadStatistics"));
	}
}
