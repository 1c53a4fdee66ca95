/*
 * Loads the category tree with protocol 4007 (cache disabled) and passes the TypeListResponse to
 * CategoryViewBuilder, which builds the views. The optional InfoView tracks the load: it is set to
 * LOADING when the request is sent and to GONE once a response or error is handled. load cancels
 * every pending image load on the shared ImageLoader and has the builder re-request its pending
 * images before the base load runs.
 */
package com.norrobex.category;

import android.content.Context;

import com.norrobex.loader.BaseLoader;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.TypeListResponse;
import com.norrobex.util2.ImageLoader;

import jb.activity.mbook.widget.InfoView;

public class CategoryListTask extends BaseLoader {
	private CategoryViewBuilder viewBuilder;
	private Context context;

	private InfoView infoView;

	public CategoryListTask(Context context, CategoryViewBuilder viewBuilder) {
		this.context = context;
		this.viewBuilder = viewBuilder;
	}

	public CategoryListTask(Context context, CategoryViewBuilder viewBuilder,
			InfoView infoView) {
		this.context = context;
		this.viewBuilder = viewBuilder;
		this.infoView = infoView;
	}

	@Override
	public void requestData() {
		showLoading();
		if (infoView != null) {
			infoView.setType(InfoView.State.LOADING);
		}
		ProtocolRequest re = new ProtocolRequest(4007);
		re.setListener(this);
		re.setCacheEnabled(false);
		re.addParam("pn", "" + nextPage);
		RequestManager.getInstance().addRequest(re);
	}

	@Override
	public int getItemCount() {
		return viewBuilder.getCount();
	}

	@Override
	public void load() {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Cancelling first means the reloads queued by reloadImages come after the cancellation
		// and are not cancelled by it.
		imageLoader.cancelAll();
		viewBuilder.reloadImages();
		super.load();
	}

	@Override
	public void onNetworkError(ProtocolRequest request) {
		onError(request);
	}

	@Override
	public void onResponse(ProtocolRequest request, Control control) {
		if (control instanceof TypeListResponse) {
			final TypeListResponse resp = (TypeListResponse) control;
			this.handler.post(new Runnable() {
				public void run() {
					
					// Both maps must be non-null and non-empty; otherwise the failure state is
					// shown, and finishLoading still runs after it.
					if (resp.getMidMap() != null
							&& resp.getLargeMap() != null
							&& resp.getMidMap().size() > 0
							&& resp.getLargeMap().size() > 0) {
						viewBuilder.setData(resp);
					} else {
						showLoadFailed();
					}

					finishLoading();
					if (infoView != null) {
						infoView.setType(InfoView.State.GONE);
					}
				}
			});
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
	public void onError(ProtocolRequest request) {
		handler.post(new Runnable() {
			public void run() {
				// Network errors also land here. With nothing built yet the failure state is
				// shown; with items already present they are kept and only the loading state ends.
				if (viewBuilder.getCount() == 0) {
					showLoadFailed();
				} else {
					finishLoading();
				}
				if (infoView != null) {
					infoView.setType(InfoView.State.GONE);
				}
			}
		});
	}
}
