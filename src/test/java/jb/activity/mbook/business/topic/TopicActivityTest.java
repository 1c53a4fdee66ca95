package jb.activity.mbook.business.topic;

import static com.norrobex.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.norrobex.AppConfig;
import com.norrobex.user2.UserInfoManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.Callable;

import jb.activity.mbook.R;
import jb.activity.mbook.server.StandInServer;

/**
 * A comic topic page against the stand-in server: its blocks come first, then its comments (none
 * yet: the empty picture); a signed-in user posts a comment, the page shows it as the newest, and
 * the server keeps it, so the page opened again lists it too.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicActivityTest {

	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start();
		AppConfig.setServer(server.baseUrl());
	}

	@After
	public void stopServer() {
		AppConfig.setGgNum("");
		server.stop();
		AppConfig.setServer(AppConfig.DEFAULT_SERVER);
	}

	@Test
	public void postedCommentShows() throws Exception {
		JSONObject reg = new JSONObject(get("/JsonApi/reg.aspx?FT_USER_NUM=topic_reader&FT_USER_PASS=secret"));
		final String gg = reg.getJSONObject("ggInfo").getString("ID");
		get("/?funid=4479&gg=" + gg + "&mac=" + enc(AppConfig.mac) + "&imei=" + enc(AppConfig.imei));
		AppConfig.setGgNum(gg);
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

	private TopicActivity open() {
		Intent intent = new Intent();
		intent.putExtra("topicId", 1);
		intent.putExtra("topicName", "新书速递");
		return Robolectric.buildActivity(TopicActivity.class, intent).setup().get();
	}

	private String get(String path) throws Exception {
		InputStream in = new URL(server.baseUrl() + path).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return new String(out.toByteArray(), "UTF-8");
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s == null ? "" : s, "UTF-8");
	}

}
