/*
 * Shows the list of books that have notes. It sets up the title bar and a list spaced 6.6dp on
 * every side, with NoteListAdapter2 acting as both adapter and item-click handler, and refresh
 * reloads the books from BookDao.
 */
package com.norrobex.notes;

import android.util.AttributeSet;

import com.norrobex.BaseActivity;
import com.norrobex.db.BookDao;
import com.norrobex.protocol.data.MiscInfo;
import com.norrobex.util2.DensityUtil;
import com.norrobex.view.StateListView;

import java.util.List;

import jb.activity.mbook.R;

public class NoteListView extends StateListView {
	NoteListAdapter2 adapter = null;

	@SuppressWarnings("deprecation")
	public NoteListView(final BaseActivity context, AttributeSet attrs) {
		super(context, attrs, true);

		// 6.6dp converted to pixels serves as the divider height and as the padding on all four
		// sides.
		int i = DensityUtil.dip2px(context, 6.6f);
		titleBar.setBacktTitle(R.string.myReadNote);
		titleBar.setBaseActivity(context);
		adapter = new NoteListAdapter2(getContext());
		
		listView.setSelector(R.color.nullcolor);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
		listView.setDivider(context.getResources().getDrawable(
				R.color.nullcolor));
		listView.setDividerHeight(i);
		listView.setPadding(i, i, i, i);
		setBackgroundResource(R.color.list_bg_color);
	}

	public void refresh() {
		List<MiscInfo> infoItems = BookDao.getInstance().getNoteBooks();
		// A null or empty result shows the empty state and leaves the adapter's earlier data
		// untouched.
		if (infoItems == null || infoItems.size() == 0) {
			showEmpty();
			return;
		}
		showList();
		adapter.setData(infoItems);
	}
}
