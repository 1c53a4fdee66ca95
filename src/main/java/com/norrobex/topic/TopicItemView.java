/*
 * View for one topic row, inflated into this FrameLayout when it is constructed. bind sets the
 * title, the period behind a resource prefix and the summary indented by eight spaces. It shows
 * the issue count with a resource suffix, but hides it when the channel is "go". The cover comes
 * straight from the ImageLoader cache when it is there; otherwise the default cover is shown and
 * an asynchronous load is started with this view as the listener. currentCoverUrl records the URL
 * last bound, so that a late result for an earlier URL is ignored in onImageLoaded.
 */
package com.norrobex.topic;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.util2.AnimationUtil;
import com.norrobex.util2.ImageLoader;

import jb.activity.mbook.R;

/**
 * 主题显示
 */
public class TopicItemView extends FrameLayout implements ImageLoader.ImageLoadListener{
	
	/**
	 * 标题
	 */
	private TextView title = null;
	/**
	 * 周期
	 */
	private TextView publishTime = null;
	/**
	 * 期数
	 */
	private TextView issue = null;
	/**
	 * 主题描述
	 */
	private TextView summary = null;
	//封面
	private ImageView cover = null;
	
	private Context context = null;
	
	private String currentCoverUrl = null;
	
	public TopicItemView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}
	
	private void initViews(){
		inflate(getContext(),R.layout.mb_topic_list_layout,this);
		title = (TextView)findViewById(R.id.topicname);
		publishTime = (TextView)findViewById(R.id.publishTime);
		issue = (TextView)findViewById(R.id.topicissue);
		summary = (TextView)findViewById(R.id.topicSummary);
		cover = (ImageView)findViewById(R.id.topicSummy_bookcover);
	}
	
	/**
	 * @param titleStr 专题名称
	 * @param publishTimeStr  专题周期
	 * @param issueStr  期数
	 * @param summaryStr  専題描述
	 * @param coverUrl  封面url
	 */
	public void bind(String titleStr, String publishTimeStr, String issueStr, String summaryStr, String coverUrl,String typeStr){
		title.setText(titleStr);
		publishTime.setText(getResources().getString(R.string.topicintroductionview_1) + publishTimeStr);
		// The issue count is hidden only when AppConfig.getChannel() equals "go".
		if(AppConfig.getChannel().equals("go")){
			issue.setVisibility(View.GONE);
		}else{
			issue.setText(issueStr+getResources().getString(R.string.booktopicadapter_1));
			issue.setVisibility(View.VISIBLE);
		}
		summary.setText("        "+summaryStr);
		// The URL is stored before the load starts, so the callback can be matched against the
		// row's current binding.
		currentCoverUrl = coverUrl;
		ImageLoader imageLoader = ImageLoader.getInstance();
		Bitmap bitmap = imageLoader.getCachedBitmap(coverUrl);
		if(bitmap!=null){
			cover.setImageBitmap(bitmap);
		}else{
			cover.setImageResource(R.drawable.mb_default_norrobex_cover);
			imageLoader.loadBitmap(AppConfig.imageCachePath,coverUrl, this);
		}
	}

	@Override
	public boolean isCanceled() {
		return false;
	}

	@Override
	public void onImageLoaded(Bitmap bitmap, String url) {
		// If this view has since been bound to another cover URL, a result for the old URL is
		// dropped and does not overwrite the newer cover.
		if(bitmap!=null&&cover != null&&currentCoverUrl != null&&currentCoverUrl.equals(url)){
			AnimationUtil.fadeIn(cover, bitmap);
		}
	}
}
