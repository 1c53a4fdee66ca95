/*
 * A plain base class for page objects hosted inside a BaseActivity; it is not an Android Fragment.
 * It holds the owning activity, a root view that subclasses build, and a generic data object set
 * through setPresenter. The key callbacks and lifecycle hooks do nothing and return false, null or
 * 0, so a subclass overrides only what it needs. Helpers such as findView, showDialog and
 * showToast pass their work on to rootView or the activity.
 */
package com.norrobex.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.norrobex.BaseActivity;
import com.norrobex.util2.ToastUtil;
import com.norrobex.view.HorizonScrollLayout;

public class BaseFragment<T> implements android.view.KeyEvent.Callback, HorizonScrollLayout.ScrollChecker {
	protected BaseActivity activity;
	/**
	 * Filled only by setPresenter; it stays null until a caller sets it.
	 */
	public T data;
	protected View rootView;

	protected View findView(int id) {
		if (rootView == null)
			return null;
		return rootView.findViewById(id);
	}

	public void onShow() {
	}

	public View getRootView() {
		return rootView;
	}

	public void showDialog(int id) {
		activity.showDialog(id);
	}

	/**
	 * The cast requires the activity to be a BookFragmentActivity; the null check only covers an
	 * activity that was never set.
	 */
	public void notifyActivity(int event) {
		BookFragmentActivity act = (BookFragmentActivity) activity;
		if (act != null)
			act.notifyActivity(event);
	}

	public void showToast(String msg) {
		if (!TextUtils.isEmpty(msg))
			ToastUtil.show(activity, msg);
	}

	/**
	 * Delegates to the single-argument constructor and does not keep the group.
	 */
	public BaseFragment(BaseActivity activity, ViewGroup group) {
		this(activity);
	}

	public BaseFragment(BaseActivity activity) {
		this.activity = activity;
	}

	public void setPresenter(T data) {
		this.data = data;
	}

	/**
	 * All four key callbacks return false, so the base class never consumes a key event.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return false;
	}

	protected Dialog createDialog(int id) {
		return null;
	}

	protected View createView(Activity act) {
		return null;
	}

	public void onResume() {
	}

	public int getPageId() {
		return 0;
	}

	/**
	 * Requires rootView to have been set by the subclass first.
	 */
	public void setRootVisibility(int visibility) {
		rootView.setVisibility(visibility);
	}

	public void applyTheme() {
	}

	/**
	 * Always allows the horizontal scroll layout to scroll.
	 */
	@Override
	public boolean canScroll(float x, float y, int x1, int y1) {
		return true;
	}
}
