/*
 * Runs the app's main screen: five tabs (bookshelf, recommendation, found, category and account),
 * each a BaseFragment built on first use into one shared container and shown one at a time.
 * onCreate wires up the tab bar and slide menu and routes any launch link or file URI.
 * initMainContent then builds the shelf, picks the first tab from local records and registers the
 * receivers, timer and service binding that onDestroy releases. Broadcasts and RxBus events update
 * the red dots, slide menu, shelf and user info, and some of them set pendingRefresh so that
 * onResume refreshes later. Back presses go to the current fragment first, then open the slide
 * menu, and a second press within two seconds exits the process.
 */
package com.norrobex.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import com.norrobex.AppConfig;
import com.norrobex.BaseActivity;
import com.norrobex.appcenter.InstallReceiver;
import com.norrobex.bookshelf.BookshelfItem;
import com.norrobex.bookshelf.BookshelfSync;
import com.norrobex.db.BookDao;
import com.norrobex.db.BookRecord;
import com.norrobex.download.DownloadListener;
import com.norrobex.download.DownloadTask;
import com.norrobex.download.DownloadTaskRegistry;
import com.norrobex.fullscreenad.FullscreenAdManager;
import com.norrobex.goaccount.GoAccountManager;
import com.norrobex.govirtual.GoVirtualLauncher;
import com.norrobex.govirtual.GoVirtualTipDialog;
import com.norrobex.help.HelpActivity;
import com.norrobex.introduction.BookIntroductionActivity;
import com.norrobex.protocol.CodeChecker;
import com.norrobex.protocol.ProtocolRouter;
import com.norrobex.protocol.control.dataControl.DcRecList;
import com.norrobex.protocol.control.dataControl.ReadStatistics;
import com.norrobex.protocol.data.UserInfo;
import com.norrobex.readpage.BookReadActivity;
import com.norrobex.recom.RecomDataListener;
import com.norrobex.recom.RecomFragment;
import com.norrobex.search.SearchManager;
import com.norrobex.start.StartState;
import com.norrobex.start.StartTaskManager;
import com.norrobex.stats.Analytics;
import com.norrobex.topic.BookTopicItemActivity;
import com.norrobex.typeface.TypefaceManager;
import com.norrobex.update.VersionUpdateChecker;
import com.norrobex.user.AccountRequests;
import com.norrobex.user2.RequestCallback;
import com.norrobex.user2.UserInfoManager;
import com.norrobex.util2.ActivityStats;
import com.norrobex.util2.InputUtil;
import com.norrobex.util2.IntentUtils;
import com.norrobex.util2.LogRecorder;
import com.norrobex.util2.ToastUtil;
import com.norrobex.view.HorizonScrollLayout;
import com.jb.chapter.ChapterDownloadManager;
import com.jb.book.render.BookSource;
import com.jb.data.shelf.local.ShelfCache;
import com.jiubang.statistics.agent.StatisticsAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

import jb.activity.mbook.R;
import jb.activity.mbook.ViewFactory.CacheChecker;
import jb.activity.mbook.bag.misc.EmptyMarkerA;
import jb.activity.mbook.bag.misc.EmptyMarkerB;
import jb.activity.mbook.bag.misc.EmptyMarkerC;
import jb.activity.mbook.bag.misc.FlagHolder;
import jb.activity.mbook.business.bookstore.BookstoreTabs;
import jb.activity.mbook.business.login.UserLoginActivity;
import jb.activity.mbook.business.push.InformService;
import jb.activity.mbook.cache.RxBus;
import jb.activity.mbook.mvp.SignInPresenterImpl;
import jb.activity.mbook.pop_dialog.MultiPurposeDialogTask;
import jb.activity.mbook.ui.account.AccountFragment;
import jb.activity.mbook.ui.widget.ShelfSlideMenuManager;
import jb.activity.mbook.ui.widget.slideview.SlideMenu;
import jb.activity.mbook.utils.AppUtils;
import jb.activity.mbook.utils.ContextHelper;
import jb.activity.mbook.utils.StatusBarUtil;
import jb.activity.mbook.utils.ThemeUtil;
import jb.activity.mbook.utils.UriRouter;
import jb.activity.mbook.utils.log.AppLogger;

/**
 * 主界面 5个fragment专用
 */
public class BookFragmentActivity extends BaseActivity implements RequestCallback,
		RecomDataListener, HorizonScrollLayout.OnScrollPageListener, HorizonScrollLayout.ScrollChecker,
		StatisticsAgent.PageIdProvider,BookstoreTabs.OnTabSelectedListener{
	/**
	 * Holds this so anonymous listeners and receivers below can pass the activity without writing
	 * BookFragmentActivity.this.
	 */
	private BookFragmentActivity activity = this;
	private ShelfSlideMenuManager slideMenuController;
	private CacheChecker viewFactory;

	/**
	 * The found dot shows while the dot id from recommendation data is not yet cached. The account
	 * dot follows the bus FlagHolder event or the daily VIP check.
	 */
	private ImageView foundDot;
	private ImageView accountDot;
	/**
	 * Dot id of the last style-123 entry seen by onDataLoaded. It stays null until such an entry
	 * arrives, and onTabSelected passes it to hideDotIfRead when the found tab opens.
	 */
	String foundDotKey;

	private BookShelfFragment bookShelfFragment = null;
	/**
	 * The fragment now shown. onResume, key handling, dialogs and getPageId all go through it.
	 */
	private BaseFragment currentFragment = null;
	private RecomFragment recomFragment = null;
	private RecomFragment categoryFragment = null;
	private RecomFragment foundFragment = null;
	private AccountFragment  mineFragment = null;
	/**
	 * Holds only fragments already built, in build order. showOnlyFragment walks this list, so a
	 * fragment missing from it is never shown or hidden.
	 */
	private List<BaseFragment> fragments = new ArrayList<BaseFragment>();

	private InstallReceiver installReceiver = null;

	private BookstoreTabs tabBar;

	private BroadcastReceiver actionReceiver;

	private Handler handler = new Handler();

	/**
	 * When false, back presses and the bus open-menu event no longer open the slide menu.
	 */
	protected boolean exitEnabled = true;

	/**
	 * Created only after the first launch. On a first run it stays null, and onNewIntent skips the
	 * version check.
	 */
	private VersionUpdateChecker startupTask;

	/**
	 * Set by a purchase broadcast or a lazy user-info change. onResume consumes it with one
	 * user-info refresh and then clears it.
	 */
	private boolean pendingRefresh = false;

	private View overlayView; // 用于在status bar构造背景

	private CompositeDisposable disposables;

	/**
	 * Time of the last back press that opened the menu or showed the exit toast. A later back
	 * press within 2000 ms of it exits.
	 */
	private long lastBackPressTime;

	/** The push inform service, bound while the main screen that started it lives. */
	private ServiceConnection informConnection = null;

	/**
	 * Runs a MultiPurposeDialogTask every 60 s after a first delay of 60 s. onDestroy cancels it.
	 */
	private Timer dialogTimer = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_book_fragment_activity);
		slideMenuController = new ShelfSlideMenuManager(this);
		slideMenuController.applySkin();
		// The tab bar and its listener must exist before initMainContent, because loadLocalBooks
		// switches tabs through onTabSelected and tabBar.selectTab.
		tabBar = new BookstoreTabs(findViewById(R.id.bookstore_llyt_tabbar));
		tabBar.setListener(activity);
		defaultSetupEnabled = false;

		initTheme();
		// Both calls read getIntent(). The first may open a link, reader, introduction or topic;
		// the second hands the data URI to UriRouter. The second runs even when the first has
		// already handled the launch.
		handleStartUri();
		handleLaunchIntent(getIntent());

		foundDot = (ImageView) findViewById(R.id.bookstore_iv_found_dot);
		accountDot = (ImageView) findViewById(R.id.bookstore_iv_account_dot);

		// Builds the shelf, chooses the starting tab and registers receivers, the timer and the
		// service binding.
		initMainContent();

		// A dark view used by StatusBarUtil as a status bar mask. It is applied here with false
		// and again with true in night mode.
		overlayView = new View(this);
		overlayView.setBackgroundColor(getResources().getColor(R.color._B5000000));
		StatusBarUtil.applyMask(this, overlayView, false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A fresh CompositeDisposable is made on each start and cleared in onStop, so bus events
		// are handled only between onStart and onStop. Delivery is on the main thread because
		// every branch touches views.
		disposables = new CompositeDisposable();
		Flowable<Object> obs = RxBus.getInstance().observe().share();
		disposables.add(obs.observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
			@Override public void accept(Object event) throws Exception {
				AppLogger.debug("i am on the way ++++++++++++");
				// Event routing: FlagHolder sets the account dot, and ReadStatistics goes to the
				// slide menu and also to the account tab when it is current. EmptyMarkerB opens
				// the menu unless exit is disabled or the menu is already open. EmptyMarkerC
				// enables the shelf banner, and EmptyMarkerA opens the free-books screen.
				if (event instanceof FlagHolder) {
					setAccountDotVisible(((FlagHolder) event).enabled);
				} else if (event instanceof ReadStatistics) {
					slideMenuController.setStatistics((ReadStatistics) event);
					if (currentFragment instanceof AccountFragment) {
						((AccountFragment)currentFragment).showResult((ReadStatistics)event);
					}
				} else if (event instanceof EmptyMarkerB) {
					if (exitEnabled && ! slideMenuController.isMenuOpen()) {
						slideMenuController.getSlideMenu().openMenu();
					}
				} else if (event instanceof EmptyMarkerC) {
					if (bookShelfFragment != null) {
						AppLogger.debug("Sign event>>>>Rxbus");
						bookShelfFragment.setBannerEnabled(true);
					}
				} else if (event instanceof EmptyMarkerA) {
					ContextHelper.openFreeBooks(BookFragmentActivity.this);
				}
			}
		}));
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Disposes the bus subscription made in onStart.
		disposables.clear();
	}

	private void initMainContent() {
		viewFactory = CacheChecker.getInstance();
		// The shelf is built once, straight into the lyBookCity container, and made current before
		// loadLocalBooks picks a tab.
		if (bookShelfFragment == null) {
			createBookShelfFragment((ViewGroup) findViewById(R.id.lyBookCity));
			fragments.add(bookShelfFragment);
			currentFragment = bookShelfFragment;
		}

		applySkin(); // 恢复皮肤设置
		tabBar.setViewVisibility(View.VISIBLE);
		TypefaceManager.getInstance().loadTypeface();

		// Switches to the shelf or the recommendation tab, which builds that fragment if needed.
		loadLocalBooks();

		// Register receivers
		registerActionReceivers();
		registerInstallReceiver();

		// On the first launch the count goes to 1 and is saved, a toast shows and the login screen
		// opens. The whole else branch is skipped: message request, version check, dialog timer,
		// service binding and user-info listener. That is why onDestroy checks those fields for
		// null.
		if(StartState.launchCount==0){
			AppLogger.debug("mlgb");
			StartState.launchCount++;
			AppConfig.save();
			ToastUtil.show(this, getString(R.string.bookfragmentactivity_1));
			Intent intent = new Intent(this, UserLoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}else{
			initUserMessageHandler();

			startupTask = new VersionUpdateChecker(this, false);
			startupTask.checkVersion();
			if(AppConfig.showGoVirtualTip){
				final GoVirtualTipDialog tipDialog=new GoVirtualTipDialog(activity
						,R.string.GOVirtual_tip_remind_later,R.string.GOVirtual_tips_speed_up);
				tipDialog.setListener(new GoVirtualTipDialog.Listener(){
					@Override
					public void onConfirm(){
						new GoVirtualLauncher().launch(activity);
						tipDialog.dismiss();
					}
					@Override
					public void onCancel(){
						tipDialog.cancel();
					}
				});
				tipDialog.show();
			}

			dialogTimer = new Timer();
			dialogTimer.schedule(new MultiPurposeDialogTask(this), 60 * 1000, 60 * 1000);
			// Both callbacks are empty. The binding only keeps InformService running under
			// BIND_AUTO_CREATE until unbindService in onDestroy.
			informConnection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {
				}
			};
			bindService(new Intent(this, InformService.class), informConnection, BIND_AUTO_CREATE);

			UserInfoManager.getInstance().addListener(this);
			// Refreshes user info only when a non-empty user id is stored.
			if (AppConfig.getUserId()!=null && AppConfig.getUserId().length()>0) //已经登录的情况下 每次出来尝试刷新用户信息
				UserInfoManager.getInstance().requestRefresh(false, AppUtils.getAccountId(this));
		}


	}

	protected void handleLaunchIntent(Intent intent){
		// A null intent is ignored. A null data URI is still passed to UriRouter.
		if(intent!=null){
			Uri uri = intent.getData();
			UriRouter.getInstance().handle(this, uri);
		}
	}

	@Override
	protected void applySkin() {
		super.applySkin();

		tabBar.applySkin();
		slideMenuController.applySkin();

		// Only fragments already built are themed here. The others get applyTheme when their
		// create method runs.
		if (bookShelfFragment!=null) {
			bookShelfFragment.applyTheme();
		}
		if (recomFragment!=null) {
			recomFragment.applyTheme();
		}
		if (foundFragment!=null) {
			foundFragment.applyTheme();
		}
		if (categoryFragment!=null) {
			categoryFragment.applyTheme();
		}
		if (mineFragment!=null) {
			mineFragment.applyTheme();
		}
	}

	@Override
	protected void applyNightMode() {
		super.applyNightMode();
		// Reapplies the status bar mask built in onCreate, this time with true.
		StatusBarUtil.applyMask(this, overlayView, true);
	}

	/**
	 * 初始化书架Fragment
	 */
	private void createBookShelfFragment(ViewGroup container) {
		bookShelfFragment = new BookShelfFragment(activity, container);
		ThemeUtil.applyTopView(activity, bookShelfFragment.getRootView().findViewById(R.id.topview));
		bookShelfFragment.applyTheme();
	}

	/**
	 * 初始化推荐Fragment
	 */
	private void createRecomFragment(ViewGroup container) {
		// The ids 4631 here, 4480 for category and 4628 for found are passed to RecomFragment as
		// they stand. Each tab passes this as its data listener, so onDataLoaded receives every
		// tab's results.
		recomFragment = new RecomFragment(activity, container, 4631,
				this);
		recomFragment.getTopView().setCenterTitle(R.string.mb_tab_bottom_view_1);
		ThemeUtil.applyTopView(activity, recomFragment.getRootView().findViewById(R.id.topview));
		recomFragment.applyTheme();
	}

	/**
	 * 初始化分类Fragment
	 */
	private void createCategoryFragment(ViewGroup container) {
		categoryFragment = new RecomFragment(activity, container,
				4480, this);
		categoryFragment.getTopView().setCenterTitle(R.string.mb_tab_bottom_view_3);
		ThemeUtil.applyTopView(activity, categoryFragment.getRootView().findViewById(R.id.topview));
		categoryFragment.applyTheme();
	}


	/**
	 * 初始化发现Fragment
	 */
	private void createFoundFragment(ViewGroup container) {
		foundFragment = new RecomFragment(activity, container,
				4628, this);
		foundFragment.getTopView().setCenterTitle(R.string.mb_tab_bottom_view_6);
		ThemeUtil.applyTopView(activity, foundFragment.getRootView().findViewById(R.id.topview));
		foundFragment.applyTheme();
	}

	/**
	 * 初始化我的Fragment
	 */
	private void createMineFragment(ViewGroup container){
		mineFragment = new AccountFragment (activity, container);
		ThemeUtil.applyTopView(activity, mineFragment.getRootView().findViewById(R.id.topview));
		mineFragment.applyTheme();
	}


	/**
	 * 解析启动intent中的链接和uri
	 *
	 * @return 是否已处理
	 */
	private boolean handleStartUri() {
		Intent intent = getIntent();
		if (intent != null) {
			// An href extra beats every other launch source and is routed through ProtocolRouter.
			String toHref = intent.getStringExtra("start_intent_href");
			if (toHref != null && toHref.length() > 0) {
				ProtocolRouter.handleLink(this, null, toHref, 0);
				return true;
			}
		}
		if (intent != null
				&& intent.getData() != null) {
			try {
				Uri uri = intent.getData();
				// Each id stays 0 unless the full URI text contains its marker. openTarget then
				// checks them in a fixed order: book read, local file, introduction, topic,
				// activity.
				int bookId = parseIdFromUri(uri, "://store/book/read");
				int bookIntroId = parseIdFromUri(uri, "://store/book/info");
				int topicId = parseIdFromUri(uri, "://store/book/special");
				int activityId = parseIdFromUri(uri, "://store/activity");
				// Treats the URI path as a local file. A missing file, a directory or an unknown
				// format gives null.
				BookRecord bookRecord = parseBookFromUri(intent.getData());
				return openTarget(bookId, bookIntroId, topicId, activityId,
						bookRecord);
			} catch (Exception e) {
				// A non-numeric last path segment, or a file name without a dot, throws before
				// openTarget runs. The launch then counts as unhandled and falls through to the
				// sgl check.
				e.printStackTrace();
			}
		}
		// On the sgl channel, the shelf sync is finished and, when exactly one item remains, that
		// book opens directly.
		if ("sgl".equals(AppConfig.getChannel())) {
			BookshelfSync sync = BookshelfSync.getInstance();
			sync.finishSync(true);
			if (sync.getCount() == 1) {
				List<BookshelfItem> items = sync.getItems();
				sync.openBook(activity, items.get(0));
				return true;
			}
		}
		return false;
	}


	@Override
	public void onResume() {
		super.onResume();
		// The shelf resumes even when another tab is showing. Full-screen ad slot 1 is tried only
		// when no shelf dialog, edit or open menu is in the way.
		if(bookShelfFragment!=null){
			bookShelfFragment.onResume();
			if (! bookShelfFragment.dialogShown && ! bookShelfFragment.isEditing() && ! slideMenuController.isMenuOpen()) {
				FullscreenAdManager.getInstance().tryShow(activity, 1);
			}
		}
		if(currentFragment!=null){
			// Re-shows the current fragment, which calls its onResume and onShow. On the shelf tab
			// this is a second onResume after the one above.
			showOnlyFragment(currentFragment);
			if(tabBar.getSelectedIndex() == 0){
				FullscreenAdManager.getInstance().tryShow(activity, 2);
			}
		}

		// Update now only when this activity restore
		if (pendingRefresh) {
			// The go channel skips this refresh and syncs GoAccountManager observers instead, just
			// below. The flag is cleared either way.
			if (! AppConfig.getChannel().equals("go")) {
				UserInfoManager.getInstance().requestRefresh(false, AppUtils.getAccountId(activity));
			}
			pendingRefresh = false;
		}
		if(AppConfig.getChannel().equals("go")){
			GoAccountManager.getInstance((Context) this).syncObservers();
		}
	}

	protected void registerActionReceivers() {
		// One receiver serves every action below. Each filter is registered separately, and the
		// single unregisterReceiver in onDestroy removes them all.
		IntentFilter bookFilter = new IntentFilter();
		bookFilter.addAction("action_msgcount");
		IntentFilter versionFilter = new IntentFilter();
		versionFilter.addAction("action_version_update");
		IntentFilter msgFilter = new IntentFilter();
		msgFilter.addAction("action_ggnum_chg");
		IntentFilter networkFilter = new IntentFilter();
		networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		IntentFilter slideMsgFilter = new IntentFilter();
		slideMsgFilter.addAction("action_slidemeu_msg_change");
		IntentFilter slideMsgReget = new IntentFilter();
		slideMsgReget.addAction("action_slidemeu_msg_change_reget");
		IntentFilter buyFilter = new IntentFilter();
		buyFilter.addAction("broadcast_buy");
		IntentFilter slideUpdateAppFilter = new IntentFilter();
		slideUpdateAppFilter.addAction("action_slidemeu_update_app");
		IntentFilter slideSignFilter = new IntentFilter();
		slideSignFilter.addAction("action_slidemeu_sign_ischang");
		IntentFilter userInfoFilter = new IntentFilter();
		userInfoFilter.addAction("action_userinfo_ischange");
		IntentFilter i1 = new IntentFilter("com.gau.account.TOKEN_INVALID");
		IntentFilter i2 = new IntentFilter("com.gau.account.INFO_CHANGED");
		IntentFilter i3 = new IntentFilter("com.gau.account.action.LOGOUT");
		IntentFilter i4 = new IntentFilter("com.gau.account.action.LOAD_DATA_SUCCESS");
		actionReceiver = new BroadcastReceiver() {
			@SuppressWarnings("deprecation")
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("action_msgcount".equals(action)) {
					if (bookShelfFragment!=null && bookShelfFragment.topView != null) {
						bookShelfFragment.topView.sendSlideMenuRefresh();
					}
				} else if ("action_version_update"
						.equals(action)) {
					if (slideMenuController != null) {
						boolean isNewVersion = intent.getBooleanExtra(
								"isNew", false);
						slideMenuController.showNewVersionTip(isNewVersion);
					}
				} else if ("action_ggnum_chg".equals(action)) {
					// An old id that is missing, empty or different from the stored user id means
					// the account changed. In that case the shelf upload is flagged, chapter
					// downloads stop, the shelf reloads, user info refreshes (not on go) and the
					// message request is sent again. The same id does nothing.
					final String oldggnum = intent.getStringExtra("oldggnum");
					if (oldggnum == null || oldggnum.length() == 0
							|| !oldggnum.equals(AppConfig.getUserId())) {
						BookshelfSync.setUploadFlag(true);
						ChapterDownloadManager.getInstance().stopDownload();
						if(bookShelfFragment!=null)
							bookShelfFragment.onResume();
						if (! AppConfig.getChannel().equals("go")) {
							UserInfoManager.getInstance().requestRefresh(false, AppUtils.getAccountId(activity));
						}
						initUserMessageHandler();
					}
				} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
					// Acts only when mobile or Wi-Fi is connected, so a disconnect broadcast has
					// no effect.
					ConnectivityManager mg = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
					NetworkInfo info1 = mg.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					NetworkInfo info2 = mg.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if ((info1 != null && info1.isConnected())
							|| (info2 != null && info2.isConnected())) { // 当GPRS或者WIFI接上之后
						StartTaskManager.getInstance(BookFragmentActivity.this).runTasks(false);
						ChapterDownloadManager.getInstance().startWork();
						if (AppConfig.getChannel().equals("go")) {
							GoAccountManager.getInstance((Context) activity).refreshAccount();
						} else {
							UserInfoManager.getInstance().requestRefresh(false, AppUtils.getAccountId(activity));
						}
					}
				} else if ("action_slidemeu_msg_change"
						.equals(action)) {
					if (bookShelfFragment!=null && bookShelfFragment.topView != null) {
						// 更新消息提示
						boolean value = intent.getBooleanExtra("isNew", false);
						bookShelfFragment.topView.setNewMsgVisible(value);
					}
				} else if ("action_slidemeu_sign_ischang"
						.equals(action)) {
					if (slideMenuController != null) {
						// 更新签到状态
						slideMenuController.getMenuView().refresh();
					}
				} else if ("action_slidemeu_update_app"
						.equals(action)) {
					if (bookShelfFragment!=null &&  bookShelfFragment.topView != null) {
						// Starts the update download from the url extra, but only when the shelf
						// top bar exists.
						startAppDownload(intent.getStringExtra("update_url"));
					}
				} else if ("action_slidemeu_msg_change_reget"
						.equals(action)) { // 重新请求消息
					if (slideMenuController != null) {
						slideMenuController.getMenuView().refresh();
					}
				} else if ("broadcast_buy".equals(action)) {
					// Defers the user-info refresh to the next onResume. On go, the account also
					// refreshes at once.
					pendingRefresh = true;
					if (AppConfig
							.getChannel().equals("go")) {
						GoAccountManager.getInstance((Context) BookFragmentActivity.this)
								.refreshAccount();
					}

				} else if ("com.gau.account.action.LOAD_DATA_SUCCESS".equals(action)) {
					// This and the next two account broadcasts all just refresh GoAccountManager,
					// whatever channel is set.
					GoAccountManager.getInstance((Context) BookFragmentActivity.this)
							.refreshAccount();
				} else if ("com.gau.account.action.LOGOUT".equals(action)) {
					GoAccountManager.getInstance((Context) BookFragmentActivity.this)
							.refreshAccount();
				} else if ("com.gau.account.TOKEN_INVALID".equals(action)) {
					GoAccountManager.getInstance((Context) BookFragmentActivity.this)
							.refreshAccount();
				} else if ("action_userinfo_ischange".equals(action)) {
					boolean lazyload = intent.getBooleanExtra("extra_lazyload", false);
					// A lazyload of false, or a missing extra, refreshes user info now. True
					// defers it to onResume.
					if (! lazyload) {
						UserInfoManager.getInstance().requestRefresh(false, AppUtils.getAccountId(activity));
					} else {
						pendingRefresh = true;
					}
				}
			}

		};
		registerReceiver(actionReceiver, bookFilter);
		registerReceiver(actionReceiver, versionFilter);
		registerReceiver(actionReceiver, msgFilter);
		registerReceiver(actionReceiver, networkFilter);
		registerReceiver(actionReceiver, slideMsgFilter);
		registerReceiver(actionReceiver, slideMsgReget);
		registerReceiver(actionReceiver, buyFilter);
		// Only the app's own update dialog sends this url; from Android 13 the receiver can be
		// kept from other apps.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(actionReceiver, slideUpdateAppFilter, RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(actionReceiver, slideUpdateAppFilter);
		}
		registerReceiver(actionReceiver, slideSignFilter);
		registerReceiver(actionReceiver, userInfoFilter);
		registerReceiver(actionReceiver, i1);
		registerReceiver(actionReceiver, i2);
		registerReceiver(actionReceiver, i3);
		registerReceiver(actionReceiver, i4);

	}

	private void registerInstallReceiver() {
		installReceiver = new InstallReceiver();
		// Package broadcasts carry a package: data URI, so both filters need that scheme to match
		// them.
		IntentFilter replaceFilter = new IntentFilter();
		replaceFilter
				.addAction("android.intent.action.PACKAGE_REPLACED");
		replaceFilter
				.addDataScheme("package");
		IntentFilter installFilter = new IntentFilter();
		installFilter
				.addAction("android.intent.action.PACKAGE_ADDED");
		installFilter
				.addDataScheme("package");
		registerReceiver(installReceiver, replaceFilter);
		registerReceiver(installReceiver, installFilter);
	}

	/**
	 * 加载本地书籍
	 */
	public void loadLocalBooks() {
		// The sgl channel always opens on the shelf and starts no sync here.
		if ("sgl".equals(AppConfig.getChannel())) {
			showBookShelfTab();
		} else {
			// && binds tighter than ||, so local records are used when the network shelf is off or
			// when a user id is stored. If records exist they fill ShelfCache and the shelf shows.
			// Otherwise the recommendation tab shows and a shelf sync starts.
			if (! AppConfig.networkShelf || AppConfig.getUserId()!=null
					&& AppConfig.getUserId().length() > 0) {
				List<BookRecord> teaser = BookDao.getInstance().getRecentBooks();
				if ( teaser!=null && teaser.size()>0 ) { //本地遗留记录直接显示到BookShelf
					ShelfCache.getInstance().setBooks(teaser);
					showBookShelfTab();
					return;
				}
			}
			showRecomTab();
			BookshelfSync.getInstance().startSync(this, false);
		}
	}

	private void showOnlyFragment(BaseFragment frag){
		// Matching uses equals. Every other built fragment is only set to GONE; nothing is called
		// on it.
		for(BaseFragment f:fragments){
			if(f.equals(frag)){
				f.setRootVisibility(View.VISIBLE);
				f.onResume();
				f.onShow();
			}
			else
				f.setRootVisibility(View.GONE);
		}
	}

	@Override
	protected void onNewIntent(Intent intent){

		super.onNewIntent(intent);
		// bookFragment_side picks a tab: 1 shelf, 2 recommendation, 3 account, 4 found, 5
		// category. A value of 0 or any other number re-runs launch routing on the new intent.
		int target = intent.getIntExtra("bookFragment_side",0);
		boolean exit = intent.getBooleanExtra("book_exit", false); // 彻底退出应用
		if (exit) {
			// finish comes first. Because onNewIntent runs on the UI thread, runOnUiThread runs
			// the block at once: the log closes, and unless the process is to be kept, the screen
			// timeout is set from the system setting and the process is killed.
			finish();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LogRecorder.getInstance()
							.close();
					if (!AppConfig.isKeepProcess()) {
						try {
							InputUtil
									.setScreenTimeout(BookFragmentActivity.this, android.provider.Settings.System.getInt(getContentResolver(),
											android.provider.Settings.System.SCREEN_OFF_TIMEOUT));
						} catch (Settings.SettingNotFoundException e) {
							e.printStackTrace();
						}
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}
			});
		} else {
			if(target == 1){
				showBookShelfTab();
			}
			else if(target == 2){
				showRecomTab();
			}
			else if(target == 4){
				showFoundTab();
			}
			else if(target == 5){
				showCategoryTab();
			}
			else if(target == 3){
				showMineTab();
			}
			else {
				// setIntent is needed because handleStartUri reads getIntent().
				setIntent(intent);
				handleStartUri();
			}
		}

		// Runs after every new intent, whether it is a tab switch or an exit, once startupTask
		// exists.
		if (startupTask!=null)
			startupTask.checkVersion();
	}

	@Override
	public void onTabSelected(int tabIndex) {
		ViewGroup parent = (ViewGroup) findViewById(R.id.lyBookCity);
		BaseFragment toFrag = currentFragment;
		// Tab indices are 0 shelf, 1 recommendation, 2 found, 3 category and 4 account. Any other
		// index leaves currentFragment unchanged and shows nothing new.
		switch (tabIndex) {
			case 0:// 我的书架
				if (bookShelfFragment == null) {
					LogRecorder.getInstance()
							.record(this.toString(),
									"tid: " + Thread.currentThread().getId()
											+ " new mBookShelfFragment");
					createBookShelfFragment(parent);
					fragments.add(bookShelfFragment);
				}
				toFrag = bookShelfFragment;
				break;
			case 1:// 推荐
				if (recomFragment == null) {
					LogRecorder.getInstance()
							.record(this.toString(),
									"tid: " + Thread.currentThread().getId()
											+ " new mBookRecomFragment");
					createRecomFragment(parent);
					fragments.add(recomFragment);
				}
				toFrag = recomFragment;
				break;
			case 3://分类
				if(categoryFragment == null) {
					LogRecorder.getInstance()
							.record(this.toString(),
									"tid: " + Thread.currentThread().getId()
											+ " new BookCategoryFragmentNew");
					createCategoryFragment(parent);
					fragments.add(categoryFragment);
				}
				toFrag = categoryFragment;
				break;

			case 2:// 发现fragment
				if (foundFragment == null) {
					LogRecorder.getInstance()
							.record(this.toString(),
									"tid: " + Thread.currentThread().getId()
											+ " new bookFoundFragment");
					createFoundFragment(parent);
					fragments.add(foundFragment);
				}
				toFrag = foundFragment;
				// Opening the found tab hides its dot when the stored dot id counts as cached, and
				// marks it read.
				hideDotIfRead(foundDot, foundDotKey, true);
				break;
			case 4: // 我的fragment
				if(mineFragment==null){
					createMineFragment(parent);
					fragments.add(mineFragment);
				}
				toFrag = mineFragment;
				break;
			default:
				toFrag = null;
				break;
		}

		if (toFrag != null) {
			// Tracks the page before the fragment is shown, so the analytics page matches the new
			// tab.
			Analytics.trackPage(toFrag.getPageId(), true);
			currentFragment = toFrag;
			showOnlyFragment(currentFragment);

		}
	}

	public void showBookShelfTab() {

		switchTab(0);
	}

	public void showRecomTab() {

		switchTab(1);
	}

	public void showFoundTab() {

		switchTab(2);
	}

	public void showCategoryTab() {

		switchTab(3);
	}

	public void showMineTab(){

		switchTab(4);
	}
	protected void switchTab(int index) {
		// Switches content first, then the tab bar highlight. An open slide menu is closed so the
		// chosen tab can be seen.
		onTabSelected(index);
		tabBar.selectTab(index);

		if ( slideMenuController!=null && slideMenuController.isMenuOpen() ) { //slideMenu 一旦开启则选中tab则关闭
			slideMenuController.getSlideMenu().closeMenu();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		// Lets the current fragment build the dialog for this id. Falls back to the base activity
		// when the fragment returns null or no fragment is current.
		if (currentFragment!=null || (bookShelfFragment==null && currentFragment!=null))
			dlg = currentFragment.createDialog(id);
		return dlg!=null ? dlg : super.onCreateDialog(id);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;
		// With no shelf, or the shelf in edit mode, every key is consumed and nothing else sees
		// it.
		if (bookShelfFragment==null || bookShelfFragment.isEditMode()) {
			return true;
		}
		if (currentFragment != null) {
			ret = currentFragment.onKeyUp(keyCode, event);
		}
		if (!ret) {
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret = false;
		if (bookShelfFragment==null || bookShelfFragment.isEditMode()) {
			return true;
		}
		// The current fragment gets the key first. Only keys it leaves unhandled reach the
		// back-key logic below.
		if (currentFragment != null) {
			ret = currentFragment.onKeyDown(keyCode, event);
		}

		if (!ret) {
			// Non-back keys go to the base class, while back is always consumed.
			ret = true;
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (bookShelfFragment == null) {
					showBookShelfTab();
				} else {
					// First back press with the menu closed: opens the menu plus either the tip
					// dialog (whose cancel exits) or the exit toast, records the time and returns.
					// With the menu open, a press within 2000 ms exits; a later press shows the
					// toast again and restarts the clock. For example, presses at 0 ms and 1500 ms
					// exit, while presses at 0 ms and 2500 ms only show the toast again.
					if (keyCode == KeyEvent.KEYCODE_BACK && exitEnabled &&
							slideMenuController != null && ! slideMenuController.isMenuOpen()) {
						if (AppConfig.showGoVirtualTip) {
							slideMenuController.getSlideMenu().openMenu();
							final GoVirtualTipDialog tipDialog = new GoVirtualTipDialog(activity
									,R.string.GOVirtual_tip_out_app,R.string.GOVirtual_tips_speed_up);
							tipDialog.setListener(new GoVirtualTipDialog.Listener() {
								@Override
								public void onConfirm() {
									new GoVirtualLauncher().launch(activity);
								}

								@Override
								public void onCancel() {
									exitApp();
								}
							});
							tipDialog.show();
						} else { //Toast方式
							slideMenuController.getSlideMenu().openMenu();
							Toast.makeText(this, R.string.confirm_exit, Toast.LENGTH_SHORT).show();
						}
						lastBackPressTime = System.currentTimeMillis();
						return true;
					}
					if (System.currentTimeMillis()-lastBackPressTime > 2000) {
						Toast.makeText(this, R.string.confirm_exit, Toast.LENGTH_SHORT).show();
						lastBackPressTime = System.currentTimeMillis();
					} else {
						exitApp();
					}
				}
			} else
				ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	public void exitApp() {
		// Same teardown as the book_exit path in onNewIntent. When the process is to be kept, only
		// the log is closed after finish.
		finish();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LogRecorder.getInstance()
						.close();
				if (!AppConfig.isKeepProcess()) {
					try {
						InputUtil
								.setScreenTimeout(BookFragmentActivity.this, android.provider.Settings.System.getInt(getContentResolver(),
										android.provider.Settings.System.SCREEN_OFF_TIMEOUT));
					} catch (Settings.SettingNotFoundException e) {
						e.printStackTrace();
					}
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each release is checked for null because the first launch never binds the service or
		// starts the timer.
		if (actionReceiver != null) {
			unregisterReceiver(actionReceiver);
		}
		if (installReceiver != null) {
			unregisterReceiver(installReceiver);
		}
		if (informConnection != null) {
			unbindService(informConnection);
		}
		if (dialogTimer != null) {
			dialogTimer.cancel();
		}
		if (bookShelfFragment != null)
			bookShelfFragment.refreshList();

	}

	@Override
	public void onPause() {
		// On every pause, submits the shelf book count and pending analytics and pauses the shelf
		// banner.
		ActivityStats.onPause(this);
		super.onPause();
		// 当前书籍数据统计
		Analytics.trackValue("bs_book_Count", BookshelfSync.getInstance()
				.getCount());
		Analytics.submit(false);
		if (bookShelfFragment != null) {
			if (bookShelfFragment.bannerView!=null)
				bookShelfFragment.bannerView.pause();
		}
	}


	@Override
	public void onPageChanged(int star, int end) {

		// Page 0 of the horizontal scroll layout is the shelf, which resumes and checks its
		// dialogs. Page 1 re-shows the current tab. The end page is not read.
		if ( star==0 && bookShelfFragment!=null) {
			Analytics.trackPage(bookShelfFragment.getPageId(), true);
			bookShelfFragment.onResume();
			bookShelfFragment.checkDialogs();
		} else if ( star==1 && currentFragment!=null) {
			Analytics.trackPage(currentFragment.getPageId(), true);
			showOnlyFragment(currentFragment);
		}
	}

	private BaseFragment getCurrentFragment() {
		return currentFragment;
	}

	@Override
	public int getPageId() {
		// Returns 0 while no fragment is current.
		BaseFragment bf = getCurrentFragment();
		if (bf != null) {
			return bf.getPageId();
		}
		return 0;
	}

	private BookRecord parseBookFromUri(Uri uri) throws Exception {
		String path = uri.getPath();
		int type = BookSource.getFormatType(path);
		File f = new File(path);

		BookRecord bookRecord = null;

		if (!f.exists() || f.isDirectory() || type == -1) {
			return null;
		}
		String name = f.getName();
		// Drops the extension, so book.txt gives book. The record is then inserted and read back
		// by its returned id, so the result carries its database id.
		name = name.substring(0, name.lastIndexOf("."));
		bookRecord = BookDao.getInstance()
				.createRecord(name, path, type);
		long id = BookDao.getInstance()
				.insert(bookRecord);
		return BookDao.getInstance()
				.getBook(id);

	}

	private int parseIdFromUri(Uri uri, String host) throws Exception {
		int retId = 0;
		String path = uri.toString();
		if (path.contains(host)) {
			// ContentUris.parseId reads the last path segment as a number, so a path ending in
			// store/book/read/42 gives 42. A non-number throws up to handleStartUri.
			retId = (int) ContentUris.parseId(uri);
		}
		return retId;
	}

	/**
	 * Returns whether handled or not
	 */
	private boolean openTarget(int bookId, int bookInroId, int topicId,
							   int eventId, BookRecord bookRecord) {
		// The current reader is read and then cleared before any branch runs. Its href is used
		// only as the last fallback.
		BookReadActivity currentBookReadActivity = BookReadActivity.getCurrent();
		BookReadActivity.setCurrent((BookReadActivity) null);
		if (bookId > 0) {
			// An existing record resumes at its chapter and offset. Otherwise a new record is
			// added and reading starts at chapter 1, offset 0.
			BookRecord teaser = BookDao.getInstance().findBook(bookId);
			long bookRecordId = 0;
			int chapterid = 1;
			int offset = 0;
			if (teaser != null) {
				bookRecordId = teaser.id;
				chapterid = teaser.pid;
				offset = teaser.offset;
			}
			else {

				bookRecordId = BookDao.getInstance()
						.addBook(bookId, "", AppConfig.loginUserName,
								8);
			}
			BookReadActivity.startOnlineRead(this, Integer.valueOf(bookId), (int) bookRecordId, "", chapterid, offset);

			return true;
		} else if (bookRecord != null) {
			int id = bookRecord.id;
			int format = bookRecord.format;
			int chapterid = bookRecord.pid;
			int offset = bookRecord.offset;
			BookReadActivity.startLocalRead(this, id, bookRecord.bookPath, format, chapterid, bookRecord.progress, 0, offset, -2.0f);
			return true;
		} else if (bookInroId > 0) {
			Intent localIntent = new Intent(this,BookIntroductionActivity.class);
			localIntent.putExtra("bookid", bookInroId);
			startActivity(localIntent);
			return true;
		} else if (topicId > 0) {
			BookTopicItemActivity.start(this, topicId);
			return true;
		} else if (eventId > 0) {
			ProtocolRouter.handleLink(this, null, IntentUtils.buildActivityHref(eventId), 0);
			return true;
		} else if (currentBookReadActivity != null) {
			// Falls back to the href of the reader that was current. A special funid reopens that
			// bookid online, and funid -8 looks the id up as a local record. Any other funid
			// returns false.
			String toHref = currentBookReadActivity.getHref();
			int funId = IntentUtils.getInt(toHref, "funid");
			if (CodeChecker.isSpecialCode(funId)) {
				int topicid = IntentUtils.getInt(toHref, "bookid");
				openTarget(topicid, 0, 0, 0, null);
				return true;
			} else if (funId == -8) {
				int topicid = IntentUtils.getInt(toHref, "bookid");
				BookRecord item = BookDao.getInstance().getBook((long) topicid);
				openTarget(0, 0, 0, 0, item);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean canScroll(float x, float y, int startX, int type) {
		// Without a shelf, scrolling is always allowed. Otherwise it is blocked while the slide
		// menu shows or the shelf is in edit mode or editing.
		if (bookShelfFragment == null) {
			return true;
		}
		SlideMenu menu = slideMenuController.getSlideMenu();
		return ! (menu != null && menu.isMenuShowing())
				&& ! bookShelfFragment.isEditMode()
				&& ! bookShelfFragment.isEditing();
	}

	@Override
	public boolean canSlide() {
		// Without a shelf there is nothing being edited (the second test read the null shelf).
		return bookShelfFragment==null || (! bookShelfFragment.isEditMode()
				&& ! bookShelfFragment.isEditing());
	}

	private void initUserMessageHandler(){
		// The Handler binds to the calling thread's looper, which is the main thread here. Only
		// message what 1 is used; it toasts the text of msg.obj.
		AccountRequests.sendJsonRequest(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_LONG)
								.show();
						break;
				}
			}
		});
	}


	/**
	 * 应用更新
	 */
	public void startAppDownload(String url){
		// A task already registered for this url is resumed rather than created, so repeated
		// update requests share one download. Either way its listener is cleared and HelpActivity
		// is given the task.
		DownloadTask handleTask = DownloadTaskRegistry
				.getInstance().getTask(url);
		if (handleTask == null) {
			handleTask = new DownloadTask(getApplicationContext(), handler, url,getString(R.string.bookfragmentactivity_2));
			handleTask.setListener((DownloadListener) null); // 不需要下载通知
			DownloadTaskRegistry.getInstance()
					.add(handleTask.getKey(), handleTask);
		} else {
			handleTask.setListener((DownloadListener) null);
			DownloadTaskRegistry.getInstance()
					.resumeTask(handleTask.getKey());
		}
		HelpActivity.setDownloadListener(handleTask);
		ToastUtil
				.show(getApplicationContext(), getString(R.string.bookfragmentactivity_3), Toast.LENGTH_LONG);
	}

	public int getCurrentTabIndex() {
		// Gives only two values: 0 when the shelf is current and 1 for any other tab.
		return currentFragment instanceof BookShelfFragment ? 0 : 1;
	}

	@Override
	protected void onDataRefresh() {
		super.onDataRefresh();
		// Reloads search data, then forces a shelf upload flag and starts a sync.
		SearchManager.getInstance().reload(this);
		BookshelfSync.setUploadFlag(true);
		BookshelfSync.getInstance().startSync(activity, false);
	}


	/**
	 * 菜单点灯效果
	 * 找出含有style为123的请求结果，把它从请求队列中删除并加入foundDot
	 */
	@Override
	public void onDataLoaded(List<DcRecList> part) {
		// Edits the caller's list in place through the iterator, so after return it no longer
		// holds style-123 entries. With several such entries, the last one's dot id wins.
		Iterator<DcRecList> it = part.iterator();
		while (it.hasNext()) {
			DcRecList temp = it.next();
			if (temp != null && temp.getStyle() == 123) {
				it.remove();
				updateFoundDot(foundDot, temp.getDotId());
			}
		}
	}

	private void updateFoundDot(View redDot, String id) {
		// The key is stored even when null or empty, but only a non-empty id changes the dot:
		// visible while isNotCached is true, hidden otherwise.
		foundDotKey = id;
		if (id != null && ! id.equals("")) {
			if (viewFactory.isNotCached(activity, id)) {
				redDot.setVisibility(View.VISIBLE);
			} else
				redDot.setVisibility(View.GONE);
		}
	}

	public void hideDotIfRead(View redDot, String id, boolean markRead) {
		// Only ever hides the dot. A false result leaves its visibility as it was.
		if (viewFactory.isCached(activity, id, markRead))
			redDot.setVisibility(View.GONE);
	}


	/**
	 * 请求用户信息结果回调方法
	 */
	@Override
	public void onUserInfoChanged(Object resutl) {
		// A null result skips everything. A VIP red point of 1 shows or hides the account dot
		// according to needsDailyCheck, without recording today. Any other value leaves the dot
		// alone.
		UserInfo userInfo = (UserInfo)resutl;
		if (userInfo != null) {
			if (userInfo.getVipRedPoint() == 1) {
				setAccountDotVisible(needsDailyCheck(false));
			}
			new SignInPresenterImpl(null).loadUserInfo();
		}
	}

	public boolean needsDailyCheck(boolean recordTime) {
		// With recordTime true, today's key is saved and false is returned. Otherwise true is
		// returned when the stored key is empty or differs from today's.
		boolean result = false;
		Calendar c = Calendar.getInstance();
		StringBuilder sb = new StringBuilder();
		// The day key is the year, the zero-based month and the day of month joined with no
		// separators.
		sb.append(c.get(Calendar.YEAR)).append(c.get(Calendar.MONTH)).append(c.get(Calendar.DAY_OF_MONTH));
		String string = AppUtils.getLastCheckDay(this);
		if (recordTime) {//更新保存时间
			AppUtils.setLastCheckDay(this, sb.toString());
		} else {
			if (TextUtils.isEmpty(string) || ! string.equals(sb.toString())) result = true;
		}
		return result;
	}

	public void setAccountDotVisible(boolean isVisible) {
		// Called from the bus FlagHolder event and from user-info results. accountDot is looked up
		// in onCreate.
		accountDot.setVisibility(isVisible? View.VISIBLE : View.GONE);
	}

	public ShelfSlideMenuManager getSlideMenuController() {
		return slideMenuController;
	}

}
