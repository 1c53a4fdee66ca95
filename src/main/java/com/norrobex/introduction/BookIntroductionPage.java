/*
 * Builds a book detail screen as a vertical layout: a top bar, a tab strip with a badge, and a
 * horizontal pager holding an introduction page, a chapter directory and a comment panel. The page
 * is the listener for protocol requests 4015, 4031 and 4020 sent through RequestManager.
 * onResponse and onError move their work onto the UI thread and route each result, by response
 * type or protocol id, to the intro view, the comment adapter or the fail view. Tab clicks scroll
 * the pager, and its page-change callback fetches whatever that page still lacks, using the
 * recLoaded and commentCountLoaded flags and the stored pageNum.
 */
package com.norrobex.introduction;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrobex.BaseActivity;
import com.norrobex.AppConfig;
import com.norrobex.bookdir.BookDirView;
import com.norrobex.bookshelf.BookshelfSync;
import com.norrobex.db.BookDao;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.BookListResponse;
import com.norrobex.protocol.control.dataControl.CommentListResponse;
import com.norrobex.protocol.data.BookInfo;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.util2.DensityUtil;
import com.norrobex.util2.IntentUtils;
import com.norrobex.util2.InputUtil;
import com.norrobex.readpage.BookReadActivity;
import com.norrobex.view.HorizonScrollLayout;
import com.norrobex.view.ListViewExt;
import com.norrobex.view.NavigationView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.TopView;
import jb.activity.mbook.business.setting.skin.SkinHelper;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;

/**
 * Implements three callback interfaces so that one object receives network results, pager page
 * changes and tab clicks; init registers it as each of these listeners.
 */
public class BookIntroductionPage extends LinearLayout implements RequestListener, HorizonScrollLayout.OnScrollPageListener, NavigationView.OnTabClickListener{
	private NavigationView navigationView = null;
	private HorizonScrollLayout scrollLayout = null;
	private TextView tipText = null;
	private BookIntroductionView introView;
	private BookDirView dirView = null;
	private CommentPanel extraInfoView;
	private TopView topView;
	private BookCommentView commentView;
	/**
	 * Set when a 4015 answer fills an empty recommendation list; together with commentCountLoaded
	 * it decides whether showing page 0 calls loadBookData again.
	 */
	private boolean recLoaded = false;
	private boolean commentCountLoaded = false;
	private ListViewFrame listFrame;
	private ListViewExt listView;
	private CommentListAdapter adapter;
	private NetFailShowView netFailView;
	/**
	 * Holds -1 when info is neither a BookInfo nor a RecInfo; onPageChanged reads it from info
	 * again on every page change.
	 */
	int bookId;
	/**
	 * Pager page index, following the order views are added in init: 0 introduction, 1 directory,
	 * 2 comment panel.
	 */
	int pageNum = 0;
	private Object info = null;
	/**
	 * Only the values 0 and 1 have an effect, in the 4031 error path, where they choose the
	 * argument passed to introView.setNetFail.
	 */
	private int sortType = -1;
	
	private BaseActivity activity;
    /**
     * Tallies bumped by onPageChanged: successCount for page 0, failCount for page 1, retryCount
     * for page 2; successCount starts at 1 here and in resetCounters.
     */
    int successCount = 1,failCount = 0,retryCount = 0,tabOneCount = 0,tabTwoCount = 0,tabThreeCount = 0;
    
    void resetCounters(){
		successCount = 1;
		failCount = 0;
		retryCount = 0;
		tabOneCount = 0;
		tabTwoCount = 0;
		tabThreeCount = 0;
	}
	/**
	 * The fields must be stored before init runs, because init reads info and activity; pageNum is
	 * used later, when refreshBookName scrolls to the starting page.
	 */
	public BookIntroductionPage(BaseActivity context, Object info, int pageNum, int sortType) {
		super(context);
		this.info = info;
		this.activity = context;
		this.pageNum = pageNum;
		this.sortType = sortType;
		init();
	}

	public void refreshSkin(){
		topView.setSkin(SkinHelper.getTopBackground(activity),SkinHelper.getTopTextColor(activity));
		navigationView.setSkin(SkinHelper.getTabBackground(navigationView.getContext()), SkinHelper.getTabTextColor(navigationView.getContext()), SkinHelper.getTabSelectedTextColor(navigationView.getContext()), SkinHelper.getTabIndicatorColor(navigationView.getContext()));
	}
	
	private void init() {
		String bookName = "";
		// The title and bookId come from whichever of the two data types info is; loading the
		// cover drawable starts only when a cover exists.
		if(info instanceof BookInfo){
			BookInfo bookInfo = (BookInfo)info;
			bookName = bookInfo.getBookName();
			bookId = bookInfo.getBookId();
			if (bookInfo.getCover() != null)
				bookInfo.getCover().loadDrawable(activity);
		}else if(info instanceof RecInfo){
			RecInfo recInfo = (RecInfo)info;
			bookName = recInfo.getBookName();
			bookId = recInfo.getId();
			if (recInfo.getCover() != null)
				recInfo.getCover().loadDrawable(activity);
		}else{
			bookId = -1;
		}
		this.setOrientation(LinearLayout.VERTICAL);
		topView = new TopView(activity);
		topView.setTopType(1, String.valueOf(bookId));
		topView.setBacktTitle(bookName);
		//传递Activity实例
		topView.setBaseActivity(activity);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the top bar takes the full width and its
		// natural height.
		this.addView(topView, new LayoutParams(-1, -2));

		navigationView = new NavigationView(getContext(), null);
		// Hidden badge laid over the tab strip; it is passed to the CommentPanel created further
		// down.
		tipText = new TextView(getContext());
		tipText.setBackgroundResource(R.drawable.mb_slide_toptext_bg);
		int padding = DensityUtil.dip2px(getContext(), 1);
		tipText.setPadding(padding, 0, padding, 0);
		tipText.setText("10");
		tipText.setSingleLine(true);
		tipText.setTextColor(0xffffffff);
		tipText.getPaint().setTextSize(getResources().getDimension(R.dimen.slider_toptextsize));
		tipText.setVisibility(View.GONE);

		FrameLayout navigationLay = new FrameLayout(getContext());
		navigationLay.addView(navigationView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.LEFT;
		// Puts the badge at five sixths of the screen width plus one navigation text size; for
		// example, a 1080 px screen with a 40 px text size gives 1080 - 180 + 40 = 940 px.
		params.leftMargin = (int) ((DensityUtil.screenWidth - DensityUtil.screenWidth / 6) + getResources().getDimension(R.dimen.navigation_textsize));
		// Half the navigation text size, so a 40 px size drops the badge 20 px from the top.
		params.topMargin = (int) (getResources().getDimension(R.dimen.navigation_textsize) / 2);
		this.addView(navigationLay, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		List<String> names = new ArrayList<String>();
		names.add(getResources().getString(R.string.bookintroductionpageview_1));
		names.add(getResources().getString(R.string.bookintroductionpageview_2));
		// 为 go 时不显示书评页签
		if (!AppConfig.getChannel().equals("go")) {
			// The badge is attached only together with the third tab name.
			navigationLay.addView(tipText, params);
			names.add(getResources().getString(R.string.bookintroductionpageview_3));
		}
		navigationView.setOnTabClickListenser(this);
		navigationView.setTabs(names);

		scrollLayout = new HorizonScrollLayout(getContext(), null);
		LinearLayout.LayoutParams bottomParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		scrollLayout.setBackgroundColor(this.activity.getResources().getColor(R.color.fragment_bg_color));
		addView(scrollLayout, bottomParam);

		scrollLayout.setBounceScroll(false);
		scrollLayout.setOnScrollListener(this);
		// The pager reports page changes to this page and feeds its scroll position to
		// navigationView.
		scrollLayout.setOnScrollPositionListenser(navigationView);

		introView = new BookIntroductionView(activity, info, this);

		dirView = new BookDirView(activity, null, null, bookId, bookName, 1);
		dirView.setOnDirClickListener(new BookDirView.OnDirClickListener() {
			@Override
			public void onDirClick(String id) {
				// The book is recorded as opened (state 8), as the read button's startReading does:
				// the notes list finds the book's notes by that record.
				if (BookDao.getInstance().findBook(bookId) == null)
					BookDao.getInstance().addBook(bookId, IntentUtils.getParam(id, "bookname"), AppConfig.getBookPath(), 8);
				BookReadActivity.startFromUrl(getActivity(), id);
			}
			@Override
			public void onAddToBookshelf() {
				introView.addToBookshelf();
			}
		});

		// 书评
		listFrame = new ListViewFrame(activity);
		commentView = new BookCommentView(activity, bookId);
		listView = new ListViewExt(activity);
		listView.setCacheColorHint(0);
		listView.setDividerHeight(0);
		listView.setFastScrollEnabled(true);
		listView.setVerticalScrollBarEnabled(false);
		// The adapter receives this page, so it shares the page's bookId and its request flow.
		adapter = new CommentListAdapter(activity, commentView, listView,bookId, this);
		listView.setDividerHeight(0);
		listView.setCacheColorHint(0);
		// 设置内容
		listView.setAdapter(adapter);
		listFrame.addContentView(listView);
		listFrame.setProgressBarVisibility(true);
		commentView.setListFrame(listFrame);
		commentView.setOnCommentSendFinishListener(new BookCommentView.OnCommentSendFinishListener() {
			
			@Override
			public void onCommentSendFinish() {
				// Asks again for page 1 after a comment is sent; onResponse treats any page of 1
				// or less as a replacement, so the list is rebuilt instead of growing.
				ProtocolRequest request = new ProtocolRequest(4020);
				request.setListener(BookIntroductionPage.this);
				request.addParam("bookid", bookId);
				request.addParam("pn", 1);
				RequestManager.getInstance().addRequest(request);
			}
		});

		netFailView = new NetFailShowView(activity);
		netFailView.setOnTryAgainClickListener(new NetFailShowView.TryAgainListener() {
			@Override
			public void tryAgainClickListener(View view) {
				// Shows the progress bar again and sends the same page 1 request as
				// loadCommentsIfEmpty, but without checking whether the adapter is empty.
				listFrame.setProgressBarVisibility(true);
				ProtocolRequest request = new ProtocolRequest(4020);
				request.setListener(BookIntroductionPage.this);
				request.addParam("bookid", bookId);
				request.addParam("pn", 1);
				RequestManager.getInstance().addRequest(request);
			}
		});
		extraInfoView = new CommentPanel(activity, bookId, tipText, false);
		
		scrollLayout.addView(introView);
		scrollLayout.addView(dirView,new LayoutParams(-1, -1));
		scrollLayout.setBackgroundColor(getResources().getColor(R.color.book_intro_bg));
		// The order of these addView calls fixes the indexes that onPageChanged and onTabClick
		// rely on.
		scrollLayout.addView(extraInfoView.getView());
		// 调用获取书章节
		dirView.loadChapters();
		loadBookData(bookId);
		introView.getRewardHonorViewData();
	}
	
	/**
	 * Both answers arrive as a BookListResponse, and onResponse tells them apart by the funid
	 * parameter in the response href; the bookId parameter shadows the field of the same name.
	 */
	public void loadBookData(int bookId){
		//获取书籍信息
			// 获取推荐数据
				if(introView!=null){
					// Makes the intro scroll view visible again, since a reload can follow a
					// failed attempt.
					introView.scrollView.setVisibility(View.VISIBLE);
				}
				ProtocolRequest request = new ProtocolRequest(4015);
				request.addParam("bookid", bookId);
				request.setListener(this);
				RequestManager.getInstance().addRequest(request);
				// 获取评论数
				ProtocolRequest request1 = new ProtocolRequest(4031);
				request1.addParam("bookid", bookId);
				request1.setListener(this);
				RequestManager.getInstance().addRequest(request1);
	}

	// 加载评论数据
	private void loadCommentsIfEmpty() {
		// The fetch runs only while the adapter is empty, so coming back to page 2 after comments
		// have loaded sends nothing.
		if (adapter.getCount() <= 0) {
			// 获取评论列表
			ProtocolRequest request = new ProtocolRequest(4020);
			request.setListener(this);
			request.addParam("bookid", bookId);
			request.addParam("pn", 1);
			RequestManager.getInstance().addRequest(request);
		}
	}
	
	public BookIntroductionView getBookIntroductionView(){
		return introView;
	}
	
	/**
	 * The cast throws ClassCastException if the view's context is not an Activity.
	 */
	protected Activity getActivity() {
		return (Activity) this.getContext();
	}

	/**
	 * Marks the shelf sync as finished and turns on network-book upload, then moves the intro and
	 * directory views into their added state; it always returns 1.
	 */
	public int addToShelf() {
		BookshelfSync.getInstance().finishSync(true);
		BookshelfSync.getInstance().setUploadNetBook(true);
 		introView.setPayRequired();
		introView.setAddedState();
		dirView.onBookAdded();
        return 1;
	}
	
	/**
	 * Sets the pager's page width to the screen width before scrolling to the stored pageNum; when
	 * that page is 2, the comments are fetched here as well.
	 */
	public void refreshBookName(String bookname){
		scrollLayout.setDefaultWidth((int)DensityUtil.screenWidth);
		scrollLayout.scrollToPage(pageNum);
		dirView.refreshBook(null,bookname);
		introView.refreshState();
		if(pageNum==2){
			loadCommentsIfEmpty();
		}
	}
	
	public void setComNumShow(int num){
	}

	@Override
	public boolean isCanceled() {
		return false;
	}

	@Override
	public void onError(ProtocolRequest request) {
		int funId = request.getProtocolId();
		if (4020 == funId) {
			// 无数据,显示空白页
			if (adapter.getCount() <= 0) {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						
						listFrame.setProgressBarLoadingVisibility(false);
						FrameLayout mainFrameLayout = listFrame.getViewBox();
						// Scans the frame's children so that the fail view is added only once,
						// because adding a view that already has a parent throws
						// IllegalStateException.
						boolean bl = false;
						for(int i=0;i<mainFrameLayout.getChildCount();i++){
							if(netFailView == mainFrameLayout.getChildAt(i)){
								bl = true;
								break;
							}
						}
						if(!bl){
							listFrame.getViewBox().addView(netFailView);
							netFailView.setVisibility(View.VISIBLE);
						}
						netFailView.setVisibility(View.VISIBLE);
						commentView.hideCommentBox();
					}
				});
			} else {
				// When comments are already shown, a failed request such as a later page only
				// scrolls the list to its end.
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						adapter.scrollToBottom();
					}
				});
			}
		}else if(4009 == funId){
			getActivity().runOnUiThread(new Runnable() {
			    public void run() {
			    	Toast.makeText(activity, R.string.net_error_tip, Toast.LENGTH_SHORT).show();//Toast传递错误
			    }
			});
		} else if(funId == 4031){
			getActivity().runOnUiThread(new Runnable() {
			    public void run() {
			    	if(introView != null && introView.scrollView != null){
			    		Toast.makeText(activity, R.string.net_error_tip, Toast.LENGTH_SHORT).show();//Toast传递错误
			    		introView.setBookNotNet(activity.getString(R.string.net_error_tip));
			    		introView.updateExpandVisibility();
			    		introView.updateRecVisibility();
			    		// sortType 0 reports the failure to introView, 1 clears it, and any other
			    		// value leaves the flag as it is.
			    		if (sortType == 0) {
			    			introView.setNetFail(true);
						} else if (sortType == 1) {
							introView.setNetFail(false);
						}
			    	}
			    }
			});
		}
	}

	@Override
	public void onNetworkError(ProtocolRequest request) {
		// Network failures take exactly the same path as protocol errors.
		onError(request);
	}

	@Override
	public void onResponse(ProtocolRequest request, final Control control) {
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// A null control marks the directory load as failed, then falls through both
				// instanceof checks, which are false for null.
				if(control == null){
					dirView.onLoadFailed();
				}
				//评论列表
				if (control instanceof CommentListResponse) {
					CommentListResponse listResponse = (CommentListResponse) control;
					if (1 == listResponse.getCurrentPage()) {// 点击评论按钮会请求第1页数据
						// 设置按钮上的评论数量
						int commentNums = listResponse.getTotal();
						setComNumShow(commentNums);
					}
					if (listResponse.getCurrentPage() <= 1) {// 非追加
						adapter.replaceData(control);
						listFrame.setProgressBarVisibility(false);
						netFailView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						if (listResponse.getComments() == null) {
							if (adapter.getCount() <= 0) {// 没数据才显示“没有记录”
								listFrame.setNoRecordView(true);
							}
						} else {
							listFrame.setProgressBarVisibility(false);
							listFrame.showViewBox();
						}
					} else {// 追加从第2页开始
						// Pages after the first are appended to the adapter; the progress bar is
						// hidden only when that page carried comments.
						adapter.appendData(control);
						if (listResponse.getComments() != null) {
							listFrame.setProgressBarVisibility(false);
							listFrame.showViewBox();
						}
					}
					// 显示发表评论框
					commentView.showCommentBox();
				}else if (control instanceof BookListResponse){
					BookListResponse bookListRess = (BookListResponse)control;
					int funId = IntentUtils.getInt(bookListRess.getHref(),"funid");//根据respons中的Href，拿到从respons中返回的FunId
					List<BookInfo> booklists = bookListRess.getBooks();
					// Only the 4031 answer updates the intro data and sets commentCountLoaded; a
					// book in the list whose id matches passes its comment count to setComNumShow.
					if(funId == 4031){
						for (int i = 0; i < booklists.size(); i++) {
							BookInfo book = booklists.get(i);
							if (bookId == book.getBookId()) {
								int comcount = book.getComCount();
								setComNumShow(comcount);
							}
						}
						introView.setDataResult(control);
						introView.setNetFail(false);
						commentCountLoaded = true;
					}
					// The recommendation list is filled only while the intro has no recommended
					// books, so later 4015 answers do not overwrite it.
					if(introView.getRecBookSize() == 0&&funId==4015){
						introView.setListViewData(control);
						recLoaded = true;
					}
				}
			
			}
		});
	}

	@Override
	public void onFinish(ProtocolRequest request) {
	}

	@Override
	public void onPageChanged(int pageNum, int arg) {
		if(info instanceof BookInfo){
			BookInfo bookInfo = (BookInfo)info;
			bookId = bookInfo.getBookId();
		}else if(info instanceof RecInfo){
			RecInfo recInfo = (RecInfo)info;
			bookId = recInfo.getId();
		}
		if (pageNum == 0) {
			// Page 0 refreshes the intro, reports its exposure and hides the keyboard.
			successCount++;
			introView.invalidate();
			
			introView.reportExposure();
			InputUtil.hideSoftInput(activity);//回软键盘
			//如果切换到书籍详情页并且之前的数据没有加载成功，重新加载数据
			if(!recLoaded || !commentCountLoaded){
				loadBookData(bookId);
			}
			introView.getRewardHonorViewData();//打赏 荣誉
		} else if (pageNum == 1) {
			failCount++;
			dirView.onShow();
			InputUtil.hideSoftInput(activity);//回软键盘
		} else if (pageNum == 2) {
			retryCount++;
			loadCommentsIfEmpty();
		}
		// Stored last so that refreshBookName can scroll back to the page the user left.
		this.pageNum = pageNum;
	}
	
	@Override
	public void onTabClick(int id,View view) {
		// The tab id is used directly as the page index, so the tab order must match the page
		// order set in init.
		scrollLayout.scrollToPage(id);
	}

	public int getPpageNum() {
		return pageNum;
	}

	public void setTitleName(String title) {
		topView.setBacktTitle(title);
	}

	public void updateExtraInfo(long id, int num) {
		// Forwards the comment id and count to the CommentPanel shown on page 2.
		extraInfoView.updateComment(id, num);
	}

	public View getTopView() {
		return topView;
	}
	protected void refreshIntro() {
		introView.release();
	}

}
