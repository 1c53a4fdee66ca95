package com.norrobex.loader;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.norrobex.listener.RequestClickListener;
import com.norrobex.net.RequestListener;
import com.norrobex.view.ListViewBottom;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NetFailShowView;

/**
 * Loads a list page by page through a request and drives the views around the list: the loading
 * view while the first page is on its way, the net-fail view (try again) when nothing could be
 * loaded, the no-record view when the list stays empty, and the list footer (more / loading /
 * failed / no more).
 *
 * A subclass sends the request for page {@link #nextPage} in {@link #requestData()} (calling
 * {@link #showLoading()} first), and in its request callbacks, on the main thread through
 * {@link #handler}, sets {@link #currentPage} and {@link #totalPage} from the reply, then calls
 * {@link #finishLoading()} or {@link #showLoadFailed()}. Pages are counted from 1.
 */
public abstract class BaseLoader implements RequestListener, RequestClickListener, NetFailShowView.TryAgainListener {

	/** Runs on the main thread; request callbacks post their view work through it. */
	protected Handler handler = new Handler(Looper.getMainLooper());

	/** The list the loader fills, as given to {@link #bindViews}. */
	protected ListView listView;

	/** The last page shown; 0 before the first. */
	protected int currentPage = 0;

	/** The number of pages the server has; 0 before the first reply. */
	protected int totalPage = 0;

	/** The page the next request asks for. */
	protected int nextPage = 1;

	private LoadingView loadingView;
	private ListViewBottom footerView;
	private NetFailShowView netFailView;
	private View notRecordView;

	/** Sends the request for page {@link #nextPage}. */
	public abstract void requestData();

	/** The number of items the list holds now. */
	public abstract int getItemCount();

	/**
	 * Any view may be null. The footer's clicks ask for the next page, the net-fail view's try
	 * again asks for the failed one again.
	 *
	 * @param notRecordView shown when a load ends with an empty list
	 */
	public void bindViews(LoadingView loadingView, ListViewBottom footerView, NetFailShowView netFailView,
			View notRecordView, ListView listView) {
		this.loadingView = loadingView;
		this.footerView = footerView;
		this.netFailView = netFailView;
		this.notRecordView = notRecordView;
		this.listView = listView;
		if (footerView != null) {
			footerView.setOnClickReuqest(this);
			footerView.setState(ListViewBottom.STATE_NO_MORE);
		}
		if (netFailView != null) {
			netFailView.setOnTryAgainClickListener(this);
		}
	}

	/**
	 * Starts the list: asks for the first page while the list is empty; otherwise (a return to the
	 * page) only shows what is held again, so no page is appended twice.
	 */
	public void load() {
		if (getItemCount() > 0) {
			finishLoading();
		} else {
			requestData();
		}
	}

	/** The full loading view while the list is empty, else the footer's loading state. */
	protected void showLoading() {
		setVisible(netFailView, false);
		if (getItemCount() > 0) {
			setVisible(loadingView, false);
			setFooterState(ListViewBottom.STATE_LOADING);
		} else {
			setVisible(notRecordView, false);
			setVisible(loadingView, true);
			setFooterState(ListViewBottom.STATE_NO_MORE);
		}
	}

	/**
	 * A load is over: the list, with the footer offering the next page while pages remain (and
	 * {@link #nextPage} moved past the current one), or the no-record view when it is empty.
	 */
	protected void finishLoading() {
		if (currentPage < totalPage && nextPage <= currentPage) {
			nextPage = currentPage + 1;
		}
		setVisible(loadingView, false);
		setVisible(netFailView, false);
		if (getItemCount() > 0) {
			setVisible(notRecordView, false);
			setFooterState(currentPage < totalPage ? ListViewBottom.STATE_MORE : ListViewBottom.STATE_NO_MORE);
		} else {
			setVisible(notRecordView, true);
			setFooterState(ListViewBottom.STATE_NO_MORE);
		}
	}

	/** A load failed: the net-fail view while the list is empty, else the footer's failed state. */
	protected void showLoadFailed() {
		setVisible(loadingView, false);
		if (getItemCount() > 0) {
			setFooterState(ListViewBottom.STATE_FAILED);
		} else {
			setVisible(notRecordView, false);
			setVisible(netFailView, true);
			setFooterState(ListViewBottom.STATE_NO_MORE);
		}
	}

	/** The footer (clicked, or the list reached its end) asks for the next page. */
	@Override
	public void onRequestClick(View view) {
		if (currentPage >= totalPage && getItemCount() > 0) {
			finishLoading();
			return;
		}
		requestData();
	}

	/** Try again on the net-fail view: the page that failed is asked for again. */
	@Override
	public void tryAgainClickListener(View view) {
		showLoading();
		requestData();
	}

	private void setFooterState(int state) {
		if (footerView != null) {
			footerView.setState(state);
		}
	}

	private static void setVisible(View view, boolean visible) {
		if (view != null) {
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
