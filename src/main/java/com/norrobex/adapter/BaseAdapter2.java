package com.norrobex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norrobex.AppConfig;
import com.norrobex.util2.AnimationUtil;
import com.norrobex.util2.ImageLoader;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A list adapter that keeps its context and puts pictures from the net into its rows: a row's
 * ImageView shows the default picture until the one of its url has been loaded (into the image
 * cache), and a recycled ImageView only ever gets the picture of the url it was last given.
 */
public abstract class BaseAdapter2 extends BaseAdapter implements ImageLoader.ImageLoadListener {

	/** Set by the subclass; an Activity where rows start pages. */
	protected Context context;

	/** The url each ImageView waits for. */
	private final Map<ImageView, String> pendingViews = new WeakHashMap<ImageView, String>();

	/**
	 * Shows the picture of url in view: at once when it is in memory, else defaultRes until it has
	 * been loaded.
	 */
	protected void loadImage(ImageView view, int defaultRes, String url) {
		if (view == null) {
			return;
		}
		pendingViews.remove(view);
		if (url == null || url.length() == 0) {
			view.setImageResource(defaultRes);
			return;
		}
		Bitmap bitmap = ImageLoader.getInstance().getCachedBitmap(url);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
			return;
		}
		view.setImageResource(defaultRes);
		pendingViews.put(view, url);
		bitmap = ImageLoader.getInstance().loadBitmap(AppConfig.imageCachePath, url, this);
		if (bitmap != null) {
			pendingViews.remove(view);
			view.setImageBitmap(bitmap);
		}
	}

	/** Loads are never dropped on the adapter's side; a view that moved on is skipped. */
	@Override
	public boolean isCanceled() {
		return false;
	}

	/** On the main thread: every view still waiting for url gets the picture. */
	@Override
	public void onImageLoaded(Bitmap bitmap, String url) {
		if (bitmap == null || url == null) {
			return;
		}
		for (Iterator<Map.Entry<ImageView, String>> it = pendingViews.entrySet().iterator(); it.hasNext();) {
			Map.Entry<ImageView, String> entry = it.next();
			if (url.equals(entry.getValue())) {
				it.remove();
				AnimationUtil.fadeIn(entry.getKey(), bitmap);
			}
		}
	}
}
