/*
 * Shows a popup menu as a row of equal-width items built from parallel title and icon arrays, each
 * tagged with its array index. Tapping an item opens recent reading, read settings or help, or
 * exits through the host, logs an analytics event and closes the menu. Tapping the background
 * layout or releasing the Menu key also closes it.
 */
package com.norrobex.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.ActivityHost;
import com.norrobex.help.HelpActivity;
import com.norrobex.stats.Analytics;
import com.norrobex.recentlyread.BookRecentlyReadActivity;
import com.norrobex.setting.ReadSettingActivity;

import jb.activity.mbook.R;

public class BookMenuDialog extends PopupDialog implements View.OnClickListener {
	/**
	 * The item count comes from menuTitles.length; menuIcons is indexed in parallel, so it needs
	 * at least as many entries, and the order fixes the index tags onClick dispatches on.
	 */
	protected int[] menuTitles = {R.string.lastRead, R.string.read_setting};
	protected int[] menuIcons = {R.drawable.mb_menu_lastread, R.drawable.mb_menu_setting, R.drawable.mb_menu_help, R.drawable.mb_menu_exit};
	protected LayoutInflater inflater = null;
	protected LinearLayout menuLayout = null;
	protected View menuView = null;
	
	protected Context context = null;

	public BookMenuDialog(Context context) {
		super(context);
		inflater = getLayoutInflater();
		this.context = context;
	}

	@Override
	protected View createContentView() {
		View layout = inflater.inflate(R.layout.mb_bookshelf_menu, null);
		// Taps that land on the background layout rather than an item reach the menuView branch of
		// onClick and close the menu.
		layout.setOnClickListener(this);
		
		menuLayout = (LinearLayout) layout.findViewById(R.id.lyMenu);
		addMenuItems();
		menuView = layout;
		return layout;
	}


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean keyUped = false;
		// Releasing the Menu key closes the menu; other keys go to PopupDialog's handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			dismiss();
			keyUped = true;
		} else {
			keyUped = super.onKeyUp(keyCode, event);
		}
		return keyUped;
	}

	protected void addMenuItems() {
		for (int i = 0; i < menuTitles.length; i ++) {
			View view = inflater.inflate(R.layout.mb_book_menu_item, null);
			ImageView imageView = (ImageView)view.findViewById(R.id.image);
			TextView textView = (TextView)view.findViewById(R.id.text);
			imageView.setImageResource(menuIcons[i]);
			textView.setText(menuTitles[i]);
			
			// Zero width with weight 1 splits the row evenly between the items.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
			menuLayout.addView(view, lp);
			
			view.setOnClickListener(this);
			view.setTag(i);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Index 0 opens recent reading, 1 read settings, 2 help and 3 exit; any tagged tap closes
		// the menu afterwards.
		if(v.getTag() != null && v.getTag() instanceof Integer){
			int index = (Integer)v.getTag();
			if(index == 0){
				Intent intent = new Intent(getContext(), BookRecentlyReadActivity.class);
				getContext().startActivity(intent);
				Analytics.onEvent("bc_recent_read");
			} else if(index == 1){
				Intent intent = new Intent(getContext(), ReadSettingActivity.class);
				getContext().startActivity(intent);
				Analytics.onEvent("bc_setting");
			} else if(index == 2){
				Intent intent = new Intent(getContext(), HelpActivity.class);
				getContext().startActivity(intent);
				Analytics.onEvent("bc_help");
			} else if(index == 3){
				// Exit needs the constructor's context to implement ActivityHost; the event is
				// logged either way.
				if(context != null && context instanceof ActivityHost){
					ActivityHost activity = (ActivityHost) context;
					activity.exitApp();
				}
				Analytics.onEvent("bc_quit");
			}
			dismiss();
		} else if (menuView == v) {
			dismiss();
		}
		
	}
}
