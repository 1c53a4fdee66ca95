package com.norrobex.msgcenter;

import static com.norrobex.Waiting.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.norrobex.StandInRule;
import com.norrobex.prefs.FirstLaunchGuide;
import com.norrobex.view.ListViewBottom;
import com.norrobex.view.ListViewExt;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.NotRecordView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jb.activity.mbook.R;

/**
 * The notice list of the message centre (request 4457) against the stand-in server, whose three
 * notices come two a page: a notice opened before shows as read, also on a later page, and once
 * the last page is in, read marks of notices the list no longer holds are dropped from the stored
 * set.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageListLoaderTest {

	@Rule
	public final StandInRule standIn = new StandInRule();

	@Test
	public void noticesLoadWithTheirReadMarks() throws Exception {
		FirstLaunchGuide.getInstance().putString("msgisread", "1,2,99,");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final MessageListAdapter adapter = new MessageListAdapter(activity);
		ListViewExt list = new ListViewExt(activity);
		ListViewBottom footer = new ListViewBottom(activity);
		list.addFooterView(footer);
		list.setAdapter(adapter);
		MessageListLoader loader = new MessageListLoader(adapter);
		loader.bindViews(new LoadingView(activity), footer, new NetFailShowView(activity), new NotRecordView(activity), list);

		loader.load();
		waitFor(() -> adapter.getCount() == 2);
		MessageListAdapter.MessageItem newest = (MessageListAdapter.MessageItem) adapter.getItem(0);
		MessageListAdapter.MessageItem second = (MessageListAdapter.MessageItem) adapter.getItem(1);
		assertEquals(3, newest.messageId);
		assertEquals(0, newest.readState);
		assertEquals(R.drawable.mb_msg_unread, newest.iconRes);
		assertEquals(2, second.messageId);
		assertEquals(1, second.readState);
		assertEquals("1,2,99,", FirstLaunchGuide.getInstance().getString("msgisread", ""));

		footer.onClick(footer);
		waitFor(() -> adapter.getCount() == 3);
		assertEquals(1, ((MessageListAdapter.MessageItem) adapter.getItem(2)).messageId);
		assertEquals(1, ((MessageListAdapter.MessageItem) adapter.getItem(2)).readState);
		assertEquals("1,2,", FirstLaunchGuide.getInstance().getString("msgisread", ""));
	}

}
