package com.norrobex.appcenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norrobex.BaseActivity;
import com.norrobex.download.AppDownloadTask;
import com.norrobex.download.DownloadTask;
import com.norrobex.download.DownloadTaskRegistry;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.SoftListResponse;
import com.norrobex.protocol.data.AppItem;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.TopView;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinHelper;

/**
 * 应用中心: the apps the server recommends (request of extra "appCenter_funid", 4495 or 4106,
 * page by page), each with its size and blurb. A tap fetches the app; an app that earns points is
 * watched so that its install is reported (InstallReceiver).
 */
public class AppCenterActivity extends BaseActivity implements RequestListener,
		AdapterView.OnItemClickListener, NetFailShowView.TryAgainListener {

	private final List<AppItem> apps = new ArrayList<AppItem>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int funId;
	private int currentPage;
	private int totalPage = 1;
	private boolean loading;
	private boolean failed;
	private TopView topView;
	private AppAdapter adapter;
	private LoadingView loadingView;
	private NetFailShowView netFailView;
	private TextView moreView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appcenter_activity);
		funId = getIntent().getIntExtra("appCenter_funid", 4495);
		topView = (TopView) findViewById(R.id.topview);
		topView.setBacktTitle(R.string.appcenter_title);
		topView.setBaseActivity(this);
		loadingView = (LoadingView) findViewById(R.id.appcenter_loading);
		netFailView = (NetFailShowView) findViewById(R.id.appcenter_net_fail);
		netFailView.setOnTryAgainClickListener(this);
		ListView listView = (ListView) findViewById(R.id.appcenter_list);
		moreView = (TextView) getLayoutInflater().inflate(R.layout.appcenter_more, listView, false);
		moreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadNextPage();
			}
		});
		listView.addFooterView(moreView);
		adapter = new AppAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		initTheme();
		applySkin();
		loadNextPage();
	}

	@Override
	protected void applySkin() {
		super.applySkin();
		topView.setSkin(SkinHelper.getTopBackground(this), SkinHelper.getTopTextColor(this));
	}

	@Override
	public int getPageId() {
		return funId;
	}

	private void loadNextPage() {
		if (loading || currentPage >= totalPage) {
			return;
		}
		loading = true;
		failed = false;
		netFailView.setVisibility(View.GONE);
		if (apps.isEmpty()) {
			loadingView.setVisibility(View.VISIBLE);
		}
		ProtocolRequest request = new ProtocolRequest(funId);
		request.addParam("pn", currentPage + 1);
		request.setListener(this);
		request.send();
	}

	private void showState() {
		loading = false;
		loadingView.setVisibility(View.GONE);
		netFailView.setVisibility(failed && apps.isEmpty() ? View.VISIBLE : View.GONE);
		moreView.setVisibility(currentPage < totalPage && !apps.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void tryAgainClickListener(View view) {
		loadNextPage();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position >= apps.size()) {
			return;
		}
		AppItem app = apps.get(position);
		if (app.getSent() != 1 && app.getGrains() > 0) {
			InstallReceiver.watchInstall(app.getPackageName(), app.getUrl());
			showToast(getString(R.string.appcenter_points_tip));
		}
		DownloadTask task = DownloadTaskRegistry.getInstance().getTask(app.getHref());
		if (task == null) {
			AppDownloadTask downloadTask = new AppDownloadTask(this, handler, app.getHref(), app.getTitle());
			DownloadTaskRegistry.getInstance().add(downloadTask.getKey(), downloadTask);
		} else {
			DownloadTaskRegistry.getInstance().resumeTask(task.getKey());
		}
	}

	// RequestListener: on the request's worker thread

	@Override
	public boolean isCanceled() {
		return isFinishing();
	}

	@Override
	public void onResponse(ProtocolRequest request, Control control) {
		if (control instanceof SoftListResponse) {
			final SoftListResponse list = (SoftListResponse) control;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (list.getSoftList() != null) {
						apps.addAll(list.getSoftList());
					}
					currentPage = Math.max(list.getCurrentPage(), currentPage + 1);
					totalPage = list.getTotalPage();
				}
			});
		}
	}

	@Override
	public void onNetworkError(ProtocolRequest request) {
		failed = true;
	}

	@Override
	public void onError(ProtocolRequest request) {
		failed = true;
	}

	@Override
	public void onFinish(ProtocolRequest request) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showState();
			}
		});
	}

	/** One row per app: title, size and blurb. */
	private class AppAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return apps.size();
		}

		@Override
		public Object getItem(int position) {
			return apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				row = getLayoutInflater().inflate(R.layout.appcenter_item, parent, false);
			}
			AppItem app = apps.get(position);
			((TextView) row.findViewById(R.id.appcenter_item_title)).setText(app.getTitle());
			((TextView) row.findViewById(R.id.appcenter_item_size)).setText(app.getSize());
			((TextView) row.findViewById(R.id.appcenter_item_info)).setText(app.getInfo());
			return row;
		}
	}
}
