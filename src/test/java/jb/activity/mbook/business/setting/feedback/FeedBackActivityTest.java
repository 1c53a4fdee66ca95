package jb.activity.mbook.business.setting.feedback;

import static com.norrobex.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.norrobex.StandInRule;
import com.norrobex.fragment.BookFragmentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jb.activity.mbook.R;

/**
 * Feedback from the account tab against the stand-in server: an empty opinion is refused on the
 * device; a good one is sent, the server's thanks (which counts what it got) is shown and the form
 * closes.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

	@Rule
	public final StandInRule standIn = new StandInRule();

	@Test
	public void feedbackIsSentFromTheAccountTab() throws Exception {
		BookFragmentActivity main = Robolectric.buildActivity(BookFragmentActivity.class).setup().get();
		main.findViewById(R.id.bookstore_llyt_account).performClick();
		main.findViewById(R.id.rl_feedback).performClick();
		FeedBackActivity form = Robolectric.buildActivity(FeedBackActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) form.findViewById(R.id.contact)).setText("12345@example.com");

		form.findViewById(R.id.submit).performClick();
		assertEquals(form.getString(R.string.feedback_error_tips_1), ShadowToast.getTextOfLatestToast());

		form.findViewById(R.id.point_1).performClick();
		((EditText) form.findViewById(R.id.opinion_content)).setText("第三章下载到一半就停了");
		form.findViewById(R.id.submit).performClick();
		waitFor(form::isFinishing);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("已收到1条"));
	}
}
