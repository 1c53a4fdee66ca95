/*
 * Slide-menu panel that fetches recommended apps with protocol request 4495 and shows them as icon
 * tiles in a horizontally scrolling layout; tapping a tile starts or resumes that app's download.
 * The response is applied on the view's handler: it stores the update time in the menu adapter's
 * preferences, replaces the app list and rebuilds the tiles through refreshAppList and
 * createAppView. Icons without a cached bitmap get a placeholder and wait in iconViews until
 * onImageLoaded fades the real image in. Each tile's AppItemHolder is also its download listener,
 * and updateProgress seeds it from the shared download task registry.
 */
package com.norrobex.slidemenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norrobex.AppConfig;
import com.norrobex.appcenter.InstallReceiver;
import com.norrobex.download.AppDownloadTask;
import com.norrobex.download.DownloadTask;
import com.norrobex.download.Downloader;
import com.norrobex.download.DownloadTaskRegistry;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.SoftListResponse;
import com.norrobex.protocol.data.AppItem;
import com.norrobex.stats.Analytics;
import com.norrobex.util2.AnimationUtil;
import com.norrobex.util2.ImageLoader;
import com.norrobex.view.ScrollableLayoutWithBtnMore;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinHelper;

public class BookShelfSlideMenuFreeGuLiItemView extends FrameLayout implements RequestListener, ImageLoader.ImageLoadListener {

	/**图片加载器*/
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**icon列表*/
	private List<ImageView> iconViews = new ArrayList<ImageView>();
	/**是否第一次加载*/
	private boolean firstLoad = true;
	private LayoutInflater inflater = null;
	private ScrollableLayoutWithBtnMore scrollLayout;
	private ImageView pointView;
	private LinearLayout titleLayout;
	/**
	 * Bound to the looper of the thread that builds the view; network responses are posted through
	 * it before any view is touched.
	 */
	private Handler handler = new Handler();
	private SlideMenuAdapter menuAdapter;
	
	/**
	 * Shared by every tile, it reads the tile's AppItemHolder from the view tag.
	 */
	private android.view.View.OnClickListener clickListener = null;
	
	/**应用列表*/
	private List<AppItem> apps = new ArrayList<AppItem>();
	
	public BookShelfSlideMenuFreeGuLiItemView(Context context, SlideMenuAdapter menuAdapter) {
		super(context);
		this.menuAdapter = menuAdapter;
		initView();
		
	}

	public BookShelfSlideMenuFreeGuLiItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	protected void initView() {
		inflate(getContext(), R.layout.mb_bookshelf_slidemenu_freely, this);
		titleLayout = (LinearLayout)findViewById(R.id.slidmenu_item_ly);
		titleLayout.setBackgroundDrawable(SkinHelper.getTopBackground(getContext()));
		scrollLayout = (ScrollableLayoutWithBtnMore)findViewById(R.id.sly_soft);
		pointView = (ImageView)findViewById(R.id.slidmenu_item_point);
		scrollLayout = (ScrollableLayoutWithBtnMore)findViewById(R.id.sly_soft);
		inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		clickListener = new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppItemHolder tag = (AppItemHolder)v.getTag();
				AppItem appItem = tag.app;
				if(apps!=null && appItem!=null){
					// Analytics events exist only for the first five positions, so taps on later
					// apps are not logged.
					switch (apps.indexOf(appItem)) {
					case 0:
						Analytics.onEvent("slidemenu_app_01");
						break;
					case 1:
						Analytics.onEvent("slidemenu_app_02");
						break;
					case 2:
						Analytics.onEvent("slidemenu_app_03");
						break;
					case 3:
						Analytics.onEvent("slidemenu_app_04");
						break;
					case 4:
						Analytics.onEvent("slidemenu_app_05");
						break;
					default:
						break;
					}
				}
				
				String href = null;
				// For an app not marked sent (getSent other than 1) that carries grains, the
				// install is watched for its package and URL, and a long toast is shown.
				if(appItem.getSent() != 1){
					if(appItem.getGrains()>0){
						InstallReceiver.watchInstall(appItem.getPackageName(),appItem.getUrl());
						Toast.makeText(getContext(), getResources().getString(R.string.systemsettingview_6), 1).show();
					}
				}
				href = appItem.getHref();
				
				// Tasks are keyed by the app's href. An existing task is resumed and the tile
				// listens to it again; otherwise a new task is created and registered under its
				// own key.
				AppDownloadTask task = (AppDownloadTask)DownloadTaskRegistry.getInstance().getTask(appItem.getHref());
				if(task == null){
					AppDownloadTask downloadTask = new AppDownloadTask(getContext(), handler, href, appItem.getTitle());
					downloadTask.addListener(tag);
					DownloadTaskRegistry.getInstance().add(downloadTask.getKey(), downloadTask);
				}else{
					DownloadTaskRegistry.getInstance().resumeTask(task.getKey());
					task.addListener(tag);
				}
				
				// Refreshes the tile at once, so the progress bar appears before the first
				// progress callback.
				updateProgress(v);
			}
		};
	}
	
	public void setDrawableDot(Drawable drawable) {
		pointView.setImageDrawable(drawable);
	}
	
	public void setDividerDrawable(Drawable drawable) {
		findViewById(R.id.slidemenu_item_top_divider).setBackgroundDrawable(drawable);
	}
	
	public View getTitleView() {
		return titleLayout;
	}
	
	public View getPoint(){
		return pointView;
	}
	
	/**
	 * 加载推荐应用列表
	 */
	public void loadRecommend() {
		// firstLoad turns false only after a non-empty list arrives, so an empty or failed
		// response lets the next call retry; pending icon loads are retried here too.
		if (firstLoad) {
			ProtocolRequest  req = new ProtocolRequest(4495);
			req.setListener(this);
			req.addParam("pn", "1");
			req.addParam("isbookshelf", "1");
			req.send();
			loadIcons();
		}
	}
	
	/**
	 * 刷新应用列表
	 */
	protected void refreshAppList() {
		// Shows nothing unless there are apps, the server setting does not hide apps and the
		// channel is not go; in that case the panel's visibility is left unchanged.
		if (!(apps.size() > 0 && AppConfig.serverSettings.getHideApps()==0&&!AppConfig.getChannel().equals("go"))) {
			return;
		}
		scrollLayout.setVisibility(View.VISIBLE);
		setVisibility(View.VISIBLE);
		ArrayList<View> views = new ArrayList<View>();
		List<LinearLayout.LayoutParams>	paramss = new ArrayList<LinearLayout.LayoutParams>();
		
		// Existing tiles and their layout params are collected so they can be rebound instead of
		// inflated again.
		for (int i = 0; i < scrollLayout.getCount(); i++) {
			View view = scrollLayout.getItem(i);
			views.add(view);
			paramss.add((LinearLayout.LayoutParams)view.getLayoutParams());
		}
		
		for (int i = 0; i < apps.size(); i++) {
			View convertView = null;
			if (i < views.size()) {
				convertView = views.get(i);
			}
			convertView = createAppView(convertView, i);
			// With 3 existing tiles and 5 apps, tiles 0 to 2 are rebound and tiles 3 and 4 are
			// new, each getting the app width and a left margin because neither is first.
			if (i >= views.size()) {
				views.add(convertView);
				int width = getContext().getResources().getDimensionPixelSize(R.dimen.bookshelf_app_width);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
				if(i > 0){
					params.leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.theme_thumbnail_leftmargin);
				}
				paramss.add(params);
			}
		}

		scrollLayout.addItems(views,paramss);
	}
	
	/**
	 * 创建应用列表项
	 */
	protected View createAppView(View convertView, int i) {
		AppItemHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mb_bookshelf_app_item, null);
			holder = new AppItemHolder();
			holder.titleText = (TextView)convertView.findViewById(R.id.tv);
			holder.iconView = (ImageView)convertView.findViewById(R.id.ivicon);
			holder.progressBar = (ProgressBar)convertView.findViewById(R.id.pb);

			convertView.setTag(holder);
			convertView.setOnClickListener(clickListener);
		}else{
			holder = (AppItemHolder)convertView.getTag();
		}
		
		AppItem item = apps.get(i);
		holder.app = item;
		// A recycled icon is dropped from the pending list first, so a late bitmap for its
		// previous app cannot land on it.
		iconViews.remove(holder.iconView);
		Bitmap cover = imageLoader.getCachedBitmap(item.getExtraInfo().getImageSrc());
		if(cover!=null){
			holder.iconView.setImageBitmap(cover);
		}else{
			holder.iconView.setImageResource(R.drawable.mb_default_app_icon);
			iconViews.add(holder.iconView);
			// The URL tag is what onImageLoaded and loadIcons use to pair a loaded bitmap with
			// this view.
			holder.iconView.setTag(item.getExtraInfo().getImageSrc());
			imageLoader.loadBitmap(AppConfig.imageCachePath, item.getExtraInfo().getImageSrc(), this);
		}
				
		updateProgress(convertView);
		return convertView;
	}

	/**
	 * 更新进度
	 */
	protected void updateProgress(View convertView) {
		AppItemHolder holder = (AppItemHolder) convertView.getTag();
		AppItem item = holder.app;
		AppDownloadTask task = (AppDownloadTask)DownloadTaskRegistry.getInstance().getTask(item.getHref());
		if(task != null){
			holder.titleText.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.VISIBLE);
			int progress = 0;
			if(task.getTotalSize() > 0){
				// Multiplying by 100L keeps the arithmetic in long: 3,500,000 of 7,000,000 gives
				// 50, and a total of 0 leaves 0%.
				progress = (int) (task.getDownloadedSize() * 100L / task.getTotalSize());
			}
			holder.titleText.setText(progress + "%");
			holder.progressBar.setProgress(progress);
			// The holder listens to the task, so later progress and completion callbacks update
			// this tile.
			task.addListener(holder);
		}else{
			holder.titleText.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onImageLoaded(Bitmap bmp, String url) {
		int index = -1;
		for(int i=0;i<iconViews.size();i++){
			// Only the first pending icon whose tag is this url is updated; a bitmap with no
			// waiting view is ignored.
			if(iconViews.get(i) != null && iconViews.get(i).getTag()==url){
				index = i;
				break;
			}	
		}
		ImageView iv = null;
		if(index >-1) iv = iconViews.get(index); 
		if(iv != null){
			// Removing the view ends its wait, so loadIcons no longer requests it.
			AnimationUtil.fadeIn(iv, bmp);
			iconViews.remove(iv);
		}
	}
	@Override
	public boolean isCanceled() {
		return false;
	}
	
	public void loadIcons() {
		if (iconViews == null || iconViews.size() <= 0) 
			return;
		for(int i=0;i<iconViews.size();i++){
			if(iconViews.get(i) == null) 
				continue;
			// Requests each waiting icon again, using the URL stored in its tag.
			imageLoader.loadBitmap(AppConfig.imageCachePath, (String)iconViews.get(i).getTag(), this);
		}
	}

	@Override
	public void onError(ProtocolRequest req) {
		
	}

	@Override
	public void onNetworkError(ProtocolRequest req) {
		
	}

	@Override
	public void onResponse(ProtocolRequest req, final Control ctrl) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Written with commit, so the time is saved before the panel updates.
				if (ctrl instanceof SoftListResponse) {
					SoftListResponse control = (SoftListResponse) ctrl;
					menuAdapter.recommendPrefs.edit().putString("last_recommend_time", control.getUpdateTime()).commit();
					List<AppItem> items = control.getSoftList();
					
					// An empty list keeps the current apps and firstLoad. A non-empty one clears
					// the apps and pending icons before the tiles are rebuilt.
					if (items.size() > 0) {
						firstLoad = false;
						apps.clear();
						iconViews.clear();
						apps.addAll(items);
						refreshAppList();
					}
				} 
				// The menu adapter is notified for every response, including ones that are not app
				// lists.
				menuAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onFinish(ProtocolRequest req) {
	}

	/**
	 * 更新全部进度
	 */
	public void updateAllProgress() {
		// Rereads each tile's progress from the registry and attaches its holder to any running
		// task again.
		for (int i = 0; i < scrollLayout.getCount(); i++) {
			View view = scrollLayout.getItem(i);
			updateProgress(view);
		}
	}
	
	/**
	 * 应用item持有对象
	 */
	class AppItemHolder implements Downloader.DownloadListener {
		/**进度文字*/
		TextView titleText;
		/**图标*/
		ImageView iconView;
		/**进度条*/
		ProgressBar progressBar;
		/**对应的应用*/
		AppItem app;
		
		@Override
		public void onError(DownloadTask task, int downAmount, Exception e) {
			
		}

		/**
		 * Progress callbacks show the percent on the tile. Completion hides the text and keeps the
		 * bar's space by making it INVISIBLE.
		 */
		@Override
		public void onProgress(DownloadTask task, int percent) {
			titleText.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			titleText.setText(percent + "%");
			progressBar.setProgress(percent);
		}

		@Override
		public void onComplete(DownloadTask task) {
			titleText.setVisibility(View.GONE);
			progressBar.setVisibility(View.INVISIBLE);
		}
		
	}

}
