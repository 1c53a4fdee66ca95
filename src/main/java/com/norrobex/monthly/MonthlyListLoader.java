/*
 * Loads the monthly recommendation list one page at a time on top of BaseLoader. requestData shows
 * the loading state and queues protocol request 4481, with this loader as its listener and the
 * next page number as a parameter. onResponse records the total page count and posts the page to
 * the UI handler only if it is newer than currentPage. The posted runnable appends the items to
 * the shared adapter, fills the header view and ends loading. onError posts the load-failed view.
 */
package com.norrobex.monthly;

import com.norrobex.loader.BaseLoader;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.MonthlyList;

/**
 * 包月推荐列表载入器
 */
public class MonthlyListLoader extends BaseLoader {
	/**
	 * Same adapter instance the ListView shows, so appending to its data list and notifying is
	 * enough to update the screen; its count is also what getItemCount reports to BaseLoader.
	 */
	private MonthlyListAdapter adapter = null;
	private MonthlyListHeadView headView = null;

	public MonthlyListLoader(MonthlyListAdapter adapter,
			MonthlyListHeadView headView) {
		this.adapter = adapter;
		this.headView = headView;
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
	public void onNetworkError(ProtocolRequest request) {
	}

	@Override
	public void onResponse(ProtocolRequest request, Control control) {
		if (control instanceof MonthlyList) {
			final MonthlyList monthlyList = (MonthlyList) control;
			// totalPage is set on the callback thread, before the posted list update runs.
			totalPage = monthlyList.getTotalPage();
			// First filter, on the callback thread: a page at or below currentPage is dropped. For
			// example, with currentPage 2 a repeated page-2 response posts nothing.
			if (monthlyList.getCurrentPage() > currentPage) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Checked again on the handler thread because two responses can both pass
						// the outer check before either runnable has raised currentPage; only the
						// first to run for a given page applies it.
						if (monthlyList.getCurrentPage() <= currentPage) {
							return;
						}
						currentPage = monthlyList.getCurrentPage();
						// A page with null data still advances currentPage, refreshes the header
						// and finishes loading; it just adds no rows.
						if (monthlyList.getMonthlyData() != null) {
							adapter.getDataList()
									.addAll(monthlyList.getMonthlyData());
							adapter.notifyDataSetChanged();
						}
						// The header is rewritten from every accepted page, so the last page
						// applied decides the title, intro and cover.
						headView.setTitle(monthlyList.getTitle());
						headView.setDescription(monthlyList.getIntro());
						headView.setCover(monthlyList.getImgSrc());
						finishLoading();
					}
				});
			}
		}
	}


	@Override
	public void onFinish(ProtocolRequest request) {
	}

	@Override
	public boolean isCanceled() {
		return false;
	}

	@Override
	public void requestData() {
		showLoading();
		// 包月推荐列表协议
		ProtocolRequest request = new ProtocolRequest(4481);
		request.setListener(this);
		// nextPage is BaseLoader state and is sent as the string parameter "pn"; e.g. nextPage 3
		// sends pn="3".
		request.addParam("pn", "" + nextPage);
		RequestManager.getInstance().addRequest(request);
	}

	@Override
	public int getItemCount() {
		return adapter.getCount();
	}

}
