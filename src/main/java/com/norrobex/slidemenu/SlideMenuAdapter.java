package com.norrobex.slidemenu;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;

/**
 * Rows of the shelf's slide menu: a title each and a dot that tells of something new behind the row
 * (unread messages, a sign-in not made today, a new version). recommendPrefs keeps what the
 * recommended-apps strip under the rows last loaded ("last_recommend_time").
 */
public class SlideMenuAdapter extends BaseAdapter {

	/** One row: its title, what a tap does, and whether its dot shows. */
	public static class Row {
		final int titleRes;
		final Runnable action;
		boolean dot;

		public Row(int titleRes, Runnable action) {
			this.titleRes = titleRes;
			this.action = action;
		}
	}

	/** The recommended-apps strip's store. */
	public SharedPreferences recommendPrefs;

	private final LayoutInflater inflater;
	private final List<Row> rows = new ArrayList<Row>();
	private Drawable dotDrawable;

	public SlideMenuAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		recommendPrefs = context.getSharedPreferences("slidemenu_recommend", Context.MODE_PRIVATE);
	}

	public void addRow(Row row) {
		rows.add(row);
		notifyDataSetChanged();
	}

	/** Shows or hides the dot of a row. */
	public void setDot(Row row, boolean dot) {
		if (row.dot != dot) {
			row.dot = dot;
			notifyDataSetChanged();
		}
	}

	public void setDotDrawable(Drawable drawable) {
		dotDrawable = drawable;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Row getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mb_bookshelf_slidemenu_item, parent, false);
		}
		Row row = rows.get(position);
		((TextView) convertView.findViewById(R.id.slidemenu_item_title)).setText(row.titleRes);
		ImageView dot = (ImageView) convertView.findViewById(R.id.slidemenu_item_dot);
		if (dotDrawable != null) {
			dot.setImageDrawable(dotDrawable.getConstantState() != null
					? dotDrawable.getConstantState().newDrawable() : dotDrawable);
		}
		dot.setVisibility(row.dot ? View.VISIBLE : View.GONE);
		return convertView;
	}

	/** Runs the tapped row's action. */
	public void onRowClick(int position) {
		Runnable action = rows.get(position).action;
		if (action != null) {
			action.run();
		}
	}
}
