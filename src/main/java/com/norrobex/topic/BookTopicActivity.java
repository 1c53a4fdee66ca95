package com.norrobex.topic;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.norrobex.BaseActivity;
import com.norrobex.protocol.data.MagazineIssue;
import com.norrobex.view.GalleryHeaderView;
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
 * The topic (专题) list: request 4005 page by page, a picture gallery above the list when the
 * reply carries one; a tapped topic opens its books (BookTopicItemActivity).
 */
public class BookTopicActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private TopView topView;
	private TopicListAdapter adapter;
	private GalleryTopicLoader loader;
	private View maskView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_book_category_booklist);
		topView = (TopView) findViewById(R.id.topview);
		ThemeUtil.applyTopView(this, topView);
		topView.setBacktTitle(R.string.topic);
		topView.setBaseActivity(this);

		ListViewExt listView = (ListViewExt) findViewById(R.id.listview);
		listView.setCacheColorHint(0);
		listView.setVerticalScrollBarEnabled(false);
		NetFailShowView netFailView = (NetFailShowView) findViewById(R.id.netFailView);
		LoadingView loadingView = (LoadingView) findViewById(R.id.loading);
		NotRecordView notRecordView = (NotRecordView) findViewById(R.id.notRecordView);
		GalleryHeaderView headerView = new GalleryHeaderView(this);
		final ListViewBottom footer = new ListViewBottom(this);
		// Header and footer go in before setAdapter, which older Android versions require.
		listView.addHeaderView(headerView);
		listView.addFooterView(footer);
		adapter = new TopicListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnEdgeListener(new ListViewExt.OnEdgeListener() {
			@Override
			public void onEdge(int edge) {
				if (edge == 2) {
					footer.onClick(footer);
				}
			}
		});
		loader = new GalleryTopicLoader(adapter, headerView);
		loader.bindViews(loadingView, footer, netFailView, notRecordView, listView);
		loader.load();
		initTheme();
		applySkin();
		maskView = new View(this);
		maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
		StatusBarUtil.applyMask(this, maskView, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The header and the footer are list positions too; only topic rows open anything.
		Object item = parent.getItemAtPosition(position);
		if (item instanceof MagazineIssue) {
			MagazineIssue topic = (MagazineIssue) item;
			BookTopicItemActivity.launch(this, topic.getId(), topic.getTitle(), topic.getPubDate(),
					topic.getNumber(), topic.getSummary(), null);
		}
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
		return 4005;
	}
}
