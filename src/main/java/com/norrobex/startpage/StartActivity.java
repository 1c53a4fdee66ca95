/*
 * Drives the launch screen: it shows StartPageView and runs a startup check, and once that reports
 * ready a worker thread requests start data, loads bundled single books and schedules an automatic
 * skip. Skips, redirects and the timer all go through uiHandler on the main thread. Each skip
 * calls goNext, which may first show the middle page or the guide pager before a later skip opens
 * BookFragmentActivity. The navigated flag, written only inside the handler, makes that opening
 * happen once.
 */
package com.norrobex.startpage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.norrobex.AppConfig;
import com.norrobex.BaseActivity;
import com.norrobex.ListenerRegistry;
import com.norrobex.db.BookDao;
import com.norrobex.db.StartupCheck;
import com.norrobex.download.DownloadTask;
import com.norrobex.download.DownloadTaskRegistry;
import com.norrobex.fragment.BookFragmentActivity;
import com.norrobex.net.NetUtil;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.message.ToastMessage;
import com.norrobex.stats.Analytics;
import com.norrobex.util2.ActivityStats;
import com.norrobex.util2.InputUtil;
import com.norrobex.util2.IntentUtils;
import com.norrobex.util2.LogUtil;

import jb.activity.mbook.R;
import jb.activity.mbook.business.functionpager.FunctionPager;
import jb.activity.mbook.utils.PhonePermissionHelper;
import jb.activity.mbook.utils.log.AppLogger;

public class StartActivity extends BaseActivity 
implements StartupCheck.Callback, RequestListener, StartPageListener, Runnable
{
	private boolean needGuide = false;//是否需要引导页
	private boolean adShown = false;//引导页面是否已显示
	private boolean showMiddlePage = false;
	private boolean navigated = false;//是否已经跳转到主页面，用于控制只能跳转一次
	private boolean showDownloadLink = false;
	private int networkType;
	private StartPageView startPageView = null;
	private Intent intent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A guide is wanted when install or update guiding is enabled, unless the product name
		// contains the excluded marker.
		if(!AppConfig.productName.contains("GOReader")){
			if(AppConfig.guideOnInstall||AppConfig.guideOnUpdate)
				 needGuide = true;
		}
		networkType = NetUtil.getNetworkType(this);
		
		if(!AppConfig.getChannel().equals("src")){//源码默认不引导 
			needGuide = false;
		}
		// The view settles its display state in its constructor, so shouldShowMiddlePage is only
		// meaningful after this line.
		startPageView = new StartPageView(this,null,this,needGuide);
		showMiddlePage = startPageView.shouldShowMiddlePage();
		setContentView(startPageView);
		intent = getIntent();
        // This same Intent object, with any extras added later, is retargeted at
        // BookFragmentActivity in openBookFragment, so its launch action is cleared rather than
        // carried over.
        intent.setAction("");
        
        // 申请所需权限
        PhonePermissionHelper phonePermissionHelper = PhonePermissionHelper.getInstance().withLabel(PhonePermissionHelper.permissionName);
        if (!phonePermissionHelper.hasPermission(this)) {
        	// 开始获取所需权限
        	phonePermissionHelper.request(this);
            AppLogger.info("没获取到权限");
        } else {
            AppLogger.info("已经获取到权限");
        }
	}
	//请求启动信息的接口
	protected void requestStartData(){
		ProtocolRequest req = new ProtocolRequest(4491);
		req.setListener(this, true);
		RequestManager.getInstance().addRequest(req);
	}
	
	@Override
    protected void onResume() {
		super.onResume();
		AppLogger.info("onResume");
		// Runs on every resume; the callback onReady starts the worker thread that schedules the
		// automatic skip.
		new StartupCheck().check(getApplicationContext(), this);
	}
	
	protected void loadSingles(){
    	//加载单书
        String singles_source = InputUtil.readText(this, "singles.txt");
        String bookids = IntentUtils.getParam(singles_source,
                "bookids");
        String booknames = IntentUtils.getParam(singles_source,
                "names");
        String imgids = IntentUtils.getParam(singles_source,
                "imgids");
        String switch_source = InputUtil.readText(this,"switch.txt");
        int sAcc = IntentUtils.getInt(switch_source, "sacc", 1);
        int sBs = IntentUtils.getInt(switch_source, "sbs", 1);
        int sFrgb = IntentUtils.getInt(switch_source, "sfrgb", 1);
        AppConfig.setAccSwitch(sAcc);
        AppConfig.setBsSwitch(sBs);
        AppConfig.setFrgbSwitch(sFrgb);
        
        if (bookids != null && bookids.length() != 0 && booknames != null
                && booknames.length() != 0 && imgids != null
                && imgids.length() != 0) {
            String[] bookidArray = bookids.split(";");
            String[] booknameArray = booknames.split(";");
            String[] imgidArray = imgids.split(";");
            // The three lists must have equal lengths, otherwise nothing is added; more than one
            // id marks the app as multi-book.
            if (bookidArray != null && bookidArray.length != 0 && booknameArray != null
                    && booknameArray.length != 0 && imgids != null && imgidArray.length != 0
                    && booknameArray.length == bookidArray.length
                    && booknameArray.length == imgidArray.length) {
                if(bookidArray.length > 1){
                    //当是多书时，设置标志
                    AppConfig.setMultiBook(true);
                }
                for (int i = 0; i < booknameArray.length; i++) {
                    String bookid = bookidArray[i].trim();
                    String bookname = booknameArray[i].trim();
                    String imgId = imgidArray[i].trim();
                    if (bookid.length() == 0
                            || bookname.length() == 0) {
                        continue;
                    }
                    // A leading C or c is stripped and the book is stored with type 9, otherwise
                    // with type 6; for example "C12;34" adds book 12 as type 9 and book 34 as type
                    // 6.
                    if(bookid.startsWith("C") || bookid.startsWith("c")){
                        bookid = bookid.substring(1,bookid.length());
                        BookDao.getInstance().addSingleBook(IntentUtils.parseInt(bookid,0),bookname,imgId,9);
                    }else{
                        BookDao.getInstance().addSingleBook(IntentUtils.parseInt(bookid,0),bookname,imgId,6);
                    }
                }
            }
        }
	}

	//返回true，拦截所有的keyevent
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming every key, the back key included, keeps key input from acting on the screen
		// while the launch flow runs.
		return true;
	}

	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		return true;
	}
	

	/**
	 * Marks the guide as shown before swapping in the middle page, so the button's goNext goes on
	 * to open the book screen; the download starts only when the checkbox is ticked.
	 */
	protected void showMiddlePageView(){
		showMiddlePage = false;
		adShown = true;
		final MiddlePageView middlePage = new MiddlePageView(this,null);
		middlePage.downButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(middlePage.downCheckBox.isChecked()){
					downloadApp("http://api.np.mobilem.360.cn/redirect/down?sid=YOUR_360_SID&from=10030103",R.string.startactivity_6,R.string.startactivity_7);
				}
				goNext();
				Analytics.onEvent("start_page_click_count");
			}
		});
		setContentView(middlePage);
	}
	
	/**
	 * 跳转到下一个页面<br>
	 * 需要引导页且还没显示时：<br>
	 * 	a.需要中间页时先显示中间页<br>
	 *  b.否则显示引导页<br>
	 */
	protected void goNext() {
		LogUtil.log("启动", "toNextContent");
		if(navigated){
			return;
		}
		// The first skip with a pending guide shows either the middle page or the guide pager and
		// returns; adShown is set on both paths, so the next skip proceeds to navigation.
		if(needGuide && !adShown){
			//需要判断引导页,并且没有显示
			if(showMiddlePage){
				showMiddlePageView();
			}else{
				adShown = true;
				FunctionPager pager = new FunctionPager(this);
				pager.setFreeDownEnabled(showDownloadLink);
				if(showDownloadLink){
					pager.setPages(R.drawable.ic_vp_item_03,R.drawable.ic_vp_item_go,R.drawable.ic_vp_item_06);
				}else{
					pager.setPages(R.drawable.ic_vp_item_03,R.drawable.ic_vp_item_06);
				}
				// Skip, into and free-download all call onSkip, which re-enters goNext with
				// adShown now true.
				pager.setOnActionListener(new FunctionPager.FunctionPagerListener() {
					@Override
					public void onSkipClick(View v) {
						Analytics.onEvent("user_guide_page_skip");
						onSkip();
					}
					@Override
					public void onIntoClick(View v) {
						Analytics.onEvent("user_guide_page_into");
						onSkip();
					}
					@Override
					public void onFreeDownClick(View v) {
						Analytics.onEvent("user_guide_page_into");
						onSkip();
						if(showDownloadLink)
							downloadApp("http://files.example/dynamic/Channel/go_launcher_ex_234.apk",R.string.startactivity_8,R.string.startactivity_9);
					}
				});
			}
			return;
		}
		// The quick-start case and the fallback send the same message, so navigation always goes
		// through the handler, which guards against doing it twice.
		if(startPageView.isDefaultState() && AppConfig.quickStart &&
		        (networkType == NetUtil.NET_WIFI || networkType == NetUtil.NET_4G)){
		    if(uiHandler != null)
		        uiHandler.sendEmptyMessage(MSG_SHOW_BOOKFRAGMENT);
		    return;
		}
		if(uiHandler != null)
		    uiHandler.sendEmptyMessage(MSG_SHOW_BOOKFRAGMENT);
	}
	
	/**
	 * Reached only from the handler on the main thread after navigated is set; a redirect href
	 * stored by onRedirect travels as an extra.
	 */
	public void openBookFragment(){
		isLaunching = false;
		intent.setClass(this, BookFragmentActivity.class);
        startActivity(intent);
        finish();
	}
	/*****************uiHandler******************/
	private static final int MSG_SHOW_BOOKFRAGMENT = 1;
	private static final int MSG_ON_SKIP = 3;
	/**
	 * Created while the activity is constructed on the main thread, so the delayed runnable posted
	 * from the worker thread also runs there.
	 */
	private Handler uiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case MSG_SHOW_BOOKFRAGMENT:
			    if(!navigated){
			        navigated = true;
			        openBookFragment();
			    }
				break;
			case MSG_ON_SKIP:
				goNext();
				break;
			}
		}
	};
	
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
	public void onResponse(ProtocolRequest request, Control data) {
		int protocolType = request.getProtocolId();
		switch (protocolType) {
		case 4491:
			startPageView.cacheStartInfos(data);
			break;
		case 4562:
			showToast(data,request);
			break;
		}
	}

	@Override
	public void onFinish(ProtocolRequest request) {
		
	}
	//监听状态的回调
	@Override
	public void onReady() {
		new Thread(this).start();
	}

	@Override
	public void run() {
		long time = System.currentTimeMillis();
		// The skip waits 2000 ms, or 2500 ms when the view shows the middle page or a clickable
		// ad, minus the time spent here. For example, 2500 with 300 ms spent gives 2200; if the
		// work took longer than the target, the result is not positive and 2000 is used instead.
		long DELAY_LONG = 2500;
		long DELAY_DEFAULT = 2000;
		long delay = DELAY_DEFAULT;
		
		//先设置监听
		ListenerRegistry.getInstance().register(this);
		requestStartData();
		Analytics.onAppStart();
		
		if(!"src".equals(AppConfig.getChannel())){
			loadSingles();
		}
		if(startPageView.isMidState() || startPageView.isLinkState()){
			delay = DELAY_LONG;
		}
		delay = delay - (System.currentTimeMillis() - time);
		delay = delay > 0 ? delay : DELAY_DEFAULT;
		//延时跳过启动页
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onSkip();
			}
		},delay);
		requestChannelInfo();
	}
	@Override
	protected void onPause() {
		super.onPause();
		ActivityStats.onPause(this);
		
	}
	//向服务器请求channel信息，返回提示时显示toast
	private void requestChannelInfo(){
		if(AppConfig.getChannelId().length()>0){
			ProtocolRequest req = new ProtocolRequest(4562);
			req.setListener(this, true);
			RequestManager.getInstance().addRequest(req);
		}
	}
	private void showToast(final Control data,ProtocolRequest request){
		if(data != null){
    		final int type = data.getType();
    		final StartActivity activity = this;
    		// Posted to the UI thread so the Toast is shown there whichever thread delivers the
    		// response; only type 30001 with non-empty text shows anything.
    		runOnUiThread(new Runnable() {
				@Override
				public void run() {
					switch (type) {
					case 30001:
						ToastMessage msg = (ToastMessage)data;
						if(msg.getText().length()>0)
							Toast.makeText(activity, msg.getText(), msg.getDuration()).show();
						break;
					}
				}
			});
		}
	}
	
	@Override
	public void onSkip() {
		// Queued rather than calling goNext directly, so skips from the view, the pager and the
		// timer all run in order on the main thread.
		if(uiHandler != null){
    		uiHandler.sendEmptyMessage(MSG_ON_SKIP);
		}
	}
	@Override
	public void onRedirect(String href) {
		// A null or empty href is ignored; otherwise it is stored as the start_intent_href extra
		// on the Intent that openBookFragment starts.
		if(href != null && href.length() > 0){
			intent.putExtra("start_intent_href", href);
			if(uiHandler != null)
			    uiHandler.sendEmptyMessage(MSG_SHOW_BOOKFRAGMENT);
		}
	}
	/**
	 * Acts on a registry entry keyed by URL: with no task, one is created and registered; with an
	 * existing task, that task is removed. Either way the desc string is shown as a long toast.
	 */
	private void downloadApp(String url, int title, int desc){
		DownloadTask task = DownloadTaskRegistry.getInstance().getTask(url);
    	if(task == null){
    		task = new DownloadTask(getApplicationContext(),toastHandler,url,getString(title));
    		DownloadTaskRegistry.getInstance().add(task.getKey(), task);
    	}else{
    		DownloadTaskRegistry.getInstance().remove(task.getKey());
    	}
    	Toast.makeText(getApplicationContext(), getString(desc), Toast.LENGTH_LONG).show();
	}
	private Handler toastHandler = new Handler();
}
