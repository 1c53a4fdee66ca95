/*
 * Builds the launch view and fixes its display state in the constructor. It shows a channel splash
 * logo when the current time falls inside the window in channel.txt, otherwise a saved ad chosen
 * by time, else the default logos. The activity reads that state to decide on the middle page and
 * the skip delay, feeds server start data back through cacheStartInfos, and receives skip and
 * redirect clicks through StartPageListener.
 */
package com.norrobex.startpage;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norrobex.AppConfig;
import com.norrobex.prefs.FirstLaunchGuide;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.DCDataList;
import com.norrobex.protocol.data.TimedAd;
import com.norrobex.stats.Analytics;
import com.norrobex.util2.ImageLoader;
import com.norrobex.util2.InputUtil;
import com.norrobex.util2.IntentUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jb.activity.mbook.R;

import org.json.JSONException;

/**
 * 首次启动页面,含有首次启动页<br>
 * 1.中间页<br>
 * 2.欢迎页<br>
 * 3.默认启动页
 */
public class StartPageView extends FrameLayout implements View.OnClickListener {
	private StartPageListener listener;
	/**
	 * 3 is the default-logo state; the constructor sets 2 for the splash, and loadStartInfo sets 4
	 * for a clickable ad or 5 for a plain one.
	 */
	private int displayState = 3;
	/**
	 * Set by findStartInfo from the saved data; loadStartInfo reuses it when an ad image is
	 * missing from disk.
	 */
	private DCDataList startInfos;
	private View bgView = null;
	private ImageView copyrightView = null;
	private ImageView logo3gView = null;
	private ImageView logo3gTextView = null;
	private View goIntoView = null;
	private LinearLayout bottomLayout = null;
	private ImageView logoTextView = null;
	private ImageView logoView = null;
	private ImageView wheatView = null;
	private ImageView anzhiIconView = null;
	private ImageView loadingView;
	private ImageView splashView = null;
	private ImageView welcomeView = null;
	public StartPageView(Context context, AttributeSet attrs, 
			StartPageListener listener, boolean needGuide) {
		super(context, attrs);
		inflate(getContext(), R.layout.mb_start, this);
		this.listener = listener;
		
		bgView = findViewById(R.id.start_bg);
		splashView = (ImageView) findViewById(R.id.shoufa);
		loadingView = (ImageView) findViewById(R.id.loading);
		bottomLayout = (LinearLayout) findViewById(R.id.bottomshow);
		copyrightView = (ImageView) findViewById(R.id.copyright);
		logo3gView = (ImageView) findViewById(R.id.logo3g);
		logo3gTextView = (ImageView) findViewById(R.id.logo3gtext);
		logoTextView = (ImageView) findViewById(R.id.norrobex_logo_text);
		logoView = (ImageView) findViewById(R.id.norrobex_logo);
		wheatView = (ImageView) findViewById(R.id.startpage_wheat);
		anzhiIconView = (ImageView) findViewById(R.id.anzhi_icon);
		goIntoView = findViewById(R.id.gointo);
		welcomeView = (ImageView) findViewById(R.id.welocme_iv_skin_01);
		loadAnzhiIcon();
		loadStartBg();
		goIntoView.setOnClickListener(this);
		// The time is formatted with fixed width, most significant field first, so numeric
		// comparison of these 14-digit values follows chronological order.
		long time = Long.parseLong(InputUtil.formatNow("yyyyMMddHHmmss"));
		
		if(!applySplashLogo(time)){//没有中间页时，加载广告数据
			loadStartInfo(time);
		}else{
			displayState = 2;
		}
	}
	
	/**
	 * Returns true only when starttime and endtime from channel.txt are all digits, the time lies
	 * between them inclusively, and startlogo.png loads; empty or non-numeric bounds return false.
	 */
	private boolean applySplashLogo(long time){
		boolean isSet = false;
		String channel_source = readAsset("channel.txt");
		String starttime = IntentUtils.getParam(channel_source,"starttime");
		String endtime = IntentUtils.getParam(channel_source,"endtime");
		
		if(!isNumeric(starttime) || !isNumeric(endtime)){
			return isSet;
		}
		
		Long start = Long.parseLong(starttime);
		Long end = Long.parseLong(endtime);
		
		if(start <= time && end >= time){
			Bitmap bitmap = ImageLoader.getInstance().loadBitmap("startlogo.png");
			if(bitmap != null){
				BitmapDrawable drawable = new BitmapDrawable(bitmap);
				splashView.setBackgroundDrawable(drawable);
				isSet = true;
			}
		}
		
		return isSet;
	}
	/**
	 * With no matching ad, the default state is kept. A matching ad whose cached image loads
	 * replaces the logos with that image, and one with a link also becomes clickable. If the image
	 * is not on disk, every image in the saved list is queued for download again and the state
	 * stays default.
	 */
	private void loadStartInfo(long time){
		TimedAd data = findStartInfo(time+"");
		if(data == null){
			displayState = 3;
			return;
		}
		String imgSrc = data.getImgSrc();
		if(imgSrc != null && !imgSrc.equals("")){
			Bitmap bitmap = ImageLoader.getInstance().loadFileBitmap(AppConfig.imageCachePath, imgSrc);
			if(bitmap != null){
				BitmapDrawable drawable = new BitmapDrawable(bitmap);
				bgView.setBackgroundDrawable(drawable);
				bgView.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.VISIBLE);
				copyrightView.setVisibility(INVISIBLE);
				logo3gView.setVisibility(INVISIBLE);
				logo3gTextView.setVisibility(INVISIBLE);
				logoTextView.setVisibility(INVISIBLE);
				this.anzhiIconView.setVisibility(INVISIBLE);
				logoView.setVisibility(INVISIBLE);
				wheatView.setVisibility(INVISIBLE);
				welcomeView.setVisibility(View.GONE);
				
				if(data.getUrl() != null && data.getUrl().length() > 0){
					goIntoView.setVisibility(View.VISIBLE);
					bgView.setTag(data.getUrl());
					bgView.setOnClickListener(this);
					displayState = 4;
				}else{
					goIntoView.setVisibility(View.GONE);
					displayState = 5;
				}
			}else{
				cacheStartInfos(startInfos);
			}
		}
	}
	/**
	 * 判断是否显示中间页
	 * @return true，显示中间页，false 不显示
	 */
	public boolean shouldShowMiddlePage() {
		String channel_source = readAsset("channel.txt");
		String showmid = IntentUtils.getParam(channel_source,"showmid");
		// Only the splash state enables the middle page, and only when channel.txt sets showmid to
		// 1.
		return showmid.equals("1") && displayState == 2;
	}
	
	/**
	 * Parses the saved start infos and returns the first entry whose acquireDisplay accepts the
	 * given time; no saved data, an unparsable time or a JSON error all give null.
	 */
	public TimedAd findStartInfo(String nowtime) {
		TimedAd start = null;
		try {
			String infos = FirstLaunchGuide.getInstance()
			.getString("tart_display_start_infos", "");
			
			Calendar cal = InputUtil.parseDate(nowtime,"yyyyMMddHHmmss");
	        if (infos == null || infos.length() <= 0 || cal == null) return null;
            startInfos = new DCDataList(infos.getBytes());
            List<TimedAd> data = startInfos.getDataList();
            for (TimedAd info : data) {
                start = info.acquireDisplay(cal);
                if(start != null){
                	return start;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
	
	public boolean isNumeric(String str){ 
		if(str == null || str.equals("")) return false;
		// The * quantifier would accept an empty string, which the check above already rules out;
		// signs, spaces and decimal points fail.
		Pattern pattern = Pattern.compile("[0-9]*"); 
		Matcher isNum = pattern.matcher(str);
		if( !isNum.matches() ){
			return false; 
		} 
		return true; 
	}
	
	/**
	 * Reads the whole asset with one read sized by available(); an empty asset or one that cannot
	 * be opened returns null.
	 */
	public String readAsset(String fileName){
		InputStream is = null;
		String res = null;
		try {
			is = getContext().getAssets().open(fileName);
			int length = is.available();
			if(length != 0){
				byte[] buffer = new byte[length];
				is.read(buffer);
				res = new String(buffer, "UTF-8");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeStream(is);
		}
		return res;
	}
	
	/**
	 * Ignores anything that is not a DCDataList; otherwise queues each non-empty image for
	 * download into the image cache, then saves the list's string form through FirstLaunchGuide.
	 */
	public void cacheStartInfos(Control data) {
        if (data == null || !(data instanceof DCDataList)) {
        	return;
		}
        DCDataList strartInfo = (DCDataList)data;
		if(strartInfo == null){
			return;
		}
        List<TimedAd> infos = strartInfo.getDataList();
		if(infos == null) return;
		for (int i = 0; i < infos.size(); i++) {
			TimedAd info = infos.get(i);
			String imageSrc = info.getImgSrc();
			if(imageSrc != null && !imageSrc.equals("")){
				//缓存图片到磁盘
        		ImageLoader.getInstance().download(AppConfig.imageCachePath, imageSrc, null);
			}
		}
		FirstLaunchGuide.getInstance().saveStartInfos(strartInfo.toString());
	}

	public boolean isDefaultState() {
		return displayState == 3;
	}
	public boolean isMidState() {
		return displayState == 2;
	}
	public boolean isLinkState() {
		return displayState == 4;
	}
	private void loadAnzhiIcon() {
		InputStream is = null;
		try {
			is = getContext().getAssets().open("anzhi_icon.png");
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			if(bitmap != null){
				anzhiIconView.setImageBitmap(bitmap);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeStream(is);
		}
	}
	private void closeStream(InputStream is) {
		if (is == null) return;
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Skipped for the src channel. A bundled background, png tried before jpg, hides the built-in
	 * logo views; any failure, including neither file existing, is caught and leaves the inflated
	 * layout as it is.
	 */
	private void loadStartBg(){
		if(!AppConfig.getChannel().equals("src")){
			try{
				AssetManager assertManager = getContext().getAssets();
				InputStream is;
				try {
					is = assertManager.open("start_bg.png");
				} catch (IOException e) {
					// 没有png时使用jpg
					is = assertManager.open("start_bg.jpg");
				}
				Bitmap bitmap;
				try {
					bitmap = BitmapFactory.decodeStream(is);
				} finally {
					closeStream(is);
				}
				if(bitmap != null){
					bgView.setBackgroundDrawable(new BitmapDrawable(bitmap));
					logoView.setVisibility(View.GONE);
					logoTextView.setVisibility(View.GONE);
					wheatView.setVisibility(View.GONE);
					logo3gView.setVisibility(View.GONE);
					logo3gTextView.setVisibility(View.GONE);
					copyrightView.setVisibility(View.GONE);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// The enter button shows the loading indicator and asks the listener to skip; a background
		// click acts only when a String URL tag is set, which loadStartInfo does for linked ads.
		if(v == goIntoView && listener != null){
			loadingView.setVisibility(View.VISIBLE);
			listener.onSkip();
			Analytics.onEvent("start_activity_skip");
		}else if(v == bgView){
			Object tag = bgView.getTag();
			if(tag == null || !(tag instanceof String)) return;
			String href = (String) tag;
			loadingView.setVisibility(View.VISIBLE);
			listener.onRedirect(href);
			Analytics.onEvent("start_activity_click");
		}
	}

}
