/*
 * Fetches pages of books for a category list, a new-book list or a search list, and feeds them
 * into a BookCategoryAdapter. requestData builds a ProtocolRequest whose parameters depend on the
 * protocol code and queues it with RequestManager. onResponse then posts to the handler, which
 * updates the paging state, appends the books and ends loading; onFinish also posts finishLoading.
 * The paging fields and the handler are inherited from BaseLoader.
 */
package com.norrobex.category;

import com.norrobex.loader.BaseLoader;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.BookListResponse;
import com.norrobex.view.TopView;

import java.net.URLEncoder;

/**
 * 分类页加后台快加载器
 */
public class CategoryBookLoader extends BaseLoader{

	private BookCategoryAdapter categoryAdapter = null;
	
	/**
	 * sortType 3 and the empty keyword remain in effect whenever the five-argument constructor is
	 * used.
	 */
	private int bookType = 1;
	
	private String title = "";
	
	private int protocolCode = 0;
	
	private TopView topView;
	
	/**
	 * Read only by code 4433 requests; it stays 0 when the short constructor is used.
	 */
	private int bookId;
	
	private int sortType = 3;
	
	private String keyword = "";
	
	public CategoryBookLoader(TopView topView,BookCategoryAdapter categoryAdapter,int bookType, String title, int protocolCode){
		this.categoryAdapter = categoryAdapter;
		this.bookType = bookType;
		this.title = title;
		this.protocolCode = protocolCode;
		this.topView = topView;
	}
	
	public CategoryBookLoader(TopView topView,BookCategoryAdapter categoryAdapter,int bookType, String title, int protocolCode,int bookId,int sortType,String keyword){
		this(topView, categoryAdapter, bookType, title, protocolCode);
		this.bookId = bookId;
		this.sortType = sortType;
		this.keyword = keyword;
	}
	
	@Override
	public void requestData() {
		showLoading();
		// A code of 0 becomes 4516, and the field itself is overwritten, so every later page uses
		// the same code.
		if(protocolCode==0)
			protocolCode = 4516;
		ProtocolRequest request = new ProtocolRequest(protocolCode);
		request.setListener(this);
		// Each code sends its own set of parameters, and all three include nextPage; any other
		// code sends no parameters at all.
		if(protocolCode==4433){//类别下新书推荐页
			request.addParam("pn", nextPage+"");
			request.addParam("id", bookId+"");
		}else if(protocolCode==4516){//分类类目id 书籍列表
			request.addParam("bty", bookType+"");
			request.addParam("pn", nextPage+"");	
			request.addParam("titl", title+"");
		}else if(protocolCode==4024){//搜索书籍列表
			request.addParam("st", sortType+"");
			// The one-argument URLEncoder.encode uses the platform's default charset.
			request.addParam("k", URLEncoder.encode(keyword));
			request.addParam("newsearch", 1);
			request.addParam("pn", nextPage+"");
		}
		RequestManager.getInstance().addRequest(request);
	}

	@Override
	public int getItemCount() {
		// The count comes from the adapter, so it covers every page appended so far.
		return categoryAdapter.getCount();
	}

	@Override
	public void onFinish(ProtocolRequest request) {
			// finishLoading is posted to the handler rather than called directly, the same way
			// onResponse makes its UI changes.
			handler.post(new Runnable() {
				public void run() {
					finishLoading();
				}
			});
	}

	@Override
	public void onError(ProtocolRequest request) {
	}

	@Override
	public void onResponse(ProtocolRequest request, Control control) {
		// Any other Control type is ignored.
		if(control instanceof BookListResponse) {
			final BookListResponse bookList = (BookListResponse)control;

			// The page is checked here so that stale pages are never posted, and checked again
			// inside the runnable because currentPage may have advanced before it runs. For
			// example, two responses for page 2 both pass this check, but only the first one
			// appends its books.
			if(bookList.getCurrentPage() > currentPage) {
				handler.post(new Runnable() {
					public void run() {
						if (bookList.getCurrentPage() <= currentPage) {
							return;
						}
						totalPage = bookList.getTotalPage();
						currentPage = bookList.getCurrentPage();
						// A non-empty title from the server replaces the top bar title, except on
						// code 4516 lists.
						if(bookList.getTitle()!=null && !"".equals(bookList.getTitle()) && request.getProtocolId()!=4516){
							topView.setBacktTitle(bookList.getTitle());
						}
						// nextPage advances only while pages remain. At page 3 of 3 it stays 3,
						// and a repeat response for page 3 is dropped by the check above.
						if(currentPage < totalPage) {
							nextPage = currentPage + 1;
						}
						// Books are appended before notifyDataSetChanged, so the redraw already
						// includes the new page.
						categoryAdapter.addBooks(bookList);
						categoryAdapter.notifyDataSetChanged();
						finishLoading();
					}
				});
			}
			
		}
		
	}

	@Override
	public void onNetworkError(ProtocolRequest request) {
		
	}

	@Override
	public boolean isCanceled() {
		return false;
	}

}
