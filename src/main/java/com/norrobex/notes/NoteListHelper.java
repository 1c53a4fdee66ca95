package com.norrobex.notes;

import com.norrobex.loader.BaseLoader;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.protocol.control.Control;

/**
 * Loader for locally stored notes. There is no network request and no paging, so the request
 * callbacks do nothing.
 */
public class NoteListHelper extends BaseLoader {
	
	private NoteListAdapter adapter;
	private NoteHeaderView header;

	public NoteListHelper(NoteHeaderView header, NoteListAdapter adapter) {
		this.adapter = adapter;
		this.header = header;
	}

	@Override
	public void onRequestStart(ProtocolRequest request) {

	}

	@Override
	public void onRequestFinish(ProtocolRequest request) {

	}

	@Override
	public void onResponse(ProtocolRequest request, Control control) {

	}

	@Override
	public void onRequestError(ProtocolRequest request) {

	}


	@Override
	public boolean hasMore() {
		return false;
	}

	@Override
	public void loadMore() {

	}

	@Override
	public int getDataCount() {
		return adapter.getCount();
	}
	

	/**
	 * Order matters: notes reload first so the header count and view state use the new count.
	 */
	public void refresh(){
		adapter.reloadNotes();
		header.setBookInfo(adapter.getBookInfo(), adapter.getCount());
		updateViewState();
	}
}
