package com.jb.reading;

import android.app.Activity;
import android.content.res.Configuration;
import android.widget.Toast;

import com.jb.book.loader.PageLoader;
import com.jb.book.render.model.Page;
import com.jb.reader.ReaderLayout;
import com.norrobex.db.BookDao;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.DCFeeList;
import com.norrobex.readpage.BookReadActivity;
import com.norrobex.util2.IntentUtils;

/**
 * Base of the reader's controllers: it holds the screen, the book's link, the page loader and the
 * reader view, tells the screen when to show its loading state, keeps the reading position in the
 * shelf record and times the reading. ChapterController is the one of online books.
 */
public abstract class ReadController {

    protected Activity activity;
    protected BookReadActivity readActivity;
    /** The link of the book (funid, bookid, p ...), updated as the reader moves. */
    protected String url;
    protected String bookName;
    /** Row id of the book's shelf record (0 when it has none). */
    protected int chapterId;
    /** The protocol number of the link now loading. */
    protected int currentFunId;
    protected PageLoader loader;
    protected ReadTimer timer = new ReadTimer();
    protected ReaderLayout pageView;
    /** A control waiting for the user (the fee list of a chapter not bought). */
    protected Control pendingControl;

    private boolean onShelf;

    public ReadController(Activity activity, BookReadActivity readActivity, String url) {
        this.activity = activity;
        this.readActivity = readActivity;
        this.url = url;
        this.currentFunId = IntentUtils.getInt(url, "funid");
    }

    // ------------------------------------------------------------ what each kind of book does

    public abstract void load(String url);

    /**
     * Opens the chapter before or after the one of currentPage.
     *
     * @param changeChapter the user turned past the chapter's edge (not a prefetch)
     * @param buy the load goes on a purchase
     */
    public abstract void loadNeighborChapter(Page currentPage, boolean isFlipForward,
            boolean changeChapter, boolean buy);

    public abstract void stopReading();

    public abstract byte getBookType();

    public abstract int getBookFormat();

    public abstract String getBookName();

    public abstract String getBookId();

    /** True when a dialog was shown instead of leaving at once. */
    public abstract boolean handleExit();

    /** The title of chapter chapterId (of total chapters), or null when unknown. */
    public abstract String getChapterText(int chapterId, int total);

    public abstract boolean isHostFinishing();

    public abstract boolean isPaidContent();

    /** The share of the book read (0-1) when inChapter (0-1) of the chapter is read. */
    public abstract float getBookProgress(int chapter, float inChapter);

    // ------------------------------------------------------------ screen

    /** Shows a toast on the UI thread. */
    public void showToast(final CharSequence text, final int duration) {
        if (activity == null || text == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, duration).show();
            }
        });
    }

    public void showLoading() {
        if (readActivity != null) {
            readActivity.setLoading(true);
        }
    }

    public void hideLoading() {
        if (readActivity != null) {
            readActivity.setLoading(false);
        }
    }

    public Activity getHostActivity() {
        return activity;
    }

    /** The reader view is ready: the screen puts it up. */
    public void onReaderViewShown() {
        if (readActivity != null && pageView != null) {
            readActivity.showReaderView(pageView);
        }
    }

    /** The link the reader would reopen the book with now. */
    public String getUrl() {
        return url;
    }

    /**
     * Drops the reader view: the next chapter opened builds a new one and opens in it as a first
     * open (after stopReading).
     */
    public void resetReaderView() {
        if (pageView != null) {
            pageView.release();
            if (readActivity != null) {
                readActivity.removeReaderView(pageView);
            }
            pageView = null;
        }
    }

    // ------------------------------------------------------------ shelf and position

    public void setOnShelf(boolean onShelf) {
        this.onShelf = onShelf;
    }

    public boolean isOnShelf() {
        return onShelf;
    }

    /** The chapter shown now; before any page is shown, the chapter the link asks for. */
    public int getCurrentChapter() {
        Page page = loader != null ? loader.getCurrentPage() : null;
        if (page != null) {
            return page.getChapter();
        }
        return IntentUtils.getInt(url, "p");
    }

    /**
     * The reader moved: the book's record keeps the chapter, the place in it and the share of the
     * book read, and the link reopens the book there.
     *
     * @param index the first character of the page shown
     * @param count the chapter shown
     * @param type the book type (getBookType())
     * @param id the book id
     * @param zoom the share of the book read, 0-1
     * @param orientation the screen orientation
     */
    public void updateReadPosition(int index, int count, int type, String id, float zoom,
            int orientation) {
        if (url != null && count > 0) {
            url = IntentUtils.setParam(IntentUtils.setParam(url, "p", count), "fwi", index);
        }
        if (id != null && id.length() > 0) {
            BookDao.getInstance().savePosition(id, count, index, zoom);
        }
    }

    /** The loader stopped: the page it showed last is saved as the reading position. */
    public void onLoaderStopped() {
        savePosition();
    }

    /** Reading pauses (a dialog over the reader, the screen goes away). */
    public void pauseReading() {
        timer.cancel();
        savePosition();
    }

    /** A chapter is about to be shown. */
    public void onChapterLoaded() {
        timer.start();
    }

    /** The whole book has been read: its record is set to read through; the last page stays. */
    public void onBookFinished() {
        if (pageView != null) {
            pageView.onLastChapter();
        }
        String id = getBookId();
        if (id != null && id.length() > 0) {
            BookDao.getInstance().savePosition(id, getCurrentChapter(), 0, 1f);
        }
    }

    private void savePosition() {
        Page page = loader != null ? loader.getCurrentPage() : null;
        if (page != null) {
            int orientation = activity != null ? activity.getResources().getConfiguration().orientation
                    : Configuration.ORIENTATION_PORTRAIT;
            updateReadPosition(page.startIndex, page.getChapter(), getBookType(), getBookId(),
                    loader.getProgress(), orientation);
        }
    }

    // ------------------------------------------------------------ purchase

    public void clearPending() {
        pendingControl = null;
    }

    /** The fee list of the chapter waiting to be bought, or null. */
    public DCFeeList getFeeData() {
        return pendingControl instanceof DCFeeList ? (DCFeeList) pendingControl : null;
    }

    /** The reader closes: reading stops. */
    public void destroy() {
        stopReading();
        timer.cancel();
        clearPending();
        if (pageView != null) {
            pageView.release();
            pageView = null;
        }
    }

    /** Reading starts and stops; no reading time is kept. */
    public static class ReadTimer {

        public void start() {
        }

        public void cancel() {
        }
    }
}
