package com.norrobex.bookshelf;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.norrobex.fragment.BookFragmentActivity;
import com.norrobex.recentlyread.BookRecentlyReadActivity;
import com.norrobex.view.dialog.PopupDialog;

import jb.activity.mbook.R;
import jb.activity.mbook.business.bookimport.activity.BookImportActivity;

/**
 * The menu of the shelf's last cell ("more books"), along the bottom of the screen: find books in
 * the bookstore, import local books, sync the shelf with the cloud, reading history. A tap outside
 * the menu or "cancel" closes it.
 */
public class ShelfMoreDialog extends PopupDialog implements View.OnClickListener {

    private final BookFragmentActivity activity;

    public ShelfMoreDialog(BookFragmentActivity activity) {
        super(activity);
        this.activity = activity;
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.mb_bookshelf_more_dialog, null);
        view.setOnClickListener(this);
        view.findViewById(R.id.more_bookstore).setOnClickListener(this);
        view.findViewById(R.id.more_import).setOnClickListener(this);
        view.findViewById(R.id.more_sync).setOnClickListener(this);
        view.findViewById(R.id.more_history).setOnClickListener(this);
        view.findViewById(R.id.more_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        int id = v.getId();
        if (id == R.id.more_bookstore) {
            activity.showRecomTab();
        } else if (id == R.id.more_import) {
            activity.startActivity(new Intent(activity, BookImportActivity.class));
        } else if (id == R.id.more_sync) {
            BookshelfSync.getInstance().startSync(activity, true);
        } else if (id == R.id.more_history) {
            activity.startActivity(new Intent(activity, BookRecentlyReadActivity.class));
        }
    }
}
