/*
 * Fetches full-screen ad JSON from the server, keeps it in FirstLaunchGuide preferences, and
 * decides when the stored ad may be shown. requestAd sends request 4624 until a response with a
 * key arrives, and onResponse passes that JSON to loadAd, which checks and saves it. tryShow reads
 * the saved ad back, runs isEligible on position, show count, time window, daily and ten-minute
 * gaps and image availability, then builds a FullscreenAdDialog and records the show count and
 * time. The showing flag, set by tryShow and cleared by the dialog's dismiss, keeps a second ad
 * from opening while one is up.
 */
package com.norrobex.fullscreenad;

import com.norrobex.BaseActivity;
import com.norrobex.AppConfig;
import com.norrobex.protocol.ProtocolType;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.ControlKey;
import com.norrobex.net.RequestListener;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.prefs.FirstLaunchGuide;
import com.norrobex.util2.ImageLoader;
import com.norrobex.util2.InputUtil;

import java.util.Calendar;

import jb.activity.mbook.R;

import org.json.JSONException;

/**
 * 全屏广告管理
 * 
 *
 */
public class FullscreenAdManager implements RequestListener{

	private static FullscreenAdManager instance = null;
	private boolean dataLoaded = false;
	private boolean showing = false;
	
	private long lastShownTime = 0;
	
	/**
	 * Creates the single instance lazily on the first call.
	 */
	public static FullscreenAdManager getInstance(){
		if (instance == null){
			instance = new FullscreenAdManager();
		}
		return instance;
	}
	
	private FullscreenAdManager(){
		
	}
	
	/**
	 * Skipped once onResponse has received data.
	 */
	public void requestAd(){
		if (!dataLoaded){
			ProtocolRequest request = new ProtocolRequest(4624);
			request.setProtocolType(ProtocolType.PROTOCOL_JSON_PARSRE);
			request.setListener(this, true);
			RequestManager.getInstance().addRequest(request);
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
		// Errors are treated like network errors, which do nothing, so dataLoaded stays false and
		// a later requestAd sends the request again.
		onNetworkError(request);
	}

	@Override
	public void onResponse(ProtocolRequest request, Control control) {
		ControlKey k = null;
		if (control != null){
			// The response control is cast to ControlKey, whose key holds the raw ad JSON.
			k = (ControlKey)control;
			if (k != null && k.getKey() != null){
				String json = k.getKey();
				loadAd(json);
				// Set even when loadAd could not parse the JSON, which stops further requests.
				dataLoaded = true;
			}
		}
	}

	@Override
	public void onFinish(ProtocolRequest request) {

	}
	
	private boolean isEligible(AdInfo adInfo, int adType){
		if (adInfo == null){
			return false;
		}
		// 位置 123 表示不限类型；12、13、23 表示可在对应两种类型中展示
		if (adInfo.getPosition() != 123){
			if (adInfo.getPosition() == 1 && adType != 1){
				return false;
			}
			if (adInfo.getPosition() == 2 && adType != 2){
				return false;
			}
			if (adInfo.getPosition() == 3 && adType != 3){
				return false;
			}
			
			if (adInfo.getPosition() == 12 && adType != 1 && adType != 2){
				return false;
			}
			if (adInfo.getPosition() == 13 && adType != 1 && adType != 3){
				return false;
			}
			if (adInfo.getPosition() == 23 && adType != 2 && adType != 3){
				return false;
			}
		}
		
		// The count is kept per ad id; with showCount 2 the ad passes at counts 0 and 1 and is
		// refused from 2 on, and showCount 0 refuses it every time.
		int showTimes = FirstLaunchGuide.getInstance().getInt(FirstLaunchGuide.FULLSCREEN_AD_SHOW_TIMES + adInfo.getId(), 0);
		if (showTimes >= adInfo.getShowCount()){
			return false;
		}
		
		// The current time is formatted and parsed back, so it has whole seconds like the stored
		// times.
		String now = InputUtil.formatNow("yyyy-MM-dd HH:mm:ss");
		// Last-show times are kept in two buckets, type 3 and types 1 and 2 together, so ad id 7
		// shown as type 1 uses the suffix 7_12.
		String lastShownTime = FirstLaunchGuide.getInstance().getString("fullscreen_ad_showtime" + adInfo.getId()+"_"+((adType == 3)?3:12), "");
		Calendar nowC = InputUtil.parseDate(now, "yyyy-MM-dd HH:mm:ss");
		// The window is strict: a time equal to the start or the end fails, and a missing start or
		// end time refuses the ad.
		if (nowC == null || adInfo.getStartTime() == null || adInfo.getEndTime() == null || !nowC.after(adInfo.getStartTime()) 
				|| !nowC.before(adInfo.getEndTime())){
			return false;
		}
		if (lastShownTime != null && !lastShownTime.equals("")){
			Calendar lastC = InputUtil.parseDate(lastShownTime, "yyyy-MM-dd HH:mm:ss");
			long diff = nowC.getTimeInMillis() - lastC.getTimeInMillis();
			// The same ad can show at most once per 24 hours in each bucket.
			if (diff < 24 * 60 * 60 * 1000){
				return false;
			}
		}
		if (adType == 3){	//类型3的广告至少间隔10分钟
			// This field is set only here, so the first type-3 check records the time and fails,
			// and the ten-minute gap is counted from that first check, not from the last show.
			if (this.lastShownTime == 0){
				this.lastShownTime = nowC.getTimeInMillis();
			}
			if (nowC.getTimeInMillis() - this.lastShownTime < 1000 * 10 * 60){
				return false;
			}
		}
		String picUrl = null;
		if (adType == 3){
			picUrl = adInfo.getCimg();
		} else {
			picUrl = adInfo.getRimg();
		}
		
		if (picUrl == null || picUrl.equals("")){
			return false;
		}
		
		// An image held in memory or readable from the cache directory makes the ad eligible;
		// otherwise a download starts and this call fails, so a later call can succeed.
		if (ImageLoader.getInstance().getCachedBitmap(picUrl) != null || ImageLoader.getInstance().loadFileBitmap(AppConfig.imageCachePath, picUrl) != null){
			return true; 
		}
		ImageLoader.getInstance().download(AppConfig.imageCachePath, picUrl, null);
		return false;
	}
	
	/**
	 * Synchronized on this instance together with loadAd; it returns true once the ad is bound,
	 * even when the activity is finishing or a GIF has not appeared yet, and the show is counted
	 * in both cases.
	 */
	public synchronized boolean tryShow(BaseActivity ctx, int adType){
		if (showing){
			return false;
		}
		FullscreenAdDialog dlg = null;
		// A null argument makes loadAd read back the stored JSON and return a new AdInfo.
		AdInfo adInfo = loadAd(null);
		
		if (!isEligible(adInfo, adType)){
			setShowing(false);
			return false;
		}
		
		// Type 3 shows cimg, the others rimg, as bindAd and isEligible choose.
		String img = (adType == 3) ? adInfo.getCimg() : adInfo.getRimg();
		// Type 2 gets one dialog style, and types 1 and 3 share the other.
		if (adType == 2){
			dlg = new FullscreenAdDialog(ctx, R.style.dialog_tran);
		} else {
			dlg = new FullscreenAdDialog(ctx, R.style.dialog_not_dim);
		}
		if (!dlg.bindAd(adInfo, adType)){
			setShowing(false);
			return false;
		}
		
		// GIF dialogs show themselves from onAdReady, so only static images are shown here.
		if (img != null && !img.endsWith("gif") && !img.endsWith("GIF")){
			if (!ctx.isFinishing())
				dlg.show();
		}

		// The count and last-show time are written when the ad is bound, before any GIF finishes
		// loading.
		int times = FirstLaunchGuide.getInstance().getInt(FirstLaunchGuide.FULLSCREEN_AD_SHOW_TIMES + adInfo.getId(), 0);
		FirstLaunchGuide.getInstance().putInt(FirstLaunchGuide.FULLSCREEN_AD_SHOW_TIMES + adInfo.getId(), times + 1);
		FirstLaunchGuide.getInstance().putString("fullscreen_ad_showtime" + adInfo.getId() + "_" + ((adType == 3) ? 3 : 12), InputUtil.formatNow("yyyy-MM-dd HH:mm:ss"));

		// If the activity is finishing, showing stays false, so the next call is not blocked.
		setShowing(!ctx.isFinishing());
		return true;
	}

	/**
	 * Non-empty newData is parsed only to check it, saved under fullscreen_ad_data, and the method
	 * returns null; null or empty newData reads that key back and returns a new AdInfo, or null
	 * when the key is empty or its JSON fails to parse.
	 */
	private synchronized AdInfo loadAd(String newData){
		if (newData != null && !newData.equals("")){
			// 仅校验并保存新数据，不返回
			try {
				AdInfo adInfo = new AdInfo(newData.getBytes());
				if (adInfo != null){
					FirstLaunchGuide.getInstance().putString("fullscreen_ad_data", newData);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			String data = FirstLaunchGuide.getInstance().getString("fullscreen_ad_data", "");
			if (data != null && !data.equals("")){
				try {
					AdInfo adInfo = new AdInfo(data.getBytes());
					return adInfo;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * Called by tryShow and by the dialog's dismiss.
	 */
	public void setShowing(boolean showing) {
		this.showing = showing;
	}
	
}
