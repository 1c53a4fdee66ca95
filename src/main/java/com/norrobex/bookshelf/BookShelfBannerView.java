/*
 * A LinearLayout that shows a carousel of recommendation banners above the bookshelf and owns the
 * shelf's popup menu. loadBanner first fills the shared banner list from JSON cached in
 * SharedPreferences, then sends a protocol request unless a response has already arrived and no
 * refresh is asked. onResponse stores the raw JSON back into the cache and replaces the list on
 * the UI thread, and showBanners pushes the list into the carousel and wires its clicks.
 * bindBookshelf must run before showMenu, which does nothing until a fragment is bound.
 */
package com.norrobex.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.norrobex.BaseActivity;
import com.norrobex.fragment.BookFragmentActivity;
import com.norrobex.fragment.BookShelfFragment;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.DcRecList;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.net.RequestManager;
import com.norrobex.stats.Analytics;
import com.norrobex.util2.DensityUtil;
import com.norrobex.util2.ImageLoader;
import com.norrobex.view.SwitcherImageView;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.ViewFactory.RecomViewFactory;
import jb.activity.mbook.business.bookimport.activity.BookImportActivity;
import jb.activity.mbook.test_something.TestSomethingActivity;
import jb.activity.mbook.ui.widget.NorroBexBanner;
import jb.activity.mbook.utils.log.AppLogger;

import org.json.JSONException;

public class BookShelfBannerView extends LinearLayout
        implements View.OnClickListener, RequestListener,
        ImageLoader.ImageLoadListener, SwitcherImageView.OnItemClickListener<RecInfo> {

    /**
     * SharedPreferences file holding the last banner response; bannerKey names the entry that
     * stores its raw JSON.
     */
    private String prefsName = "sp_bookshelfbannerdata";
    private String bannerKey = "banner";

    private BaseActivity activity = null;
    private Context context = null;
    private SharedPreferences prefs = null;
    private BookShelfFragment bookshelf;
    private ImageLoader eventManager = ImageLoader.getInstance();


    private ImageView menuButton = null;

    /**
     * Set only in onResponse; while false, every loadBanner call sends a new request even when
     * refresh is false.
     */
    private boolean dataLoaded = false;


    private View closeButton;
    private View clearButton;
    private Button cloudButton;
    private View classificationButton;
    private View hiddenButton;
    private View importButton;
    private View testButton;
    private PopupWindow popupMenu;


    private Button batchButton;

    private NorroBexBanner bannerView;

    /**
     * Filled from the cache or the server response; the click listener's indexOf lookup searches
     * this same list to work out the tapped position.
     */
    private List<RecInfo> banners = new ArrayList<>();

    public BookShelfBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Opened before anything else so that loadBanner can read the cached JSON as soon as it is
        // called.
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        inflate(getContext(), R.layout.mb_book_shelf_banner_layout, this);

        bannerView = (NorroBexBanner) findViewById(R.id.gg_banner);

        closeButton = findViewById(R.id.iv_banner_close);
        closeButton.setOnClickListener(this);

        menuButton = (ImageView) findViewById(R.id.bookshelf_banner_menu);
        menuButton.setOnClickListener(this);

        // The popup content is inflated without a parent; its buttons share onClick with the
        // in-layout views, which tells them apart by object identity.
        View popup = LayoutInflater.from(context).inflate(R.layout.mb_book_shelf_popupmenu, null);
        cloudButton = (Button) popup.findViewById(R.id.cloud);
        importButton = popup.findViewById(R.id.import_in);
        batchButton = (Button) popup.findViewById(R.id.batch);
        clearButton = popup.findViewById(R.id.clear);
        classificationButton = popup.findViewById(R.id.classification);
        hiddenButton = popup.findViewById(R.id.hidden);

        testButton = popup.findViewById(R.id.test_sth);

        cloudButton.setOnClickListener(this);
        importButton.setOnClickListener(this);
        batchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        classificationButton.setOnClickListener(this);
        hiddenButton.setOnClickListener(this);
        testButton.setOnClickListener(this);

        popup.setFocusableInTouchMode(true);
        popupMenu = new PopupWindow(popup, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
        popupMenu.setTouchable(true);
        popupMenu.setFocusable(true);
        popupMenu.setOutsideTouchable(true);
        // A background drawable is set so that the outside-touch setting can dismiss the popup on
        // platform versions that need one.
        popupMenu.setBackgroundDrawable(new ColorDrawable());

        popupMenu.setAnimationStyle(R.style.bookshelf_menu_popupAnimation);

        popup.setFocusableInTouchMode(true);
        // Releasing the Menu key while the popup is shown closes it and consumes the event; all
        // other keys return false and pass through.
        popup.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean flag = false;
                if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    if (popupMenu.isShowing()) {
                        popupMenu.dismiss();
                        flag = true;
                    }

                }
                return flag;
            }
        });

    }

    /**
     * Stores the host activity and fragment used by the menu actions and the close button, and
     * registers the banner pager with the slide menu as an ignored view so touches on the pager
     * are not taken by the slide menu.
     */
    public void bindBookshelf(BookFragmentActivity activity, BookShelfFragment bookShelfFragment) {
        this.activity = activity;
        this.bookshelf = bookShelfFragment;
        if (activity.getSlideMenuController() != null) {
            activity.getSlideMenuController().getSlideMenu().addIgnoredView(bannerView.getViewPager());
        }
    }

    public View getMenuView() {
        return menuButton;
    }


    /**
     * Only an empty list is filled from the cache: a missing or empty entry shows nothing, and a
     * JSONException is printed while the list stays as it was. Example: on the first call with
     * cached JSON, the cached banners show at once and, because dataLoaded is still false, a
     * request is sent as well; after a response, loadBanner(false) sends nothing.
     */
    public void loadBanner(boolean refresh) {
        if (banners.size() == 0) {
            String bannerJson = prefs.getString(bannerKey, "");
            if (bannerJson != null && bannerJson.length() > 0) {
                try {
                    DcRecList banner = new DcRecList(bannerJson);
                    banners.clear();
                    banners.addAll(banner.getRecInfos());
                    showBanners();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } else {
            refreshBanners();
        }
        if (!dataLoaded || refresh) {
            AppLogger.debug("load banner+++++++");
            ProtocolRequest request = new ProtocolRequest(4492);
            request.setListener(this);
            // The answer comes back through onResponse; only a DcRecList result is used.
            RequestManager.getInstance().addRequest(request);
        }
    }

    public void refreshBanners() {

    }

    /** The screen goes to the background: the carousel stops turning. */
    public void pause() {
        bannerView.stopAutoPlay();
    }

    /**
     * An empty list leaves the carousel with whatever data it last had; the click listener is
     * replaced on every call.
     */
    protected void showBanners() {
        if (banners != null && banners.size() > 0) {
            bannerView.setData(banners);
            bannerView.setListener(new NorroBexBanner.OnBannerItemClickListener() {
                @Override
                public void onItemClick(int position, RecInfo data) {
                    RecomViewFactory.getInstance().openRecInfo(context, data);
                    // The position is taken from the list rather than the callback argument; only
                    // indexes 0 to 2 log an event, and a miss (-1) or any later index logs
                    // nothing.
                    int index = banners.indexOf(data);
                    if (index == 0) {
                        Analytics.onEvent("bookshelf_banner1");
                    }
                    if (index == 1) {
                        Analytics.onEvent("bookshelf_banner2");
                    }
                    if (index == 2) {
                        Analytics.onEvent("bookshelf_banner3");
                    }
                }
            });
        }

    }


    @Override
    public boolean isCanceled() {
        return false;
    }

    @Override
    public void onNetworkError(ProtocolRequest request) {

    }

    @Override
    public void onError(ProtocolRequest request) {

    }

    @Override
    public void onResponse(ProtocolRequest request, final Control control) {
        // Results of any other Control type are ignored; the work is posted to the UI thread,
        // which relies on the view's context being an Activity.
        if (control instanceof DcRecList) {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dataLoaded = true;

                    DcRecList bannerData = (DcRecList) control;

                    // commit() writes synchronously; the saved JSON is what loadBanner parses the
                    // next time the list is empty.
                    prefs.edit().putString(bannerKey, bannerData.rawJson).commit();
                    AppLogger.debug("setData>>>>" + bannerData.rawJson);
                    banners.clear();
                    banners.addAll(bannerData.getRecInfos());
                    showBanners();

                }
            });
        }
    }

    @Override
    public void onFinish(ProtocolRequest request) {

    }

    @Override
    public void onImageLoaded(Bitmap bitmap, String key) {

    }

    /**
     * Popup items dismiss the popup before starting an activity or action; the close button is
     * matched by id in the last branch.
     */
    @Override
    public void onClick(View v) {
        if (v == menuButton) {
            Analytics.onEvent("shelf_menu_icon");
            showMenu();

        } else if (v == cloudButton) {
            // The cast needs the host context to be a BookFragmentActivity.
            BookshelfSync.getInstance().startSync((BookFragmentActivity) getContext(), true);
            popupMenu.dismiss();
            Analytics.onEvent("bs_syn");
        } else if (v == importButton) {
            Intent intent = new Intent(getContext(), BookImportActivity.class);
            popupMenu.dismiss();
            getContext().startActivity(intent);
            Analytics.onEvent("bs_import");
        } else if (v == batchButton) {
            // Without a bound fragment the tap does nothing and the popup stays open.
            if (bookshelf != null) {
                bookshelf.setEditMode(true);
                popupMenu.dismiss();
                Analytics.onEvent("shelf_book_mgr");
            }

        } else if (v == clearButton) {
            popupMenu.dismiss();

        } else if (v == classificationButton) {
            popupMenu.dismiss();

        } else if (v == hiddenButton) {
            popupMenu.dismiss();

        } else if (v == testButton) {
            Intent intent = new Intent(getContext(), TestSomethingActivity.class);
            popupMenu.dismiss();
            getContext().startActivity(intent);
        } else if (v.getId() == R.id.iv_banner_close) {
            bookshelf.removeBanner();
        }
    }

    @Override
    public void onBannerSelected(View view, RecInfo recInfo) {

    }

    public void dismissMenu() {
        popupMenu.dismiss();
    }

    /**
     * The batch button is dimmed and made unclickable while the shelf has no items. The popup sits
     * 100dp left of the screen's right edge, just under the menu button. Example: screen 1080px at
     * density 3 gives x = 1080 - 300 = 780; a button at window y 60 with height 150 gives y = 210.
     */
    public void showMenu() {
        if (bookshelf != null) {
            if (bookshelf.getItemCount() == 0) {
                batchButton.setTextColor(0x55303030);
                batchButton.setClickable(false);
            } else {
                batchButton.setTextColor(0xff303030);
                batchButton.setClickable(true);
            }
            int pos[] = new int[2];
            menuButton.getLocationInWindow(pos);


            int xOffset = (int) (DensityUtil.screenWidth);
            int yOffset;
            yOffset = pos[1] + menuButton.getHeight();
            xOffset = xOffset - DensityUtil.dip2px(context, 100.0F);
            // The cloud item's label is reset to the same string resource on every open.
            cloudButton.setText(R.string.mb_book_shelf_popupmenu);
            popupMenu.showAtLocation(menuButton, Gravity.NO_GRAVITY, xOffset, yOffset);
        }
    }
}
