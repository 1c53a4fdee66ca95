/*
 * Runs the sign-in screen. onCreate records the visit time, broadcasts a change action and
 * requests the sign data. The reply is parsed into a DCSignIn that fills the day counters, the
 * calendar, the tips and a banner image. Tapping today or a resignable day in CalendarView sends
 * the same request with a signinday date, and the reply redraws the screen. Request callbacks are
 * posted to a Handler created when the activity is constructed, so views are touched on the UI
 * thread.
 */
package com.norrobex.sign;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.BaseActivity;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.net.RequestManager;
import com.norrobex.prefs.FirstLaunchGuide;
import com.norrobex.stats.Analytics;
import com.norrobex.protocol.ProtocolRouter;
import com.norrobex.protocol.ProtocolType;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.ControlKey;
import com.norrobex.protocol.control.dataControl.DCSignIn;
import com.norrobex.user2.UserInfoManager;
import com.norrobex.util2.ImageLoader;
import com.norrobex.util2.InputUtil;
import com.norrobex.util2.ToastUtil;
import com.norrobex.util2.AnimationUtil;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.TopView;
import com.norrobex.view.dialog.DialogCallback;

import java.util.Date;

import jb.activity.mbook.R;
import jb.activity.mbook.business.login.UserLoginActivity;
import jb.activity.mbook.business.setting.skin.SkinHelper;
import jb.activity.mbook.utils.StatusBarUtil;
import jb.activity.mbook.utils.ThemeUtil;

import org.json.JSONException;

public class SignActivity extends BaseActivity implements View.OnClickListener,RequestListener,ImageLoader.ImageLoadListener {
	private SignActivity self = this;
	private Handler handler = new Handler();
	private CalendarView calendarView;
	private DCSignIn signInfo;
	private TopView topView;
	private NetFailShowView netFailView;
	private LoadingView loadingView;
	private LinearLayout contentLayout;
	private TextView continuousText;
	private TextView totalText;
	private TextView monthText;
	private ImageView bannerView ;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private TextView tipText;
	private TextView resignTipsText;
	/**
	 * Set when the login-prompt dialog is shown. onResume then fetches fresh data, and each new
	 * request clears the flag.
	 */
	private boolean resignPending = false;
	/**
	 * True only while a request carrying a date is out, and onFinish clears it. While it is set,
	 * requestSign ignores every call, so a repeated tap does not send a second sign request.
	 */
	private boolean requesting = false;
	private View maskView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_sign_layout);
		topView = (TopView)findViewById(R.id.topview);
		ThemeUtil.applyTopView(self, topView);
		topView.setBacktTitle(R.string.sign);
		topView.setBaseActivity(self);
		topView.setSelcetorVisibility(View.GONE);
		topView.setSearchVisibility(View.GONE);
		topView.setSignDescVisibility(View.VISIBLE);
		monthText=(TextView)this.findViewById(R.id.month);
		contentLayout = (LinearLayout)this.findViewById(R.id.lay);
		continuousText = (TextView)this.findViewById(R.id.continu);
		totalText = (TextView)this.findViewById(R.id.total);
		bannerView = (ImageView)this.findViewById(R.id.sign_banner);
		resignTipsText = (TextView)this.findViewById(R.id.resigntips);
		tipText = (TextView)this.findViewById(R.id.tip_text);
		netFailView = (NetFailShowView)findViewById(R.id.netFailView);
		loadingView = (LoadingView)findViewById(R.id.loading);
		calendarView = (CalendarView)findViewById(R.id.calendarView);
		netFailView.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);
		netFailView.setOnClickListener(this);
		bannerView.setOnClickListener(this);
		// Stores the current time under a key built from the channel id, then broadcasts the
		// action so that any receivers can react.
		String nowtime= InputUtil.formatNow("yyyy-MM-dd HH:mm:ss");
		FirstLaunchGuide.getInstance().putString("slidemenu_sign_isclick"+ AppConfig.getChannelId(), nowtime);
		Intent intent = new Intent();;
		intent.setAction("action_slidemeu_sign_ischang");
		sendBroadcast(intent);
		// The first load passes no date, so no signinday parameter is sent and requesting stays
		// false.
		requestSign(null);
		applySkin();
		// The mask is applied with false here. applyNightMode applies it again with true.
		maskView = new View(this);
		maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
		StatusBarUtil.applyMask(this,maskView,false);
	}
	@Override
	protected void applySkin() {
		super.applySkin();
		topView.setSkin(SkinHelper.getTopBackground(self), SkinHelper.getTopTextColor(self));
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void applyNightMode() {
		super.applyNightMode();
		StatusBarUtil.applyMask(this,maskView,true);
	}
	public void requestSign(String datestr){
		if(!requesting){
			// The loading view stays visible until onFinish hides it.
			loadingView.setVisibility(View.VISIBLE);
			ProtocolRequest  request = new ProtocolRequest(this.getPageId());
			request.setListener(this);
			request.setProtocolType(ProtocolType.PROTOCOL_JSON_PARSRE);
			if(datestr!=null&&!datestr.equals("")){
				requesting = true;
				request.addParam("signinday", datestr);
			}
			// Every request that is sent clears resignPending, so onResume refetches at most once
			// per prompt.
			resignPending = false;
			RequestManager.getInstance().addRequest(request);
		}
	}
	@Override
	public void onClick(View v) {
		if(v instanceof CalendarCellView){
			CalendarCellView mcv = (CalendarCellView)v;
			// Only today and resignable cells react, which are the cells populateGrid gave this
			// listener. Their date is formatted with DCSignIn.dateFormat for the signinday
			// parameter.
			if(mcv.getSignType() == DCSignIn.dayToday||mcv.getSignType() == DCSignIn.dayResignable){
				Date d = mcv.getMonthCellDescriptor().getDate();
				String datestr = DCSignIn.dateFormat.format(d);
				if(datestr!=null&&!datestr.equals("")){
					requestSign(datestr);
				}
				if(mcv.getSignType() == DCSignIn.dayResignable){
					Analytics.onEvent("sign_re_sign_click");
				}
			}
		}else if(v==netFailView){
			requestSign(null);
		}else if(v == bannerView){
			if(signInfo!=null){
				if(signInfo.getBannerLocal()!=null&&!signInfo.getBannerLocal().equals("")){
					ProtocolRouter.handleLink(this, null, signInfo.getBannerLocal(), this.getPageId());
					Analytics.onEvent("sign_banner");
				}
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(resignPending) requestSign(null);
	}
	@Override
	public int getPageId() {
		// Page id passed to each request and to link routing.
		return 4565;
	}

	@Override
	public boolean isCanceled() {
		return false;
	}

	@Override
	public void onError(ProtocolRequest req) {
		// A toast shows on every failure. The screen switches to the failure view only when no
		// data has loaded yet, so earlier content stays visible.
		handler.post(new Runnable(){
            public void run(){
            	ToastUtil.show(SignActivity.this, R.string.net_error_tip);
            	if(signInfo == null){
            		netFailView.setVisibility(View.VISIBLE);
            		loadingView.setVisibility(View.GONE);
            		contentLayout.setVisibility(View.GONE);
            	}
            }
        });
	}

	@Override
	public void onNetworkError(ProtocolRequest req) {
		// Network failures take the same path as other errors.
		onError(req);
	}

	@Override
	public void onResponse(ProtocolRequest req, final Control control) {
		// The control key string is parsed as DCSignIn, and a null or empty key shows the failure
		// view. On a JSONException signInfo keeps its previous value; with no earlier data the
		// failure view shows.
		handler.post(new Runnable(){
            public void run(){
            	ControlKey controlKey = (ControlKey)control;
            	if(controlKey!=null&&controlKey.getKey()!=null&&!controlKey.getKey().equals("")){
            		try {
            			// The key string holds the JSON, and its bytes go to the DCSignIn
            			// constructor, which may throw JSONException.
            			signInfo = new DCSignIn(controlKey.getKey().getBytes());
            			if(signInfo!=null){
            				continuousText.setText(signInfo.getContinueDay()+"");
            				totalText.setText(signInfo.getTotal()+"");
            				int month = signInfo.getMonth2();
            				// The month row is shown only for a positive count.
            				if(month >0){
            					monthText.setText(month+"");
            					((LinearLayout)monthText.getParent()).setVisibility(View.VISIBLE);
            				}else{
            					((LinearLayout)monthText.getParent()).setVisibility(View.GONE);
            				}
							// The calendar is rebuilt from the server's date string and
							// day-to-type map on every response, so a successful sign shows up
							// after the reply.
							calendarView.init(SignActivity.this, DCSignIn.datePattern, signInfo.getDateStr(), signInfo.getSignMap());
							contentLayout.setVisibility(View.VISIBLE);
							showSignTips(signInfo);
							if(signInfo.getTips()!=null&&!signInfo.getTips().equals("")){
								tipText.setText(signInfo.getTips());
								((LinearLayout)tipText.getParent()).setVisibility(View.VISIBLE);
							}else{
								((LinearLayout)tipText.getParent()).setVisibility(View.GONE);
							}
							if(signInfo.getResignTip()!=null&&!signInfo.getResignTip().equals("")){
								resignTipsText.setVisibility(View.VISIBLE);
								resignTipsText.setText(signInfo.getResignTip());
							}else{
								resignTipsText.setVisibility(View.GONE);
							}
							/*********显示下方图片********/
							Bitmap bm = imageLoader.getCachedBitmap(signInfo.getBannerUrl());
							if(bm!=null){
								bannerView.setImageBitmap(bm);
							}else{
								bannerView.setTag(signInfo.getBannerUrl());
								imageLoader.loadBitmap(AppConfig.imageCachePath, signInfo.getBannerUrl(), SignActivity.this);
							}
            			}
					} catch (JSONException e) {
						e.printStackTrace();
					}
            		netFailView.setVisibility(signInfo == null ? View.VISIBLE : View.GONE);
            	}else{
            		netFailView.setVisibility(View.VISIBLE);
            	}
            }
        });
	}

	/**
	 * Chooses a dialog from the reply. A reward in active or normal state opens SignTipsDialog,
	 * and active state also sends a user-info change. A reward in done state opens a prompt whose
	 * button goes to UserLoginActivity with CLEAR_TOP, and marks resignPending so that coming back
	 * refetches. Otherwise no dialog shows.
	 */
	private void showSignTips(DCSignIn signInfo) {
		if(!TextUtils.isEmpty(signInfo.getReward())
				&& ((signInfo.getState() == DCSignIn.stateActive) ||(signInfo.getState() == DCSignIn.stateNormal))){
					SignTipsDialog signTips = new SignTipsDialog(this);
					signTips.setData(signInfo.getReward(), signInfo.getRecBook(),signInfo.getToRecharge(),signInfo.getBindPhone());
					// Skipped while the activity is finishing, since showing a dialog on a
					// finishing activity can fail with a window error.
					if(!isFinishing()){
						signTips.show();						
					}
					if(signInfo.getState() == DCSignIn.stateActive){
						UserInfoManager.sendUserInfoChanged(this, true);
					}
		}else{
			if(signInfo.getReward() != null&&!signInfo.getReward().equals("")&&signInfo.getState() == DCSignIn.stateDone){
				showDialog(new DialogCallback() {
					
					@Override
					public void onDialogClick(DialogInterface dialog, int position,
							int id, String json) {
						dialog.cancel(); 
						Intent intent =new Intent(SignActivity.this,UserLoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
					
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						return false;
					}
					
					@Override
					public Object getData(String json) {
						return null;
					}
					
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				}, this.getPageId(),null,signInfo.getReward(),getResources().getString(R.string.tip_title), getResources().getString(R.string.sure), "", "", "");
				// Set whether or not the user taps the button, so the next onResume refetches.
				resignPending = true;
			}
		}
	}
	@Override
	public void onFinish(ProtocolRequest req) {
		// Cleared on the callback's thread before the loading view is hidden on the UI thread, so
		// a new request can start at once.
		requesting = false;
		handler.post(new Runnable() {
			@Override
			public void run() {
				loadingView.setVisibility(View.GONE);
			}
		});
		
	}
	@Override
	public void onImageLoaded(Bitmap cachedBitmap, String imageUrl) {
		// Fades in only when a bitmap arrived; a null result leaves the banner as it was.
		if(this.bannerView != null && cachedBitmap != null){
			AnimationUtil.fadeIn(this.bannerView, cachedBitmap);
		}
	}

}
