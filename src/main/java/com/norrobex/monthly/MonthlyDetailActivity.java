/*
 * Shows one monthly bundle: a header with cover, prices and a buy button above the list of its
 * books. onCreate reads the bundle id and title from a MonthlyData or PersonalMonthlyData extra.
 * initViews then wires MonthlyBookLoader to the header, the adapter and the status views, and
 * every onResume asks the loader to load again. The activity also listens for replies to links
 * followed from the buy button and from dialogs. In onResponse a BookBundle refreshes the header
 * and title, an ActionResult with FLAG_OTHER requests the bundle again, and any other reply goes
 * to ProtocolRouter.
 */
package com.norrobex.monthly;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.norrobex.BaseActivity;
import com.norrobex.introduction.BookIntroductionActivity;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.protocol.ProtocolRouter;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.ActionResult;
import com.norrobex.protocol.control.dataControl.BookBundle;
import com.norrobex.protocol.data.BookInfo;
import com.norrobex.protocol.data.MonthlyData;
import com.norrobex.protocol.data.PersonalMonthlyData;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.NotRecordView;
import com.norrobex.view.TopView;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinHelper;
import jb.activity.mbook.utils.StatusBarUtil;
import jb.activity.mbook.utils.ThemeUtil;

public class MonthlyDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener, RequestListener
{
	private View maskView;

	private MonthlyDetailActivity activity = this;

	private TopView topView = null;
	private ListView listView = null;
	private MonthlyHeadView headView = null;
	private MonthlyBookAdapter adapter = null;
	private MonthlyBookLoader bookLoader = null;
	
	/**
	 * Stays -1 when the extra is neither supported type, and loadData then skips loading.
	 */
	private int monthlyId = -1;
	private LoadingView loadingView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		setContentView(R.layout.mb_monthly_detail);

		// topbar
		topView = (TopView) findViewById(R.id.topview);
		Parcelable parcelable = intent.getParcelableExtra("extra_monthly_detail");
		// This must run before initViews, which passes monthlyId to the loader by value; set any
		// later, the loader would keep -1.
		if ( parcelable instanceof MonthlyData) {
			monthlyId = ((MonthlyData) parcelable).getBundleId();
			topView.setBacktTitle(((MonthlyData) parcelable).getTitle());
		}else if ( parcelable instanceof PersonalMonthlyData) {
			monthlyId = ((PersonalMonthlyData)parcelable).getBundleId();
			topView.setBacktTitle(((PersonalMonthlyData)parcelable).getTitle());
		}
		initViews();
		ThemeUtil.applyTopView(activity, topView);
		initTheme();
		applySkin();
		// The mask gets the _B5000000 colour and goes to StatusBarUtil.applyMask with false here;
		// applyNightMode passes it again with true.
		maskView = new View(this);
		maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
		StatusBarUtil.applyMask(this, maskView, false);
	}

	@Override
	protected void applySkin() {
		super.applySkin();
		topView.setSkin(SkinHelper.getTopBackground(activity), SkinHelper.getTopTextColor(activity));
	}

	@Override
	protected void applyNightMode() {
		super.applyNightMode();
		StatusBarUtil.applyMask(this, maskView, true);
	}

	@Override
	public int getPageId()
	{
		return 4483;
	}

	@Override
	public void onDialogClick(DialogInterface di, int method, int which, String url)
	{
		// Only which == 1 follows the link, and its replies come back to this activity; the dialog
		// is cancelled whichever button was pressed.
		if (which == 1)
		{
			ProtocolRouter.handleLink(this, null, this, url, 0);
		}
		di.cancel();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// The load runs on every resume, not only after onCreate, so the page refreshes each time
		// the user comes back; the loader does not append the book list twice.
		loadData();
	}
	
	/**
	 * 初始化控件
	 */
	protected void initViews()
	{
		//topView
		topView.setBaseActivity(activity);
		
		listView = (ListView) findViewById(R.id.listview);
		listView.setCacheColorHint(0);
		listView.setDividerHeight(0);
		listView.setVerticalScrollBarEnabled(false);
		listView.setOnItemClickListener(this);
		adapter = new MonthlyBookAdapter(this);
		headView = new MonthlyHeadView(this);
		headView.setBuyOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// The header holds no BookBundle until the first bundle reply, so a tap before
				// then does nothing.
				BookBundle info = headView.getMonthlyDetialInfo();
				if ( info != null )
				{
					info.getHref();
					// The loading view stays up until onNetworkError, onError or onResponse hides it.
					loadingView.setVisibility(View.VISIBLE);
					ProtocolRouter.handleLink(MonthlyDetailActivity.this, null, MonthlyDetailActivity.this, info.getHref(), 0);
				}
			}
		});
		// Adding the header shifts every list position by one, which onItemClick undoes.
		listView.addHeaderView(headView);
		
		NetFailShowView netFailView = (NetFailShowView) findViewById(R.id.netFailView);
		loadingView = (LoadingView) findViewById(R.id.loading);
		NotRecordView nrv = (NotRecordView) findViewById(R.id.notRecordView);
		bookLoader = new MonthlyBookLoader(adapter, headView, monthlyId);
		bookLoader.bindViews(loadingView, null, netFailView, nrv, listView);
		listView.setAdapter(adapter);
	}

	protected void loadData()
	{
		if ( monthlyId > 0 )
		{
			bookLoader.load();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// the list has a header view, so shift the position by one
		position -= 1;
		// The range check also rejects the header, which becomes -1 after the shift, and any
		// position past the last book. Tapping the first book gives position 1, which becomes
		// index 0.
		if ( position >= 0 && position < adapter.getCount())
		{
			BookInfo data = adapter.getBooks().get(position);
			Intent intent = new Intent(this, BookIntroductionActivity.class);
			intent.putExtra("BOOKINFO_KEY", data);
			startActivity(intent);
		}
	}

	@Override
	public boolean isCanceled()
	{
		return false;
	}

	@Override
	public void onNetworkError(final ProtocolRequest r)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Network errors and server errors show the same message and both hide the loading
				// view.
				Toast.makeText(MonthlyDetailActivity.this, R.string.net_state_no_well, Toast.LENGTH_SHORT).show();
				loadingView.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	public void onError(ProtocolRequest r)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(MonthlyDetailActivity.this, R.string.net_state_no_well, Toast.LENGTH_SHORT).show();
				loadingView.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onResponse(final ProtocolRequest r, final Control control)
	{
		runOnUiThread(new Runnable()
		{
			@SuppressWarnings("deprecation")
			@Override
			public void run()
			{
				loadingView.setVisibility(View.GONE);
				if (control instanceof BookBundle)
				{
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							headView.bindInfo((BookBundle) control);
							topView.setBacktTitle(((BookBundle) control).getTitle());
						}
					});
				}
				else
				{
					int ctltype = control.getType();
					// A control of type 20025 is treated as an ActionResult. With FLAG_OTHER the
					// bundle is requested again with this activity as listener, so the fresh
					// BookBundle returns here and updates the header and title. Other flags are
					// ignored.
					if (ctltype == 20025)
					{
						ActionResult ar = (ActionResult) control;
						if ( ar.getFlag() == ActionResult.FLAG_OTHER)
						{
							ProtocolRequest req = new ProtocolRequest(4483);
							req.setListener(MonthlyDetailActivity.this);
							req.addParam("bundleid", monthlyId + "");
							req.send();
						}
					}
					else
					{
						// Every other reply goes to ProtocolRouter.handleResponse.
						ProtocolRouter.handleResponse(MonthlyDetailActivity.this, r, control);
					}
				}
			}
		});
	}
	
	@Override
	public void onFinish(ProtocolRequest r)
	{
		// no action
	}
}
