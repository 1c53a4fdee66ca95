/*
 * Loads the chapters of an online book, from an encrypted disk cache or over HTTP, and hands each
 * chapter to a PageLoader for display. loadChapterFromUrl first tries the cache and otherwise
 * sends a request. onResponse splits the reply with readChapterResponse, and handleChapterResponse
 * either stores it, launches a reader or replays it through parseProtocol. The parsed controls
 * arrive at onMessage, which builds a Page and opens it on the UI thread. Requests carrying
 * isuser=0 and iprt=1 are background prefetches that fill the cache. The methods share several
 * fields: the request window in cachedChapters, per-chapter flags in chapterInfos, loadState,
 * isPaid, and the chapter totals taken from the latest reply header.
 */
package com.jb.reading;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Toast;

import com.norrobex.ActivityHost;
import com.norrobex.AppConfig;
import com.norrobex.bookshelf.BookshelfSync;
import com.norrobex.bookshelf.NewChapterStore;
import com.norrobex.db.BookDao;
import com.norrobex.db.BookRecord;
import com.norrobex.feeList.FeeListDialog;
import com.norrobex.net.Connection;
import com.norrobex.net.HttpRequest;
import com.norrobex.protocol.ProtocolHandler;
import com.norrobex.protocol.ProtocolParser;
import com.norrobex.protocol.ProtocolRouter;
import com.norrobex.protocol.CodeChecker;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.BookContentResponse;
import com.norrobex.protocol.control.dataControl.DCFeeList;
import com.norrobex.protocol.control.message.PopupPage;
import com.norrobex.readending.ReadeEndingActivity;
import com.norrobex.readpage.BookReadActivity;
import com.norrobex.govirtual.GoVirtualTipDialog;
import com.norrobex.govirtual.GoVirtualLauncher;
import com.norrobex.util2.CryptoUtil;
import com.norrobex.util2.DataWriter;
import com.norrobex.util2.ImageLoader;
import com.norrobex.util2.InputUtil;
import com.norrobex.util2.IntentUtils;
import com.norrobex.view.ProtocolView;
import com.norrobex.view.dialog.DialogCallback;
import com.jb.autoread.AutoReadManager;
import com.jb.book.config.ReaderConfig;
import com.jb.chapter.ChapterDownloadManager;
import com.jb.chapter.ChapterDownloadTask;
import com.jb.book.loader.PageLoader;
import com.jb.book.render.model.Page;
import com.jb.core.PictureParser;
import com.jb.reader.config.ReaderSettings;
import com.jb.framework.config.BuildFlags;
import com.jb.data.local.history.ReadHistory;
import com.jb.load.LoadListener;
import com.jb.reader.ChapterCache;
import com.jb.reader.ReaderLayout;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.ui.activity.PaymentActivity;

import org.apache.http.HttpResponse;

/**
 * Acts as the listener for its own HTTP requests, as the handler for the controls parsed from
 * chapter data, and as the callback for the popup and fee dialogs it opens.
 */
public class ChapterController extends ReadController
    implements HttpRequest.Callback, ProtocolHandler,
        DialogCallback {

    /**
     * Stays null until buildChapterData has run. It then records whether the last chapter built
     * was picture/HTML content (true) or plain text (false), and onMessage compares each new
     * content control against it.
     */
    private Boolean isPaid = null;
    /**
     * Holds the chapter being parsed, but only while parseProtocol is running, so that onByte
     * knows which cache file to delete. A value of 0 means no parse is in progress.
     */
    private int pendingChapter = 0;
    /**
     * Holds the window of requested chapters, at most ten entries, which addChapterItem keeps
     * consecutive and ordered by index. A chapter that has an entry is not requested again in the
     * background, and a failed request removes its entry.
     */
    private List<ChapterItem> cachedChapters = new ArrayList<ChapterItem>(1);
    /**
     * Maps a chapter index to the next/last flags from its reply header and to its title. An entry
     * is added only for replies that carry chapter content.
     */
    protected HashMap<Integer, ChapterInfo> chapterInfos = new HashMap<Integer, ChapterInfo>();
    /**
     * The start position taken from the "fwi" URL parameter; -1 means none. The next content
     * control consumes it and resets it to -1.
     */
    private int pendingIndex = -1;
    protected String bookId = "";
    private LoadListener loadListener = null;
    /**
     * While this is 1, the next content control opens a fresh view: the reader view is created if
     * needed and loader.open receives true. It is set to 0 after each open and in stopReading.
     */
    protected byte loadState = 1;
    /**
     * Set by startBuy, so that the next content control calls startReadActivity once more.
     */
    protected boolean pendingBuy = false;
    private BookRecord bookInfo = null;
    /**
     * Both totals stay -1 until a reply header carries them. Every parsed reply overwrites them,
     * with -1 again when its header lacks the key.
     */
    private int totalChapters = -1;
    private int freeChapters = -1;
    /**
     * Non-null while the fee list dialog exists. onCancel clears it when that dialog is cancelled.
     */
    private FeeListDialog feeDialog = null;

    /**
     * bookId is kept as the raw string from the URL. Later code converts it to an int wherever a
     * number is needed.
     */
    public ChapterController(Activity activity,
            BookReadActivity readActivity, String url) {
        super(activity, readActivity, url);
        bookId = IntentUtils
                .getParam(url, "bookid");
        bookName = IntentUtils.getParam(url,
                "bookname");
        loadListener = new LoadListener();
        // Each controller starts with an initialised download manager (on this, the main thread).
        ChapterDownloadManager.getInstance().init(activity);
    }

    /**
     * Requests the chapter before or after the page's chapter. No request is made while dialog
     * 69911 is showing, which onDialogClick shows before it reloads. In buy mode the request goes
     * out only if computeNeighbor reports forward=1.
     */
    @Override
    public void loadNeighborChapter(Page currentPage,
            boolean isFlipForward, boolean changeChapter,
            boolean buy) {
        if (currentPage == null) {
            return;
        }
        // Dialog 69911 is the one onDialogClick shows while a purchase link reloads the chapter.
        // Flipping during that reload would start a second load.
        if (((ActivityHost) activity)
                .isDialogShowing(69911)) {
            return;
        }
        // Example: on chapter 5 with nextChapter 0, a forward flip gives [6, 0]. With buy set the
        // method returns; without it, chapter 6 is requested.
        int[] info = computeNeighbor(currentPage.getChapter(), isFlipForward);
        int neighborIdx = info[0];
        int nextForward = info[1];

        if (buy && nextForward == 0) {
            return;
        }
        // computeNeighbor always returns the current chapter plus or minus one. A destination of 0
        // therefore comes from flipping back from chapter 1, and a forward flip reaches 0 only
        // from chapter -1.
        if (changeChapter && !buy && neighborIdx == 0) {
            if (isFlipForward) {
                showToast(activity.getResources()
                        .getString(R.string.lastChptrAlready), Toast.LENGTH_SHORT);
                ReaderLayout layout = ReaderLayout
                        .getInstance();
                if (layout != null)
                    layout.onLastChapter();
            } else {
                showToast(activity.getResources()
                        .getString(R.string.firstChptrAlready), Toast.LENGTH_SHORT);
                ReaderLayout layout = ReaderLayout
                        .getInstance();
                if (layout != null)
                    layout.onFirstChapter();
            }
        } else if (neighborIdx > 0) {
            // The loading indicator appears only for a chapter change the user asked for. A
            // buy-mode fetch stays silent.
            if (changeChapter && !buy) {
                showLoading();
            }
            // This local int shadows the bookId field and is read from the URL, not from the
            // field.
            int bookId = IntentUtils.getInt(url,
                    "bookid");
            // Builds a 4009 request for the neighbour. isuser=1 makes the reply get parsed and
            // shown, and iprt is 1 only in buy mode.
            String newUrl = IntentUtils.setParam(
                    IntentUtils.setParam(IntentUtils
                            .setParam(IntentUtils
                                    .setParam(IntentUtils
                                            .buildUrl(4009),
                                            "bookid",
                                            bookId),
                                            "p",
                                            neighborIdx),
                                            "isuser", 1),
                                            "iprt", buy ? 1 : 0);
            loadChapterFromUrl(newUrl, null,
                    null);
        }
    }

    @Override
    public void load(String url) {
        // Both fields are reset so that the next content control opens a fresh view and cannot be
        // reported as a paid/free mismatch against the previous book.
        loadState = 1;
        isPaid = null;
        prepareLoad(url, null, null);
        // 每次启动书刷新相关设置
        AutoReadManager.getInstance()
                .refreshSettings();
    }

    public void load(String url,
            String[] paramsName, String[] paramsValues) {
        // Does the same as load(String), and also forwards extra request parameters to
        // requestChapter.
        loadState = 1;
        isPaid = null;
        prepareLoad(url, paramsName, paramsValues);
        // 每次启动书刷新相关设置
        AutoReadManager.getInstance()
                .refreshSettings();
    }

    /**
     * Resolves the book record, decides whether the book is on the shelf, and normalises the
     * chapter parameter before starting the load.
     */
    public void prepareLoad(String url,
            String[] paramsName, String[] paramsValues) {
        // A non-zero "bpky" becomes the inherited chapterId directly. Otherwise the id of the
        // stored record found through bookId is used, with -1 passed as the key when bookId is not
        // numeric. buildChapterData later uses chapterId as the page's book key.
        int bpky = IntentUtils.getInt(url,
                "bpky");
        if (bpky != 0) {
            chapterId = bpky;
        } else {
            bookInfo = BookDao
                    .getInstance()
                    .findBook(
                            IntentUtils
                                    .parseInt(bookId,
                                            -1));
            if (bookInfo != null)
                chapterId = bookInfo.id;
        }
        // This fallback also covers the bpky case, where the first lookup was skipped: the record
        // is then fetched by chapterId.
        if (bookInfo == null) {
            bookInfo = BookDao.getInstance()
                    .getBook(
                            (long) chapterId);
        }
        // A record of type 8 counts as not on the shelf, and so does a missing record.
        setOnShelf(bookInfo != null && bookInfo.type != 8);

        Integer numWantStart = getIntParam(
                url, "fwi");
        if (numWantStart != null)
            pendingIndex = numWantStart;
        int page = IntentUtils.getInt(url,
                "p");
        int funid = IntentUtils.getInt(url,
                "funid");
        // A missing or zero "p" becomes 1 unless funid is 4021 or 4010. For example, a 4009 URL
        // without p is loaded as p=1, while a 4010 URL keeps p absent.
        this.url = page == 0
                && 4021 != funid
                && 4010 != funid ? IntentUtils.setParam(url,
                    "p", 1) : url;
        loadChapterFromUrl(this.url, paramsName,
                paramsValues);
    }

    @Override
    public void updateReadPosition(int index,
            int count, int type, String id, float zoom,
            int orientation) {
        // Clearing the window after a position change means the next neighbour or prefetch request
        // is no longer filtered out by stale entries.
        super.updateReadPosition(index, count, type, id, zoom, orientation);
        if (cachedChapters != null)
            cachedChapters.clear();
        updateShelfState(count,
                totalChapters);
    }

    public void updateShelfState(int chapter,
            int total) {
        // Membership in NewChapterStore depends on whether the chapter equals the totalChapters
        // field. With chapter 120 of 120 the book id is added. While the total is still -1, any
        // positive chapter removes it.
        if (chapter == totalChapters) {
            NewChapterStore
                    .getInstance().add(bookId);
        } else
            NewChapterStore
                    .getInstance().remove(bookId);
    }

    protected void saveChapterData(byte[] data,
            int book, int chapter) {
        try {
            // tryStartChapter must succeed before writing. If it refuses, nothing is saved. The
            // finally block releases the book/chapter pair even when the save throws, and any
            // exception is only logged.
            if (ChapterDownloadManager
                    .getInstance()
                    .tryStartChapter(book, chapter)) {
                try {
                    ChapterCache.saveChapter(activity,
                            book, chapter, data);
                } finally {
                    ChapterDownloadManager
                            .getInstance()
                            .releaseChapter(book,
                                    chapter);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void recordPurchase(boolean vip,
            String feeId, int chapter) {
        // Only when vip is true is the whole book queued for download. bookId must parse as an int
        // here, or parseInt throws to the caller.
        if (vip) {
            ChapterDownloadManager
                    .getInstance()
                    .init(getHostActivity());
            int book = Integer
                    .parseInt(bookId);
            ChapterDownloadManager
                    .getInstance().downloadBook(book);
        }
    }

    protected String handleBuyAll(String url) {
        // Runs only when buyall=1. The parameter is stripped, the whole book is downloaded, the
        // book is put on the shelf and "broadcast_buy" is sent with the stripped URL. Any other
        // URL comes back unchanged.
        if (IntentUtils.getInt(url,
                "buyall") == 1) {
            url = IntentUtils.removeParam(url, "buyall");
            ChapterDownloadManager
                    .getInstance().init(getHostActivity());
            int book = Integer
                    .parseInt(bookId);
            ChapterDownloadManager
                    .getInstance().downloadBook(book);
            startReadActivity(this);
            // 购买成功发广播
            Intent intent = new Intent();
            intent.setAction("broadcast_buy");
            intent.putExtra("url", url);
            activity.sendBroadcast(intent);
        }
        return url;
    }

    protected void startBuy(String url, String feeId, int chapter) {
        // isFreeMode decides from "tpbc" whether the whole book is downloaded after the purchase.
        recordPurchase(isFreeMode(url), feeId, chapter);

        // Switches later requests to function 4009, and makes the next content control call
        // startReadActivity again.
        currentFunId = 4009;
        pendingBuy = true;
        startReadActivity(this);
        // loadState returns to 1, so the next loader.open gets true, unless AppConfig.pageMode
        // equals the escaped mode string; in that case loadState keeps its current value.
        if (!"\u4e0a\u4e0b\u6ed1\u5c4f".equals(AppConfig.pageMode))
            loadState = 1;
        // 购买成功发广播
        Intent intent = new Intent();
        intent.setAction("broadcast_buy");
        intent.putExtra("url", url);
        activity.sendBroadcast(intent);
    }

    /**
     * Acts on a reply split by readChapterResponse: params[0] holds the rebuilt bytes, params[2]
     * whether the reply is content, and params[3] the "isdown_content" value. isuser=1 marks a
     * foreground request and iprt=1 a background follow-up.
     */
    protected void handleChapterResponse(String url, Object[] params) {
        byte[] data = (byte[]) params[0];
        int downloaded = IntentUtils.getInt(url,
                "isuser");
        int chapter = IntentUtils.getInt(url,
                "p");
        int type = IntentUtils.getInt(url,
                "funid");
        int book = IntentUtils.parseInt(bookId, 0);
        int onlyUserInfo = IntentUtils.getInt(url,
                "iprt");

        // For example, a background prefetch (isuser=0, iprt=1) whose content reply has
        // isdown_content 1 is saved to disk, and the window is sorted. In a reader activity the
        // method then goes on to image downloading and the next prefetch.
        boolean isHit = params[2] != null ? (Boolean) params[2] : false;
        int saveNeeded = params[3] != null ? (Integer) params[3] : 0;
        boolean loadIndirectly = false;

        if (isHit) {
            // Only a content reply whose header sets isdown_content to 1 is written to the
            // encrypted chapter cache.
            if (saveNeeded == 1) {
                saveChapterData(data, book,
                        chapter);
            }

            sortChapterWindow();

            if (4010 == type || 4021 == type) {
                startBuy(url, null, 0);
            }
            // True means a new reader activity was started with this URL, so this reply is neither
            // parsed nor prefetched from.
            if (routeToReader(activity, url))
                return;
        } else {
            // A background follow-up whose reply is not chapter content is dropped entirely.
            if (1 == onlyUserInfo) {
                return;
            }
            // When a request with isuser=0 fails to get content after the first chapter has
            // opened, the previous chapter is marked as having no next chapter, so buy-mode flips
            // from it stop.
            loadIndirectly = downloaded == 0
                    && loadState == 0;
            if (loadIndirectly) {
                resetNextChapter(chapter);
                return;
            }

            // When a 4010 or 4021 request returns something other than content, the stored URL is
            // turned into a plain 4009 URL for later loads.
            if (4010 == type || 4021 == type) {
                this.url = buildPurchaseUrl(this.url);
                currentFunId = 4009;
            }

        }

        // Only foreground replies are replayed as protocol data, and that replay is what delivers
        // the controls to onMessage.
        if (downloaded == 1) {
            DataInputStream in = new DataInputStream(
                    new ByteArrayInputStream(
                            data));
            Connection conn = new Connection(in,
                    false);
            conn.setUrl(url);
            parseProtocol(conn, chapter);
        }

        // After a background fetch of paid content, images are downloaded from the same bytes, and
        // the chain continues from the reader's current chapter.
        if (onlyUserInfo == 1) {
            if (isPaidContent()) {
                parseFeeControl(data);
            }
            prefetchNext(book);
        }
    }

    /**
     * Replays the reply bytes through a separate handler that ignores errors and every control
     * except content, 0x4e27 (the 20007 that onMessage tests). For HTML content it downloads the
     * images named under "src" and under "bgsrc".
     */
    private void parseFeeControl(byte[] data) {
        DataInputStream in = new DataInputStream(
                new ByteArrayInputStream(
                        data));
        Connection conn = new Connection(in,
                false);
        ProtocolParser.parseFeeList(conn,
                new ProtocolHandler() {
                    @Override
                    public void onByte(byte errorType) {
                    }

                    @Override
                    public void onMessage(
                            Control ctrl) {
                        if (ctrl.getType() == 0x4e27) {
                            BookContentResponse contentCtrl = (BookContentResponse) ctrl;
                            if (contentCtrl.isHtml()) {
                                ChapterDownloadTask
                                        .downloadImages(contentCtrl
                                                .getContent(),
                                                "src");
                                ChapterDownloadTask
                                        .downloadImages(contentCtrl
                                                .getContent(),
                                                "bgsrc");
                            }
                        }
                    }
                });
    }

    /**
     * Returns true only when the host is not a BookReadActivity and a new reader was started for
     * the URL. Inside a reader it returns false, so the caller goes on to display the chapter
     * itself.
     */
    protected boolean routeToReader(
            Activity activity, String url) {
        boolean isChanged = true;
        if (activity instanceof BookReadActivity == false) {
            BookReadActivity.startFromUrl(activity,
                    url);
        } else {
            final BookReadActivity reader = (BookReadActivity) activity;

            int isBookMarkJump = IntentUtils
                    .getInt(url, "isbookMark",
                            -1);
            // For a bookmark jump (isbookMark 1 or 3), reading is stopped and loadState is set
            // back to 1 so the chapter opens fresh, then page 1 is refreshed on the UI thread.
            if (isBookMarkJump == 3
                    || isBookMarkJump == 1) {
                stopReading();
                loadState = 1;
                reader.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reader.refreshPage(1);
                    }
                });
            }
            isChanged = false;
        }
        return isChanged;
    }

    /**
     * Example: chapter 8 could not be loaded indirectly, so chapter 7's nextChapter becomes -1.
     * computeNeighbor then reports forward=0 for forward flips from 7. Nothing changes when
     * chapter 7 has no entry.
     */
    protected void resetNextChapter(int chapter) {
        ChapterInfo curChapterInfo = chapterInfos
                .get(chapter - 1);
        if (curChapterInfo != null)
            curChapterInfo.nextChapter = -1;
    }

    /**
     * Any "tpbc" value that begins with 1 counts, so "1" and "12" both give true and "0" gives
     * false.
     */
    protected boolean isFreeMode(String url) {
        return IntentUtils.getParam(url, "tpbc")
                .startsWith("1");
    }

    /**
     * Starts the reader for this book in mode 6 only while the book is off the shelf, then marks
     * it as on the shelf, so repeated calls start it once.
     */
    protected void startReadActivity(ChapterController chapterController) {
        if (!isOnShelf()) {
            BookReadActivity.startWithBook(activity,
                    bookId, bookName,
                    6);
            setOnShelf(true);
        }
    }

    /**
     * Turns the URL into a plain 4009 request by removing auto, vs, tpbc and isbookMark. Without
     * this, a repeated load would go through purchase or bookmark handling again.
     */
    private String buildPurchaseUrl(String url) {
        url = IntentUtils.setParam(url, "funid",
                Integer.valueOf(4009));
        url = IntentUtils.removeParam(url, "auto");
        url = IntentUtils.removeParam(url, "vs");
        url = IntentUtils.removeParam(url, "tpbc");
        return IntentUtils.removeParam(url,
                "isbookMark");
    }

    /**
     * Splits a reply in the protocol format. Every value it reads is also copied into
     * protocolData, so that result[0] can later be replayed through a Connection. Only slots 0, 2
     * and 3 of the result are filled.
     */
    private Object[] readChapterResponse(
            DataInputStream input, int chapter) {
        DataWriter protocolData = new DataWriter();
        ChapterInfo info = new ChapterInfo();
        Object[] result = new Object[5];
        try {
            // 协议头：协议标识与路径，随后是参数表
            String protocol = input.readUTF();
            protocolData.writeUTF(protocol);
            String pathinfo = input.readUTF();
            protocolData.writeUTF(pathinfo);
            // If either identifier does not match, an all-null result is returned. Callers treat
            // the missing result[0] as a failed or corrupt chapter.
            if ("jiubang".equals(protocol) == false
                    || "norrobex".equals(pathinfo) == false) {
                return result;
            }
            int paramcnt = input.readInt();
            protocolData.writeInt(paramcnt);
            int tmpTotal = -1;
            int tmpFree = -1;
            int isDown = 0;
            for (int i = 0; i < paramcnt; i++) {
                String key = input.readUTF();
                protocolData.writeUTF(key);
                String value = input.readUTF();
                protocolData.writeUTF(value);
                // Empty keys are skipped, but their value has already been copied. Unknown keys
                // are copied and otherwise ignored.
                if (key == null || key.length() == 0)
                    continue;
                if (key.equals("next_chapter")) {
                    info.nextChapter = IntentUtils
                            .parseInt(value,
                                    0);
                } else if (key.equals("last_chapter")) {
                    info.lastChapter = IntentUtils
                            .parseInt(value,
                                    0);
                } else if (key.equals("isdown_content")) {
                    isDown = IntentUtils
                            .parseInt(value,
                                    0);
                } else if (key.equals("alltotal_chapter")) {
                    tmpTotal = IntentUtils
                            .parseInt(value,
                                    -1);
                } else if (key.equals("free_chapter")) {
                    tmpFree = IntentUtils
                            .parseInt(value,
                                    -1);
                }
            }
            // The totals are replaced after the loop even when this reply lacked them. A reply
            // without "alltotal_chapter" therefore resets totalChapters to -1.
            totalChapters = tmpTotal;
            freeChapters = tmpFree;

            result[3] = isDown;
            boolean isHit = readChapterBody(input,
                    protocolData, result);
            // The next/last flags are kept only for content replies, so computeNeighbor has no
            // flags for chapters that returned anything else.
            if (isHit)
                chapterInfos.put(chapter,
                        info);
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
        return result;
    }

    /**
     * Reads the length and the control id, and sets result[2] when the id is 0x4e27, the content
     * control. The remainder of the stream, to its end, is copied byte by byte whatever the length
     * says, and the copied bytes become result[0].
     */
    protected boolean readChapterBody(DataInputStream input,
            DataWriter protocolData, Object[] result) throws Exception {
        int datalen = input.readInt();
        protocolData.writeInt(datalen);
        int ctrlId = input.readInt();
        boolean isHit = (0x4e27 == ctrlId);
        result[2] = isHit;
        protocolData.writeInt(ctrlId);
        int ch;
        while ((ch = input.read()) != -1) {
            protocolData.writeByte(ch);
        }
        byte[] data = protocolData.toByteArray();
        result[0] = data;
        return isHit;
    }

    /**
     * pendingChapter holds the chapter only for the duration of the parseFeeList call, which
     * reports to onMessage and onByte. It is reset to 0 afterwards.
     */
    protected void parseProtocol(Connection conn, int chapter) {
        pendingChapter = chapter;
        ProtocolParser.parseFeeList(conn, this);
        pendingChapter = 0;
    }

    /**
     * The toast is posted to the UI thread so this can be called from request callbacks. A failure
     * while showing it is only logged.
     */
    public void showNetError() {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String message = activity
                        .getResources().getString(
                                R.string.net_error_tip);
                try {
                    showToast(message,
                            Toast.LENGTH_SHORT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 停止读书
     */
    @Override
    public void stopReading() {
        // All of this is skipped when no loader exists. Setting loadState to 0 makes
        // handleChapterResponse treat later failed indirect loads as end-of-chain. The window is
        // emptied so neighbour requests start again.
        if (loader != null) {
            loadState = 0;
            loader.stop();
            onLoaderStopped();
            loader = null;
            timer.cancel();
            clearPending();
            if (cachedChapters != null)
                cachedChapters.clear();
            System.gc();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // The per-chapter flags and titles are dropped after the base teardown.
        chapterInfos.clear();
        System.gc();
    }

    /**
     * Handles every parsed control. Content (20007) becomes a displayed page. Any other type goes
     * to handleControlMessage, but only while the activity is not finishing. The loading indicator
     * is hidden for every control.
     */
    @Override
    public void onMessage(final Control ctrl) {
        if (ctrl == null)
            return;
        hideLoading();

        final int cmdId = ctrl.getType();
        if (20007 == cmdId) {

            BookContentResponse contentCtrl = (BookContentResponse) ctrl;
            // A start position from "fwi" applies only to the first content that arrives after it
            // was set.
            if (pendingIndex != -1) {
                contentCtrl.position = pendingIndex;
                pendingIndex = -1;
            }

            ChapterInfo info = chapterInfos
                    .get(contentCtrl.getPid());
            if (info != null)
                info.text = contentCtrl.getPName();
            bookName = contentCtrl.getBookName();
            // 更新书名
            if (bookName != null
                    && bookName.length() > 0
                    && bookInfo != null) {
                if (bookInfo.name
                        .compareTo(bookName) != 0) {
                    BookDao.getInstance()
                            .updateName(bookId,
                                    bookName,
                                    bookInfo.type);
                }
            }
            bookInfo = null;

            if (pendingBuy) {
                pendingBuy = false;
                startReadActivity(this);
            }
            final int reqChp = contentCtrl.getPid();
            // Status 0 triggers prefetching from the chapter just received.
            if (contentCtrl.getStatus() == 0) {
                prefetchChapter(contentCtrl.getBookId(),
                        reqChp);
            }
            // Example: a text chapter was shown (isPaid false) and this one is HTML. The user sees
            // the error toast, the bookshelf cache for the book is cleared and the chapter is
            // reloaded. In the opposite case only the toast appears, and no page is built.
            if (isPaid != null
                    && isPaid != contentCtrl
                            .isHtml()) {
                CharSequence errorText = readActivity
                        .getString(R.string.controller_10)
                        + "r001";
                showToast(errorText, Toast.LENGTH_SHORT);
                if (!isPaid) {
                    BookshelfSync
                            .getInstance()
                            .clearCache(
                                    readActivity,
                                    IntentUtils
                                            .parseInt(bookId,
                                                    0));
                    readActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshChapter();
                        }
                    });
                }
            } else {
                // isPaid is set here, and the next content control is compared against it.
                final Page page = buildChapterData(contentCtrl,
                        chapterId);
                onChapterLoaded();
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The reader view is created only for a fresh open. If the loader is still
                        // missing, the page is not opened, and loadState and history stay
                        // unchanged.
                        if (pageView == null
                                && loadState == 1)
                            showReaderView();
                        if (loader != null) {
                            ReadHistory
                                    .getInstance()
                                    .recordChapter(bookId,
                                            page.getChapter());
                            loader.open(
                                    bookId,
                                    page,
                                    loadState == 1);
                            // After the first open, later chapters reach the loader with a false
                            // fresh flag until something sets loadState back to 1.
                            loadState = 0;
                            if (readActivity != null)
                                readActivity.setLoading(false);
                        }
                    }
                });
            }
        } else if (!activity.isFinishing()) {
            handleControlMessage(ctrl, cmdId);
        }
    }

    protected void handleControlMessage(Control ctrl, final int cmdId) {
        // A popup control is rendered by the router. Only when a view results is it shown as a
        // dialog with this class as callback, and input is then disabled until onCancel re-enables
        // it.
        if (30002 == cmdId) {
            final PopupPage popup = (PopupPage) ctrl;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProtocolView v = ProtocolRouter
                            .createView(
                                    (ActivityHost) activity,
                                    popup);
                    if (v != null) {
                        ((ActivityHost) activity)
                                .showDialog(ChapterController.this,
                                        0, v, "",
                                        popup.getTitle(),
                                        popup.getLeftText(),
                                        popup.getRightText(),
                                        popup.getLeftAction(),
                                        popup.getRightAction());
                        InputUtil.setInputEnabled(activity,
                                false);
                    }
                }
            });
        } else if (20008 == cmdId) {
            // A fee list control is kept as pendingControl, and the payment screen is opened with
            // it.
            pendingControl = ctrl;
            PaymentActivity.startPayment(activity,
                    (DCFeeList) ctrl);
        } else if (20008 == cmdId
                && null == feeDialog) {
            pendingControl = ctrl;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    feeDialog = new FeeListDialog(
                            activity,
                            R.style.dialog_tran,
                            ChapterController.this);
                    feeDialog.show();
                    InputUtil
                            .setInputEnabled(activity, false);
                }
            });
        }
    }

    /**
     * Prefetching starts from the chapter the reader currently shows, not from the one that was
     * just fetched.
     */
    protected void prefetchNext(int book) {
        prefetchChapter(book, Integer
                .valueOf(getCurrentChapter()).intValue());
    }

    // 预取后续未缓存的章节：超出免费章节只预取一章，否则最多十章
    protected void prefetchChapter(int book,
            int currentIdx) {
        // Example: current chapter 3 with 4 and 5 cached gives nextIdx 6, a gap of 3. With
        // freeChapters 20 the limit is 10, so p=6 is requested if it is not past totalChapters.
        // With freeChapters 5 the limit is 1 and nothing is requested.
        int nextIdx = findNextUncachedChapter(
                book, currentIdx);
        if ((nextIdx - currentIdx) <= (nextIdx > freeChapters ? 1
                : 10)) {
            // While totalChapters is still -1, no prefetch is made.
            if (nextIdx <= totalChapters) {
                // isuser=0 keeps the reply from being displayed, and iprt=1 marks it as a
                // background follow-up that continues the chain.
                String newUrl = IntentUtils
                        .setParam(
                                IntentUtils
                                        .setParam(IntentUtils
                                                .setParam(IntentUtils
                                                        .setParam(IntentUtils
                                                                .buildUrl(4009),
                                                                "bookid",
                                                                book),
                                                                "p",
                                                                nextIdx),
                                                                "isuser",
                                                                0),
                                                                "iprt", 1);
                loadChapterFromUrl(newUrl,
                        null, null);
            }
        }
    }

    /**
     * Walks upward from chp+1 while cache files exist and returns the first index without one.
     * Example: chp 3, files for 4 and 5 present, 6 missing: returns 6.
     */
    private int findNextUncachedChapter(
            int book, int chp) {
        while (true) {
            String chpPath = ChapterCache
                    .getChapterPath(activity,
                            book, chp + 1);
            if (chpPath != null) {
                File cachedFile = new File(chpPath);
                if (cachedFile.exists())
                    chp++;
                else
                    return chp + 1;
            } else
                // No cache place for it: that chapter is not cached either.
                return chp + 1;
        }
    }

    // ///////////////////////////////////////////////////////////////
    // UI
    private void createReaderView() {
        // The loader is created before the layout so that its first child can be attached at once.
        // pageView is set last.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initLoader();
                ReaderLayout v = new ReaderLayout(
                        activity,
                        ChapterController.this);
                loader.attachView(v.getChildAt(0));
                pageView = v;
            }
        });
    }

    /**
     * Returns null when the parameter is empty or not a number (the parse error is logged), and
     * otherwise its int value. This lets callers tell a missing value apart from 0.
     */
    private Integer getIntParam(String paramsName,
            String paramName) {
        Integer param = null;
        String value = IntentUtils.getParam(paramsName,
                paramName);
        if (value != null && value.length() > 0) {
            try {
                param = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return param;
    }

    /**
     * A new view is built only the first time. Later calls reapply the current reader settings
     * instead. Either way the loader is attached to the first child before onReaderViewShown.
     */
    private void showReaderView() {
        if (pageView == null) {
            createReaderView();
        } else {
            ReaderConfig config = ReaderSettings
                    .getInstance().getReaderConfig();
            pageView.applyConfig(activity, config);
        }
        loader.attachView(pageView.getChildAt(0));
        onReaderViewShown();
    }

    /**
     * Linear scan of the window that returns the first entry with this index, or null.
     */
    private ChapterItem findChapterItem(
            int chapterIndex) {
        Iterator<ChapterItem> iter = cachedChapters
                .iterator();
        while (iter.hasNext()) {
            ChapterItem item = iter.next();
            if (item.index == chapterIndex)
                return item;
        }
        return null;
    }

    /**
     * Sorts the window by ascending chapter index. A sort failure is logged and the list stays as
     * it was.
     */
    protected void sortChapterWindow() {
        Comparator<ChapterItem> c = new Comparator<ChapterItem>() {
            @Override
            public int compare(ChapterItem object1,
                    ChapterItem object2) {
                int idx1 = object1.index;
                int idx2 = object2.index;
                if (idx1 > idx2)
                    return 1;
                else if (idx1 < idx2)
                    return -1;
                else
                    return 0;
            }
        };
        try {
            Collections.sort(cachedChapters, c);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void loadChapterFromUrl(String url,
            String[] paramsName, String[] paramsValues) {
        // Empty URLs and negative chapter numbers are ignored.
        if (url == null || url.length() == 0)
            return;
        int chapterIdx = IntentUtils.getInt(
                url, "p");
        if (chapterIdx < 0)
            return;
        ChapterItem chapterItem = findChapterItem(chapterIdx);
        int downloaded = IntentUtils.getInt(url,
                "isuser");
        // A chapter already in the window is reloaded only for a foreground request (isuser=1). A
        // repeated background prefetch is dropped. Example: with window [4,5], a prefetch of p=5
        // does nothing, while a foreground p=5 reads the cache or the network.
        if (chapterItem != null) {
            if (1 == downloaded && !tryLoadFromCache(url, chapterIdx)) {
                ChapterItem newItem = new ChapterItem();
                int index = chapterIdx;
                // Chapter 0 is stored in the window as 1, matching the p=1 default that
                // prepareLoad applies.
                if (index == 0)
                    index = 1;
                newItem.url = url;
                newItem.index = index;
                addChapterItem(newItem);
                requestChapter(url, paramsName, paramsValues);
            }
        } else {
            // A chapter served from the cache never enters the window. Only chapters that go to
            // the network are recorded.
            if (!tryLoadFromCache(url, chapterIdx)) {
                ChapterItem newItem = new ChapterItem();

                int index = chapterIdx;
                if (index == 0)
                    index = 1;
                newItem.url = url;
                newItem.index = index;
                addChapterItem(newItem);
                requestChapter(url, paramsName, paramsValues);
            }
        }
    }

    // 维护最多10个连续章节的窗口
    private void addChapterItem(ChapterItem item) {
        // A duplicate index only replaces the stored URL. An index one past the tail is appended
        // and one before the head is prepended; when the window is full, the entry at the opposite
        // end is dropped. Any other index resets the window. Example: 3..12 plus 13 gives 4..13,
        // and then adding 20 gives [20].
        if (item == null)
            return;
        if (item.index == 1) {
        }
        int size = cachedChapters.size();
        if (size == 0) {
            cachedChapters.add(item);
        } else {
            for (int i = 0; i < size; i++) {
                ChapterItem cachedItem = cachedChapters
                        .get(i);
                if (item.index == cachedItem.index) {
                    cachedItem.url = item.url;
                    return;
                }
            }

            ChapterItem head = cachedChapters
                    .get(0);
            ChapterItem tail = cachedChapters
                    .get(size - 1);

            if (item.index == tail.index + 1) {
                if (size >= 10) {
                    cachedChapters.remove(0);
                }
                cachedChapters.add(item);
            } else if (item.index == head.index - 1) {
                if (size >= 10) {
                    cachedChapters.remove(size - 1);
                }
                cachedChapters.add(0, item);
            } else {
                cachedChapters.clear();
                cachedChapters.add(0, item);
            }
        }
    }

    /**
     * Returns true when the request was handled without the network: either a new reader was
     * launched or the cached chapter is parsed on the UI thread.
     */
    private boolean tryLoadFromCache(
            final String url, final int page) {
        // The bookId field is used when it is numeric; otherwise the "bookid" URL parameter is.
        int id;
        try {
            id = Integer.valueOf(this.bookId);
        } catch (Exception e) {
            e.printStackTrace();
            id = IntentUtils.getInt(url, "bookid");
        }
        final int bookId = id;
        boolean hit = false;

        // With the test flag on, this one book always goes to the network.
        if (BuildFlags.testBookEnabled && bookId == 224275) {
            return false;
        }

        int funtype = IntentUtils.getInt(url,
                "funid");
        int buyall = IntentUtils.getInt(url,
                "buyall");

        DataInputStream in = null;
        // Purchase requests (funid 4021) and buy-all requests never read the cache.
        if (funtype != 4021
                && buyall != 1) {
            in = readCachedChapter(bookName,
                    bookId, page);
        }

        if (in != null) {
            final DataInputStream input = in;
            if (routeToReader(activity, url)) {
                hit = true;
            } else {
                // The stored URL loses its purchase and bookmark parameters before the cached
                // chapter is shown.
                this.url = buildPurchaseUrl(this.url);

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Object[] result = readChapterResponse(input, page);
                        // If the cached file cannot be parsed, it is deleted, and the same URL is
                        // loaded again. That second load finds no cache file and goes to the
                        // network.
                        if (result[0] != null) {
                            handleBuyAll(url);
                            byte[] data = (byte[]) result[0];
                            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                            parseProtocol(new Connection(in, true), page);
                        } else {
                            ChapterCache.deleteChapter(activity, bookId, page);
                            loadChapterFromUrl(url, null, null);
                        }
                    }
                });

                hit = true;
            }
        }
        return hit;
    }

    /**
     * Returns a stream over the decrypted file contents. It returns null when there is no cache
     * path, no cache key, no file, or the file cannot be opened.
     */
    public DataInputStream readCachedChapter(String bookName,
            int bookId, int chapterId) {
        String chapterPath = ChapterCache.getChapterPath(activity, bookId, chapterId);
        if (chapterPath == null)
            return null;
        if (AppConfig.cacheKey == null)
            return null;
        File cachedFile = new File(chapterPath);
        DataWriter protocolData = new DataWriter();
        if (cachedFile.exists() == false) {
            return null;
        }

        FileInputStream fileInputStream = null;
        DataInputStream in = null;
        try {
            fileInputStream = new FileInputStream(cachedFile);
            in = new DataInputStream(
                    fileInputStream);
            byte[] buffer = new byte[10240];
            int count = 0;
            // The file is read in 10 KB chunks. If a read fails partway, the error is logged and
            // the bytes read so far are decrypted.
            try {
                while ((count = in.read(buffer)) != -1) {
                    protocolData.writeBytes(buffer, 0, count);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            byte[] chapterData = protocolData.toByteArray();
            byte[] decrypted = CryptoUtil.decrypt(chapterData, AppConfig.cacheKey);
            ByteArrayInputStream vInput = new ByteArrayInputStream(decrypted);
            DataInputStream dataInputStream = new DataInputStream(vInput);
            return dataInputStream;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null)
                    in.close();
                if (protocolData != null)
                    protocolData.close();
                if (fileInputStream != null)
                    fileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void requestChapter(String url,
            String[] paramsName, String[] paramsValues) {
        // The request carries ishtml=1 only when HTML content is enabled; otherwise the parameter
        // is removed from the URL.
        boolean htmlEnabled = AppConfig.isHtmlEnabled();
        String targetUrl = !htmlEnabled ? IntentUtils.removeParam(url, "ishtml")
                : IntentUtils.setParam(url, "ishtml", 1);
        HttpRequest request = new HttpRequest(targetUrl);

        // Extra parameters are added only when both arrays exist and have the same length, so
        // names and values pair up by position.
        if (paramsName != null && paramsValues != null
                && paramsValues.length == paramsName.length) {
            for (int i = 0; i < paramsValues.length; i++) {
                request.addParam(paramsName[i], paramsValues[i]);
            }
        }
        request.setListener(this);
        request.send();
    }

    /**
     * Removes the first window entry whose URL is exactly equal, so the chapter can be requested
     * again.
     */
    protected void removeChapterByUrl(String url) {
        if (cachedChapters == null || url == null || url.length() == 0)
            return;
        int itemCount = cachedChapters.size();
        for (int i = 0; i < itemCount; i++) {
            ChapterItem item = cachedChapters.get(i);
            if (item.url.equals(url)) {
                cachedChapters.remove(item);
                return;
            }
        }
    }

    /**
     * Removes the first window entry with this index. onByte uses it after a parse error.
     */
    protected void removeChapterByIndex(int idx) {
        if (cachedChapters == null)
            return;
        int itemCount = cachedChapters.size();
        for (int i = 0; i < itemCount; i++) {
            ChapterItem item = cachedChapters.get(i);
            if (item.index == idx) {
                cachedChapters.remove(item);
                return;
            }
        }
    }

    private void initLoader() {
        loadListener.setController(this);
        // The loader is created single-threaded. Listener and controller are set before anything
        // is attached to it.
        PageLoader.multiThreaded = false;
        loader = PageLoader.create();
        loader.setListener(loadListener);
        loader.setController(this);
    }

    /**
     * Returns [destination, forward]. The destination is always currentIdx plus or minus one.
     * Flipping forward gives forward=1 only when nextChapter is above 0, and flipping back gives
     * it when lastChapter is 0 or more. With no stored flags, both counts are 0: forward from 5
     * gives [6, 0], back gives [4, 1].
     */
    private int[] computeNeighbor(int currentIdx,
            boolean isFlipForward) {
        int dest = -1;
        int[] result = new int[2];
        int forward = 0;
        ChapterInfo chapterInfo = chapterInfos
                .get(currentIdx);
        int prevChapter = 0;
        int nextChapter = 0;
        if (chapterInfo != null) {
            prevChapter = chapterInfo.lastChapter;
            nextChapter = chapterInfo.nextChapter;
        }

        if (isFlipForward) {
            if (nextChapter > 0) {
                dest = currentIdx + 1;
                forward = 1;
            } else if (nextChapter == 0) {
                dest = currentIdx + 1;
                forward = 0;
            } else if (nextChapter < 0) {
                dest = currentIdx + 1;
                forward = 0;
            } else {
                dest = -1;
                forward = 1;
            }
        } else {
            if (prevChapter > 0) {
                dest = currentIdx - 1;
                forward = 1;
            } else if (prevChapter == 0) {
                dest = currentIdx - 1;
                forward = 1;
            } else if (prevChapter < 0) {
                dest = currentIdx - 1;
                forward = 0;
            } else {
                dest = -1;
                forward = 1;
            }
        }

        result[0] = dest;
        result[1] = forward;

        return result;
    }

    /**
     * The page's book key is the id passed in, its chapter is the reply's pid, and its start index
     * is the reply's position, with -1 mapped to 0.
     */
    private Page buildChapterData(
            BookContentResponse contentCtrl, int book) {
        Page page = new Page();
        page.setBookKey(book);
        page.setChapter(contentCtrl.getPid());
        page.setPageIndex(0);
        page.chapterName = contentCtrl.getPName();
        page.startIndex = contentCtrl.position;
        if (page.startIndex == -1)
            page.startIndex = 0;
        page.offset = 0;

        // HTML content, or the test book when the flag is on, is parsed into picture content. The
        // result is an array whose slot 0 lists the chapter's pictures and whose slot 2 lists the
        // URLs to fetch in advance.
        if (contentCtrl.isHtml()
                || (BuildFlags.testBookEnabled
                && contentCtrl.getBookId() == 224275)) {
            isPaid = true;
            page.contentType = 5;
            page.content = PictureParser.parse(activity,
                    contentCtrl.getContent(),
                    contentCtrl.getBookId(),
                    contentCtrl.getPid());
            List<String> urlList = (List<String>) (((Object[]) page.content)[2]);
            int picurlsize = ((List<String>) (((Object[]) page.content)[0])).size();
            // When no pictures are found, the user is told, and the cached chapter is deleted so
            // the next load fetches it again.
            if (picurlsize == 0) {
                showToast(
                        activity.getString(R.string.controller_11)
                                + contentCtrl.getPid()
                                + activity
                                        .getString(R.string.controller_12),
                        Toast.LENGTH_SHORT);
                ChapterCache.deleteChapter(activity,
                        Integer.valueOf(bookId),
                        contentCtrl.getPid());
            }
            preloadImages(urlList);
        } else {
            isPaid = false;
            page.contentType = 1;
            page.content = contentCtrl.getContent();
        }
        return page;
    }

    /**
     * Each URL is downloaded into the image cache path without a completion callback. Empty or
     * null lists are ignored.
     */
    private void preloadImages(List<String> urlList) {
        // 图片下载
        if (urlList == null || urlList.size() == 0)
            return;
        Iterator<String> iter = urlList
                .iterator();
        while (iter.hasNext()) {
            String imgUrl = iter.next();
            ImageLoader.getInstance().download(
                    AppConfig.imageCachePath, imgUrl, null);
        }
    }

    @Override
    public byte getBookType() {
        return 4;
    }

    @Override
    public int getBookFormat() {
        return 1;
    }

    @Override
    public String getBookName() {
        return bookName;
    }

    @Override
    public String getBookId() {
        return bookId;
    }

    /**
     * Returns true when a dialog was shown in place of exiting. With the speed-up tip enabled,
     * confirming starts the launcher and cancelling closes the activity. Otherwise a reader that
     * is showing a book off the shelf asks, in dialog -2043, whether to add it to the shelf.
     */
    @Override
    public boolean handleExit() {
        boolean isShowDialog = true;
        if (AppConfig.speedUpTipEnabled) {
            pauseReading();
            final GoVirtualTipDialog dialog = new GoVirtualTipDialog(
                    getHostActivity(),
                    R.string.existread,
                    R.string.GOVirtual_tips_speed_up);
            dialog.setListener(new GoVirtualTipDialog.Listener() {
                @Override
                public void onConfirm() {
                    new GoVirtualLauncher().launch(getHostActivity());
                }

                @Override
                public void onCancel() {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                    activity.finish();
                }

            });
            dialog.show();
        } else if (pageView != null && !isOnShelf()) {
            pauseReading();
            ((ActivityHost) activity)
                    .showConfirmDialog(-2043,
                            null,
                            R.string.add_to_bs,
                            R.string.tip_title,
                            R.string.add_to_bs_btn,
                            R.string.existread,
                            "", "", true);
        } else {
            // With no dialog shown, false tells the caller to exit normally.
            isShowDialog = false;
        }
        return isShowDialog;
    }

    /** Chapters count from 1; before a reply gives the chapter count, the chapter's share. */
    @Override
    public float getBookProgress(int chapter, float inChapter) {
        // Example: chapter 5 of 20 with half of it read gives (4 + 0.5) / 20 = 0.225. While the
        // total is unknown, 0.5 is returned as it stands.
        return totalChapters > 0 ? (chapter - 1 + inChapter) / totalChapters : inChapter;
    }

    @Override
    public String getChapterText(int chapterId, int total) {
        String text = null;
        if (chapterInfos != null) {
            ChapterInfo info = chapterInfos
                    .get(chapterId);
            text = info != null ? info.text : null;
        }
        return text;
    }

    @Override
    public void onByte(byte errorType) {
        // Only runs when an error is reported during parseProtocol. The cached file for that
        // chapter is deleted, and its window entry removed, so the next load goes to the network.
        if (pendingChapter > 0) {
            ChapterCache.deleteChapter(activity,
                    Integer.valueOf(bookId),
                    pendingChapter);
            removeChapterByIndex(pendingChapter);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Re-enables the input that popup handling disabled. The fee dialog reference is cleared
        // only when this cancel belongs to that dialog.
        if (activity instanceof BookReadActivity)
            InputUtil.setInputEnabled(activity, true);
        if (feeDialog == dialog) {
            feeDialog = null;
        }
    }

    /**
     * Opens the end-of-book screen, marked as finished, for the given book.
     */
    protected void openReadEnding(String bookId) {
        Intent intent = new Intent();
        intent.putExtra(
                ReadeEndingActivity.EXTRA_FINISHED,
                true);
        intent.putExtra(
                ReadeEndingActivity.EXTRA_BOOK_ID,
                bookId);
        intent.setClass(activity,
                ReadeEndingActivity.class);
        activity.startActivity(intent);
    }

    /**
     * onResponse calls this when the requested chapter equals the total, and opens the screen once
     * a chapter past the total is requested.
     */
    protected void preloadReadEnding(String bookId) {
        ReadeEndingActivity.prefetch(bookId);
    }

    @Override
    public boolean onKey(DialogInterface dialog,
            int keyCode, KeyEvent event) {
        // Returning false leaves every key event to the dialog's default handling.
        return false;
    }

    @Override
    public Object getData(String name) {
        // Only the fee list dialog's tag gets data; any other name returns null.
        if (FeeListDialog.TAG.equals(name))
            return getFeeData();
        return null;
    }

    @Override
    public void onDialogClick(DialogInterface dialog,
            int which, int policy, String url) {
        // The dialog is closed before its link is acted on.
        dialog.cancel();
        if (url != null && url.length() > 0) {
            // For special function codes the link is reloaded as a foreground request (iprt=0,
            // isuser=1). Inside a reader, dialog 69911 blocks page flips during the reload. Unless
            // the open mode is 1, the link is marked as bookmark jump 3 so routeToReader restarts
            // the view.
            if (CodeChecker.isSpecialCode(IntentUtils.getInt(url,
                    "funid"))) {
                String newUrl = IntentUtils
                        .setParam(
                                IntentUtils
                                        .setParam(url,
                                                "iprt",
                                                0),
                                                "isuser",
                                                1);
                if (activity instanceof BookReadActivity) {
                    activity.showDialog(69911);
                    final BookReadActivity reader = (BookReadActivity) activity;
                    final String loadUrl = reader.getOpenMode() != 1 ? IntentUtils
                            .setParam(newUrl,
                                    "isbookMark", 3)
                            : newUrl;
                    this.prepareLoad(loadUrl, null,
                            null);
                } else
                    BookReadActivity.startFromUrl(activity,
                            newUrl);
            } else {
                // Every other link is handed to the protocol router.
                ProtocolRouter.handleLink(
                        (ActivityHost) activity,
                        dialog, url, 0);
            }
        }
    }

    @Override
    public boolean isHostFinishing() {
        // Only a BookReadActivity host reports its own finishing state; a missing activity counts
        // as finishing.
        if (activity == null) {
            return true;
        }
        if (activity instanceof BookReadActivity)
            return activity.isFinishing();
        else
            return activity == null;
    }

    @Override
    public void onRequestFailed(HttpRequest request) {
        // The failed chapter's window entry is dropped so it can be requested again. The network
        // error is shown only for foreground requests.
        hideLoading();
        if (request != null)
            removeChapterByUrl(request.getUrl());
        int downloaded = IntentUtils.getInt(
                request.getUrl(), "isuser");
        if (downloaded == 1)
            showNetError();
    }

    @Override
    public void onRequestError(HttpRequest request) {
        onRequestFailed(request);
    }

    /**
     * Any status other than 200, or an unreadable body, is treated as a failed request.
     */
    @Override
    public void onResponse(HttpRequest request,
            HttpResponse response) {
        if (response.getStatusLine()
                .getStatusCode() != 200) {
            onRequestFailed(request);
        } else {
            DataInputStream input = null;
            try {
                input = new DataInputStream(response
                        .getEntity().getContent());
            } catch (Exception e) {
                e.printStackTrace();
                onRequestFailed(request);
                return;
            }
            String url = request.getUrl();
            int chapter = IntentUtils.getInt(url,
                    "p");
            int downloaded = IntentUtils.getInt(url,
                    "isuser");
            // Reading the reply also replaces totalChapters and freeChapters with this reply's
            // header values, so the end-of-book checks below use the fresh totals.
            Object[] result = readChapterResponse(input, chapter);
            byte[] data = (byte[]) result[0];
            chapter = IntentUtils.getInt(url, "p");
            boolean alert = false;
            // Example: with 120 chapters, asking for p=121 shows the last-chapter toast and
            // finishes the book, and p=120 preloads the end screen. When the header had no total
            // (-1), the first check never fires.
            if (chapter > totalChapters && totalChapters > 0) {
                CharSequence errorText = activity.getResources()
                        .getString(R.string.lastChptrAlready);
                showToast(errorText, Toast.LENGTH_SHORT);

                onBookFinished();
                alert = true;
                // 读完全书
                if (AppConfig.readSettings.isReadEndingEnabled()) {
                    openReadEnding(bookId);
                }
            } else {
                // A foreground request whose reply could not be split is reported as a network
                // failure.
                if (data == null && downloaded == 1) {
                    onRequestFailed(request);
                    alert = true;
                }
            }
            if (chapter == totalChapters
                    && AppConfig.readSettings.isReadEndingEnabled()) {
                preloadReadEnding(bookId);
            }
            // The reply is passed on only when it carries data and was not handled as past the
            // end. Otherwise the window entry is dropped and the loading indicator hidden.
            if (!alert && data != null)
                handleChapterResponse(url, result);
            else {
                removeChapterByUrl(url);
                hideLoading();
            }
        }
    }

    @Override
    public void onRequestCancelled(HttpRequest request) {

    }

    /**
     * nextChapter and lastChapter come from the reply header, default 0, and resetNextChapter may
     * set nextChapter to -1. text is the chapter title from the content control.
     */
    static class ChapterInfo {
        int nextChapter;
        int lastChapter;
        String text;
    }

    @Override
    public boolean isPaidContent() {
        // Before any chapter has been built, content counts as not paid.
        return isPaid == null ? false : isPaid;
    }

    /**
     * A window entry: the requested chapter index (0 stored as 1) and the URL it was requested
     * with.
     */
    private static class ChapterItem {
        int index;
        String url;
    }

    private void refreshChapter() {
        // The reader is stopped first, so the reload creates a new loader and opens fresh.
        stopReading();
        readActivity.reload(url);
    }

}
