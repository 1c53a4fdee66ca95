/*
 * Shows the signed-in user's reading statistics, with numbers that count up from zero and a chart
 * of hourly values. request() sends a cached JSON protocol request, and the network callbacks hand
 * every result to uiHandler on the main thread. onResponse parses the JSON into experienceData,
 * fills in the labels and the chart, then calls startProgressTimer. A ProgressTask on a Timer
 * sends messages 0 to 100 to uiHandler, which resets the values, shows them scaled by progress,
 * and finally shows the exact values. The avatar arrives through the UserInfoManager listener and
 * loads from the ImageLoader cache or asynchronously; onDestroy removes the listener and stops the
 * timer.
 */
package com.norrobex.readExperience;

import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrobex.BaseActivity;
import com.norrobex.AppConfig;
import com.norrobex.user2.RequestCallback;
import com.norrobex.user2.UserInfoManager;
import com.norrobex.net.ResponseListener;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.protocol.ProtocolType;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.ControlKey;
import com.norrobex.protocol.control.dataControl.ReadStatistics;
import com.norrobex.protocol.data.UserInfo;
import com.norrobex.util2.DensityUtil;
import com.norrobex.util2.IntentUtils;
import com.norrobex.util2.DataWriter;
import com.norrobex.util2.ImageLoader;
import com.norrobex.util2.AnimationUtil;
import com.norrobex.util2.InputUtil;
import com.norrobex.view.CircularImage;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.TopView;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinHelper;
import jb.activity.mbook.utils.StatusBarUtil;
import jb.activity.mbook.utils.ThemeUtil;

import org.json.JSONException;

/**
 * 阅读体验
 * 
 */
public class ReadExperienceActivity extends BaseActivity implements View.OnClickListener, RequestCallback, ResponseListener,
		ImageLoader.ImageLoadListener{

	private TopView topView;
	private ScrollView scrollView;
	private TextView winText,readedText,reviewText,readTimeText,readDayText, loveTimeText,updateTimeText;
	/**
	 * The running count-up task. It is cancelled on every new request, restart and destroy, so
	 * only one task feeds uiHandler at a time.
	 */
	private ProgressTask progressTask;
	private Timer timer;
	private LinearLayout graphContainer;
	private NetFailShowView netFailView;
	
	private RelativeLayout categoryLayout;
	private TextView category1Title,category1Value; 
	private TextView category2Title,category2Value; 
	private TextView category3Title,category3Value; 
	private TextView category4Title,category4Value; 
	private TextView category5Title,category5Value; 
	private LinearLayout category1Layout,category2Layout,category3Layout,category4Layout,category5Layout;
	private ReadExperienceActivity activity = this;
	private LoadingView loadingView;
	private CircularImage headImage;
	private View statusBarMask ;
	private TextView readCountText = null;//阅读数量
	/**
	 * Keys c1 to c5 look up each category's name and value in experienceData; key N always pairs
	 * with the categoryN title, value and layout views.
	 */
	private final String category1Key = "c1";
	private final String category2Key = "c2";
	private final String category3Key = "c3";
	private final String category4Key = "c4";
	private final String category5Key = "c5";

	/**
	 * Stays null until the first successful parse. onError uses it to decide whether to show the
	 * failure view, and the handler's show methods read it with no null check.
	 */
	private ReadStatistics experienceData;
	private UserInfo userInfo;
	/**
	 * Holds 70 in dp at construction, and initViews converts it to pixels in place. Running
	 * initViews a second time would convert the already-converted value again.
	 */
	private int baseSize = 70; //显示的基本宽度
	/**
	 * Each category block's side is baseSize plus the category value times this scale. For
	 * example, a baseSize of 140 px and a value of 40 give 140 + 28 = 168 px.
	 */
	private float sizeScale = 0.7f;   //尺寸的倍率,决定图形的相应的宽度
	ImageLoader imageLoader = ImageLoader.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_read_experience_layout);
		topView = (TopView) findViewById(R.id.topview);
		ThemeUtil.applyTopView(activity, topView);
		topView.setBacktTitle(R.string.read_experience_title);
		topView.setBaseActivity(activity);
		// initViews has to run before request(), because the response, error and handler code all
		// use the view fields it assigns.
		initViews();
		initTheme();
		// applySkin runs after initViews, so its background for read_experience_img replaces the
		// gradient that initViews sets.
		applySkin();
		// The mask is built once here, after the skin is applied; applyNightMode reuses this same
		// view with the night flag set to true.
		statusBarMask = new View(this);
		statusBarMask.setBackgroundColor(getResources().getColor(R.color._B5000000));
		StatusBarUtil.applyMask(this, statusBarMask,false);
		request();
		// Avatar data reaches onUserInfoChanged. The listener is removed again in onDestroy.
		UserInfoManager.getInstance().addListener(this);
	}
	
	@Override
	protected void applySkin() {
		super.applySkin();
		topView.setSkin(SkinHelper.getTopBackground(activity), SkinHelper.getTopTextColor(activity));
		findViewById(R.id.read_experience_img).setBackgroundDrawable(SkinHelper.getTopBackground(activity));
	}
	
	@Override
	protected void applyNightMode() {
		super.applyNightMode();
		StatusBarUtil.applyMask(this, statusBarMask,true);
	}
	
	private void initViews() {
		loadingView = (LoadingView) findViewById(R.id.loading);
		winText = (TextView) findViewById(R.id.win);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		netFailView = (NetFailShowView) findViewById(R.id.netFailView);
		readCountText=(TextView)findViewById(R.id.read_experience_read_count);
		headImage = (CircularImage) findViewById(R.id.head_img);
		readedText = (TextView) findViewById(R.id.readed);
		reviewText = (TextView) findViewById(R.id.review);
		readTimeText = (TextView) findViewById(R.id.readtime);
		readDayText = (TextView) findViewById(R.id.readday);
		categoryLayout = (RelativeLayout) findViewById(R.id.category);
		category1Title = (TextView)    categoryLayout.findViewById(R.id.category1_title);
		category1Value = (TextView)   categoryLayout.findViewById(R.id.category1_value);
		category2Title = (TextView)   categoryLayout.findViewById(R.id.category2_title);
		category2Value = (TextView)   categoryLayout.findViewById(R.id.category2_value);
		category3Title = (TextView)   categoryLayout.findViewById(R.id.category3_title);
		category3Value = (TextView)   categoryLayout.findViewById(R.id.category3_value);
		category4Title = (TextView)   categoryLayout.findViewById(R.id.category4_title);
		category4Value = (TextView)   categoryLayout.findViewById(R.id.category4_value);
		category5Title = (TextView)   categoryLayout.findViewById(R.id.category5_title);
		category5Value = (TextView)   categoryLayout.findViewById(R.id.category5_value);

		// The conversion is done in place, so every later size calculation in showInitial uses
		// pixels.
		baseSize = DensityUtil.dip2px(this, baseSize);
		//色块
		category1Layout = (LinearLayout)   category1Title.getParent() ;
		netFailView.setOnClickListener(this);
		
		//加载完成显示
		category1Layout.setVisibility(View.INVISIBLE);
		
		category2Layout = (LinearLayout)   category2Title.getParent() ;
		category2Layout.setVisibility(View.INVISIBLE);
		category3Layout = (LinearLayout)   category3Title.getParent() ;
		category3Layout.setVisibility(View.INVISIBLE);
		category4Layout = (LinearLayout)   category4Title.getParent() ;
		category4Layout.setVisibility(View.INVISIBLE);
		category5Layout = (LinearLayout)   category5Title.getParent() ;
		category5Layout.setVisibility(View.INVISIBLE);

		loveTimeText = (TextView) findViewById(R.id.lovetime);
		updateTimeText = (TextView) findViewById(R.id.updatatime);
		updateTimeText.setOnClickListener(this);
		graphContainer = (LinearLayout) this.findViewById(R.id.cubicLineView_ly);

		headImage.setBackgroundResource(R.drawable.mb_head_default);
    	((ImageView)findViewById(R.id.read_experience_img)).setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TR_BL, new int[] {0xFF099CF0,0xFF00A6CA}));
	}

	private void startProgressTimer() {
		// The timer starts only when data exists, because every handler branch dereferences
		// experienceData.
		if (experienceData!=null){
			if (progressTask != null){
				progressTask.cancel();
			}
			if (timer != null){
				timer.cancel();
			}
			timer = new Timer();
			progressTask = new ProgressTask();
			// A new Timer is made on each start. The earlier Timer and its task are cancelled
			// first.
			timer.schedule(progressTask, 0, 10);
		}
	}
	
	private void request() {
		// Any running count-up is cancelled so stale progress messages stop while the new request
		// is in flight.
		netFailView.setVisibility(View.GONE);
		if (progressTask !=null){
			progressTask.cancel();
		}
		ProtocolRequest request = new ProtocolRequest(4557);
		request.setProtocolType(ProtocolType.PROTOCOL_JSON_PARSRE);
		request.setListener(this);
		request.setCacheEnabled(true);
		request.send();
	}
	
	@Override
	public int getPageId() {
		return 4557;
	}
	
	@Override
	public void onClick(View v) {
		// Tapping either the failure view or the loading view shows the loading view again and
		// repeats the request.
		switch(v.getId()){
		case R.id.netFailView:
		case R.id.loading:
			loadingView.setVisibility(View.VISIBLE);
			request();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean isCanceled() {
		// Always reports not cancelled.
		return false;
	}
	
	@Override
	public void onError(ProtocolRequest request) {
		// Network callbacks are posted through uiHandler. It is created with the activity, so
		// these Runnables run on the main thread and can touch views.
		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				// The failure view appears only when nothing has been shown yet. If earlier data,
				// cached or fresh, is already on screen, an error leaves it visible.
				if (experienceData == null){
					scrollView.setVisibility(View.INVISIBLE);
					netFailView.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	@Override
	public void onNetworkFail(ProtocolRequest request) {
		// Network failures get the same handling as protocol errors.
		onError(request);
	}
	
	@Override
	public void onResponse(final ProtocolRequest request, boolean isCheckSign, final Control control) {
		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				// Only a ControlKey whose key is a non-empty JSON string updates the screen;
				// anything else returns without changing any view. The loading view is hidden
				// separately by onFinish.
				if (control != null && control instanceof ControlKey) {
					try {
						String json = ((ControlKey)control).getKey();
						if (json == null || json.equals("")) return;
						// If the ReadStatistics constructor throws JSONException, the assignment
						// never happens. experienceData then keeps its previous value, and onError
						// shows the failure view only when there was none.
						experienceData = new ReadStatistics(json.getBytes());
						if (experienceData !=null){
							scrollView.setVisibility(View.VISIBLE);
							netFailView.setVisibility(View.GONE);
							category1Title.setText(experienceData.getCategoryName(category1Key));
							category2Title.setText(experienceData.getCategoryName(category2Key));
							category3Title.setText(experienceData.getCategoryName(category3Key));
							category4Title.setText(experienceData.getCategoryName(category4Key));
							category5Title.setText(experienceData.getCategoryName(category5Key));
							// An empty love-time string hides its label, and any other value is
							// shown.
							if (experienceData.getLoveTime().equals("")) {
								loveTimeText.setVisibility(View.GONE);
							}else {
								loveTimeText.setText(experienceData.getLoveTime());
								loveTimeText.setVisibility(View.VISIBLE);
							}
							
							showUpdateTime(experienceData.getUpdateTime());
							
							// A new chart is built for each response. removeAllViews below keeps
							// only one chart in the container.
							CubicLineView cubicChart = new CubicLineView(ReadExperienceActivity.this);
							cubicChart.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 
									DensityUtil.dip2px(ReadExperienceActivity.this, 170.0F)));
							cubicChart.setPoints(experienceData.getHourValues());
							cubicChart.setPadding(0, 0, 0, 0);
							
							cubicChart.setLineColor(0x72FFFFFF);
							cubicChart.setVerticalLineColor(0x72FFFFFF);
							cubicChart.setFilledColor(0x72FFFFFF);
							
							cubicChart.setAverageText(experienceData.getAverageTime());
							cubicChart.setBackgroundResource(R.drawable.mb_read_experience_graph_bg);
							graphContainer.removeAllViews();
							graphContainer.addView(cubicChart);
							
							// Restarting the timer makes the numbers count up from zero again for
							// every response.
							startProgressTimer();
						}
					} catch (JSONException e) {
						onError(request);
						e.printStackTrace();
					}
				}
			}
		});

	}
	
	/**
	 * Accepts only plain digits after trimming, with no sign or decimal point. "12a" gives false.
	 * A string of spaces trims to "", which the * pattern matches, so it gives true; the parse in
	 * showUpdateTime then throws ParseException and is caught.
	 */
	private boolean isNumeric(String str){
		if (str == null || str.equals("")) return false;
		Pattern pattern = Pattern.compile("[0-9]*"); 
		Matcher isNum = pattern.matcher(str.trim());
		if( !isNum.matches() ){
			return false; 
		} 
		return true; 
	}
	
	private void showUpdateTime(String inputTime) {
		try {
			//没有内容不显示
			if (inputTime == null || inputTime.equals("") || !isNumeric(inputTime)) {
				updateTimeText.setVisibility(View.GONE);
				return;
			}
			
			// The input and the current time are both parsed with this same 14-digit pattern, so
			// both are compared at one-second precision.
			SimpleDateFormat sim = new SimpleDateFormat("yyyyMMddHHmmss");
			String nowTime = InputUtil.formatNow("yyyyMMddHHmmss");
			
			Date inputDate = sim.parse(inputTime); 
			Date nowDate = sim.parse(nowTime); 
			
			if (inputDate.before(nowDate)) {
				long nowLong = nowDate.getTime();
				long inputLong = inputDate.getTime();
				
				long distanceTime = nowLong-inputLong;
				// Each unit is what is left after the larger ones are taken out, and seconds are
				// dropped. For example, 90,061,000 ms gives 1 day, 25 − 24 = 1 hour, and 1501 −
				// 1440 − 60 = 1 minute.
				int day = (int) (distanceTime/(1000*60*60*24));
				int hour = (int) (distanceTime/(1000*60*60)-(day*24));
				int minie = (int) (distanceTime/(1000*60)-(day*24*60)-(hour*60));
				
				String dayText = "";
				String hourText = "";
				String minieText = "";
				
				// Units equal to zero are left out. A gap under one minute therefore shows only
				// the opening and closing strings.
				if (day > 0) {
					dayText = day+getString(R.string.readexperienceactivity_2);
				}
				
				if (hour > 0) {
					hourText = hour+getString(R.string.readexperienceactivity_3);
				}
				
				if (minie > 0) {
					minieText = minie+getString(R.string.readexperienceactivity_4);
				}
				
				String showText = getString(R.string.readexperienceactivity_1)
						+dayText+hourText+minieText+getString(R.string.readexperienceactivity_5);
				
				updateTimeText.setText(showText);
				updateTimeText.setVisibility(View.VISIBLE);
				
			}else {
				// An input time equal to or later than now shows the fixed
				// readexperienceactivity_6 text instead of a duration.
				updateTimeText.setText(R.string.readexperienceactivity_6);
				updateTimeText.setVisibility(View.VISIBLE);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		// The listener is removed and the timer stopped, so no more avatar updates or progress
		// messages are started for this destroyed screen.
		UserInfoManager.getInstance().removeListener(this);
		super.onDestroy();
		if (progressTask !=null){
			progressTask.cancel();
		}
		if (timer != null){
			timer.cancel();
		}
	}
	
	/**
	 * Handles both the Runnables posted by the network callbacks and the progress messages, whose
	 * what field carries the ProgressTask count.
	 */
	private Handler uiHandler = new Handler(){

		private String percentSign = "%";
		private String zeroText = "0";
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 0 resets the display, 1 to 99 shows values scaled by the count, and 100 shows the
			// exact values; anything above 100 is ignored.
			if (msg.what == 0){
				showInitial();
			}else if(msg.what > 0 && msg.what < 100){
				showProgress(msg.what);
			}else if(msg.what == 100){
				showComplete();
			}
		}
		
		protected void showComplete() {
			// The last frame reads the getters directly, so it shows exact values instead of
			// truncated products.
			winText.setText(""+experienceData.getWin());
			readCountText.setText(""+experienceData.getReadBook());
			readedText.setText(""+experienceData.getFinishBook());
			reviewText.setText(""+experienceData.getReview());
			readTimeText.setText(""+experienceData.getReadTime()+experienceData.getReadTimeUnit());
			readDayText.setText(""+experienceData.getReadDay());
			category1Value.setText(""+experienceData.getCategoryId(category1Key)+percentSign);
			category2Value.setText(""+experienceData.getCategoryId(category2Key)+percentSign);
			category3Value.setText(""+experienceData.getCategoryId(category3Key)+percentSign);
			category4Value.setText(""+experienceData.getCategoryId(category4Key)+percentSign);
			category5Value.setText(""+experienceData.getCategoryId(category5Key)+percentSign);
		}
		
		protected void showProgress(float precent) {
			// The count becomes a fraction from 0.01 to 0.99. For example, at 50 a win value of 37
			// shows as (int) 18.5 = 18.
			precent = precent/100;
			winText.setText(""+(int)(experienceData.getWin() * precent));
			readCountText.setText(""+(int)(experienceData.getReadBook() * precent));
			readedText.setText(""+(int)(experienceData.getFinishBook() * precent));
			reviewText.setText(""+(int)(experienceData.getReview() * precent));
			readTimeText.setText((int)(experienceData.getReadTime() * precent)+experienceData.getReadTimeUnit());
			readDayText.setText(""+(int)(experienceData.getReadDay() * precent));
			// Category values go through IntentUtils.parseInt with a default of 0, so a value that
			// cannot be parsed counts up as 0.
			category1Value.setText((int)(IntentUtils.parseInt(experienceData.getCategoryId(category1Key), 0) * precent)+percentSign);
			category2Value.setText((int)(IntentUtils.parseInt(experienceData.getCategoryId(category2Key), 0) * precent)+percentSign);
			category3Value.setText((int)(IntentUtils.parseInt(experienceData.getCategoryId(category3Key), 0) * precent)+percentSign);
			category4Value.setText((int)(IntentUtils.parseInt(experienceData.getCategoryId(category4Key), 0) * precent)+percentSign);
			category5Value.setText((int)(IntentUtils.parseInt(experienceData.getCategoryId(category5Key), 0) * precent)+percentSign);
		}

		protected void showInitial() {
			winText.setText(zeroText);
			readCountText.setText(zeroText);
			readedText.setText(zeroText);
			reviewText.setText(zeroText);
			// Read time keeps its unit even at zero, so the label shows "0" followed by the unit.
			readTimeText.setText("0"+experienceData.getReadTimeUnit());
			readDayText.setText(zeroText);
			category1Value.setText(zeroText+percentSign);
			category2Value.setText(zeroText+percentSign);
			category3Value.setText(zeroText+percentSign);
			category4Value.setText(zeroText+percentSign);
			category5Value.setText(zeroText+percentSign);
			
			// The chained assignment makes each block square. The LayoutParams object is changed
			// in place just before the scale-in animation.
			category1Layout.getLayoutParams().width = category1Layout.getLayoutParams().height  = (int)(baseSize + experienceData.getCategoryId(category1Key)*sizeScale);
			category2Layout.getLayoutParams().width = category2Layout.getLayoutParams().height  = (int)(baseSize + experienceData.getCategoryId(category2Key)*sizeScale);
			category3Layout.getLayoutParams().width = category3Layout.getLayoutParams().height  = (int)(baseSize + experienceData.getCategoryId(category3Key)*sizeScale);
			category4Layout.getLayoutParams().width = category4Layout.getLayoutParams().height  = (int)(baseSize + experienceData.getCategoryId(category4Key)*sizeScale);
			category5Layout.getLayoutParams().width = category5Layout.getLayoutParams().height  = (int)(baseSize + experienceData.getCategoryId(category5Key)*sizeScale);
			
			//动画
			AnimationUtil.scaleIn(category1Layout, 1000);
			AnimationUtil.scaleIn(category2Layout, 1000);
			AnimationUtil.scaleIn(category3Layout, 1000);
			AnimationUtil.scaleIn(category4Layout, 1000);
			AnimationUtil.scaleIn(category5Layout, 1000);
		}
	};
	
	@Override
	public void onFinish(ProtocolRequest request) {
		// The loading view is hidden after every request, whether it succeeded or failed.
		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				loadingView.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	public boolean isContentDifferent(String filePath, String fileName, byte[] data) {
		// Content counts as different whenever the byte comparison fails, including when storage
		// is not mounted, the file is missing, data is empty, or an I/O error occurs.
		return !compareFileChecksum(filePath, fileName, data);
	}
	
	/**
	 * Returns true only if external storage is mounted, the directory and file both exist, data is
	 * non-empty, and the stored file has the same bytes as data.
	 */
	protected  boolean compareFileChecksum(String filePath,String fileName,byte[] data){
		// Starts false and becomes true only when the byte comparison succeeds; every early return
		// and caught exception yields false.
		boolean result = false;
		try {
			if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))return result;
			File filePathFile = new File(filePath);
			File file = new File(filePath + fileName);
			if(!(filePathFile.exists() && file.exists()))return result;
			if(data == null || data.length == 0)return result ;
			
			// 读取文件的内容
			FileInputStream fileInputStream = new FileInputStream(file);
			DataInputStream dataInputStream = new DataInputStream(fileInputStream);
			int ch=0;
			DataWriter dw = new DataWriter();
			while((ch=dataInputStream.read())!=-1){
				dw.writeByte(ch);
			}
			byte filterdata[] = dw.toByteArray();
			dw.close();
			dataInputStream.close();
			
			//传入的数据
			DataInputStream dataInputStream2 = new DataInputStream(new ByteArrayInputStream(data));
			DataWriter dw2 = new DataWriter();
			while((ch=dataInputStream2.read())!=-1){
				dw2.writeByte(ch);
			}
			byte data2[] = dw2.toByteArray();
			dw2.close();
			dataInputStream2.close();
			
			// 校验文件的内容和数据的内容
			if(filterdata!=null && data2!=null && Arrays.equals(data2, filterdata)){
				result = true;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
    public void onImageLoaded(Bitmap b, String imageUriString) {
        // 图片加载完成的回调
        if(headImage!=null)
        	AnimationUtil.fadeIn(headImage,b);
    }
	
	private void loadHeadImage(){
		if (userInfo !=null && userInfo.getImgSrc() !=null && !userInfo.getImgSrc().equals("")){
			//有头像
			String imgUrl = userInfo.getImgSrc();
			// A cached bitmap is shown right away. Otherwise the default avatar stays while the
			// bitmap loads into AppConfig.imageCachePath and arrives through onImageLoaded.
			Bitmap bitmap=imageLoader.getCachedBitmap(imgUrl);
	        if(bitmap!=null){
	            headImage.setImageBitmap(bitmap);
	        }else{
	            headImage.setBackgroundResource(R.drawable.mb_head_default);
	            imageLoader.loadBitmap(AppConfig.imageCachePath, imgUrl, this);
	        }
		}else{
			//没有头像
			headImage.setBackgroundResource(R.drawable.mb_head_default);
		}
		
	}

	/**
	 * Runs on the Timer's thread, and its counter is read and changed only there. It sends the
	 * count and then increments it. After sending 100 it cancels itself, so exactly the messages 0
	 * to 100 are sent.
	 */
	class ProgressTask extends TimerTask {

		public int progress = 0;

		@Override
		public void run() {
			Message msg = new Message();
			msg.what = progress;
			uiHandler.sendMessage(msg);
			if (progress == 100){
				cancel();
			}
			progress++;
		}
	}
	
	@Override
	public void onUserInfoChanged(Object data) {
		// The data is cast to UserInfo. A null value leaves userInfo null, so loadHeadImage shows
		// the default avatar.
		userInfo = (UserInfo) data;
		loadHeadImage();
	}
}
