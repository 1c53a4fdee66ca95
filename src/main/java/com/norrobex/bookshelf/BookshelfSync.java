/*
 * Keeps the bookshelf item list and runs a chained sync with the server. It reports progress
 * through a SyncCallback: status 0 at start, 1 where a run stops, and 2 with a text message.
 * startSync picks one entry step: uploading the user's online books when the per-user upload
 * preference is set, paging down the server shelf when needsSync holds, or otherwise sending the
 * stored book ids. Each step starts the next from its response handler: the upload may rerun
 * startSync, the download ends in uploadBookIds, and a NewestList reply leads to menu updates and
 * a gift-bag request. The static syncing flag blocks a second run until a handler clears it, and
 * finishSync rebuilds the list that openBook and the UI read.
 */
package com.norrobex.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.norrobex.AppConfig;
import com.norrobex.db.BookDao;
import com.norrobex.db.BookRecord;
import com.norrobex.net.HttpRequest;
import com.norrobex.net.NetUtil;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.net.RequestManager;
import com.norrobex.prefs.FirstLaunchGuide;
import com.norrobex.protocol.ProtocolType;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.ControlKey;
import com.norrobex.protocol.control.dataControl.BookBagListResponse;
import com.norrobex.protocol.control.dataControl.NewestList;
import com.norrobex.protocol.control.message.ToastMessage;
import com.norrobex.protocol.data.BookInfo2;
import com.norrobex.protocol.data.BookMenu;
import com.norrobex.readpage.BookReadActivity;
import com.norrobex.util2.CharUtil;
import com.norrobex.util2.StorageUtil;
import com.norrobex.webView.X5WebViewActivity;
import com.jb.book.render.BookSource;
import com.jb.path.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jb.activity.mbook.NorroBexApplicationLike;
import jb.activity.mbook.R;
import jb.activity.mbook.bag.UserBagList;
import jb.activity.mbook.utils.AppUtils;
import jb.activity.mbook.utils.log.AppLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookshelfSync implements RequestListener {
    private static BookshelfSync instance;
    /**
     * Rebuilt by collectBookIds on each finishSync(true); it holds record-based items followed by
     * bag items.
     */
    private List<BookshelfItem> items;
    private SyncCallback listener;
    Activity activity;
    boolean showTips;
    /**
     * Records which entry step startSync took: 0 for upload, 1 for shelf download, 2 for id
     * upload.
     */
    private static int syncState = -1;
    /**
     * Static and public, so it blocks startSync for every caller; each path that stops a run has
     * to clear it, or later startSync calls do nothing.
     */
    public static boolean syncing = false;
    /**
     * Maps a user id to a marker string held only in memory; needsSync reads it and setUploadFlag
     * writes it.
     */
    private static HashMap<String, String> uploadFlags = null;
    /**
     * A single request object reused for every id upload; onFinish recognises the end of that
     * upload by comparing identity with this field.
     */
    private ProtocolRequest bookIdsRequest = new ProtocolRequest(4456);

    private BookshelfSync() {
        this.showTips = false;
        this.items = new ArrayList();
    }

    public static BookshelfSync getInstance() {
        if (instance == null) {
            instance = new BookshelfSync();
        }
        return instance;
    }

    public void setListener(SyncCallback listener) {
        this.listener = listener;
    }

    /**
     * Returns at once while a run is in progress. When the item list is still empty,
     * finishSync(true) builds it from the database first and calls onRefresh.
     */
    public synchronized void startSync(Activity act, boolean bShowTips) {
        if (!syncing) {
            this.showTips = bShowTips;
            this.activity = act;
            if (getCount() == 0) {
                finishSync(true);
            }
            if (this.listener != null) {
                this.listener.onStatus(0, "");
            }
            // Set before the network check. The no-network and no-user branches below clear it
            // again right away; the third branch leaves it set for the response handlers to clear.
            syncing = true;
            if (NetUtil.getNetworkType(RequestManager.getInstance().getContext()) == NetUtil.NET_NONE) {
                if (bShowTips && act != null && this.listener != null) {
                    this.listener.onStatus(2, act.getString(R.string.net_state_no_well));
                }
                if (this.listener != null) {
                    this.listener.onStatus(1, "");
                }
                syncing = false;
            } else if (AppConfig.getUserId().equals("")) {
                if (bShowTips && act != null && this.listener != null) {
                    this.listener.onStatus(2, act.getString(R.string.bookshelfbussiness_1));
                }
                if (this.listener != null) {
                    this.listener.onStatus(1, "");
                }
                syncing = false;
            } else {
                if (bShowTips && act != null && this.listener != null) {
                    this.listener.onStatus(2, act.getString(R.string.bookshelfbussiness_2));
                }
                // The upload preference wins over the download. Once the upload reply clears the
                // preference, and if needsSync still holds, startSync runs again and this time
                // takes the download branch.
                if (isUploadNetBook()) {
                    syncState = 0;
                    uploadLocalBooks();
                } else if (needsSync()) {
                    syncState = 1;
                    requestUpdates();
                } else {
                    syncState = 2;
                    uploadBookIds();
                }
            }
        }
    }

    /**
     * Builds a JSON array from the user's type 6 and 7 records, walking the list from its end, and
     * sends it as request 4459 with ac 1 and autoCloud 0.
     */
    private synchronized void uploadLocalBooks() {
        int n;
        int i;
        BookRecord rec;
        List<BookRecord> localBooks = BookDao.getInstance().getAll();
        JSONArray arr = new JSONArray();
        n = localBooks.size();
        for (i = n - 1; i >= 0; i--) {
            rec = localBooks.get(i);
            // Only the online books the shelf shows (shelf mode 1) go up.
            if (!(rec == null || !isLocalType(rec) || rec.type == 8 || !shouldSync(1, 0, rec))) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("bookid", rec.bookId);
                    // Each entry carries the bookid, the formatted update time, the pid, and the
                    // record offset as fwi.
                    object.put("updatetime", CharUtil.formatDate(rec.updateTime));
                    if (rec != null) {
                        object.put("pid", rec.pid);
                        object.put("fwi", rec.offset);
                    }
                    arr.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // When no record qualifies, one object is added. org.json drops a key put with null, so
        // the object goes out as {} and the request below is still sent.
        if (arr.length() == 0) {
            JSONObject object2 = new JSONObject();
            try {
                object2.put("bookid", null);
                object2.put("updatetime", null);
                arr.put(object2);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
        if (arr.length() > 0) {
            ProtocolRequest req = new ProtocolRequest(4459);
            req.addParam("ac", 1);
            req.addParam("autoCloud", 0);
            req.addParam("datas", arr.toString());
            req.setListener(new RequestListener() {
                @Override
                public boolean isCanceled() {
                    return false;
                }

                @Override
                public void onFinish(ProtocolRequest pr) {
                }

                @Override
                public void onNetworkError(ProtocolRequest pr) {
                    onError(pr);
                }

                @Override
                public void onError(ProtocolRequest pr) {
                    if (BookshelfSync.this.listener != null) {
                        BookshelfSync.this.listener.onStatus(1, "");
                    }
                    BookshelfSync.syncing = false;
                    if (BookshelfSync.this.showTips && BookshelfSync.this.activity != null && BookshelfSync.this.listener != null) {
                        BookshelfSync.this.listener.onStatus(2, BookshelfSync.this.activity.getString(R.string.net_state_no_well));
                    }
                }

                @Override
                public void onResponse(ProtocolRequest pr, Control cl) {
                    // Cleared before anything else, so a restarted startSync does not upload
                    // again.
                    BookshelfSync.this.setUploadNetBook(false);
                    // If the shelf has not yet been downloaded for this user, syncing is cleared
                    // first, because startSync returns at once while it is set.
                    if (BookshelfSync.needsSync()) {
                        BookshelfSync.syncing = false;
                        BookshelfSync.this.startSync(BookshelfSync.this.activity, BookshelfSync.this.showTips);
                    } else {
                        // Type 30001 replies are cast to ToastMessage. The "go" channel shows a
                        // fixed uploaded tip instead of the server text.
                        if (BookshelfSync.this.showTips && 30001 == cl.getType() && BookshelfSync.this.listener != null && BookshelfSync.this.activity != null) {
                            ToastMessage tm = (ToastMessage) cl;
                            if (AppConfig.getChannel().equals("go")) {
                                BookshelfSync.this.listener.onStatus(2, BookshelfSync.this.activity.getString(R.string.tips_uploaded));
                            } else {
                                BookshelfSync.this.listener.onStatus(2, tm.getText());
                            }
                        }
                        // Chains into the id upload, whose onFinish later sends status 1.
                        BookshelfSync.this.uploadBookIds();
                        BookshelfSync.syncing = false;
                    }
                }
            }, true);
            req.send();
            // The uploading tip is skipped when the request manager reports no network.
            n = RequestManager.getInstance().getNetState();
            if (this.showTips && this.activity != null && n != NetUtil.NET_NONE && this.listener != null) {
                this.listener.onStatus(2, this.activity.getString(R.string.tips_uploading));
            }
            return;
        }
        if (this.listener != null) {
            this.listener.onStatus(1, "");
        }
        syncing = false;
    }

    /**
     * With no signed-in user, it ends the run without a request. Otherwise it sends a GET to the
     * gift-bag endpoint with this object as listener, so the reply arrives in onResponse.
     */
    private void requestGiftBag() {
        if (AppConfig.getUserId() == null || AppConfig.getUserId().length() == 0) {
            if (this.listener != null) {
                this.listener.onStatus(1, "");
            }
            syncing = false;
            return;
        }
        HttpRequest req = new HttpRequest();
        req.setMethod(HttpRequest.HttpMethod.GET);
        req.setUrl(AppConfig.serverHost + AppConfig.serverPath + "/activity/api/newUserAcitivity859/giftBag");
        req.setProtocolType(ProtocolType.PROTOCOL_JSON_PARSRE);
        req.setListener(this);
        AppLogger.info("startRequestUserBag>>>>url : " + req.getUrl());
        req.send();
    }

    private void requestUpdates() {
        if (AppConfig.getUserId() == null || AppConfig.getUserId().length() == 0) {
            if (this.listener != null) {
                this.listener.onStatus(1, "");
            }
            syncing = false;
            return;
        }
        // Starts the paged download at page 1; applyChapterUpdate asks for each following page.
        getInstance().requestUpdatePage(1);
    }

    private void requestUpdatePage(int page) {
        ProtocolRequest request = new ProtocolRequest(4458);
        request.addParam("pn", "" + page);
        request.setListener(this, true);
        RequestManager.getInstance().addRequest(request);
    }

    /**
     * Merges downloaded shelf entries into the database as type 6 records. A missing update time
     * becomes a fixed default before parsing. A new book is added. An existing book gets a full
     * update only when the parsed time is later than its stored time; otherwise only its name
     * changes.
     */
    public synchronized void saveUpdates(List<BookInfo2> lisInfo) {
        for (BookInfo2 info : lisInfo) {
            int bookid = info.getBookId();
            String updateTime = info.getUpdateTime();
            if (updateTime == null || updateTime.length() == 0) {
                updateTime = "2000-01-01 01:01:01";
            }
            Date dtUpdateTime = CharUtil.parseDate(updateTime);
            BookRecord snRecord = BookDao.getInstance().findBook(bookid);
            if (snRecord == null) {
                if (dtUpdateTime == null) {
                    // The epoch (new Date(1970, 1, 1) counted the year from 1900 and gave 3870).
                    dtUpdateTime = new Date(0);
                }
                // The shelf reply (BookInfo2) carries no author.
                BookDao.getInstance().addBook(bookid, 6, info.getBookName(), null, info.getImgId(), dtUpdateTime, info.getPid(), info.getFwi());
            } else if (dtUpdateTime == null || !dtUpdateTime.after(snRecord.updateTime)) {
                BookDao.getInstance().updateName("" + bookid, info.getBookName(), 6);
            } else {
                BookDao.getInstance().updateBook(info.getBookName(), bookid, 6, null, info.getImgId(), dtUpdateTime);
            }
        }
    }

    /**
     * Item types 2, 3, 4 and 5 open as online books. Anything else, including type 1 files and bag
     * items of types 6 and 7, is opened from its file path.
     */
    public boolean openBook(Activity act, BookshelfItem item) {
        if (item.isSerial() || item.isFinished()) {
            return openOnlineBook(act, item);
        }
        if (item.isComic()) {
            return openOnlineBook(act, item);
        }
        return openLocalBook(act, item);
    }

    /**
     * Rebuilds items from all records. Each record is converted by toItem, kept if shouldSync
     * accepts it for the shelf mode, and skipped if an item with the same sourceId is already
     * present. Returns the ids of serial items, each followed by a comma, e.g. "12,40,". Bag items
     * are appended afterwards by loadExtraBooks.
     */
    private String collectBookIds(int bookType) {
        String ids = "";
        this.items.clear();
        List<BookRecord> localBooks = BookDao.getInstance().getAll();
        for (BookRecord rec : localBooks) {
            BookshelfItem item = toItem(rec);
            if (item != null) {
                boolean supportBatch;
                supportBatch = shouldSync(bookType, item.getType(), rec);
                if (supportBatch && !containsItem(item, this.items)) {
                    ids = item.isSerial() ? ids + item.getBookId() + "," : ids;
                    this.items.add(item);
                }
            }
        }
        loadExtraBooks();
        return ids;
    }

    /**
     * Adds one item for each entry in the stored bag data that has not been marked removed; bag
     * type 1 becomes item type 6 and any other type becomes 7. These items carry a title, cover
     * and resource path, but no book id or source id.
     */
    private void loadExtraBooks() {
        String bag = AppUtils.getBagData(NorroBexApplicationLike.getAppContext());
        if (!TextUtils.isEmpty(bag)) {
            UserBagList bags = new UserBagList(bag);
            if (bags.getBags() != null) {
                for (UserBagList.BagItem bagItem : bags.getBags()) {
                    if (!AppUtils.isBagRemoved(NorroBexApplicationLike.getAppContext(), bagItem.getType())) {
                        BookshelfItem item = new BookshelfItem();
                        item.setTitle(bagItem.getTitle());
                        item.setCoverImage(bagItem.getImage());
                        item.setFilePath(bagItem.getResourceAddress());
                        item.setType(bagItem.getType() == 1 ? 6 : 7);
                        this.items.add(item);
                    }
                }
            }
        }
    }

    // Books of user "999" always show outside the "src" channel; otherwise the shelf mode picks online, local or both.
    private boolean shouldSync(int bookType, int subType, BookRecord rec) {
        // Here subType 1 is toItem's local-file item type, and ownership is checked only for the
        // other types, so local files pass whoever owns them.
        return !"src".equals(AppConfig.getChannel()) && "999".equals(rec.userId) ? true : bookType == 1 ? subType != 1 && isUserBook(rec) : bookType == 2 ? subType == 1 : (subType != 1 && isUserBook(rec)) || subType == 1;
    }

    // The signed-in user's books, and those put on the shelf before anyone signed in (user ""), which the upload gives the user.
    private boolean isUserBook(BookRecord rec) {
        return rec.userId.equals(AppConfig.getUserId()) || rec.userId.length() == 0;
    }

    /**
     * True for record types 6, 7 and 8; false for a null record.
     */
    public static boolean isLocalType(BookRecord rec) {
        return rec == null ? false : isSyncStatus(rec.type);
    }

    private static boolean isSyncStatus(int status) {
        return status == 6 || status == 7 || status == 8;
    }

    /**
     * True when the record exists and its pid is non-zero.
     */
    public static boolean hasChapterUpdate(BookRecord bookRecord) {
        return (bookRecord != null && bookRecord.pid != 0) ? true : false;
    }

    /**
     * Converts a record to an item, or returns null for record types 8, 16 and 18. sourceId holds
     * the record's row id. For types 6, 7, 9 and 17, bookId is replaced by the parsed record
     * bookId. Record types map to item types as 6→3, 7→2, 9→4, 17→5, and anything else→1.
     */
    private BookshelfItem toItem(BookRecord rec) {
        boolean locked = false;
        int type = rec.type;
        BookshelfItem item = null;
        if (!(type == 8 || type == 16 || type == 18)) {
            item = new BookshelfItem();
            if (type == 17) {
                // A type 17 name such as "Title&abc" splits into title "Title" and extra "abc"; a
                // name that yields only one part is used whole.
                String[] content = rec.name.split("&");
                if (content == null || content.length <= 1) {
                    item.setTitle(rec.name);
                } else {
                    item.setTitle(content[0]);
                    item.setExtra(content[1]);
                }
            } else {
                item.setTitle(rec.name);
            }
            item.setUpdateTime(rec.updateTime);
            item.setFilePath(rec.bookId);
            item.setChapterIndex(rec.offset);
            item.setOffset(rec.pid);
            item.setProgress(rec.progress);
            item.setBookId(rec.id);
            // If bookId is not an integer, parseInt throws and the exception is caught. The item
            // is then returned with the fields set so far; for types 6 and 7, its type stays 0.
            try {
                item.setSourceId(rec.id);
                if (type == 6) {
                    item.setLocked(rec.pid > 0);
                    item.setStatus((int) (rec.percent * 100.0f));
                    item.setBookId(Integer.parseInt(rec.bookId));
                    item.setType(3);
                    if ("999".equals(rec.userId)) {
                        item.setSelected(true);
                    }
                    item.setChapterCount(rec.menuId);
                    // The changed flag is looked up only for type 6, from the new-chapter id
                    // store.
                    item.setChanged(NewChapterStore.getInstance().contains(rec.bookId));
                } else if (type == 7) {
                    item.setLocked(rec.pid > 0);
                    item.setBookId(Integer.parseInt(rec.bookId));
                    item.setType(2);
                    item.setChapterCount(rec.menuId);
                    item.setChanged(false);
                } else if (type == 9) {
                    item.setLocked(rec.pid > 0);
                    item.setType(4);
                    item.setStatus((int) (rec.percent * 100.0f));
                    item.setBookId(Integer.parseInt(rec.bookId));
                    item.setChanged(false);
                    if ("999".equals(rec.userId)) {
                        item.setSelected(true);
                    }
                } else if (type == 17) {
                    item.setType(5);
                    item.setBookId(Integer.parseInt(rec.bookId));
                    item.setFilePath(rec.bookId);
                    item.setChanged(false);
                    item.setOffset(rec.comicIndex);
                    if ("999".equals(rec.userId)) {
                        item.setSelected(true);
                    }
                } else {
                    item.setBookId(rec.id);
                    float progress = rec.percent;
                    // A percent of exactly -1 means unlocked. Negative values show as 0, so -1
                    // gives status 0 and 0.3 gives 30.
                    if (progress != -1.0f) {
                        locked = true;
                    }
                    item.setLocked(locked);
                    if (progress < 0.0f) {
                        progress = 0.0f;
                    }
                    item.setStatus((int) (progress * 100.0f));
                    item.setType(1);
                    item.setChanged(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return item;
    }

    /**
     * Linear scan that matches on sourceId.
     */
    private boolean containsItem(BookshelfItem item, List<BookshelfItem> list) {
        int size = list.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                if (list.get(i).getSourceId() == item.getSourceId()) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Deletes a book's cache folder on a background thread. When there is no storage root and both
     * a context and a listener are present, it reports a message and returns.
     */
    public void clearCache(Context ctx, int bookid) {
        try {
            String sdRootDir = StorageUtil.getSdRoot();
            if (sdRootDir == null && ctx != null && this.listener != null) {
                this.listener.onStatus(2, ctx.getString(R.string.no_sdcard_can_not_del));
                return;
            }
            File cacheIndexDIR = cacheDir(sdRootDir, bookid);
            final String folder = cacheIndexDIR.getAbsolutePath();
            final File file = cacheIndexDIR;
            // The thread deletes the plain files in the folder, then the folder itself.
            // java.io.File.delete fails on a folder that still has subfolders, and any exception
            // here is dropped.
            new Thread() {
                @Override
                public void run() {
                    try {
                        String[] files = file.list();
                        for (int i = 0; i < files.length; i++) {
                            File subfile;
                            if (folder.endsWith(File.separator)) {
                                subfile = new File(folder + files[i]);
                            } else {
                                subfile = new File(folder + File.separator + files[i]);
                            }
                            if (subfile.isFile()) {
                                subfile.delete();
                            }
                        }
                        file.getAbsoluteFile().delete();
                    } catch (Exception e) {
                    }
                }
            }.start();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    private File cacheDir(String sdRootDir, int bookid) {
        // The cache path and book id are joined directly, with no separator added; the folder is
        // created if missing.
        String fileHost = sdRootDir + PathUtil.getCachePath();
        File cacheDir = new File(fileHost + bookid);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /**
     * Returns false without opening when the file does not exist. The offset and chapter index
     * passed on hold the record's pid and offset, as set by toItem.
     */
    private boolean openLocalBook(Activity act, BookshelfItem item) {
        boolean opened = false;
        String fileName = item.getFilePath();
        if (new File(fileName).exists()) {
            BookReadActivity.startLocalRead(act, item.getBookId(), fileName, BookSource.getFormatType(fileName), item.getOffset(), item.getProgress(), 0, item.getChapterIndex(), -2.0f);
            opened = true;
        }
        return opened;
    }

    /**
     * Comics (type 5) open in the web view, with extra as comic_id and the cover URL as url. Every
     * other type goes to the online reader with book id, source id, title, offset and chapter
     * index. Returns true once launched, and false only for a null item.
     */
    private boolean openOnlineBook(Activity act, BookshelfItem item) {
        if (item == null) {
            return false;
        }
        if (item.getType() == 4) {
            BookReadActivity.startOnlineRead(act, Integer.valueOf(item.getBookId()), item.getSourceId(), item.getTitle(), item.getOffset(), item.getChapterIndex());
        } else if (item.getType() == 5) {
            Intent intent = new Intent(act, X5WebViewActivity.class);
            intent.putExtra("comic_id", item.getExtra());
            intent.putExtra("type", 1);
            intent.putExtra("url", item.getCoverUrl());
            act.startActivity(intent);
        } else {
            BookReadActivity.startOnlineRead(act, Integer.valueOf(item.getBookId()), item.getSourceId(), item.getTitle(), item.getOffset(), item.getChapterIndex());
        }
        return true;
    }

    public List<BookshelfItem> getItems() {
        return this.items;
    }

    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    /**
     * Removes type 6, 7 and 8 records from the list the DAO returns. After a removal it stays at
     * the same index, so the next element is not skipped, and the remaining records are returned.
     */
    private List<BookRecord> listNonSyncBooks() {
        List<BookRecord> lisRecord = BookDao.getInstance().getAll();
        int n = lisRecord.size();
        int i = 0;
        while (i < n) {
            BookRecord rec = lisRecord.get(i);
            if (isLocalType(rec)) {
                lisRecord.remove(rec);
                n = lisRecord.size();
            } else {
                i++;
            }
        }
        return lisRecord;
    }

    public boolean hasItemWithId(int bookId) {
        if (this.items != null) {
            for (BookshelfItem item : this.items) {
                if (item.getBookId() == bookId) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onError(ProtocolRequest pr) {
        int nCmdid = pr.getProtocolId();
        if (nCmdid == 4458) {
            if (this.listener != null) {
                this.listener.onStatus(1, "下行网络错误");
            }
            syncing = false;
        } else if (nCmdid == 4456 && this.listener != null) {
            this.listener.onStatus(1, "请求最新章节网络错误");
        }
    }

    @Override
    public void onNetworkError(ProtocolRequest pr) {
        onError(pr);
    }

    @Override
    public boolean isCanceled() {
        return false;
    }

    @Override
    public void onResponse(ProtocolRequest req, Control cl) {
        if (cl != null) {
            if (cl instanceof BookBagListResponse) {
                applyChapterUpdate(cl);
            } else if (cl instanceof NewestList) {
                applyBookUpdates((NewestList) cl);
                requestGiftBag();
            } else if (cl instanceof ControlKey) {
                saveShelfOrder(((ControlKey) cl).getKey());
            } else if (this.listener != null) {
                this.listener.onStatus(1, "下行完成");
                syncing = false;
            }
        }
    }

    @Override
    public void onFinish(ProtocolRequest req) {
        if (req == this.bookIdsRequest) {
            if (this.showTips && this.activity != null && this.listener != null) {
                this.listener.onStatus(2, this.activity.getString(R.string.tips_uploaded));
            }
            if (this.listener != null) {
                this.listener.onStatus(1, "");
            }
            syncing = false;
        }
    }

    /**
     * Saves one page and asks for the next while the current page is below the total; with 3 pages
     * it requests pages 2 and 3. After the last page, it marks the download done for this user, so
     * needsSync turns false, then sends the ids.
     */
    private void applyChapterUpdate(Control cl) {
        BookBagListResponse bgResp = (BookBagListResponse) cl;
        getInstance().saveUpdates(bgResp.getBookBags());
        int PageIndex = bgResp.getCurrentPage();
        if (PageIndex < bgResp.getTotalPage()) {
            requestUpdatePage(PageIndex + 1);
            return;
        }
        setUploadFlag(false);
        if (!(!this.showTips || this.activity == null || this.listener == null)) {
            this.listener.onStatus(2, this.activity.getString(R.string.tips_uploaded));
        }
        uploadBookIds();
    }

    /**
     * Sends the bookId of every type 6, 7 and 8 record, each followed by a comma, e.g. "101,205,".
     * An empty shelf sends an empty string.
     */
    private void uploadBookIds() {
        String ids = "";
        List<BookRecord> lisRecord = BookDao.getInstance().getAll();
        for (BookRecord rec : lisRecord) {
            ids = isLocalType(rec) ? ids + rec.bookId + "," : ids;
        }
        this.bookIdsRequest.addParam("bookids", ids);
        this.bookIdsRequest.setListener(this, true);
        this.bookIdsRequest.send();
    }

    /**
     * Stores the reply key for loadExtraBooks to read; syncing is not changed here.
     */
    private void saveShelfOrder(String order) {
        AppUtils.saveBagData(NorroBexApplicationLike.getAppContext(), order);
        if (this.listener != null) {
            this.listener.onStatus(1, "下行完成");
        }
    }

    /**
     * For each server menu, the first matching local record with a smaller menuId takes the
     * server's menuId. A stored 10 against a server 12 becomes 12; an equal or lower server value
     * changes nothing.
     */
    private void applyBookUpdates(NewestList followList) {
        List<BookMenu> menus = followList.getMenus();
        List<BookRecord> records = BookDao.getInstance().getAll();
        for (BookMenu menu : menus) {
            for (BookRecord record : records) {
                // Only records of types 6, 7 and 8 were sent (uploadBookIds); a local file's bookId is its path.
                if (isLocalType(record) && Integer.parseInt(record.bookId) == menu.getBookId() && record.menuId < menu.getMenuId()) {
                    BookDao.getInstance().updateMenuId("" + menu.getBookId(), menu.getMenuId(), 6);
                    break;
                }
            }
        }
    }

    /**
     * A false argument skips the rebuild but still calls onRefresh.
     */
    public void finishSync(boolean suc) {
        if (suc) {
            getInstance().collectBookIds(AppConfig.bookshelfMode);
        }
        if (this.listener != null) {
            this.listener.onRefresh();
        }
    }

    public List<BookRecord> getUnsyncBooks() {
        return listNonSyncBooks();
    }

    // True unless the current user's shelf was already downloaded in this session.
    public static boolean needsSync() {
        if (AppConfig.getUserId() == null || AppConfig.getUserId().equals("") || uploadFlags == null || uploadFlags.isEmpty() || !uploadFlags.containsKey(AppConfig.getUserId()) || !uploadFlags.get(AppConfig.getUserId()).equals("NO")) {
            return true;
        }
        return false;
    }

    /**
     * false stores "NO", which makes needsSync false for the current user; true stores a different
     * marker, so needsSync becomes true again.
     */
    public static void setUploadFlag(boolean uploaded) {
        if (uploadFlags == null) {
            uploadFlags = new HashMap();
        }
        uploadFlags.put(AppConfig.getUserId(), uploaded ? "YSE" : "NO");
    }

    /**
     * Read from a per-user preference key that defaults to false; setUploadNetBook writes the same
     * key.
     */
    public static boolean isUploadNetBook() {
        return FirstLaunchGuide.getInstance().get("uploadNetBook_" + AppConfig.getUserId(), Boolean.valueOf(false));
    }

    public void setUploadNetBook(boolean isUploadNetBook) {
        FirstLaunchGuide.getInstance().put("uploadNetBook_" + AppConfig.getUserId(), Boolean.valueOf(isUploadNetBook));
    }
}
