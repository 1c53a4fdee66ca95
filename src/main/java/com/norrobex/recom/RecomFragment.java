package com.norrobex.recom;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norrobex.BaseActivity;
import com.norrobex.fragment.BaseFragment;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.DcRecList;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.TopView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jb.activity.mbook.R;
import jb.activity.mbook.ViewFactory.RecomViewFactory;
import jb.activity.mbook.business.setting.skin.SkinHelper;

/**
 * A recommendation page of the bookstore (the recommend, classify and found tabs, and
 * BookRecomActivity): asks the server for the blocks of its funid, hands them to the data listener
 * and shows a view per block, built by RecomViewFactory, one under the other. While the request
 * runs a loading view is shown; when it fails with nothing to show, a retry view.
 */
public class RecomFragment extends BaseFragment<List<DcRecList>> implements RequestListener,
		NetFailShowView.TryAgainListener {

	private final int funId;
	private final RecomDataListener dataListener;
	private final TopView topView;
	private final LinearLayout container;
	private final LoadingView loadingView;
	private final NetFailShowView netFailView;
	/** Blocks of the running request, in the order the server sent them. */
	private final List<DcRecList> received = new ArrayList<DcRecList>();
	/** Further parameters of the page's request. */
	private final Map<String, Object> params = new LinkedHashMap<String, Object>();
	private ProtocolRequest request;
	private boolean failed;

	public RecomFragment(BaseActivity activity, ViewGroup group, int funId, RecomDataListener listener) {
		super(activity, group);
		this.funId = funId;
		this.dataListener = listener;
		rootView = LayoutInflater.from(activity).inflate(R.layout.recom_fragment, group, false);
		group.addView(rootView);
		topView = (TopView) findView(R.id.topview);
		topView.setBackIconVisibility(View.GONE);
		container = (LinearLayout) findView(R.id.recom_container);
		loadingView = (LoadingView) findView(R.id.recom_loading);
		netFailView = (NetFailShowView) findView(R.id.recom_net_fail);
		netFailView.setOnTryAgainClickListener(this);
	}

	public TopView getTopView() {
		return topView;
	}

	/** Adds a parameter to the page's request (before it is first shown). */
	public void addParam(String key, Object value) {
		params.put(key, value);
	}

	/** The first showing of the page asks the server for its blocks. */
	@Override
	public void onShow() {
		if (data == null && request == null && !failed) {
			load();
		}
	}

	/** Asks the server for the page's blocks again; a request still running is left to finish. */
	public void load() {
		if (request != null) {
			return;
		}
		synchronized (received) {
			received.clear();
		}
		failed = false;
		loadingView.setVisibility(View.VISIBLE);
		netFailView.setVisibility(View.GONE);
		request = new ProtocolRequest(funId);
		for (Map.Entry<String, Object> param : params.entrySet()) {
			request.addParam(param.getKey(), param.getValue());
		}
		request.setListener(this);
		request.send();
	}

	/** Shows the blocks received, replacing those shown before. */
	private void showBlocks() {
		request = null;
		loadingView.setVisibility(View.GONE);
		List<DcRecList> part;
		synchronized (received) {
			part = new ArrayList<DcRecList>(received);
		}
		if (part.isEmpty()) {
			if (failed) {
				netFailView.setVisibility(View.VISIBLE);
			}
			return;
		}
		if (dataListener != null) {
			dataListener.onDataLoaded(part);
		}
		data = part;
		for (int i = 0; i < container.getChildCount(); i++) {
			View old = container.getChildAt(i);
			if (old instanceof RecommendItemView) {
				((RecommendItemView) old).recycle();
			}
		}
		container.removeAllViews();
		for (DcRecList block : part) {
			View view = RecomViewFactory.getInstance().createView(activity, block);
			if (view != null) {
				container.addView(view, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}
	}

	@Override
	public void tryAgainClickListener(View view) {
		load();
	}

	@Override
	public int getPageId() {
		return funId;
	}

	@Override
	public void applyTheme() {
		topView.setSkin(SkinHelper.getTopBackground(activity), SkinHelper.getTopTextColor(activity));
	}

	// RequestListener: called on the request's worker thread

	@Override
	public boolean isCanceled() {
		return activity == null || activity.isFinishing();
	}

	@Override
	public void onResponse(ProtocolRequest request, Control control) {
		if (control instanceof DcRecList) {
			synchronized (received) {
				received.add((DcRecList) control);
			}
		}
	}

	@Override
	public void onNetworkError(ProtocolRequest request) {
		failed = true;
	}

	@Override
	public void onError(ProtocolRequest request) {
		failed = true;
	}

	@Override
	public void onFinish(ProtocolRequest request) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showBlocks();
			}
		});
	}
}
