/*
 * Fetches filtered book-list pages and feeds them into the adapter. configure stores the filter
 * values and resets paging, and requestData sends them together with nextPage as "pn". A response
 * is accepted only if its page number is greater than currentPage. It is checked once on arrival
 * and again inside the runnable posted to handler, where totalPage, currentPage, nextPage and the
 * adapter are updated. Errors are reported through showLoadFailed on the same handler.
 */
package jb.activity.mbook.business.selecter.result;

import android.text.TextUtils;

import com.norrobex.loader.BaseLoader;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.BookListResponse;
import com.norrobex.util2.LogUtil;
import com.norrobex.view.TopView;

public class SelectionResultLoader extends BaseLoader {
	//标题
	private TopView topView;
	//适配器
	private SelectionResultAdapter adapter;
	private  int attribution;
	private  String type;
	private  int wordCount;
	private int updateTime;
	private String other;

	/**
	 * 构造方法
	 */
	public SelectionResultLoader(TopView topView, SelectionResultAdapter adapter) {
		super();
		this.topView = topView;
		this.adapter = adapter;
	}
	
	public void configure(int attribution,String type,int wordCount,int updateTime,String other){
		this.attribution=attribution;
		this.type=type;
		this.wordCount=wordCount;
		this.updateTime=updateTime;
		this.other=other;
		// Paging restarts at page 0, so the first response reporting page 1 or higher passes the
		// currentPage check. Old rows are not cleared here; the activity does that.
		this.currentPage = 0;
		this.nextPage = 0;
		// A null or empty type or other becomes "", so requestData's type check and the "gother"
		// parameter never see null.
		if(TextUtils.isEmpty(this.type)){
			this.type="";
		}
		if(TextUtils.isEmpty(this.other)){
			this.other="";
		}
	}
	

	@Override
	public void requestData() {
		showLoading();
		ProtocolRequest request = new ProtocolRequest(4627);
		// A non-empty type is sent as "gtype" with "gattribution" forced to -1. Otherwise only the
		// configured attribution is sent, with no "gtype".
		if (type != null && !type.equals("")) {
			request.addParam("gattribution", -1);
			request.addParam("gtype", type);
		}else{
			request.addParam("gattribution", attribution);
		}
		request.addParam("gwordcount", wordCount);
		request.addParam("guptime", updateTime);
		request.addParam("gother", other);
		request.addParam("pn", nextPage + "");
		LogUtil.log("SelectionResult", request.getUrl());
		request.setListener(this);
		request.send();
	}
	@Override
	public void onError(ProtocolRequest request) {
		// The failure view is shown through handler, the same path that successful pages use.
		handler.post(new Runnable() {
			@Override
			public void run() {
				showLoadFailed();
			}
		});
	}

	@Override
	public void onNetworkError(ProtocolRequest request) {
		this.onError(request);
	}

	@Override
	public void onResponse(ProtocolRequest request, Control control) {
		if (control instanceof BookListResponse) {
			final BookListResponse response = (BookListResponse) control;
			if (response.getCurrentPage() > currentPage) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Checked again on the handler because an earlier posted page may already
						// have advanced currentPage. If two copies of page 2 are posted, the
						// second one returns here.
						if (response.getCurrentPage() <= currentPage) {
							return;
						}
						// 总页数
						totalPage = response.getTotalPage();
						// 当前页数
						currentPage = response.getCurrentPage();
						// 设置小标题
						if(response.getTitle()!=null&&!"".equals(response.getTitle())){
							
							topView.setBacktTitle(response.getTitle());
							
						}
						// 如果当前小于总页就+1
						if (currentPage < totalPage) {
							// 下一次加载更多请求的页码
							nextPage = currentPage + 1;
						}
						// 结果加载进适配器
						adapter.addBooks(response);
						adapter.notifyDataSetChanged();
						// 加载完成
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
	public int getItemCount() {
		// The item count is the number of books the adapter holds, or 0 without an adapter.
		return adapter == null ? 0 : adapter.getCount();
	}
}
