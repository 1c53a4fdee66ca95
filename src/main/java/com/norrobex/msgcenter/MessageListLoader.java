/*
 * Loads message-centre pages over protocol 4457 and feeds them into a MessageListAdapter.
 * requestData asks for nextPage; responses and errors are posted to the loader's handler, where
 * the page counters advance and the adapter applies the page before loading is marked finished.
 */
package com.norrobex.msgcenter;

import com.norrobex.loader.BaseLoader;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.MessageList;

public class MessageListLoader extends BaseLoader {
	private MessageListAdapter adapter;

	public MessageListLoader(MessageListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onError(ProtocolRequest req) {
		handler.post(new Runnable() {
			public void run() {
				showLoadFailed();
			}
		});
	}

	@Override
	public void onNetworkError(ProtocolRequest req) {
		// Network failures are shown the same way as protocol errors.
		onError(req);
	}

	@Override
	public void onResponse(ProtocolRequest req, final Control control) {
		if (!(control instanceof MessageList)) {
			return;
		}
		final MessageList messageList = (MessageList) control;
		handler.post(new Runnable() {
			public void run() {
				// A response whose page is not newer than currentPage is not applied, but loading is
				// still marked finished.
				if (messageList.getCurrentPage() > currentPage) {
					totalPage = messageList.getTotalPage();
					currentPage = messageList.getCurrentPage();
					// nextPage advances only while pages remain; on the last page it keeps the
					// page just loaded, so a repeat request answered with that page number fails
					// the check above.
					if (currentPage < totalPage) {
						nextPage = currentPage + 1;
					}
					adapter.applyResponse(messageList);
					adapter.notifyDataSetChanged();
				}
				finishLoading();
			}
		});
	}

	@Override
	public void onFinish(ProtocolRequest req) {
	}

	@Override
	public boolean isCanceled() {
		return false;
	}

	@Override
	public void requestData() {
		showLoading();
		ProtocolRequest r = new ProtocolRequest(4457);
		r.setListener(this);
		r.addParam("pn", "" + nextPage);
		RequestManager.getInstance().addRequest(r);
	}

	@Override
	public int getItemCount() {
		// The count comes from the adapter, so it covers every page applied so far.
		return adapter.getCount();
	}
}
