/*
 * Loads the pages of books for one topic, given by specId, into a TopicBookAdapter and sets the
 * back title on the TopView. requestData sends request 4006 with the page, specid, a fixed "fy" of
 * "1" and the title. A BookListResponse is applied only when its page is past currentPage, and it
 * updates the page counters, the title and the adapter inside a Runnable posted to the inherited
 * handler. Errors and network errors both show the load-failed state.
 */
package com.norrobex.topic;

import com.norrobex.loader.BaseLoader;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.BookListResponse;
import com.norrobex.protocol.control.dataControl.BookSummaryResponse;
import com.norrobex.view.TopView;

/**
 * 主题详情
 */
public class TopicDetailLoader extends BaseLoader{
	
	private TopicBookAdapter adapter = null;
	
	private int specId = 0;
	
	private String title;
	
	private TopView topView;
	
	public TopicDetailLoader(TopView topView,TopicBookAdapter adapter, int specId, String title) {
		this.adapter = adapter;
		this.specId = specId;
		this.title = title;
		this.topView = topView;
	}

	@Override
	public void requestData() {
		showLoading();
		
		ProtocolRequest request = new ProtocolRequest(4006);
		request.setListener(this);
		request.addParam("pn", nextPage+"");
		request.addParam("specid", specId+"");
		request.addParam("fy", "1");
		
		request.addParam("titl", title);
		RequestManager.getInstance().addRequest(request);
	}

	@Override
	public int getItemCount() {
		return adapter.getCount();
	}

	@Override
	public void onError(ProtocolRequest request) {
		handler.post(new Runnable() {
			public void run() {
				showLoadFailed();
			}
		});
	}

	@Override
	public void onNetworkError(ProtocolRequest request) {
		onError(request);
	}

	@Override
	public void onFinish(ProtocolRequest request) {
		
	}

	@Override
	public void onResponse(ProtocolRequest request, Control ctrl) {
		if(ctrl instanceof BookSummaryResponse){
			BookSummaryResponse summary = (BookSummaryResponse)ctrl;
		}
		if(ctrl instanceof BookListResponse){
			final BookListResponse bookList = (BookListResponse)ctrl;
			// This first check skips posting for a page that is already known.
			if(bookList.getCurrentPage()>this.currentPage){
				handler.post(new Runnable() {
					public void run() {
						// The check is repeated because another response may have moved
						// currentPage forward between posting and running.
						if (bookList.getCurrentPage() <= currentPage) {
							return;
						}
						totalPage = bookList.getTotalPage();
						currentPage = bookList.getCurrentPage();
						// For example, page 2 of 4 makes the next request ask for page 3. The last
						// page leaves nextPage as it was.
						if(currentPage<totalPage){
							nextPage = currentPage + 1;
						}
						// The response's title is used when it is non-null and non-empty;
						// otherwise the title passed to the constructor is shown.
						if(bookList.getTitle()!=null&&!"".equals(bookList.getTitle())){
							topView.setBacktTitle(bookList.getTitle());
						}else{
							topView.setBacktTitle(title);
						}
						adapter.appendBooks(bookList);
						adapter.notifyDataSetChanged();
						finishLoading();
					}
				});
			}
	    }
	}

	@Override
	public boolean isCanceled() {
		// Returns false, so requests are never reported as canceled.
		return false;
	}
}
