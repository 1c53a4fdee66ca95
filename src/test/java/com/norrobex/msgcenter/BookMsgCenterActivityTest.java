package com.norrobex.msgcenter;

import static com.norrobex.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.SignedIn;
import com.norrobex.StandInRule;
import com.norrobex.fragment.BookFragmentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jb.activity.mbook.R;
import jb.activity.mbook.business.topic.CommentListAdapter;
import jb.activity.mbook.business.topic.TopicActivity;

/**
 * The message centre, opened from the account tab, against the stand-in server: a user's comment
 * on a topic and the user's reply to it are listed under 发表 with their floors, "2楼" replying to
 * "1楼".
 */
@RunWith(RobolectricTestRunner.class)
public class BookMsgCenterActivityTest {

	@Rule
	public final StandInRule standIn = new StandInRule();

	@Test
	public void postsShowTheirFloors() throws Exception {
		SignedIn.register(standIn.server.baseUrl(), "floorreader", "pw123");
		AppConfig.loginUserName = "floorreader";
		BookFragmentActivity main = Robolectric.buildActivity(BookFragmentActivity.class).setup().get();
		main.findViewById(R.id.bookstore_llyt_account).performClick();
		final TextView name = (TextView) main.findViewById(R.id.tv_displayName);
		waitFor(() -> "floorreader".equals(name.getText().toString()));

		Intent intent = new Intent().putExtra("topicId", 1).putExtra("topicName", "新书速递");
		TopicActivity topic = Robolectric.buildActivity(TopicActivity.class, intent).setup().get();
		ListView comments = (ListView) topic.findViewById(R.id.lsv);
		waitFor(() -> comments.getHeaderViewsCount() == 2);
		EditText box = (EditText) topic.findViewById(R.id.topic_comment_content);
		box.setText("星图那段写得真好");
		topic.findViewById(R.id.topic_comment_publish).performClick();
		CommentListAdapter topicAdapter = (CommentListAdapter) ((HeaderViewListAdapter) comments.getAdapter()).getWrappedAdapter();
		waitFor(() -> topicAdapter.getCount() == 1);
		topicAdapter.getView(0, null, comments).findViewById(R.id.item_reply_btn).performClick();
		box.setText("补一句：结尾也好");
		topic.findViewById(R.id.topic_comment_publish).performClick();
		waitFor(() -> topicAdapter.getCount() == 2);

		main.findViewById(R.id.fl_custom_1).performClick();
		BookMsgCenterActivity centre = Robolectric.buildActivity(BookMsgCenterActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ViewGroup pages = (ViewGroup) centre.findViewById(R.id.viewGroup);
		ListView posts = (ListView) pages.getChildAt(1).findViewById(R.id.listview);
		waitFor(() -> posts.getAdapter() != null && posts.getAdapter().getCount() == 2);
		ListAdapter adapter = posts.getAdapter();
		View reply = adapter.getView(0, null, posts);
		assertEquals("2楼", ((TextView) reply.findViewById(R.id.item_commenter_floor)).getText().toString());
		assertEquals("1楼", ((TextView) reply.findViewById(R.id.item_comment_target_floor)).getText().toString());
		assertEquals("1楼", ((TextView) adapter.getView(1, null, posts).findViewById(R.id.item_commenter_floor)).getText().toString());
	}
}
