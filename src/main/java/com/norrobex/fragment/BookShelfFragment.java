/*
 * Builds and runs the bookshelf page. It sets up a top bar, a draggable grid with a banner header
 * and a "more" footer, a batch-delete bar and a mission strip. Book data comes from the
 * BookshelfSync singleton: loadData starts a sync, and the sync's onRefresh and onStatus callbacks
 * fill the adapter and update the sync indicator on the main thread. setEditMode switches between
 * drag mode and batch-selection mode, and the adapter's selection callbacks drive the top bar and
 * the bottom bar. Dragging an item to the delete area, or confirming a batch delete, goes through
 * deleteBook. checkDialogs shows the first-launch guides one at a time, and onDismissed links each
 * guide to the next.
 */
package com.norrobex.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build.VERSION;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norrobex.bookshelf.BookShelfBannerView;
import com.norrobex.bookshelf.BookShelfTopView;
import com.norrobex.bookshelf.BookshelfAddDialogLoader;
import com.norrobex.bookshelf.BookshelfAdapter;
import com.norrobex.bookshelf.BookshelfItem;
import com.norrobex.bookshelf.BookshelfSync;
import com.norrobex.bookshelf.DeleteBookDialog;
import com.norrobex.bookshelf.LoadBookShelfBookList;
import com.norrobex.bookshelf.SelectionListener;
import com.norrobex.bookshelf.ShelfMoreDialog;
import com.norrobex.bookshelf.SyncCallback;
import com.norrobex.db.BookDao;
import com.norrobex.guide.GuideDialog;
import com.norrobex.guide.GuideListener;
import com.norrobex.prefs.FirstLaunchGuide;
import com.norrobex.recharge.RechargeActivity;
import com.norrobex.stats.Analytics;
import com.norrobex.util2.AnimationUtil;
import com.norrobex.util2.DensityUtil;
import com.norrobex.util2.LogUtil;
import com.norrobex.util2.ToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinHelper;
import jb.activity.mbook.ui.widget.ShelfSlideMenuManager;
import jb.activity.mbook.utils.AppUtils;
import jb.activity.mbook.widget.supergridview.DragController;
import jb.activity.mbook.widget.supergridview.SuperGridView;

public class BookShelfFragment extends BaseFragment implements OnClickListener, BookShelfTopView.TopViewListener, SyncCallback, SelectionListener, BookShelfCallback, GuideListener, SuperGridView.OnItemDragListener {
	private BookFragmentActivity mainActivity;
	private BookshelfAdapter adapter = null;
	private SuperGridView gridView;

	public BookShelfBannerView bannerView = null;
	public View lastItemView = null;
	/**
	 * Exists only while in batch mode; it fills the grid slot the banner header leaves empty.
	 */
	private LinearLayout placeholderView = null;
	private LayoutParams placeholderParams = null;

	private Drawable selectedDrawable, deselectedDrawable;
	private Drawable confirmBg, cancelBg;

	private View shelfView = null;
	protected BookShelfTopView topView = null;
	/**
	 * True while a guide dialog is open, so checkDialogs never stacks a second one.
	 */
	protected boolean dialogShown = false;
	protected boolean refreshEnabled = true;

	private View batchBar;
	private Button deleteButton, cancelButton;

	private View missionLayout;
	private View missionPage;
	private View missionClose;

	/**
	 * The yyyyMMdd format lets isDateAfter compare days as plain integers, because a later day
	 * always gives a larger number.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

	private View parentView;// bookshlefView的父view

	boolean pendingFlag = false;

	private ShelfSlideMenuManager topMenuManager;

	/**
	 * createShelfView must run before topMenuManager is read and before the view is attached,
	 * because it also sets mainActivity, which checkDialogs uses later.
	 */
	public BookShelfFragment(BookFragmentActivity activity, ViewGroup group) {
		super(activity, group);
		parentView = group;
		rootView = createShelfView(activity);
		topMenuManager = activity.getSlideMenuController();
		if (group != null) {
			group.addView(rootView);
		}
	}

	@Override
	public void onShow() {
		checkDialogs();
	}

	/**
	 * The base createView returns null and its result is ignored. The returned view becomes
	 * rootView, and registering with BookshelfSync here routes its refresh and status callbacks to
	 * this object.
	 */
	protected View createShelfView(final BookFragmentActivity activity) {
		super.createView(activity);
		this.mainActivity = activity;
		LayoutInflater l = LayoutInflater.from(mainActivity);

		View v = l.inflate(R.layout.mb_book_shelf, null, false);

		topView = (BookShelfTopView) v.findViewById(R.id.topview);
		topView.setBookshelf(this);
		shelfView = v.findViewById(R.id.bookshelf);

		missionLayout = v.findViewById(R.id.rlly_mission);
		missionPage = v.findViewById(R.id.imv_mission_page);
		missionClose = v.findViewById(R.id.imv_mission_close);
		missionPage.setOnClickListener(this);
		missionClose.setOnClickListener(this);

		topView.setBookShelfTopViewListenser(this);
		topView.setBookShelfSlideTypeChangeCallback(this);

		gridView = (SuperGridView) v.findViewById(R.id.dragGridView);
		// Sets 6dp of padding on the sides, the dimension resource on top and 12dp on the bottom.
		gridView.setPadding(DensityUtil.dip2px(activity, 6.0f), (int) (activity.getResources().getDimension(R.dimen.bookshelf_gridView_padding_top)), DensityUtil.dip2px(activity, 6.0f), DensityUtil.dip2px(activity, 12.0f));
		batchBar = v.findViewById(R.id.bookshelf_batch_bottom);
		deleteButton = (Button) batchBar.findViewById(R.id.batch_delete);
		cancelButton = (Button) batchBar.findViewById(R.id.batch_cancel);
		cancelButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);

		lastItemView = l.inflate(R.layout.mb_bookshelf_last_item, null, false);
		lastItemView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Analytics.onEvent("shelf_more");
				new ShelfMoreDialog(activity).show();
			}
		});
		bannerView = new com.norrobex.bookshelf.BookShelfBannerView(mainActivity, null);
		bannerView.bindBookshelf(mainActivity, this);
		bannerView.setPadding(DensityUtil.dip2px(mainActivity, 0.0f), DensityUtil.dip2px(activity, 6.0f), DensityUtil.dip2px(mainActivity, 0.0f), DensityUtil.dip2px(activity, 6.0f));
		gridView.addHeaderItem(bannerView);
		gridView.addFooterItem(lastItemView);

		adapter = new com.norrobex.bookshelf.BookshelfAdapter(activity, gridView);
		adapter.setSelectionListener(this);
		// The adapter also serves as the scroll and item-click listener, and its scrolling flag is
		// read later by onKeyUp.
		gridView.setOnScrollListener(adapter);
		gridView.setOnItemClickListener(adapter);
		gridView.setOnItemClickListener(adapter);
		gridView.setAdapter(adapter);
		gridView.setDuration(180);
		gridView.setStartScale(1.2f);
		gridView.setAbsorbedScale(0.3f);
		gridView.setDragController(new DragController() {

			@Override
			public Bitmap createDragImage(View objectBeDraged) {
				// The drawing cache is copied into a new bitmap before it is destroyed, so the
				// drag image stays valid after the cache is freed.
				objectBeDraged.setDrawingCacheEnabled(true);
				Bitmap bitmap = Bitmap.createBitmap(objectBeDraged.getDrawingCache());
				objectBeDraged.destroyDrawingCache();
				return bitmap;
			}
		});
		gridView.setDeleteResource(R.drawable.mb_bookshelf_delete);
		gridView.setOnDragListener(this);
		gridView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});

		BookshelfSync.getInstance().setListener(this);
		topView.resetSettingMenu();

		return v;
	}

	@Override
	public void applyTheme() {
		super.applyTheme();
		shelfView.setBackgroundDrawable(SkinHelper.getShelfBackground(shelfView.getContext()));
		adapter.setDefaultCover(SkinHelper.getItemSkin(shelfView.getContext()));
		Drawable topDrawable = SkinHelper.getDotDrawable(activity);
		topView.setDotDrawable(topDrawable);
		Drawable banner = SkinHelper.getBannerMenuDrawable(bannerView.getContext());
		((ImageView) bannerView.getMenuView()).setImageDrawable(banner);

		Drawable top = SkinHelper.getTopBackground(topView.getContext());
		topView.setBackgroundDrawable(top);
		topView.setBatchTopBackgroud(top);
		selectedDrawable = SkinHelper.getAllSelectDrawable(topView.getContext());
		deselectedDrawable = SkinHelper.getAllDeselectDrawable(topView.getContext());
		topView.setAllSelect(selectedDrawable);
		confirmBg = SkinHelper.getButtonBackground(mainActivity);
		cancelBg = SkinHelper.getCancelButtonBackground(mainActivity);
		Drawable deleteBg = SkinHelper.getButtonBackground(mainActivity);
		Drawable cancelColor = SkinHelper.getCancelButtonBackground(mainActivity);
		deleteButton.setBackgroundDrawable(deleteBg);
		cancelButton.setBackgroundDrawable(cancelColor);
		cancelButton.setTextColor(SkinHelper.getCancelButtonTextColor(mainActivity));
	}

	/**
	 * At most one guide is shown per call, in this order: sign, shelf-more, long-press. It runs
	 * only with the slide menu closed, tab 0 current and no guide open. A guide's pending flag is
	 * cleared once it is shown, so each guide appears once, and onDismissed calls back here to
	 * show the next one.
	 */
	public void checkDialogs() {

		if (!topMenuManager.isMenuOpen() && mainActivity.getCurrentTabIndex() == 0 && !dialogShown && FirstLaunchGuide.getInstance().isSignGuidePending()) {
			GuideDialog.createSignGuide(mainActivity, this).show();
			dialogShown = true;
			FirstLaunchGuide.getInstance().setSignGuidePending(false);
		} else if (!topMenuManager.isMenuOpen() && mainActivity.getCurrentTabIndex() == 0 && !dialogShown && FirstLaunchGuide.getInstance().isShelfMoreGuidePending()) {
			GuideDialog.createShelfMoreGuide(mainActivity, this).show();
			dialogShown = true;
			FirstLaunchGuide.getInstance().setShelfMoreGuidePending(false);
		} else if (!topMenuManager.isMenuOpen() && mainActivity.getCurrentTabIndex() == 0 && !dialogShown && FirstLaunchGuide.getInstance().isLongpressGuidePending()) {
			GuideDialog.createShelfLongpressGuide(mainActivity, this).show();
			dialogShown = true;
			FirstLaunchGuide.getInstance().setLongpressGuidePending(false);
		}
	}

	public boolean isEditMode() {
		return gridView != null ? gridView.isDragMode() : false;
	}

	public int getItemCount() {
		return adapter.getCount();
	}

	/**
	 * The mission strip is refreshed on every resume. Syncing and reloading the banner are skipped
	 * during batch mode so that the selection stays untouched; any running sync is finished before
	 * a new one starts.
	 */
	private void loadData() {
		LogUtil.log("书架优化", ":LoadData");
		missionLayout.setVisibility(isMissionAvailable() ? View.VISIBLE : View.GONE);
		if (!isEditing()) {
			BookshelfSync.getInstance().finishSync(true);
			BookshelfSync.getInstance().startSync(mainActivity, false);
			bannerView.loadBanner(true);
			BookshelfAddDialogLoader.getInstance();
		}
	}

	public void setBannerEnabled(boolean enabled) {
		if (bannerView != null)
			bannerView.loadBanner(enabled);
	}

	@Override
	public void onResume() {
		super.onResume();
		loadData();
	}

	@Override
	public void onMultiManageClick() {
		setEditMode(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && adapter != null && adapter.isSelectionMode()) {
			setEditMode(false);
			return true;
		}
		return false;
	}

	/**
	 * Once set, setEditMode no longer adds the banner back when batch mode ends.
	 */
	private boolean bannerRemoved = false;
	public void removeBanner() {
		bannerRemoved = true;
		gridView.removeHeaderItem(bannerView);
	}

	/**
	 * The header, spacer and footer change only when the mode actually changes, and
	 * adapter.setSelectionMode runs last so the isSelectionMode checks still see the old mode.
	 * Entering batch mode swaps the banner for a 48dp spacer and hides the footer with INVISIBLE,
	 * which keeps its space.
	 */
	public void setEditMode(boolean editMode) {
		if (adapter != null) {
			if (editMode && !adapter.isSelectionMode()) {
				topView.enterBatchMode();
				gridView.setDragable(false);
				gridView.removeHeaderItem(bannerView);
				placeholderView = new LinearLayout(mainActivity);
				if (placeholderParams == null) {
					placeholderParams = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mainActivity, 48.0f));
				}
				placeholderView.setLayoutParams(placeholderParams);
				gridView.addSpacerItem(placeholderView);
				lastItemView.setVisibility(View.INVISIBLE);
			} else if (!editMode && adapter.isSelectionMode()) {
				topView.exitBatchMode();
				gridView.setDragable(true);
				if (!bannerRemoved)
					gridView.addHeaderItem(bannerView);
				if (placeholderView != null) {
					gridView.removeSpacerItem(placeholderView);
					placeholderView = null;
				}
				lastItemView.setVisibility(View.VISIBLE);
			}
			adapter.setSelectionMode(editMode);
		}
	}

	public boolean isEditing() {
		return adapter != null ? adapter.isSelectionMode() : false;
	}


	/**
	 * The menu key returns true in every branch, so it is consumed even while scrolling or
	 * editing. When the menu is closed and the grid is idle, the grid jumps to the top and the
	 * banner menu is shown 100 ms later.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (topMenuManager.isMenuOpen()) {
				topMenuManager.getSlideMenu().closeMenu();
			}else if (!adapter.scrolling && !isEditing()) {
				gridView.setSelection(0);
				bannerView.postDelayed(new Runnable() {
					@Override
					public void run() {
						bannerView.showMenu();
					}
				}, 100);
			}else if(adapter.scrolling || isEditing()){
			}
			return true;
		}
		return false;
	}

	@Override
	public int getPageId() {
		return -88;
	}

	/**
	 * Opens the slide menu only when the activity's exitEnabled flag is set and the menu is not
	 * already open.
	 */
	@Override
	public void onSlideMenuClick() {
		if (activity != null && ((BookFragmentActivity) activity).exitEnabled) {
			if (!topMenuManager.isMenuOpen()){
				topMenuManager.getSlideMenu().openMenu();
			}
		}
	}

	/**
	 * Types 6 and 7 are only hidden through AppUtils, with 6 mapped to 1 and 7 to 2. Other books
	 * lose their shelf flag. A serial book is also marked for upload, and when isDelete is true
	 * its cache is cleared; for other books the local file is deleted instead, unless the path is
	 * null or empty.
	 */
	private void deleteBook(BookshelfItem book, boolean isDelete) {
		if (book.getType() != 6 && book.getType() != 7) {
			int bookid = book.getBookId();
			BookDao.getInstance().removeShelfFlag(book.getSourceId());
			boolean isSerial = book.isSerial();
			if (isSerial)
				BookshelfSync.getInstance().setUploadNetBook(true);
			if (isDelete) {
				if (isSerial)
					BookshelfSync.getInstance().clearCache(mainActivity, bookid);
				else {
					String path = book.getFilePath();
					if (path != null && !path.equals("")) {
						File file = new File(path);
						file.delete();
					}
				}
			}
		} else {
			AppUtils.hideSpecialBook(mainActivity, book.getType() == 6 ? 1 : 2);
		}
	}

	@Override
	public void onBatchBackClick() {
		setEditMode(false);
	}

	@Override
	public void onBatchSelectClick() {
		if (adapter != null) {
			adapter.toggleSelectAll();
		}
	}

	/**
	 * With everything selected, the top icon switches to the deselect image, and the bottom bar is
	 * animated in if it was hidden.
	 */
	@Override
	public void onAllSelected() {
		topView.setAllSelect(deselectedDrawable);
		deleteButton.setText(R.string.bookshelffragment_1);
		if (batchBar.getVisibility() != View.VISIBLE) {
			batchBar.setVisibility(View.VISIBLE);
			AnimationUtil.animateIn(batchBar);
		}
	}

	/**
	 * With nothing selected, the bottom bar is animated out and then set to GONE.
	 */
	@Override
	public void onNoneSelected() {
		topView.setAllSelect(selectedDrawable);
		deleteButton.setText(R.string.bookshelffragment_2);
		if (batchBar.getVisibility() == View.VISIBLE) {
			AnimationUtil.animateOut(batchBar);
			batchBar.setVisibility(View.GONE);
		}
	}

	/**
	 * The button text wraps the count in two strings; for example, a count of 3 gives the first
	 * string, then 3, then the second string.
	 */
	@Override
	public void onSelectedCountChanged(int selectionCount) {
		topView.setAllSelect(selectedDrawable);
		deleteButton.setText(deleteButton.getResources().getString(R.string.bookshelffragment_3) + selectionCount
				+ deleteButton.getResources().getString(R.string.bookshelffragment_4));
		if (batchBar.getVisibility() != View.VISIBLE) {
			batchBar.setVisibility(View.VISIBLE);
			AnimationUtil.animateIn(batchBar);
		}
	}

	/**
	 * The batch dialog is created once and reused. On confirm it deletes each item from
	 * adapter.getItems() that reports isLoaded, finishes the sync and leaves batch mode.
	 */
	@Override
	public void onClick(View v) {
		if (v == deleteButton) {
			if (deleteDialog == null) {
				deleteDialog = new DeleteBookDialog(mainActivity,
						null,
						mainActivity.getString(R.string.bookshelffragment_5),
						confirmBg,
						cancelBg) {

					@Override
					protected void onConfirm(boolean isDelete) {
						super.onConfirm(isDelete);
						List<BookshelfItem> selections = adapter.getItems();
						for (BookshelfItem book : selections) {
							if (book.isLoaded())
								deleteBook(book, isDelete);
						}
						BookshelfSync.getInstance().finishSync(true);
						setEditMode(false);
					}

					@Override
					public void onCancel() {
						super.onCancel();
					}
				};
			}
			deleteDialog.show();
		} else if (v == cancelButton) {
			setEditMode(false);
		} else if (v == missionPage) {
			openRecharge();
		} else if (v == missionClose) {
			// Storing "1_" plus today's date hides the mission strip until isMissionAvailable sees
			// a later day.
			AppUtils.setMissionStatus(mainActivity, "1_" + sdf.format(new Date(System.currentTimeMillis())));
			missionLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Subtracting the first wrapped adapter position turns the grid position into an adapter
	 * index; for example, grid position 3 with one header becomes index 2. Types 6 and 7 are
	 * removed without a dialog. Other books get a new dialog on each drag, with its checkbox
	 * pre-checked, and cancelling it ends the drag without removing anything.
	 */
	@Override
	public void onItemDrag(final int fromPosition, int toPosition, final SuperGridView.DragItemHelper dragHelper) {
		final BookshelfItem item = adapter.getItems().get(fromPosition - gridView.getFristWrappedAdapterItemPosition());
		if (item.getType() == 6 || item.getType() == 7) {
			AppUtils.hideSpecialBook(mainActivity, item.getType() == 6 ? 1 : 2);
			// SDK levels 11 and below remove the item without the animation.
			if (VERSION.SDK_INT <= 11) {
				dragHelper.removeWithoutAnimation();
			} else {
				dragHelper.removeWithAnimation();
			}
			BookshelfSync.getInstance().finishSync(true);
			dragHelper.finishDrag();
		} else {

			dragDialog = new DeleteBookDialog(mainActivity,
					mainActivity.getString(R.string.bookshelffragment_6),
					mainActivity.getString(R.string.bookshelffragment_5),
					confirmBg,
					cancelBg) {

				@Override
				protected void onConfirm(boolean isDelete) {
					super.onConfirm(isDelete);
					if (VERSION.SDK_INT <= 11) {
						dragHelper.removeWithoutAnimation();
					} else {
						dragHelper.removeWithAnimation();
					}
					deleteBook(item, isDelete);
					BookshelfSync.getInstance().finishSync(true);
				}

				@Override
				protected void onCancel() {
					super.onCancel();
					dragHelper.finishDrag();
				}
			};

			dragDialog.setChecked(true);
			dragDialog.show();
		}
	}

	@Override
	public void onDismissed() {
		dialogShown = false;
		checkDialogs();
	}

	/**
	 * The sync may call this from another thread, so the adapter update is posted to the UI
	 * thread, and the loaded list is then handed to LoadBookShelfBookList.
	 */
	@Override
	public void onRefresh() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				List<BookshelfItem> books = BookshelfSync.getInstance().getItems();
				adapter.setItems(books);
				LoadBookShelfBookList loadDir = new LoadBookShelfBookList(adapter.getItems(), adapter, mainActivity);
				loadDir.load();
			}
		});
	}

	/**
	 * Passes the status to the main-looper handler and attaches the message text only when it is
	 * non-empty.
	 */
	@Override
	public void onStatus(int type, String message) {
		if (message != null && !message.equals("")) {
			Message msg = new Message();
			msg.what = type;
			msg.obj = message;
			messageHandler.sendMessage(msg);
		} else {
			messageHandler.sendEmptyMessage(type);
		}
	}

	protected void openRecharge() {
		Intent intent = new Intent(mainActivity, RechargeActivity.class);
		intent.putExtra(RechargeActivity.EXTRA_URL, "https://pay.example/front/webApp/task/task.html");
		mainActivity.startActivity(intent);
	}

	/**
	 * Status 1 finishes the sync and hides the sync indicator, status 0 shows it, and status 2
	 * shows the attached text as a toast; other codes are ignored.
	 */
	private Handler messageHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				BookshelfSync.getInstance().finishSync(true);
				topView.setSyncVisibility(View.GONE);
			} else if (msg.what == 0) {
				topView.setSyncVisibility(View.VISIBLE);
			} else if (msg.what == 2) {
				if (msg.obj != null && msg.obj instanceof String) {
					String str = (String) msg.obj;
					ToastUtil.show(mainActivity, str);
				}
			}
		}
	};

	DeleteBookDialog deleteDialog = null;

	/**
	 * The stored status has the form flag_date. An empty status or flag "0" means the mission is
	 * available. Any other flag hides it until a later day; on that day the status is rewritten as
	 * "0_" plus today, so later checks return early.
	 */
	protected boolean isMissionAvailable() {
		String status = AppUtils.getMissionStatus(mainActivity);
		String[] params;
		if (!TextUtils.isEmpty(status)) {
			LogUtil.log("mission_func", "mission_status : " + status);
			params = status.split("_");
			if (params[0].equalsIgnoreCase("0")) {
				return true;
			} else {
				String now_date = sdf.format(new Date(System.currentTimeMillis()));
				if (isDateAfter(params[1], now_date)) {
					// 不是同一天了，即日期不相等
					AppUtils.setMissionStatus(mainActivity, "0_" + now_date);
					return true;
				}
			}
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Both strings are parsed as yyyyMMdd integers, so a non-numeric value throws
	 * NumberFormatException, and an empty old date returns false. For example, yesterday's value
	 * followed by today's gives a positive difference and returns true, while the same day gives
	 * false.
	 */
	protected boolean isDateAfter(String old_date, String now_date) {
		if (!TextUtils.isEmpty(old_date)) {
			int old_date_value = Integer.parseInt(old_date);
			int now_date_value = Integer.parseInt(now_date);
			LogUtil.log("mission_func", "old_date_value : " + old_date_value + "\nnow_date_value : " + now_date_value);
			if (now_date_value - old_date_value > 0) {
				return true;
			}
		}
		return false;
	}

	DeleteBookDialog dragDialog = null;

	/**
	 * Redraws the grid from the adapter's current items without starting a sync.
	 */
	public void refreshList() {
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}
}
