package com.norrobex.category;

import android.os.Bundle;
import android.view.View;

import com.norrobex.BaseActivity;
import com.norrobex.util2.IntentUtils;
import com.norrobex.view.ListViewBottom;
import com.norrobex.view.ListViewExt;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.NotRecordView;
import com.norrobex.view.TopView;

import java.util.ArrayList;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinHelper;
import jb.activity.mbook.utils.StatusBarUtil;
import jb.activity.mbook.utils.ThemeUtil;

/**
 * The books of one category (request 4516), page by page. Started with the string list extra
 * "data": [type (sent as odb), title, lid, mid, id], as CategoryItemClickListener and the 4516
 * link build it.
 */
public class BookCategoryBookListActivity extends BaseActivity {

	private TopView topView;
	private CategoryBookListTask loader;
	private View maskView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_book_category_booklist);
		ArrayList<String> data = getIntent().getStringArrayListExtra("data");
		int type = 1;
		String title = "";
		String lid = "";
		String mid = "";
		String id = "";
		if (data != null) {
			type = IntentUtils.parseInt(item(data, 0), 1);
			title = item(data, 1);
			lid = item(data, 2);
			mid = item(data, 3);
			id = item(data, 4);
		}
		topView = (TopView) findViewById(R.id.topview);
		ThemeUtil.applyTopView(this, topView);
		topView.setBacktTitle(title);
		topView.setBaseActivity(this);

		ListViewExt listView = (ListViewExt) findViewById(R.id.listview);
		listView.setCacheColorHint(0);
		listView.setDividerHeight(0);
		listView.setVerticalScrollBarEnabled(false);
		NetFailShowView netFailView = (NetFailShowView) findViewById(R.id.netFailView);
		LoadingView loadingView = (LoadingView) findViewById(R.id.loading);
		NotRecordView notRecordView = (NotRecordView) findViewById(R.id.notRecordView);
		BookCategoryAdapter adapter = new BookCategoryAdapter(this);
		final ListViewBottom footer = new ListViewBottom(this);
		listView.addFooterView(footer);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
		listView.setOnEdgeListener(new ListViewExt.OnEdgeListener() {
			@Override
			public void onEdge(int edge) {
				// 2: the bottom of the list asks for the next page, as a tap on the footer does
				if (edge == 2) {
					footer.onClick(footer);
				}
			}
		});
		loader = new CategoryBookListTask(type, topView, adapter, lid, mid, id);
		loader.bindViews(loadingView, footer, netFailView, notRecordView, listView);
		loader.load();
		initTheme();
		applySkin();
		maskView = new View(this);
		maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
		StatusBarUtil.applyMask(this, maskView, false);
	}

	private static String item(ArrayList<String> data, int index) {
		String s = index < data.size() ? data.get(index) : null;
		return s == null || "null".equals(s) ? "" : s;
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
		return 4516;
	}
}
