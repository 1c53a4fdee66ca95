/*
 * Loads a paged list of topics into a TopicListAdapter and fills an optional gallery header with
 * recommended items. requestData sends request 4005 with the page taken from nextPage, and the
 * request's listener callbacks bring the results back. Each result is handled in a Runnable posted
 * to the inherited handler, so the page counters, the adapter and the header only change on that
 * handler's thread. A DCTopicList adds topics and moves the page counters forward, and a DcRecList
 * becomes the header items; errors and network errors both end in the load-failed state.
 */
package com.norrobex.topic;

import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.DCTopicList;
import com.norrobex.protocol.control.dataControl.DcRecList;
import com.norrobex.view.GalleryHeaderView;
import com.norrobex.view.HeaderItem;
import com.norrobex.util2.ImageLoader;
import com.norrobex.loader.BaseLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 主题列表
 */
public class GalleryTopicLoader extends BaseLoader{
	
	private TopicListAdapter adapter = null;
	
	private GalleryHeaderView headerView = null;
	
	public GalleryTopicLoader(TopicListAdapter adapter, GalleryHeaderView headerView) {
		
		this.adapter = adapter;
		this.headerView = headerView;
	}

	@Override
	public void requestData() {
		showLoading();
		
		ProtocolRequest request = new ProtocolRequest(4005);
		request.setListener(this);
		// The page number goes out as a decimal string under "pn".
		request.addParam("pn", nextPage+"");
		RequestManager.getInstance().addRequest(request);
	}

	@Override
	public void load() {
		// Cancels every pending load in the shared ImageLoader before reloading, and refreshes the
		// adapter when it already holds topics, before handing on to BaseLoader.load.
		ImageLoader.getInstance().cancelAll();
		if(getItemCount()>0)
			adapter.notifyDataSetChanged();
		super.load();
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
		if(ctrl instanceof DCTopicList){
			final DCTopicList topicList = (DCTopicList)ctrl;
				handler.post(new Runnable() {
					public void run() {
						// Repeated or older pages are dropped: if page 2 has already been applied,
						// a second page-2 response returns here without appending its topics
						// again.
						if(topicList.getCurrentPage()<=currentPage){
							return;
						}
						totalPage = topicList.getTotalPage();
						currentPage = topicList.getCurrentPage();
						// The next page to request advances only while pages remain. For example,
						// page 3 of 5 sets nextPage to 4, while page 5 of 5 leaves it unchanged.
						if(currentPage<totalPage){
							nextPage = currentPage + 1;
						}
						adapter.appendTopics(topicList);
						adapter.notifyDataSetChanged();
						finishLoading();
					}
				});
	    }else if(ctrl instanceof DcRecList){
	    	final DcRecList recList = (DcRecList)ctrl;
	    	handler.post(new Runnable() {
				public void run() {
					// With no header view the recommendation list is ignored.
					if(headerView!=null){
						List<HeaderItem> headerItems = new ArrayList<HeaderItem>();
						// Each recommendation becomes one header item, with its cover image source
						// as imageUrl and the recommendation itself kept alongside it.
						for(int i=0;i<recList.getRecInfos().size();i++){
							HeaderItem item = new HeaderItem();
							item.imageUrl = recList.getRecInfos().get(i).getCover().getImageSrc();
							item.recInfo = recList.getRecInfos().get(i);
							headerItems.add(item);
						}
						headerView.setItems(headerItems);
					}
				}
			});
	    }
	}

	@Override
	public boolean isCanceled() {
		// Returns false, so this listener never reports its requests as canceled.
		return false;
	}
}
