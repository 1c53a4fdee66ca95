package com.norrobex.loader;

import static com.norrobex.Waiting.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.StandInRule;
import com.norrobex.topic.TopicBookAdapter;
import com.norrobex.topic.TopicDetailLoader;
import com.norrobex.view.ListViewBottom;
import com.norrobex.view.ListViewExt;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.NotRecordView;
import com.norrobex.view.TopView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import jb.activity.mbook.R;

/**
 * A real loader (a topic's books, request 4006) against the stand-in server, whose topic 1 holds
 * three books, two a page: with the server down it shows the net-fail view, whose try again loads
 * the first page.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseLoaderTest {

	@Rule
	public final StandInRule standIn = new StandInRule();
	private Activity activity;
	private LoadingView loadingView;
	private ListViewBottom footer;
	private NetFailShowView netFailView;
	private NotRecordView notRecordView;
	private TopicBookAdapter adapter;
	private TopicDetailLoader loader;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		loadingView = new LoadingView(activity);
		footer = new ListViewBottom(activity);
		netFailView = new NetFailShowView(activity);
		notRecordView = new NotRecordView(activity);
		ListViewExt listView = new ListViewExt(activity);
		adapter = new TopicBookAdapter(activity);
		listView.addFooterView(footer);
		listView.setAdapter(adapter);
		loader = new TopicDetailLoader(new TopView(activity), adapter, 1, "");
		loader.bindViews(loadingView, footer, netFailView, notRecordView, listView);
	}

	@Test
	public void showsTheNetFailViewWhenTheServerIsDownAndLoadsOnTryAgain() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		AppConfig.setServer("http://127.0.0.1:" + port);
		loader.load();
		waitFor(() -> netFailView.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, loadingView.getVisibility());
		assertEquals(0, adapter.getCount());

		AppConfig.setServer(standIn.server.baseUrl());
		netFailView.onClick(netFailView);
		waitFor(() -> adapter.getCount() == 2);
		assertEquals(View.GONE, netFailView.getVisibility());
		assertEquals(activity.getString(R.string.list_bottom_more), footerText());
	}

	private String footerText() {
		return ((TextView) footer.findViewById(R.id.list_bottom_text)).getText().toString();
	}

}
