/*
 * Builds the book introduction screen as a FrameLayout that inflates its own layout, fills it from
 * a book record, and reacts to taps and to one network request. The constructor runs initViews and
 * then bindData, so the child views are looked up before the first BookInfo or RecInfo is shown.
 * Later, the caller passes server responses to setDataResult, which finds the matching book and
 * refines the display through bindBookDetail, and to setListViewData, which fills the
 * recommendation list. Fields such as bookId, bookName, saleType, price and the free, html and
 * one-cent flags are written during binding and read again by the click handlers. Those handlers
 * start reading, add the book to the bookshelf database, queue a download, open searches, or send
 * the one-cent purchase request. Covers are fetched through the shared ImageLoader and matched
 * back to their views by URL tag, and request replies move their UI work onto the activity's UI
 * thread.
 */
package com.norrobex.introduction;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrobex.AppConfig;
import com.norrobex.BaseActivity;
import com.norrobex.bookshelf.BookshelfSync;
import com.norrobex.db.BookRecord;
import com.norrobex.db.BookDao;
import com.norrobex.net.HttpRequest;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.prefs.FirstLaunchGuide;
import com.norrobex.stats.Analytics;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.ControlKey;
import com.norrobex.protocol.control.dataControl.BookListResponse;
import com.norrobex.protocol.control.dataControl.JsonHelper;
import com.norrobex.protocol.data.BookInfo;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.protocol.ProtocolType;
import com.norrobex.user2.UserInfoManager;
import com.norrobex.util2.AnimationUtil;
import com.norrobex.util2.DensityUtil;
import com.norrobex.util2.ImageLoader;
import com.norrobex.util2.InputUtil;
import com.norrobex.util2.LogUtil;
import com.norrobex.util2.ToastUtil;
import com.norrobex.readpage.BookReadActivity;
import com.norrobex.recharge.RechargeActivity;
import com.norrobex.search.SearchRecomActivity;
import com.norrobex.view.LabelItemView;
import com.norrobex.view.LabelWrapLayout;
import com.norrobex.view.MarqueeText;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.dialog.RechargeDialog;
import com.jb.chapter.ChapterDownloadManager;
import jb.activity.mbook.R;
import jb.activity.mbook.utils.LabelStyleProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every tappable child, as the request listener for the one-cent
 * purchase, and as the image-load listener for covers. onClick tells these sources apart by view
 * id, by view type or by view identity.
 */
public class BookIntroductionView extends FrameLayout implements View.OnClickListener, RequestListener, ImageLoader.ImageLoadListener {
    /**
     * Number of brief lines shown while collapsed; updateExpandVisibility also compares the
     * brief's line count against it, and collapsing restores it as maxLines. Being static, it is
     * shared by every instance.
     */
    private static int briefLineLimit = 5;
    private BaseActivity activity;
    /**
     * Owning page: it receives retry requests and title updates, holds the tap counters bumped in
     * onClick, and supplies the page number that reportExposure checks.
     */
    private BookIntroductionPage listener;
    /**
     * The next four fields are read only by updateVipView. bookPrice starts at 1.0, so the book
     * counts as priced until a BookInfo sets its price.
     */
    private boolean vipBook = false;
    private boolean discountDisabled = false;
    private boolean freeBook = false;
    private float bookPrice = 1.0f;
    /**
     * Discount value taken from the list response and printed into the VIP-user discount message.
     */
    private float vipDiscount = 0.0f;
    LayoutInflater inflater;

    /**
     * Scrolling container for the page content; setNetFail swaps its visibility with netFailView.
     */
    ScrollViewExt scrollView;

    private LabelWrapLayout labelLayout;
    private Button addToShelfButton;
    private TextView authorView;
    private Button leftButton;
    private TextView sizeView;
    private ImageView briefExpandImage;
    private RelativeLayout expandLayout;
    private TextView briefView;

    private String bookName;
    private TextView categoryView;
    private TextView specialAfterView;
    private TextView specialBeforeView;
    private View categoryDivider;

    private NetFailShowView netFailView;

    private TextView labelTextView;
    private View labelDivider1;
    private View labelDivider2;

    private RewardHonorView rewardHonorView;

    /**
     * Holds the BookItemViews built by setListViewData. recomLayout and recomLayoutV2 are visible
     * only while that list is non-empty.
     */
    LinearLayout recListLayout;
    private LinearLayout recomLayout;
    private View recomLayoutV2;

    private ImageView coverImage;

    private MarqueeText nameView;
    private TextView pvView;

    /**
     * The tag holds a Boolean that onClick unboxes. False sends a buy tap down the download path,
     * and true opens the reader. initViews sets false, and bindBookDetail sets true only for a
     * priced whole-book sale.
     */
    private Button buyButton;
    private TextView statusView;
    private ImageView serialImage = null;
    private ImageView allBookImage = null;
    private ImageView specialImage = null;
    private ImageView freeImage = null;
    private ImageView htmlImage = null;
    private ImageView vipCoverImage = null;
    private TextView vipDiscountView = null;

    /**
     * Loading overlay shown during the one-cent request; a touch on it while visible hides it and
     * consumes the event.
     */
    LinearLayout progressView = null;
    private RelativeLayout itemLayout = null;

    /**
     * Zero until bound. It keys every database lookup, the retry, the reward request and the
     * purchase request, and startReading does nothing while it is zero.
     */
    private int bookId;
    /**
     * Sale status from the record. Values 1 and 2 pick the status text. A status-2 book whose
     * price truncates to 0 is rewritten to 3 in bindData, so later checks for 2 no longer match
     * it.
     */
    private int saleType;
    private int freeFlag;
    private int htmlFlag;
    private float price;
    /**
     * An empty string means there is no cover to load, and loadCover then does nothing.
     */
    private String coverUrl = "";

    /**
     * Set when a record reports getIsBuy() equal to 1, and never cleared in this class. While it
     * is true, a buy tap takes the download path whatever the button's tag says.
     */
    private boolean payRequired = false;

    private boolean briefExpanded = false;

    ArrayList<BookItemView> recBookViews = null;
    /**
     * ImageViews waiting for a download. Each one carries its URL as its tag so onImageLoaded can
     * match a finished bitmap back to it.
     */
    private List<ImageView> pendingCovers = new ArrayList<ImageView>();

    /**
     * Last bound record, either a BookInfo or a RecInfo; the author tap reads the author back from
     * it.
     */
    private Object bookInfo;
    private FrameLayout rootView = null;
    /**
     * Set by reportExposure once its first-launch condition holds, after which further layouts
     * skip the check.
     */
    boolean exposureReported = false;

    ImageLoader imageLoader = ImageLoader.getInstance();

    private ImageView onecentBuyImage;
    /**
     * Nonzero shows the one-cent purchase icon and wires its click to requestOneCentBuy through
     * onClick.
     */
    private int onecentFlag;

    private int pageNum = 1;

    /**
     * Frame, banner and tips triples looked up in initViews. onImageLoaded reveals a slot's frame
     * when an image finishes loading for its banner.
     */
    private ArrayList<AdSlot> adSlots;

    /**
     * Order matters: initViews must look up the child views before bindData writes into them.
     */
    public BookIntroductionView(BaseActivity context, Object obj, BookIntroductionPage listener) {
        super(context);
        this.activity = context;
        this.listener = listener;

        initViews();
        bindData(obj);

    }

    /**
     * If inflation throws, the method prints the trace and returns before any view field is looked
     * up, leaving those fields null.
     */
    private void initViews() {
        inflater = LayoutInflater.from(activity);
        try {
            // Inflating with this view as the parent attaches the layout to it and returns this
            // view itself, which is why the result can be cast to FrameLayout.
            rootView = (FrameLayout) inflater.inflate(R.layout.mb_book_introduction_layout, this);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        netFailView = (NetFailShowView) rootView.findViewById(R.id.netFailView);
        recBookViews = new ArrayList<BookItemView>();
        coverImage = (ImageView) rootView.findViewById(R.id.bookcover);
        recomLayout = (LinearLayout) rootView.findViewById(R.id.bookrecom);
        recomLayoutV2 = (View)rootView.findViewById(R.id.bookrecom_v2) ;
        nameView = (MarqueeText) rootView.findViewById(R.id.bookname);
        authorView = (TextView) rootView.findViewById(R.id.bookauthor);
        categoryView = (TextView) rootView.findViewById(R.id.bookcategory);
        categoryDivider = rootView.findViewById(R.id.bookcategory_v);
        specialAfterView = (TextView) findViewById(R.id.book_special_after);
        specialBeforeView = (TextView) findViewById(R.id.book_special_befor);
        statusView = (TextView) rootView.findViewById(R.id.bookstatas);
        authorView = (TextView) rootView.findViewById(R.id.bookauthor);
        pvView = (TextView) rootView.findViewById(R.id.bookpv);
        buyButton = (Button) rootView.findViewById(R.id.buy_btn);
        // Defaults to false, so until bindBookDetail marks a priced whole-book sale, a buy tap
        // takes the download path.
        buyButton.setTag(Boolean.valueOf(false));
        addToShelfButton = (Button) rootView.findViewById(R.id.add2bs_btn);
        buyButton.setOnClickListener(this);
        addToShelfButton.setOnClickListener(this);
        leftButton = (Button) rootView.findViewById(R.id.button_left);
        briefView = (TextView) rootView.findViewById(R.id.bookbrief);
        expandLayout = (RelativeLayout) rootView.findViewById(R.id.linearexpand);
        briefView.setOnClickListener(this);
        expandLayout.setOnClickListener(this);
        sizeView = (TextView) rootView.findViewById(R.id.booksize);
        briefExpandImage = (ImageView) rootView.findViewById(R.id.bookbriefexpand);
        briefExpanded = false;
        labelTextView = (TextView) rootView.findViewById(R.id.label_text);
        labelDivider1 = rootView.findViewById(R.id.label_v1);
        labelDivider2 = rootView.findViewById(R.id.label_v2);
        progressView = (LinearLayout) rootView.findViewById(R.id.progressbarview);
        progressView.setVisibility(View.GONE);
        labelLayout = (LabelWrapLayout) rootView.findViewById(R.id.book_introduction_labelwraplayout);
        rewardHonorView = (RewardHonorView) rootView.findViewById(R.id.rewardHonorView);
        rewardHonorView.getIWantRewardView().setOnClickListener(this);
        // Lets any tap on the visible overlay dismiss it. Returning false when the overlay is
        // hidden passes the touch on.
        progressView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (progressView.getVisibility() == View.VISIBLE) {
                    progressView.setVisibility(View.GONE);
                    return true;
                }
                return false;
            }
        });
        // Starts with the collapsed-state arrow; onClick swaps between this drawable and the
        // expanded one.
        briefExpandImage.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.mb_book_brief_expand_new));
        serialImage = (ImageView) rootView.findViewById(R.id.bookstyle_serial);
        allBookImage = (ImageView) rootView.findViewById(R.id.bookstyle_allbook);
        recListLayout = (LinearLayout) rootView.findViewById(R.id.reclist);
        specialImage = (ImageView) rootView.findViewById(R.id.book_special_img);
        freeImage = (ImageView) rootView.findViewById(R.id.book_free_img);
        htmlImage = (ImageView) rootView.findViewById(R.id.book_html_img);
        vipDiscountView = (TextView) rootView.findViewById(R.id.tv_vip_discount_msg);
        scrollView = (ScrollViewExt) rootView.findViewById(R.id.scrollContainer);
        scrollView.listener = new ScrollViewExt.ScrollListener() {

            @Override
            public void onScrollStopped() {
            }

            @Override
            public void onScrolling() {
            }
        };
        vipCoverImage = (ImageView) rootView.findViewById(R.id.iv_book_vip_cover);
        onecentBuyImage = (ImageView) rootView.findViewById(R.id.imv_onecent_buy);

        itemLayout = (RelativeLayout) rootView.findViewById(R.id.bookitem);
        itemLayout.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        coverImage.setOnClickListener(this);
        briefExpandImage.setOnClickListener(this);
        authorView.setOnClickListener(this);
        // AdSlot looks up its views with findViewById, so the slots are created only after
        // inflation has succeeded.
        adSlots = new ArrayList<AdSlot>();
        adSlots.add(new AdSlot(R.id.adview_flyt_1, R.id.adview_banner1, R.id.adview_tips_1));
        adSlots.add(new AdSlot(R.id.adview_flyt_2, R.id.adview_banner2, R.id.adview_tips_2));
        adSlots.add(new AdSlot(R.id.adview_flyt_3, R.id.adview_banner3, R.id.adview_tips_3));
    }

    /**
     * Runs after every layout pass, so both checks repeat on each layout. reportExposure does
     * nothing once exposureReported is set.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        
        super.onLayout(changed, left, top, right, bottom);
        reportExposure();
        updateExpandVisibility();
    }

    /**
     * Only on the first launch, and only when the owning page reports page number 0, does it clear
     * the first-launch flag and mark exposure as reported. Otherwise the check runs again at the
     * next layout.
     */
    protected void reportExposure() {
        if (!exposureReported) {
            int[] location = new int[2];
            leftButton.getLocationInWindow(location);
            if (FirstLaunchGuide.getInstance().isFirstLaunch() && listener.getPpageNum() == 0) {
                FirstLaunchGuide.getInstance().setFirstLaunch(false);
                exposureReported = true;
            }
        }
    }

    /**
     * Marks the shelf button as added when the database holds the book with a type other than 8.
     * startReading inserts unknown books with type 8, so a book that was only opened for reading
     * still offers add-to-shelf. The reward data is reloaded either way.
     */
    public void refreshState() {
        BookRecord record = BookDao.getInstance().findBook(bookId);
        if (record != null && record.type != 8) {
            this.setAddedState();
        }
        getRewardHonorViewData();
    }

    /**
     * Uses the cached bitmap when there is one. Otherwise it shows the default cover, tags the
     * view with the URL, registers the view in pendingCovers, and asks the loader to fetch the
     * image into the cache path; onImageLoaded finishes the job. showDefault only adds a
     * setCover(null) call before the same default image is set.
     */
    private void loadCover(boolean showDefault) {
        if (coverImage != null && !"".equals(coverUrl)) {
            Bitmap bmp = imageLoader.getCachedBitmap(coverUrl);
            LogUtil.log("Share2Dialog", "Introduce image = " + coverUrl);
            if (bmp != null) {
                coverImage.setImageBitmap(bmp);
            } else {
                if (showDefault)
                    setCover(null);
                coverImage.setImageResource(R.drawable.mb_default_norrobex_cover);
                coverImage.setTag(coverUrl);
                // The contains check matters when bindData and bindBookDetail both reach this
                // point: it keeps coverImage in the list once, so onImageLoaded fades it in once.
                if (!pendingCovers.contains(coverImage)) {
                    pendingCovers.add(coverImage);
                }
                imageLoader.loadBitmap(AppConfig.imageCachePath, coverUrl, this);
            }
        }
    }

    public int getRecBookSize() {
        return recBookViews != null ? recBookViews.size() : 0;
    }

    /**
     * Posts the check 3000 ms later so the brief has been laid out and getLineCount reflects its
     * text. With a limit of 5: at 4 lines the expand row is hidden; at exactly 5 it is hidden only
     * if the text contains string resource bookintroductionview_1; at 6 or more it is shown. Each
     * call posts a separate Runnable.
     */
    public void updateExpandVisibility() {
        
        postDelayed(new Runnable() {

            @Override
            public void run() {
                if (briefView.getLineCount() < BookIntroductionView.briefLineLimit) {
                    expandLayout.setVisibility(View.GONE);
                } else if (briefView.getLineCount() == BookIntroductionView.briefLineLimit
                        && briefView.getText().toString().contains(getResources().getString(R.string.bookintroductionview_1))) {
                    expandLayout.setVisibility(View.GONE);
                } else {
                    expandLayout.setVisibility(View.VISIBLE);
                }
            }
        }, 3000L);
    }

    /**
     * Uses INVISIBLE rather than GONE, so both recommendation sections keep their space when the
     * list is empty.
     */
    public void updateRecVisibility() {
        if (getRecBookSize() > 0) {
            recomLayout.setVisibility(View.VISIBLE);
            recomLayoutV2.setVisibility(View.VISIBLE);
        } else {
            recomLayout.setVisibility(View.INVISIBLE);
            recomLayoutV2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Initial fill from either a BookInfo or a RecInfo. A null argument changes nothing. Any other
     * type only clears coverUrl.
     */
    private void bindData(Object obj) {
        if (obj != null) {
            // Cleared first so that a record without a usable image leaves coverUrl empty and the
            // default cover is shown.
            coverUrl = "";
            if (obj instanceof BookInfo) {
                BookInfo book = (BookInfo) obj;
                bookId = book.getBookId();
                // The retry callback reads the bookId field when it is tapped, so it reloads
                // whatever id is current at that moment.
                NetFailShowView.TryAgainListener tryAgainListener = new NetFailShowView.TryAgainListener() {

                    @Override
                    public void tryAgainClickListener(View v) {
                        listener.loadBookData(bookId);
                    }
                };
                netFailView.setOnTryAgainClickListener(tryAgainListener);
                // Only the HD image source is used here, and it is also saved through AppConfig.
                // Without it, the default cover is shown.
                if (book.getImageSrcHd() != null) {
                    coverUrl = book.getImageSrcHd();
                    loadCover(true);
                    AppConfig.saveCoverUrl(book.getImageSrcHd());
                } else {
                    setCover(null);
                }

                saleType = book.getStatus();
                freeFlag = book.getIsFree();
                price = book.getAllPrice();
                // freeBook and bookPrice are set here and again by the detail (bindBookDetail).
                freeBook = freeFlag == 1;
                bookPrice = price;
                htmlFlag = book.getIsHtml();
                bookName = book.getBookName();
                onecentFlag = book.getYiFenQianBuy();
                setBookName(book.getBookName());

                setBookAuthor(book.getAuthor());
                setBookSize(book.getWordSum());

                setBookPV(book.getReadAllCount());

                setBookBrief(book.getDetail());

                setBookSource(book.getSource());

                // A free flag of 1 or a whole-book price of exactly 0.0 shows the free price text
                // and free icon. Any other price hides the free icon and shows the special icon
                // only when getSpecialAct is 1. For example, freeFlag 0 with price 0.0 still
                // counts as free.
                if (1 == freeFlag) {
                    setBookPrice(getResources().getString(R.string.bookintroductionview_2));
                    freeImage.setVisibility(View.VISIBLE);
                    specialImage.setVisibility(View.GONE);
                } else if (0.0f == price) {
                    setBookPrice(getResources().getString(R.string.bookintroductionview_2));
                    freeImage.setVisibility(View.VISIBLE);
                    specialImage.setVisibility(View.GONE);
                } else {
                    freeImage.setVisibility(View.GONE);

                    if (book.getSpecialAct() == 1) {
                        specialImage.setVisibility(View.VISIBLE);
                    } else {
                        specialImage.setVisibility(View.GONE);
                    }
                }

                // Runs after the price branch, so an html book always ends with only the html
                // badge, whatever the free or special result was.
                if (1 == htmlFlag) {
                    freeImage.setVisibility(View.GONE);
                    specialImage.setVisibility(View.GONE);
                    htmlImage.setVisibility(View.VISIBLE);
                } else {
                    htmlImage.setVisibility(View.GONE);
                }
                // Status 1 shows the serial status text and the read button. No buy button is made
                // visible on this path.
                if (saleType == 1) {
                    setBookCategory(book.getType());
                    leftButton.setText(getResources().getString(R.string.bookintroductionview_3));
                    statusView.setText(getResources().getString(R.string.bookintroductionview_4));

                    leftButton.setVisibility(View.VISIBLE);

                    serialImage.setVisibility(View.GONE);
                    allBookImage.setVisibility(View.GONE);
                    onDataBound();
                } else if (saleType == 2) {

                    statusView.setText(getResources().getString(R.string.bookintroductionview_5));
                    // The price is truncated to int before the comparison, so a price of 0.5
                    // counts as 0. The book is then treated as status 3, and the buy button is not
                    // shown.
                    if ((int) book.getPrice() == 0) {
                        saleType = 3;
                        setBookCategory(book.getType());
                        leftButton.setText(getResources().getString(R.string.bookintroductionview_3));

                        leftButton.setVisibility(View.VISIBLE);
                        serialImage.setVisibility(View.GONE);
                        allBookImage.setVisibility(View.GONE);
                        onDataBound();
                    } else {
                        setBookCategory(book.getType());
                        // Only the priced status-2 path can set payRequired here, and only this
                        // path shows the buy button.
                        if (book.getIsBuy() == 1) {
                            setPayRequired();
                        }
                        leftButton.setVisibility(View.VISIBLE);
                        leftButton.setText(getResources().getString(R.string.bookintroductionview_3));

                        serialImage.setVisibility(View.GONE);
                        allBookImage.setVisibility(View.GONE);
                        buyButton.setVisibility(View.VISIBLE);
                    }

                }

                if (onecentFlag == 0) {
                    onecentBuyImage.setVisibility(View.GONE);
                } else {
                    onecentBuyImage.setVisibility(View.VISIBLE);
                    onecentBuyImage.setOnClickListener(this);
                }
                // Labels come from the record's keywords; setLabels rebuilds the chip row from
                // scratch.
                this.setLabels(book.getKeywords());
                bookInfo = book;
            } else if (obj instanceof RecInfo) {
                // Mirrors the BookInfo branch with RecInfo accessors, with these differences: the
                // image is used only when getIsImagUseable is 1, status 0 is mapped to 1, and
                // freeBook and bookPrice are not updated. The one-cent icon and the labels are
                // also left as they were.
                RecInfo book = (RecInfo) obj;
                bookId = book.getId();
                if (book.getIsImagUseable() == 1) {
                    coverUrl = book.getImgSrc();
                }

                if (!"".equals(coverUrl)) {
                    loadCover(true);
                } else {
                    setCover(null);
                }

                saleType = book.getStatus();
                bookName = book.getBookName();

                setBookName(book.getBookName());

                setBookAuthor(book.getAuthor());
                setBookSize(book.getWordSum());

                setBookBrief(book.getDetail());

                setBookPV(book.getPv());

                freeFlag = book.getIsFree();
                htmlFlag = book.getIsHtml();
                // Float.valueOf throws NumberFormatException when the price text is not a number,
                // and NullPointerException when it is null. Either exception propagates out of
                // bindData and the constructor.
                price = Float.valueOf(book.getAllPriceText());
                if (1 == freeFlag) {
                    setBookPrice(getResources().getString(R.string.bookintroductionview_2));
                    freeImage.setVisibility(View.VISIBLE);
                    specialImage.setVisibility(View.GONE);
                } else if (0.0f == price) {
                    setBookPrice(getResources().getString(R.string.bookintroductionview_2));
                    freeImage.setVisibility(View.VISIBLE);
                    specialImage.setVisibility(View.GONE);
                } else {
                    freeImage.setVisibility(View.GONE);

                    if (book.getSpecialAct() == 1) {
                        specialImage.setVisibility(View.VISIBLE);
                    } else {
                        specialImage.setVisibility(View.GONE);
                    }
                }

                if (1 == htmlFlag) {
                    freeImage.setVisibility(View.GONE);
                    specialImage.setVisibility(View.GONE);
                    htmlImage.setVisibility(View.VISIBLE);
                } else {
                    htmlImage.setVisibility(View.GONE);
                }

                setBookSource(book.getSource());
                bookInfo = book;

                if (saleType == 0) {
                    // status 0 is shown as serialized
                    saleType = 1;
                    statusView.setText(getResources().getString(R.string.bookintroductionview_4));
                    setBookCategory(book.getType());
                    leftButton.setText(getResources().getString(R.string.bookintroductionview_3));
                    leftButton.setVisibility(View.VISIBLE);
                    serialImage.setVisibility(View.GONE);
                    allBookImage.setVisibility(View.GONE);
                    onDataBound();
                } else if (saleType == 1) {
                    setBookCategory(book.getType());
                    leftButton.setText(getResources().getString(R.string.bookintroductionview_3));

                    leftButton.setVisibility(View.VISIBLE);
                    statusView.setText(getResources().getString(R.string.bookintroductionview_4));
                    serialImage.setVisibility(View.GONE);
                    allBookImage.setVisibility(View.GONE);
                    onDataBound();
                } else if (saleType == 2) {
                    statusView.setText(getResources().getString(R.string.bookintroductionview_5));
                    if ((int) book.getPrice() == 0) {
                        saleType = 3;
                        setBookCategory(book.getType());
                        leftButton.setText(getResources().getString(R.string.bookintroductionview_3));

                        leftButton.setVisibility(View.VISIBLE);
                        serialImage.setVisibility(View.GONE);
                        allBookImage.setVisibility(View.GONE);
                        onDataBound();
                    } else {
                        setBookCategory(book.getType());
                        if (((RecInfo) obj).getIsBuy() == 1) {
                            setPayRequired();
                        }
                        leftButton.setVisibility(View.VISIBLE);
                        leftButton.setText(getResources().getString(R.string.bookintroductionview_3));

                        serialImage.setVisibility(View.GONE);
                        allBookImage.setVisibility(View.GONE);
                        buyButton.setVisibility(View.VISIBLE);
                    }

                }
            }
        }

    }

    private void onDataBound() {

    }

    /**
     * Besides restyling the button as added, it turns off clicks, so a second tap cannot run
     * addToBookshelf again.
     */
    public void setAddedState() {
        addToShelfButton.setText(R.string.bookintroductionview_6);
        addToShelfButton.setBackgroundResource(R.drawable.mb_book_introduction_page_added_button_shape);
        addToShelfButton.setClickable(false);
    }

    public void setPayRequired() {
        payRequired = true;
    }

    /**
     * The discount message shows only when discounts are not disabled, the book is not free, and
     * bookPrice is not 0. A VIP book always hides the badge icons and shows the VIP cover,
     * whatever the message state.
     */
    private void updateVipView() {
        if (discountDisabled || freeBook || bookPrice == 0) {
            vipDiscountView.setVisibility(View.GONE);
        } else {
            // The listener is recreated on each visible update. A tap needs a logged-in user with
            // a non-empty getGg value, which is passed to RechargeActivity as the user id. A null
            // user or an empty value shows a toast instead.
            vipDiscountView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserInfoManager.getInstance().getUser() == null || TextUtils.isEmpty(UserInfoManager.getInstance().getUser().getGg())) {
                        ToastUtil.show(activity, "请先登录");
                    } else {
                        Intent intent = new Intent(activity, RechargeActivity.class);
                        intent.putExtra(RechargeActivity.EXTRA_USER_ID, UserInfoManager.getInstance().getUser().getGg());
                        activity.startActivity(intent);
                    }
                }
            });
            vipDiscountView.setVisibility(View.VISIBLE);
            if (vipBook) {
                vipDiscountView.setText(activity.getString(R.string.vip_book_discount_msg));
            } else {
                // The discount is formatted with String.valueOf, so 8.5 prints as 8.5 and 8 prints
                // as 8.0.
                vipDiscountView.setText(activity.getString(R.string.vip_user_discount_msg, String.valueOf(vipDiscount)));
            }
        }
        if (vipBook) {
            freeImage.setVisibility(View.GONE);
            specialImage.setVisibility(View.GONE);
            htmlImage.setVisibility(View.GONE);
            serialImage.setVisibility(View.GONE);
            allBookImage.setVisibility(View.GONE);
            vipCoverImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the VIP flags from the response and applies them at once through updateVipView; a VIP
     * user sets discountDisabled, which hides the discount message. It then binds the first book
     * whose id equals bookId. If no book matches, only the VIP state changes. The overlay is
     * hidden after the search.
     */
    public void setDataResult(Object obj) {
        BookListResponse rsp = (BookListResponse) obj;
        ArrayList<BookInfo> books = (ArrayList<BookInfo>) rsp.getBooks();
        vipBook = rsp.getIsVipBook() == 1;
        discountDisabled = rsp.getIsVipUser() == 1;
        vipDiscount = rsp.getVipAllBookDiscount();
        // At this point freeBook and bookPrice still come from bindData. bindBookDetail calls
        // updateVipView again after it refreshes them.
        updateVipView();
        if (books != null) {
            int size = books.size();
            for (int i = 0; i < size; i++) {
                BookInfo book = books.get(i);
                int tempbookId = book.getBookId();
                if (tempbookId == bookId) {
                    bindBookDetail(book);
                    // The brief text has just been replaced, so the expand row is re-evaluated.
                    this.updateExpandVisibility();
                    break;
                }
            }
        }
        progressView.setVisibility(View.GONE);
    }

    /**
     * Refreshes the display from the full detail record. Compared with bindData, it also stores
     * the cover in the database, updates the page title, writes status-specific price text, sets
     * the buy button's tag and shows special prices. A null argument or any type other than
     * BookInfo changes nothing.
     */
    private void bindBookDetail(Object obj) {
        if (obj != null && obj instanceof BookInfo) {
            BookInfo book = (BookInfo) obj;
            bookName = book.getBookName();
            this.setBookName(bookName);
            listener.setTitleName(book.getBookName());

            saleType = book.getStatus();
            // When the detail has no cover object, coverUrl keeps the value from bindData, so
            // loadCover(false) reuses or requests that earlier image without the extra
            // default-cover reset.
            if (book.getCover() != null) {
                coverUrl = "";
                coverUrl = book.getCover().getImageSrc();
                AppConfig.saveCoverUrl(coverUrl);
                BookDao.getInstance().updateCover("" + bookId, coverUrl, 6);
            }
            loadCover(false);

            // An empty detail shows the no-brief text and skips the source. Otherwise setBookBrief
            // replaces the whole text first, so appending the source again does not duplicate it.
            if (book.getDetail() == null || "".equals(book.getDetail())) {
                this.showNoBrief();
            } else {
                this.setBookBrief(book.getDetail());
                this.setBookSource(book.getSource());
            }

            freeFlag = book.getIsFree();

            this.setBookPV(book.getReadAllCount());
            this.setBookSize(book.getWordSum());
            leftButton.setText(getResources().getString(R.string.bookintroductionview_3));
            leftButton.setVisibility(View.VISIBLE);

            this.setBookAuthor(book.getAuthor());
            // freeBook and bookPrice are refreshed before updateVipView, so the discount message
            // follows the detail's price.
            price = book.getAllPrice();
            freeBook = freeFlag == 1;
            bookPrice = price;
            updateVipView();
            htmlFlag = book.getIsHtml();
            this.onDataBound();
            // Only statuses 1 and 2 change the status text; any other status leaves the text from
            // bindData.
            if (saleType == 1) {
                serialImage.setVisibility(View.GONE);
                allBookImage.setVisibility(View.GONE);
                statusView.setText(getResources().getString(R.string.bookintroductionview_4));
            } else if (saleType == 2) {
                serialImage.setVisibility(View.GONE);
                allBookImage.setVisibility(View.GONE);
                statusView.setText(getResources().getString(R.string.bookintroductionview_5));
            }

            if (1 == freeFlag) {
                this.setBookPrice(getResources().getString(R.string.bookintroductionview_2));
                freeImage.setVisibility(View.VISIBLE);
                specialImage.setVisibility(View.GONE);
            } else if (0.0f == price) {
                this.setBookPrice(getResources().getString(R.string.bookintroductionview_2));
                freeImage.setVisibility(View.VISIBLE);
                specialImage.setVisibility(View.GONE);
            } else {
                freeImage.setVisibility(View.GONE);

                if (book.getSpecialAct() == 1) {
                    specialImage.setVisibility(View.VISIBLE);
                } else {
                    specialImage.setVisibility(View.GONE);
                }

                // For status 2, a price of exactly 0 shows the unit price with suffix
                // bookintroductionview_7 and keeps the buy tag false. Any other price shows the
                // whole price truncated to int with the guli suffix and sets the tag true. The
                // comparison here is on the untruncated price, so 0.5 takes the priced branch and
                // displays 0, although bindData treated it as 0.
                if (saleType == 2) {
                    if (book.getPrice() == 0) {
                        this.setBookPrice(book.getUnitPrice() + getResources().getString(R.string.bookintroductionview_7));
                        buyButton.setTag(Boolean.valueOf(false));
                    } else {
                        this.setBookPrice((int) book.getPrice() + activity.getResources().getString(R.string.guli));
                        buyButton.setTag(Boolean.valueOf(true));
                        if (book.getIsBuy() == 1) {
                            this.setPayRequired();
                        }
                        // Called after setBookPrice, which hides the special-price views. Here the
                        // regular price and the special price, both truncated to int, fill the
                        // before and after views.
                        if (book.getSpecialAct() == 1) {
                            this.setSpecialPrices((int) book.getPrice() + activity.getResources().getString(R.string.guli),
                                    (int) book.getSpecialPrice() + activity.getResources().getString(R.string.guli));
                        }
                    }
                } else if (saleType == 1) {
                    // Status 1 is priced by unit, with the same suffix as the free-priced status-2
                    // case.
                    this.setBookPrice(book.getUnitPrice() + getResources().getString(R.string.bookintroductionview_7));
                }
            }

            // Applied after the price block, so the html badge overrides the free and special
            // icons, as in bindData.
            if (1 == htmlFlag) {
                freeImage.setVisibility(View.GONE);
                specialImage.setVisibility(View.GONE);
                htmlImage.setVisibility(View.VISIBLE);
            } else {
                htmlImage.setVisibility(View.GONE);
            }

            pageNum = book.getBtnStatus();

            // Recomputed from the detail, so the icon follows the latest record.
            onecentFlag = book.getYiFenQianBuy();
            if (onecentFlag == 0) {
                onecentBuyImage.setVisibility(View.GONE);
            } else {
                onecentBuyImage.setVisibility(View.VISIBLE);
                onecentBuyImage.setOnClickListener(this);
            }
            this.setLabels(book.getKeywords());
            bookInfo = book;
        }
    }

    /**
     * Clears and rebuilds the label chips on each call. The child count is checked before each
     * add, so at most 18 chips appear; with 25 labels, the last 7 are dropped. Each chip's
     * background comes from LabelStyleProvider by label text, and a tap reaches the LabelItemView
     * branch of onClick. A null or empty array hides the label row and both dividers.
     */
    private void setLabels(String[] labels) {
        labelLayout.removeAllViews();
        LabelStyleProvider provider = LabelStyleProvider.getInstance();
        if (labels != null && labels.length > 0) {
            labelTextView.setVisibility(View.VISIBLE);
            labelLayout.setVisibility(View.VISIBLE);
            labelDivider2.setVisibility(View.VISIBLE);
            labelDivider1.setVisibility(View.VISIBLE);
            int length = labels.length;
            for (int i = 0; i < length; i++) {
                String label = labels[i];
                if (labelLayout.getChildCount() < 18) {
                    LabelItemView labelView = new LabelItemView(activity);
                    labelView.setTextViewBackground(provider.getLabelBackground(label));
                    labelView.setLabe(label);
                    labelView.setOnClickListener(this);
                    labelLayout.addView(labelView);
                }
            }
        } else {
            labelLayout.setVisibility(View.GONE);
            labelTextView.setVisibility(View.GONE);
            labelDivider2.setVisibility(View.GONE);
            labelDivider1.setVisibility(View.GONE);
        }
    }

    /**
     * A null bitmap shows the default cover. Any exception thrown while setting the image is
     * printed and swallowed.
     */
    private void setCover(Bitmap cover) {
        try {
            if (cover == null) {
                coverImage.setImageResource(R.drawable.mb_default_norrobex_cover);
            } else {
                coverImage.setImageBitmap(cover);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty name leaves the previous name in place. The marquee width is the screen
     * width minus the cover width and three cover margins. For example, a 1080 px screen, a 240 px
     * cover and a 30 px margin give 1080 - (240 + 90) = 750 px.
     */
    public void setBookName(String name) {
        if (name == null || name.length() == 0 || nameView == null) {
            return;
        }
        float allowedWidth = DensityUtil.screenWidth - (activity.getResources().getDimensionPixelSize(R.dimen.bookIntro_cover_w) + activity.getResources().getDimensionPixelSize(R.dimen.bookIntroCoverMarginLeft) * 3);
        nameView.setScrollParams(120L, 80L);
        nameView.setMarqueeText(name, allowedWidth);
    }

    /**
     * Above 10000, integer division by 10000 drops the remainder before suffix
     * bookintroductionview_8 is added, so 25999 becomes 2. The value 10000 itself is not above the
     * threshold, so it prints in full with suffix bookintroductionview_9.
     */
    public void setBookPV(int pv) {
        String text;
        if (pv > 10000) {
            text = (pv / 10000) + getResources().getString(R.string.bookintroductionview_8);
            pvView.setText(text);
        } else {
            text = (pv) + getResources().getString(R.string.bookintroductionview_9);
            pvView.setText(text);
        }
    }

    /**
     * The author must not be null, because trim() is called on it. The HTML puts label
     * bookintroductionview_10 in black and the author in blue, and Html.fromHtml renders it.
     */
    public void setBookAuthor(String author) {
        String c1 = "#000000";
        String c2 = "#497bc0";
        String bookAuthor = "<font color=" + c1 + ">" + getResources().getString(R.string.bookintroductionview_10) + "</font> " + "<font color=" + c2 + ">" + author.trim() + "</font>";
        if (authorView != null) {
            authorView.setText(Html.fromHtml(bookAuthor));
        }
    }

    /**
     * Same scaling as setBookPV: 123456 words shows as 12 with suffix bookintroductionview_11, and
     * 9000 shows in full with suffix bookintroductionview_12.
     */
    public void setBookSize(int wordSum) {
        if (wordSum > 10000) {
            sizeView.setText(wordSum / 10000 + getResources().getString(R.string.bookintroductionview_11));
        } else {
            sizeView.setText(wordSum + getResources().getString(R.string.bookintroductionview_12));
        }
    }

    /**
     * Hides the divider and the special-price views, then shows label bookintroductionview_13 in
     * grey followed by an empty orange span.
     */
    private void setBookCategory(String category) {
        categoryDivider.setVisibility(View.GONE);
        specialBeforeView.setVisibility(View.INVISIBLE);
        specialAfterView.setVisibility(View.GONE);
        String color1 = "#7e7e7e";
        String color2 = "#f08200";
        String bookCategory = "<font color=" + color1 + ">" + getResources().getString(R.string.bookintroductionview_13) + "</font> " + "<font color=" + color2 + "></font>";
        categoryView.setText(Html.fromHtml(bookCategory));
    }

    /**
     * A price containing the free text (bookintroductionview_2) is shown as a grey label plus an
     * orange price through HTML. Any other price is plain text: the label followed by the price.
     * The special-price views are hidden, so setSpecialPrices must come after this call to show
     * them.
     */
    private void setBookPrice(String price) {
        categoryDivider.setVisibility(View.GONE);
        specialBeforeView.setVisibility(View.INVISIBLE);
        specialAfterView.setVisibility(View.GONE);
        if (price.contains(getResources().getString(R.string.bookintroductionview_2))) {
            String color1 = "#7e7e7e";
            String color2 = "#f08200";
            String bookCategory = "<font color=" + color1 + ">" + getResources().getString(R.string.bookintroductionview_13) + "</font> " + "<font color=" + color2 + ">" + price + "</font>";
            categoryView.setText(Html.fromHtml(bookCategory));
        } else {
            categoryView.setText(getResources().getString(R.string.bookintroductionview_13) + price);
        }
    }

    /**
     * Turns on the divider and both special views, and reduces the category line to the label
     * alone.
     */
    private void setSpecialPrices(String before, String after) {
        categoryDivider.setVisibility(View.VISIBLE);
        specialBeforeView.setVisibility(View.VISIBLE);
        specialAfterView.setVisibility(View.VISIBLE);
        categoryView.setText(getResources().getString(R.string.bookintroductionview_13));
        specialBeforeView.setText(before);
        specialAfterView.setText(after);
    }

    /**
     * A null or empty source does nothing. Otherwise it appends the prefix bookintroductionview_15
     * and the source, unless the brief still holds the placeholder bookintroductionview_14.
     * Because it appends, it depends on setBookBrief having replaced the text first.
     */
    private void setBookSource(String source) {
        if (source == null || source.length() == 0) {
            return;
        }
        if (briefView.getText().toString().contains(getResources().getString(R.string.bookintroductionview_14))) {

        } else {
            source = getResources().getString(R.string.bookintroductionview_15) + source;
            briefView.append(source);
        }
    }

    /**
     * Replaces the brief only while it still holds the placeholder bookintroductionview_14, so a
     * real brief is never overwritten.
     */
    public void setBookNotNet(String text) {
        if (briefView.getText().toString().contains(getResources().getString(R.string.bookintroductionview_14))) {
            briefView.setText(text);
        }
    }

    /**
     * A null or blank brief becomes the placeholder bookintroductionview_14. Section signs, ASCII
     * spaces and ideographic spaces (U+3000) are then stripped, and eight leading spaces are added
     * as an indent. For example, "A  b c" becomes eight spaces followed by "Abc".
     */
    public void setBookBrief(String brief) {
        if (brief != null) {
            if (brief.trim().equals("")) {
                brief = getResources().getString(R.string.bookintroductionview_14);
            }
        } else {
            brief = getResources().getString(R.string.bookintroductionview_14);
        }
        briefView.setText("        " + brief.replace("\u00a7", "").replaceAll("  ", "").replaceAll(" ", "").replaceAll("\u3000", ""));
    }

    /**
     * Uses bookintroductionview_16 rather than the placeholder bookintroductionview_14, so
     * setBookSource and setBookNotNet do not treat this text as the placeholder.
     */
    public void showNoBrief() {
        briefView.setText(R.string.bookintroductionview_16);
    }

    /**
     * Inserts the book with type 6 when it is absent. A record of another type, such as 8 from
     * startReading, is switched to 6. The toast shows only when something changed, but the sync
     * with network-book upload, the added button state and the analytics event happen on every
     * call.
     */
    protected void addToBookshelf() {
        BookDao dao = BookDao.getInstance();
        BookRecord record = dao.findBook(bookId);
        boolean unique = false;
        if (record == null) {
            dao.addBook(bookId, bookName, AppConfig.getBookPath(), 6);
            unique = true;
        } else {
            if (record.type != 6) {
                dao.updateState(record.bookId, 6);
                unique = true;
            }
        }
        if (unique) {
            Toast.makeText(getContext(), getResources().getString(R.string.bookintroductionview_17), Toast.LENGTH_SHORT).show();
        }
        BookshelfSync.getInstance().setUploadNetBook(true);
        BookshelfSync.getInstance().startSync(activity, false);
        setAddedState();
        Analytics.onEvent("intro_add_to_bs");
    }

    /**
     * Dispatches by view id. The final else branch tells label chips apart by type, the reward
     * view by identity and the one-cent icon by id. Read, shelf and buy taps also bump the owning
     * page's counters.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_left || id == R.id.default_cover || id == R.id.bookcover) {
            if (id == R.id.button_left) {
                Analytics.onEvent("intro_read");
            }
            listener.tabThreeCount++;
            startReading(4009, 1);
        } else if (id == R.id.add2bs_btn) {
            listener.tabTwoCount++;
            addToBookshelf();
        } else if (id == R.id.buy_btn) {
            listener.tabOneCount++;
            // The tag is unboxed, so it must be a Boolean. If payRequired is true or the tag is
            // false, all chapters are queued for download and the book is added to the shelf.
            // Otherwise the reader opens with 4021 and tag 0.
            if (payRequired || !(Boolean) buyButton.getTag()) {
                ChapterDownloadManager.getInstance().init(getContext());
                ChapterDownloadManager.getInstance().downloadBookNamed(bookId, bookName);
                addToBookshelf();
            } else {
                startReading(4021, 0);
                Analytics.onEvent("intro_buy");
            }
            Analytics.onEvent("but_download");
        } else if (id == R.id.bookbriefexpand || id == R.id.linearexpand || id == R.id.bookbrief) {
            // Toggles only while the expand arrow is visible. Expanding lifts maxLines to
            // Integer.MAX_VALUE, and collapsing restores briefLineLimit; the arrow drawable
            // changes to match.
            if (briefExpandImage.getVisibility() == View.VISIBLE) {
                if (!briefExpanded) {
                    briefView.setMaxLines(Integer.MAX_VALUE);
                    briefExpandImage.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.mb_book_brief_expand_new2));
                    briefExpanded = true;
                } else {
                    briefExpanded = false;
                    briefView.setMaxLines(BookIntroductionView.briefLineLimit);
                    briefExpandImage.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.mb_book_brief_expand_new));
                }
            }
        } else if (id == R.id.bookauthor) {
            // Starts an author search only when the bound record has a non-empty author; label
            // chips start the same search activity with search_st 3.
            String bookAuthor = null;
            if (bookInfo instanceof BookInfo) {
                bookAuthor = ((BookInfo) bookInfo).getAuthor();
            } else if (bookInfo instanceof RecInfo) {
                bookAuthor = ((RecInfo) bookInfo).getAuthor();
            }
            if (bookAuthor != null && !bookAuthor.equals("")) {
                Intent intent = new Intent(getContext(), SearchRecomActivity.class);
                intent.putExtra("search_key_word", bookAuthor);
                intent.putExtra("search_st", 2);
                getContext().startActivity(intent);
            }
        } else {

            if (v != null && v instanceof LabelItemView) {
                LabelItemView labelView = (LabelItemView) v;
                Intent intent = new Intent(getContext(), SearchRecomActivity.class);
                intent.putExtra("search_key_word", labelView.getLabe());
                intent.putExtra("search_st", 3);
                getContext().startActivity(intent);
            } else if (v == rewardHonorView.getIWantRewardView()) {
                Analytics.onEvent("intro_want_reward_click_count");
                activity.openReward(bookId, bookName, "", 0);
            } else if (id == R.id.imv_onecent_buy) {
                Analytics.onEvent("one_cent_click_count");
                // A JSONException while building the request is printed, and the tap then has no
                // further effect.
                try {
                    requestOneCentBuy();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Requires a nonzero bookId. It uses the existing database row id, or inserts the book with
     * type 8 and uses the returned id, so the reader always receives a row. refreshState and
     * addToBookshelf treat type 8 as not on the shelf.
     */
    private void startReading(int preActivity, int tag) {
        if (bookId != 0) {
            BookDao dao = BookDao.getInstance();
            BookRecord record = dao.findBook(bookId);
            long rowId = 0;
            if (record != null) {
                rowId = record.id;
            } else {
                rowId = dao.addBook(bookId, bookName, AppConfig.getBookPath(), 8);
            }
            BookReadActivity.start(activity, preActivity, Integer.valueOf(bookId), rowId, bookName, tag, 0);
        }
    }

    /**
     * Rebuilds the recommendations: clears the old views, binds one BookItemView per book in
     * response order, replaces the layout's children, then updates section visibility. A null book
     * list leaves the sections INVISIBLE.
     */
    public void setListViewData(Object obj) {
        BookListResponse tempWrapper = (BookListResponse) obj;
        ArrayList<BookInfo> rsp = (ArrayList<BookInfo>) tempWrapper.getBooks();
        recBookViews.clear();
        if (rsp != null) {
            int size = rsp.size();
            for (int i = 0; i < size; i++) {
                BookInfo t = rsp.get(i);
                BookItemView up = new BookItemView(getContext());
                up.bind(t);
                recBookViews.add(up);
            }
        }
        recListLayout.removeAllViews();
        for (int i = 0; i < recBookViews.size(); i++) {
            recListLayout.addView(recBookViews.get(i));
        }
        updateRecVisibility();
    }

    @Override
    public void onImageLoaded(final Bitmap bmp, final String url) {
        if (bmp != null) {
            for (int i = 0; i < pendingCovers.size(); i++) {
                final ImageView cover = pendingCovers.get(i);
                if (cover.getTag().equals(url)) {
                    pendingCovers.remove(i);
                    i--;
                    AnimationUtil.fadeIn(cover, bmp);
                    for (int j = 0; j < adSlots.size(); j++) {
                        if (adSlots.get(j).banner == cover) {
                            adSlots.get(j).frame.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                }
            }
            if (0 != 0)
                pendingCovers.remove(null);
        }
    }

    /**
     * Returns false, so the loader never treats a load for this view as cancelled.
     */
    @Override
    public boolean isCanceled() {
        return false;
    }

    /**
     * Hiding uses INVISIBLE, which keeps the overlay's space in the layout, while the other hide
     * paths in this class use GONE.
     */
    public void setProgressBarVisibility(boolean show) {
        if (show) {
            // 如果参数为true则显示
            progressView.setVisibility(View.VISIBLE);
        } else {
            // 如果参数为false则隐藏
            progressView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows exactly one of the failure view and the content, and hides the overlay in both cases.
     */
    public void setNetFail(boolean netFail) {
        if (netFail) {
            netFailView.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        } else {
            netFailView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }
        setProgressBarVisibility(false);
    }

    /**
     * Stops the name marquee's scrolling and releases the reward view.
     */
    public void release() {
        rewardHonorView.release();
        nameView.stopScroll();
    }

    public void getRewardHonorViewData() {
        rewardHonorView.requestReward(bookId);
    }

    /**
     * Shows the overlay, then sends a GET with user id, bookId, vps, channel and token. The
     * OneCentBuy tag is what onResponse matches. A response that is not a ControlKey leaves the
     * overlay up until it is touched.
     */
    public void requestOneCentBuy() throws JSONException {
        progressView.setVisibility(View.VISIBLE);
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.setMethod(HttpRequest.HttpMethod.GET);
        httpRequest.setContentType("application/json;charset=utf-8");
        httpRequest.setProtocolType(ProtocolType.PROTOCOL_JSON_PARSRE);
        httpRequest.setUrl("/base/book/yifenqianbuy?");
        httpRequest.setTag("OneCentBuy");
        httpRequest.addParam("gg", AppConfig.getUserId());
        httpRequest.addParam("bookid", bookId);
        httpRequest.addParam("vps", AppConfig.vps);
        httpRequest.addParam("channel", AppConfig.getChannel());
        httpRequest.addParam("token", AppConfig.token);
        httpRequest.setListener(this);
        httpRequest.send();
    }

    /**
     * Does all its work through runOnUiThread. The reply must carry an error object with errorCode
     * and errorMsg. SUCCESS hides the icon and adds the book to the shelf. NO_BALANCE opens a
     * recharge dialog unless one is already showing, and toasts the message. Any other code, an
     * empty reply, or a parse failure (printed and swallowed) only hides the overlay.
     */
    private void handleOneCentResult(final String response) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        final JSONObject obj = new JSONObject(response);
                        JSONObject error = obj.getJSONObject("error");

                        final String key = JsonHelper.getString("errorCode", error);

                        final String msg = JsonHelper.getString("errorMsg", error);

                        if (key.equals("SUCCESS")) {
                            ToastUtil.show(activity, "购买成功!!");
                            onecentBuyImage.setVisibility(View.GONE);
                            addToBookshelf();
                        } else if (key.equals("NO_BALANCE")) {
                            if (!RechargeDialog.isDialogShowing()) {
                                final RechargeDialog dialog = new RechargeDialog(activity.getActivity(), null);
                                dialog.setMessage(msg);
                                dialog.show();
                            }
                            ToastUtil.show(activity, msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Only replies tagged OneCentBuy whose control is a ControlKey are handled; the key string is
     * the raw reply text.
     */
    @Override
    public void onResponse(ProtocolRequest request, Control rspControl) {
        String key = request.getTag();
        if (key.equals("OneCentBuy") && rspControl != null && rspControl instanceof ControlKey) {
            ControlKey response = (ControlKey) rspControl;
            handleOneCentResult(response.getKey());
        }
    }

    /**
     * A failed request hides the overlay and shows the same failure toast as onNetworkError.
     */
    @Override
    public void onError(ProtocolRequest request) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressView.setVisibility(View.GONE);
                ToastUtil.show(activity, "sorry，领取失败了，请再试一次吧~");
            }
        });
    }

    @Override
    public void onNetworkError(ProtocolRequest request) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressView.setVisibility(View.GONE);
                ToastUtil.show(activity, "sorry，领取失败了，请再试一次吧~");
            }
        });
    }

    @Override
    public void onFinish(ProtocolRequest request) {

    }

    /**
     * Looks up its three views in the outer view's tree at construction, so slots must be created
     * after the layout is inflated, as initViews does.
     */
    class AdSlot {
        public AdSlot(int frameId, int bannerId, int tipsId) {
            frame = (FrameLayout) findViewById(frameId);
            banner = (ImageView) findViewById(bannerId);
            tips = (TextView) findViewById(tipsId);
        }

        FrameLayout frame;
        ImageView banner;
        TextView tips;
    }
}
