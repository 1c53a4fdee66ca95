/*
 * Fetches one monthly bundle by its id and sends the replies to the header view and the book
 * adapter. requestData queues a request of type 4483 with a bundleid parameter. In onResponse a
 * BookBundle fills the header and a BookListResponse fills the list, and both updates are posted
 * through the inherited handler. Network errors only end the loading state.
 */
package com.norrobex.monthly;

import com.norrobex.loader.BaseLoader;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.BookBundle;
import com.norrobex.protocol.control.dataControl.BookListResponse;

public class MonthlyBookLoader extends BaseLoader
{
	private MonthlyBookAdapter adapter = null;
	private MonthlyHeadView headView = null;
	/**
	 * The id is copied when the loader is built, so the caller must know it before construction.
	 */
	private int monthlyId = 0;

	public MonthlyBookLoader(MonthlyBookAdapter adapter, MonthlyHeadView headView, int monthlyId)
	{
		this.adapter = adapter;
		this.headView = headView;
		this.monthlyId = monthlyId;
	}
	
	@Override
	public void onNetworkError(ProtocolRequest r)
	{
		// View work is posted to the main thread.
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				finishLoading();
			}
		});
	}
	
	@Override
	public void onError(ProtocolRequest r)
	{
		// no action
	}

	@Override
	public void onResponse(ProtocolRequest r, final Control control)
	{
		if (control instanceof BookBundle)
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					headView.bindInfo((BookBundle) control);
				}
			});
		}
		else if (control instanceof BookListResponse)
		{
			// The list is filled only while the adapter is still empty, so a later reply for the
			// same bundle does not append its books a second time.
			if (adapter.getCount() == 0)
			{
				final BookListResponse response = (BookListResponse) control;
				// The paging counters are inherited fields; they are set from the reply before the
				// UI work is posted.
				totalPage = response.getTotalPage();
				currentPage = response.getCurrentPage();
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						adapter.getBooks().addAll(response.getBooks());
						adapter.notifyDataSetChanged();
						finishLoading();
					}
				});
			}
		}
	}
	
	@Override
	public void onFinish(ProtocolRequest r)
	{
		// no action
	}

	@Override
	public boolean isCanceled()
	{
		// Never reports cancellation.
		return false;
	}

	@Override
	public void requestData()
	{
		ProtocolRequest request = new ProtocolRequest(4483);
		request.setListener(this);
		// The id is sent as a decimal string, so 12 becomes "12".
		request.addParam("bundleid", monthlyId + "");
		RequestManager.getInstance().addRequest(request);
	}

	@Override
	public int getItemCount()
	{
		return adapter.getCount();
	}
}
