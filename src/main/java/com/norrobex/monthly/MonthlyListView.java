/*
 * Builds the monthly recommendation screen: it inflates the layout, sets the top bar title and
 * back handling, and sets up a ListView with a MonthlyListHeadView header, a ListViewBottom footer
 * and a MonthlyListAdapter. A MonthlyListLoader is created around that adapter and header and
 * bound to the loading, network-failure and empty-record views, so the loader switches them
 * itself. Nothing loads until reload() is called. Tapping a data row opens MonthlyDetailActivity
 * with that row's MonthlyData as the extra "extra_monthly_detail".
 */
package com.norrobex.monthly;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norrobex.BaseActivity;
import com.norrobex.protocol.data.MonthlyData;
import com.norrobex.view.ListViewBottom;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.NotRecordView;
import com.norrobex.view.TopView;

import jb.activity.mbook.R;

/**
 * 包月推荐列表视图
 */
public class MonthlyListView extends LinearLayout implements AdapterView.OnItemClickListener {
	private TopView topView = null;// 标题视图
	private ListView listView = null;// 列表视图
	private MonthlyListHeadView headView = null;// 表头
	private MonthlyListAdapter adapter = null;// 列表适配器
	private MonthlyListLoader loader = null;// 列表载入器
	private BaseActivity activity;

	public MonthlyListView(BaseActivity activity) {
		super(activity);
		this.activity = activity;
		initViews();
	}

	protected void initViews() {
		inflate(getContext(), R.layout.mb_monthly_list, this);
		topView = (TopView) findViewById(R.id.topview);
	    topView.setBacktTitle(R.string.monthlylistview_1);
	    topView.setBaseActivity(activity);

		adapter = new MonthlyListAdapter(getContext());
		headView = new MonthlyListHeadView(getContext());
		// The loader receives the same adapter and head view the list uses, so the data and header
		// it fills appear directly in this list.
		loader = new MonthlyListLoader(adapter, headView);

		listView = (ListView) findViewById(R.id.listview);
		listView.setCacheColorHint(0);
		listView.setDividerHeight(0);
		listView.setVerticalScrollBarEnabled(false);
		
		// The header is added before setAdapter and takes list position 0, which is why
		// onItemClick subtracts one to get the adapter index.
		listView.addHeaderView(headView);
		listView.setOnItemClickListener(this);

		NetFailShowView netFailView = (NetFailShowView) findViewById(R.id.netFailView);
		LoadingView loadingView = (LoadingView) findViewById(R.id.loading);
		NotRecordView notRecordView = (NotRecordView) findViewById(R.id.notRecordView);

		ListViewBottom bottom = new ListViewBottom(getContext());
		listView.addFooterView(bottom);
		listView.setAdapter(adapter);
		// From here the loader owns the visibility of the loading, footer, failure and
		// empty-record views.
		loader.bindViews(loadingView, bottom, netFailView, notRecordView, listView);
	}
	
    /**
     * The constructor never starts a load; the owner must call this to fetch the first page.
     */
    public void reload(){
    	loader.load();
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 减去表头所占的位置
		int index = position - 1;
		// Rejects the header (index -1) and footer taps. For example, with 3 items the footer sits
		// at position 4, giving index 3, which fails index < getCount().
		if(index >= 0 && index < adapter.getCount()){
			MonthlyData monthlyData = adapter.getDataList().get(index);
			if (monthlyData != null) {
				Intent intent = new Intent(getContext(),MonthlyDetailActivity.class);
				intent.putExtra("extra_monthly_detail", monthlyData);
				getContext().startActivity(intent);
			}
		}
			
	}
}
