/*
 * Loader hook for the book notes screen. Every network callback is empty, and requestData does
 * nothing. The list is filled only through refresh, which reloads the adapter from the database,
 * updates the header and then calls the inherited finishLoading.
 */
package com.norrobex.notes;

import com.norrobex.loader.BaseLoader;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.protocol.control.Control;

public class NoteListHelper extends BaseLoader {
	
	private NoteListAdapter adapter;
	private NoteHeaderView header;

	public NoteListHelper(NoteHeaderView header, NoteListAdapter adapter) {
		this.adapter = adapter;
		this.header = header;
	}

	@Override
	public void onNetworkError(ProtocolRequest request) {

	}

	@Override
	public void onFinish(ProtocolRequest request) {

	}

	@Override
	public void onResponse(ProtocolRequest request, Control control) {

	}

	@Override
	public void onError(ProtocolRequest request) {

	}


	@Override
	public boolean isCanceled() {
		return false;
	}

	@Override
	public void requestData() {

	}

	@Override
	public int getItemCount() {
		return adapter.getCount();
	}
	

	public void refresh(){
		adapter.reloadNotes();
		// The adapter is reloaded first, so the header receives the count of the fresh list.
		header.setBookInfo(adapter.getBookInfo(), adapter.getCount());
		finishLoading();
	}
}
