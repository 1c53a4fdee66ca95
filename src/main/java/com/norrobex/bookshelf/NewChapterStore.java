/*
 * Keeps the set of book ids that have new chapters as one comma-prefixed string. The string is
 * loaded from a preference when the singleton is first created and saved again after each change.
 * add and remove ignore null or empty ids, and BookshelfSync.toItem reads contains to set a type 6
 * item's changed flag.
 */
package com.norrobex.bookshelf;

import com.norrobex.prefs.FirstLaunchGuide;

public class NewChapterStore {
    private static String KEY_BOOK_IDS = " bookshelf_newchapter_bookids";
    private static String bookIds = "";
    private static NewChapterStore instance = null;
    private final String separator = ",";

    private NewChapterStore() {
        load();
    }

    public static NewChapterStore getInstance() {
        if (instance == null) {
            instance = new NewChapterStore();
        }
        return instance;
    }

    private void save() {
        FirstLaunchGuide.getInstance().putString(KEY_BOOK_IDS, bookIds);
    }

    private void load() {
        bookIds = FirstLaunchGuide.getInstance().getString(KEY_BOOK_IDS, bookIds);
    }

    // Ids are stored as ",id1,id2"; matches are made on whole ids.
    public void add(String bookId) {
        if (bookId != null && !bookId.equals("") && !(bookIds + ",").contains("," + bookId + ",")) {
            bookIds += "," + bookId;
            save();
        }
    }

    public void remove(String bookId) {
        if (bookId != null && !bookId.equals("") && (bookIds + ",").contains("," + bookId + ",")) {
            // Removing 12 from ",12,34" turns ",12,34," into ",34,", and cutting the trailing
            // comma gives ",34".
            bookIds = (bookIds + ",").replace("," + bookId + ",", ",");
            bookIds = bookIds.substring(0, bookIds.length() - 1);
            save();
        }
    }

    public boolean contains(String bookId) {
        return bookId != null && !bookId.equals("") && (bookIds + ",").contains("," + bookId + ",");
    }
}
