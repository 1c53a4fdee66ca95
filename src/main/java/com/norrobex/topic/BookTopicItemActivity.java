package com.norrobex.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norrobex.BaseActivity;
import com.norrobex.introduction.BookIntroductionActivity;
import com.norrobex.protocol.data.BookInfo;
import com.norrobex.util2.IntentUtils;
import com.norrobex.view.ListViewBottom;
import com.norrobex.view.ListViewExt;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.NotRecordView;
import com.norrobex.view.TopView;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinHelper;
import jb.activity.mbook.utils.StatusBarUtil;
import jb.activity.mbook.utils.ThemeUtil;

/**
 * The books of one topic (专题), request 4006 page by page, with the topic's date, issue and
 * summary above them when the opener knows them. A tapped book opens its introduction.
 */
public class BookTopicItemActivity extends BaseActivity {

	public static final String EXTRA_TOPIC_ID = "topicId";
	public static final String EXTRA_NAME = "name";
	public static final String EXTRA_PUB_TIME = "pubTime";
	public static final String EXTRA_NUMBER = "number";
	public static final String EXTRA_DETAIL = "detail";
	public static final String EXTRA_CACHE_ENTRY = "cacheEntry";

	private TopView topView;
	private TopicDetailLoader loader;
	private View maskView;

	/** Opens a topic known from a recommendation (its name, date, issue and summary shown at once). */
	public static void launch(Context context, int id, String specName, String pubTime, int number,
			String detail, String cacheEntry) {
		Intent intent = new Intent(context, BookTopicItemActivity.class);
		intent.putExtra(EXTRA_TOPIC_ID, id);
		intent.putExtra(EXTRA_NAME, specName);
		intent.putExtra(EXTRA_PUB_TIME, pubTime);
		intent.putExtra(EXTRA_NUMBER, number);
		intent.putExtra(EXTRA_DETAIL, detail);
		intent.putExtra(EXTRA_CACHE_ENTRY, cacheEntry);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** Opens a topic by its id alone; the server's reply names it. */
	public static void start(Context context, int topicId) {
		launch(context, topicId, null, null, 0, null, null);
	}

	/** Opens the topic a server link names ("specid", else "id"; title from "titl" or "name"). */
	public static void start(Activity activity, String link) {
		int topicId = 0;
		String name = null;
		if (!TextUtils.isEmpty(link)) {
			topicId = IntentUtils.getInt(link, "specid", IntentUtils.getInt(link, "id", 0));
			name = IntentUtils.getParam(link, "titl");
			if (TextUtils.isEmpty(name)) {
				name = IntentUtils.getParam(link, "name");
			}
		}
		launch(activity, topicId, name, null, 0, null, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_book_category_booklist);
		Intent intent = getIntent();
		int topicId = intent.getIntExtra(EXTRA_TOPIC_ID, 0);
		String name = intent.getStringExtra(EXTRA_NAME);
		String pubTime = intent.getStringExtra(EXTRA_PUB_TIME);
		int number = intent.getIntExtra(EXTRA_NUMBER, 0);
		String detail = intent.getStringExtra(EXTRA_DETAIL);

		topView = (TopView) findViewById(R.id.topview);
		ThemeUtil.applyTopView(this, topView);
		topView.setBacktTitle(name != null ? name : "");
		topView.setBaseActivity(this);

		ListViewExt listView = (ListViewExt) findViewById(R.id.listview);
		listView.setCacheColorHint(0);
		listView.setDividerHeight(0);
		listView.setVerticalScrollBarEnabled(false);
		if (!TextUtils.isEmpty(detail) || !TextUtils.isEmpty(pubTime)) {
			View header = getLayoutInflater().inflate(R.layout.mb_book_topic_item_header, null);
			((TextView) header.findViewById(R.id.topic_item_time)).setText(
					TextUtils.isEmpty(pubTime) ? "" : getString(R.string.topicintroductionview_1) + pubTime);
			((TextView) header.findViewById(R.id.topic_item_number)).setText(
					number > 0 ? number + getString(R.string.booktopicadapter_1) : "");
			((TextView) header.findViewById(R.id.topic_item_detail)).setText(detail != null ? detail : "");
			listView.addHeaderView(header, null, false);
		}
		NetFailShowView netFailView = (NetFailShowView) findViewById(R.id.netFailView);
		LoadingView loadingView = (LoadingView) findViewById(R.id.loading);
		NotRecordView notRecordView = (NotRecordView) findViewById(R.id.notRecordView);
		final TopicBookAdapter adapter = new TopicBookAdapter(this);
		final ListViewBottom footer = new ListViewBottom(this);
		listView.addFooterView(footer);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The header and the footer are list positions too; only book rows open anything.
				Object item = parent.getItemAtPosition(position);
				if (item instanceof BookInfo) {
					Intent intent = new Intent(BookTopicItemActivity.this, BookIntroductionActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("BOOKINFO_KEY", (BookInfo) item);
					startActivity(intent);
				}
			}
		});
		listView.setOnEdgeListener(new ListViewExt.OnEdgeListener() {
			@Override
			public void onEdge(int edge) {
				if (edge == 2) {
					footer.onClick(footer);
				}
			}
		});
		loader = new TopicDetailLoader(topView, adapter, topicId, name != null ? name : "");
		loader.bindViews(loadingView, footer, netFailView, notRecordView, listView);
		loader.load();
		initTheme();
		applySkin();
		maskView = new View(this);
		maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
		StatusBarUtil.applyMask(this, maskView, false);
	}

	@Override
	protected void applySkin() {
		super.applySkin();
		topView.setSkin(SkinHelper.getTopBackground(this), SkinHelper.getTopTextColor(this));
	}

	@Override
	protected void applyNightMode() {
		super.applyNightMode();
		StatusBarUtil.applyMask(this, maskView, true);
	}

	@Override
	public int getPageId() {
		return 4006;
	}
}
