/*
 * Fetches one rank type's book list page by page with protocol request 4002 and feeds each new
 * page into its adapter. It uses the paging fields, handler and status methods it inherits from
 * BaseLoader. Response callbacks only check the page number, then post the real work to the
 * handler, so paging state and the adapter change on the thread the handler runs on.
 */
package com.norrobex.rank;

import android.widget.ListView;

import com.norrobex.loader.BaseLoader;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.BookListResponse;
import com.norrobex.util2.ImageLoader;

public class BookRankLoader extends BaseLoader
{
	private int rankType = 1;
	private BookRankAdapter adapter = null;
	public BookRankLoader(int type,BookRankAdapter adapter,ListView lv)
	{
		super();
		rankType = type;
		this.adapter = adapter;
	}

	@Override
	public void requestData()
	{
		showLoading();
		// "pty" carries the rank type and "pn" the page to fetch, taken from nextPage.
		final ProtocolRequest gettop = new ProtocolRequest(4002);
		gettop.setListener(this);
		gettop.addParam("pty", "" + rankType);
		gettop.addParam("pn", "" + nextPage);
		RequestManager.getInstance().addRequest(gettop);
	}

	@Override
	public void load() 
	{
		ImageLoader.getInstance().clear();
		// If the adapter already has rows they are redrawn before the base load runs, so returning
		// to a page shows its data again.
		if(getItemCount() > 0)
			adapter.notifyDataSetChanged();
		
		super.load();
	}

	@Override
	public boolean isCanceled(){return false;}

	@Override
	public void onError(ProtocolRequest request)
	{
		handler.post(new Runnable(){
			@Override
			public void run() {
				showLoadFailed();
			}});
	}

	@Override
	public void onNetworkError(ProtocolRequest request) {
		onError(request);
	}

	@Override
	public void onResponse(ProtocolRequest request, Control response) 
	{
			if(response instanceof BookListResponse)
			{
				final BookListResponse list = (BookListResponse)response;
				// Pages at or below currentPage are dropped, so a late or repeated response cannot
				// append the same page twice. The check is repeated inside run because currentPage
				// may move on between posting and running.
				if(list.getCurrentPage() > currentPage)
				{
					// The fields and adapter are changed on the main thread, where the adapter is
					// read.
					handler.post(new Runnable()
					{
						@Override
						public void run() {
			
							if(list.getCurrentPage() <= currentPage)
								return;
							totalPage = list.getTotalPage();
							currentPage = list.getCurrentPage();
							
							// nextPage moves forward only while pages remain. With currentPage 3
							// of totalPage 3 it stays where it was.
							if(currentPage < totalPage){
								nextPage = currentPage+1;
							}
			
							adapter.addBooks(list);
							adapter.notifyDataSetChanged();
							finishLoading();
					}});
				}
				// Responses of any other type are ignored, and no failure state is shown for them.
				return;
			}
	}

	@Override
	public void onFinish(ProtocolRequest request) {}

	@Override
	public int getItemCount() 
	{
		return adapter.getCount();
	}

}
