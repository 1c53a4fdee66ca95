/*
 * Fetches sign history pages with protocol request 4567 and feeds them to a SignHistoryAdapter.
 * requestData asks for nextPage. onResponse hands newer pages to the handler, which updates the
 * page counters, the top bar title and the adapter before loading finishes. Both error callbacks
 * show the load-failed state through the handler.
 */
package com.norrobex.sign;

import com.norrobex.ActivityHost;
import com.norrobex.loader.BaseLoader;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.DCRecordList;
import com.norrobex.view.TopView;

/**
 * 历史记录加载器
 * 
 */
public class SignHistoryLoader extends BaseLoader {
	
	private SignHistoryAdapter adapter;
	private ActivityHost host;
	private TopView topView;

	public SignHistoryLoader(ActivityHost host, SignHistoryAdapter adapter, TopView topView) {
		super();
		this.adapter = adapter;
		this.host = host;
		this.topView = topView;
	}

	@Override
	public void onError(ProtocolRequest req) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				SignHistoryLoader.this.showLoadFailed();
			}
		});
	}

	@Override
	public void onNetworkError(ProtocolRequest req) {
		onError(req);
	}
	
	@Override
	public void onResponse(ProtocolRequest req, final Control control) {
		if (control instanceof DCRecordList) {
			final DCRecordList dcItemList = (DCRecordList) control;
			// Only pages beyond the current one are applied. The check repeats inside the posted
			// task because another response may have advanced currentPage before the task runs.
			if (dcItemList.getCurrentPage() > currentPage) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (dcItemList.getCurrentPage() <= currentPage) {
							return;
						}
						totalPage = dcItemList.getTotalPage();//总页数
						currentPage = dcItemList.getCurrentPage();//当前页
						topView.setBacktTitle(dcItemList.getTitle());
						// nextPage advances only while pages remain, so with 3 pages the response
						// for page 3 leaves it unchanged.
						if (currentPage < totalPage) {
							nextPage = currentPage +1;
						}
						adapter.updateData(dcItemList);
						
						adapter.notifyDataSetChanged();
						SignHistoryLoader.this.finishLoading();
					}
				});
			}
		}
	}

	@Override
	public void onFinish(ProtocolRequest req) {
	}

	@Override
	public boolean isCanceled() {
		return false;
	}

	@Override
	public int getItemCount() {
		return adapter.getCount();
	}
	/**
	 * 加载数据
	 */
	@Override
	public void requestData() {
		showLoading();
		ProtocolRequest req = new ProtocolRequest(4567);
		req.setListener(this);
		req.addParam("pn", nextPage+"");
		RequestManager.getInstance().addRequest(req);
	}

}
