package jb.activity.mbook.widget.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The views of one list row, found once by id and kept with the row (its tag) for reuse.
 */
public class ViewHolder {

	private final View convertView;
	private final SparseArray<View> views = new SparseArray<View>();

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		convertView.setTag(this);
	}

	/** The holder of a recycled row, or of a new row inflated from layoutId. */
	static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			return (ViewHolder) convertView.getTag();
		}
		return new ViewHolder(context, parent, layoutId);
	}

	View getConvertView() {
		return convertView;
	}

	/** The row's view of that id, or null. */
	public View getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		return view;
	}

	public ViewHolder setText(int viewId, String text) {
		TextView view = (TextView) getView(viewId);
		view.setText(text);
		return this;
	}
}
