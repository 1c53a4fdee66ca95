package com.norrobex.bookshelf;

import com.norrobex.db.BookDao;
import com.norrobex.fragment.BookFragmentActivity;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Completes the shelf items after the shelf was rebuilt from the database: online books (serial,
 * finished, comic) get the cover the database holds for them, which the adapter reads from the
 * item's cover image. The database is read on a worker thread; the items are changed and the
 * grid redrawn on the UI thread.
 */
public class LoadBookShelfBookList {

    private final List<BookshelfItem> items;
    private final BookshelfAdapter adapter;
    private final BookFragmentActivity activity;

    public LoadBookShelfBookList(List<BookshelfItem> items, BookshelfAdapter adapter, BookFragmentActivity activity) {
        // A copy: the adapter's list is replaced on the UI thread while this runs.
        this.items = new ArrayList<BookshelfItem>(items);
        this.adapter = adapter;
        this.activity = activity;
    }

    public void load() {
        final List<BookshelfItem> pending = new ArrayList<BookshelfItem>();
        for (BookshelfItem item : items) {
            boolean online = item.isSerial() || item.isFinished() || item.isComic();
            if (online && (item.getCoverImage() == null || item.getCoverImage().length() == 0)) {
                pending.add(item);
            }
        }
        if (pending.isEmpty()) {
            return;
        }
        new Thread("shelf-covers") {
            @Override
            public void run() {
                final Map<BookshelfItem, String> covers = new IdentityHashMap<BookshelfItem, String>();
                try {
                    for (BookshelfItem item : pending) {
                        // The item's source id is the record's row id.
                        String cover = BookDao.getInstance().getCover(item.getSourceId());
                        if (cover != null && cover.length() > 0) {
                            covers.put(item, cover);
                        }
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                if (covers.isEmpty() || activity.isFinishing()) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (Map.Entry<BookshelfItem, String> e : covers.entrySet()) {
                            e.getKey().setCoverImage(e.getValue());
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }.start();
    }
}
