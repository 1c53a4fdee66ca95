package jb.activity.mbook.business.ranklist;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.norrobex.BaseActivity;
import com.norrobex.loader.BaseLoader;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.BookListResponse;
import com.norrobex.rank.BookRankAdapter;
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
 * One ranked book list named by the request number in the extra "funid" (a rank link's funid),
 * page by page, drawn as the rank page draws its lists (top places badged). The server's title
 * names the page.
 */
public class RankListActivity extends BaseActivity {

	private TopView topView;
	private View maskView;
	private int funId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_book_category_booklist);
		funId = getIntent().getIntExtra("funid", 4002);
		topView = (TopView) findViewById(R.id.topview);
		ThemeUtil.applyTopView(this, topView);
		topView.setBacktTitle(R.string.mb_tab_bottom_view_4);
		topView.setBaseActivity(this);

		ListViewExt listView = (ListViewExt) findViewById(R.id.listview);
		listView.setCacheColorHint(0);
		listView.setDividerHeight(0);
		listView.setVerticalScrollBarEnabled(false);
		NetFailShowView netFailView = (NetFailShowView) findViewById(R.id.netFailView);
		LoadingView loadingView = (LoadingView) findViewById(R.id.loading);
		NotRecordView notRecordView = (NotRecordView) findViewById(R.id.notRecordView);
		final BookRankAdapter adapter = new BookRankAdapter(this);
		final ListViewBottom footer = new ListViewBottom(this);
		listView.addFooterView(footer);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
		listView.setOnEdgeListener(new ListViewExt.OnEdgeListener() {
			@Override
			public void onEdge(int edge) {
				if (edge == 2) {
					footer.onClick(footer);
				}
			}
		});
		RankLoader loader = new RankLoader(adapter);
		loader.bindViews(loadingView, footer, netFailView, notRecordView, listView);
		loader.load();
		initTheme();
		applySkin();
		maskView = new View(this);
		maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
		StatusBarUtil.applyMask(this, maskView, false);
	}

	/** Pages through the list: "pn" the page asked for; a page not newer than the last shown is dropped. */
	private class RankLoader extends BaseLoader {
		private final BookRankAdapter adapter;

		RankLoader(BookRankAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public void requestData() {
			showLoading();
			ProtocolRequest request = new ProtocolRequest(funId);
			request.setListener(this);
			request.addParam("pn", "" + nextPage);
			RequestManager.getInstance().addRequest(request);
		}

		@Override
		public int getItemCount() {
			return adapter.getCount();
		}

		@Override
		public boolean isCanceled() {
			return isFinishing();
		}

		@Override
		public void onResponse(ProtocolRequest request, Control control) {
			if (control instanceof BookListResponse) {
				final BookListResponse list = (BookListResponse) control;
				if (list.getCurrentPage() > currentPage) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (list.getCurrentPage() <= currentPage) {
								return;
							}
							totalPage = list.getTotalPage();
							currentPage = list.getCurrentPage();
							if (!TextUtils.isEmpty(list.getTitle())) {
								topView.setBacktTitle(list.getTitle());
							}
							adapter.addBooks(list);
							adapter.notifyDataSetChanged();
							finishLoading();
						}
					});
				}
			}
		}

		@Override
		public void onNetworkError(ProtocolRequest request) {
			onError(request);
		}

		@Override
		public void onError(ProtocolRequest request) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					showLoadFailed();
				}
			});
		}

		@Override
		public void onFinish(ProtocolRequest request) {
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
		return funId;
	}
}
