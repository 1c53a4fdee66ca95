/*
 * Shows one full-screen ad image in a dialog with a close button and a seconds countdown, and
 * opens the ad's link when the image is tapped. bindAd picks the image by ad type and fills it
 * from memory or disk, or starts a download. GIF URLs are loaded asynchronously, and onAdReady
 * then starts the frame loop and shows the dialog. show starts a one-second Timer whose task posts
 * the remaining seconds to the handler, which updates the countdown text and dismisses on -1.
 * dismiss cancels the timer, clears the frames and tells FullscreenAdManager that no ad is
 * showing.
 */
package com.norrobex.fullscreenad;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrobex.BaseActivity;
import com.norrobex.AppConfig;
import com.norrobex.protocol.ProtocolRouter;
import com.norrobex.util2.AnimatedImage;
import com.norrobex.util2.ImageLoader;
import com.norrobex.stats.Analytics;

import java.util.Timer;
import java.util.TimerTask;

import jb.activity.mbook.R;

/**
 * 全屏广告
 * 
 *
 */
public class FullscreenAdDialog extends Dialog implements View.OnClickListener, ImageLoader.ImageLoadCallback{

	private BaseActivity activity;
	private AdInfo adInfo;
	private ImageView adImage;
	private ImageButton closeButton;
	private TextView timeText;
	
	private int adType;
	
	/**
	 * Bound to the thread that created the dialog, so the timer thread reaches the views only
	 * through it; msg.what carries either the remaining seconds or -1 to close.
	 */
	private Handler handler = new Handler(){ 
		public void handleMessage(final Message msg) { 
			switch (msg.what){
				case -1:
					dismiss();
					break;
				default:
					SpannableString ss = new SpannableString(msg.what + getContext().getString(R.string.seconds_close));
					// For remain 5 the text is "5" followed by the seconds_close string, and red
					// covers all of it except the last three characters.
					ss.setSpan(new ForegroundColorSpan(Color.RED), 0, ss.length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
					timeText.setText(ss);
					break;
			}

		}
	};

	/**
	 * One timer per dialog. Once it is cancelled, at the end of the countdown or on dismiss, it
	 * cannot schedule again.
	 */
	private Timer countdownTimer = new Timer();
	protected LayoutInflater inflater = null;
	
	public FullscreenAdDialog(BaseActivity activity, int theme){
		super(activity, theme);
		this.activity = activity;
		this.inflater = getLayoutInflater();
		initWindow();
	}
	
	/**
	 * Runs from the constructor; the no-title feature is requested before setContentView because
	 * window features must be requested before content is set, and the attributes are then edited
	 * in place to match the parent size.
	 */
	protected void initWindow(){
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View contentView = createContentView();
		setContentView(contentView);
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
	}
	
	/**
	 * Both clickable views send their taps to onClick.
	 */
	protected View createContentView(){
		View layout = inflater.inflate(R.layout.mb_fullscreen_ad_layout, null);
		timeText = (TextView)layout.findViewById(R.id.time);
		closeButton = (ImageButton)layout.findViewById(R.id.close_image);
		adImage = (ImageView)layout.findViewById(R.id.ad_image);
		closeButton.setOnClickListener(this);
		adImage.setOnClickListener(this);
		return layout;
	}
	
	/**
	 * Returns false only when the chosen URL is null; a cache miss still returns true after
	 * starting a download, which leaves the image empty.
	 */
	public boolean bindAd(AdInfo adInfo, int adType) {
		this.adInfo = adInfo;
		this.adType = adType;
		String url = null;
		if (adType == 3){
			url = adInfo.getCimg();
		} else {
			url = adInfo.getRimg();
		}
		boolean valid = true;
		// A URL ending in gif or GIF goes to the animated loader, and this dialog is later shown
		// by onAdReady, not by the manager.
		if (url != null && (url.endsWith("gif") || url.endsWith("GIF"))){
			// 动图由加载器异步解码，完成后回调 onAdReady
			imageLoader.loadAnimated(AppConfig.imageCachePath, url, this);
		} else if (url != null){
			Bitmap image = ImageLoader.getInstance().getCachedBitmap(url);
			if (image != null){
				adImage.setImageBitmap(image);
			} else {
				if (ImageLoader.getInstance().isFileCached(AppConfig.imageCachePath, url)){
					image = ImageLoader.getInstance().loadFileBitmap(AppConfig.imageCachePath, url);
					if (image != null){
						adImage.setImageBitmap(image);
					}
				} else {
					// The download has no callback, so this dialog's image is not filled in when
					// it finishes.
					ImageLoader.getInstance().download(AppConfig.imageCachePath, url, null);
				}
			}
		} else {
			valid = false;
		}
		return valid;
	}
	
	@Override
	public void show(){
		super.show();
		// The task runs first at delay 0 and then every 1000 ms on the timer's own thread, which
		// is why it only posts messages.
		countdownTimer.schedule(new TimerTask(){

			int elapsed;
			
			@Override
			public void run() {
				// With showTime 3 the task sends 3, 2 and 1, then cancels and sends -1 on its
				// fourth run; a showTime of 0 or less closes the dialog on the first run.
				int remain = adInfo.getShowTime() - elapsed;
				if (remain > 0){
					handler.sendEmptyMessage(remain);
				} else {
					if (remain == 0 || (remain < 0)){
						countdownTimer.cancel();
						handler.sendEmptyMessage(-1);
					}
				}
				elapsed++;
			}
			
		}, 0, 1000);
	}
	
	@Override
	public void onClick(View v) {
		if (v == null){
			return;
		}
		switch (v.getId()){
			case R.id.close_image:
				dismiss();
				break;
			case R.id.ad_image:
				// Opens the ad link, records the click for this ad type, then closes the dialog.
				ProtocolRouter.handleLink(activity, null, adInfo.getUrl(), 0);
				reportClick();
				dismiss();
				break;
			default:
				break;
		}
	}

	/**
	 * adType values other than 1, 2 and 3 send no event.
	 */
	private void reportClick() {
		switch (adType){
			case 1:
				Analytics.onEvent("fullscreen_ad_click_bs");
				break;
			case 2:
				Analytics.onEvent("fullscreen_ad_click_bc");
				break;
			case 3:
				Analytics.onEvent("fullscreen_ad_click_br");
				break;
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		countdownTimer.cancel();
		// Clears the manager's guard so a later tryShow can open another ad.
		FullscreenAdManager.getInstance().setShowing(false);
		// Clearing frames ends the GIF loop, because the frame runnable reposts itself only while
		// frames is non-null.
		frames = null;
	}
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	int frameIndex = 0;
	Bitmap currentFrame = null;
		
	private Runnable frameRunnable = null;
	
	/**
	 * The runnable is created once, and any pending post is removed before posting, so only one
	 * frame chain stays queued.
	 */
	public void startFrameAnimation(){
			if (frameRunnable == null){
				frameRunnable = new Runnable(){
					@Override
					public void run() {
						// Each run shows frame frameIndex and reposts itself after that frame's
						// delay, or after 1000 ms if reading the frame throws; with 4 frames the
						// index goes 0, 1, 2, 3, 0, and the loop stops once no frame has been
						// obtained.
						long delay = 1000;
						if (frames != null){
							try {
								currentFrame = frames.getFrame(frameIndex);
								delay = frames.getFrameDelay(frameIndex);
							} catch (Exception e) {
								e.printStackTrace();
							}
							frameIndex ++;
							frameIndex = frameIndex % frames.getFrameCount();
							if (currentFrame != null){
								adImage.setImageBitmap(currentFrame);
								handler.postDelayed(this, delay);
							}
						}
					}
				};
			}
			handler.removeCallbacks(frameRunnable);
			handler.post(frameRunnable);
		}
	
	AnimatedImage frames;
	@Override
	public void onAdReady(AnimatedImage frames, String url) {
		// If the activity is finishing by the time decoding completes, the dialog is dismissed
		// rather than shown.
		if (activity.isFinishing()){
			dismiss();
			return;
		}
		this.frames = frames;
		startFrameAnimation();
		// For GIF ads the countdown starts only here, after decoding.
		show();
	}

	@Override
	public boolean isSkippable() {
		return false;
	}

}
