package jb.activity.mbook.business.topic;

import static com.norrobex.Waiting.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.norrobex.AppConfig;
import com.norrobex.SignedIn;
import com.norrobex.StandInRule;
import com.norrobex.Tapping;
import com.norrobex.fragment.BookFragmentActivity;
import com.norrobex.user2.UserInfoManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import jb.activity.mbook.R;

/**
 * A comic topic page, opened from the found tab's link, against the stand-in server: its blocks come first, then its comments (none
 * yet: the empty picture); a signed-in user posts a comment, the page shows it as the newest, and
 * the server keeps it, so the page opened again lists it too.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicActivityTest {

	@Rule
	public final StandInRule standIn = new StandInRule();

	@After
	public void stopServer() {
		AppConfig.setGgNum("");
	}

	@Test
	public void postedCommentShows() throws Exception {
		final String gg = SignedIn.register(standIn.server.baseUrl(), "topic_reader", "secret");
		UserInfoManager.getInstance().requestRefresh(false, null);
		waitFor(() -> UserInfoManager.getInstance().getUser() != null && gg.equals(UserInfoManager.getInstance().getUser().getGg()));

		final TopicActivity activity = open();
		final ListView list = (ListView) activity.findViewById(R.id.lsv);
		// The blocks header, then the empty picture of a topic without comments.
		waitFor(() -> list.getHeaderViewsCount() == 2);

		EditText box = (EditText) activity.findViewById(R.id.topic_comment_content);
		box.setText("星图那段写得真好");
		((Button) activity.findViewById(R.id.topic_comment_publish)).performClick();
		final CommentListAdapter adapter = (CommentListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitFor(() -> adapter.getComments() != null && !adapter.getComments().isEmpty());
		assertEquals("星图那段写得真好", adapter.getComments().get(0).getContent());
		assertEquals(gg, adapter.getComments().get(0).getCommenterId());

		TopicActivity again = open();
		final ListView list2 = (ListView) again.findViewById(R.id.lsv);
		waitFor(() -> list2.getAdapter() != null
				&& ((CommentListAdapter) ((HeaderViewListAdapter) list2.getAdapter()).getWrappedAdapter()).getCount() > 0);
		List<CommentModel> shown = ((CommentListAdapter) ((HeaderViewListAdapter) list2.getAdapter()).getWrappedAdapter()).getComments();
		assertEquals("星图那段写得真好", shown.get(shown.size() - 1).getContent());
	}

	private TopicActivity open() throws Exception {
		BookFragmentActivity main = Robolectric.buildActivity(BookFragmentActivity.class).setup().get();
		main.findViewById(R.id.bookstore_llyt_found).performClick();
		return (TopicActivity) Tapping.tap(main, "专题评论");
	}

}
