package jb.activity.mbook.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose rows all come from one layout: a subclass only fills a row's views from
 * its item in {@link #convert(ViewHolder, Object)}.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> items;
	private final int layoutId;

	/**
	 * @param items the list shown; the adapter keeps it and {@link #setItems} changes it
	 * @param layoutId the layout of one row
	 */
	public CommonAdapter(Context context, ListView listView, List<T> items, int layoutId) {
		this.context = context;
		this.items = items != null ? items : new ArrayList<T>();
		this.layoutId = layoutId;
	}

	/** Fills the row of holder with item. */
	public abstract void convert(ViewHolder holder, T item);

	/**
	 * @param replace true: the list shows just items; false: items are added after the rows it has
	 */
	public void setItems(List<T> items, boolean replace) {
		if (replace) {
			if (items == this.items) {
				items = new ArrayList<T>(items);
			}
			this.items.clear();
		}
		if (items != null) {
			this.items.addAll(items);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutId);
		convert(holder, getItem(position));
		return holder.getConvertView();
	}
}
