/*
 * A titled grid block for one DcRecList recommendation, used as a RecommendItemView of type 0
 * whose refresh does nothing. setData fills a NoScrollGridView through RecInfoGridAdapter and
 * makes the title row open the block's link through RecommendClickListener. When there is no
 * title, the title row is hidden. On its first layout the view clears the first-launch guide flag.
 */
package com.norrobex.category;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrobex.prefs.FirstLaunchGuide;
import com.norrobex.protocol.control.dataControl.DcRecList;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.recom.RecommendClickListener;
import com.norrobex.recom.RecommendItemView;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.ViewFactory.NoScrollGridView;
import jb.activity.mbook.ViewFactory.RecomViewFactory;

public class BookCategoryView extends FrameLayout implements RecommendItemView {
	
	private TextView titleView;
	private RelativeLayout titleLayout;
	private NoScrollGridView gridView;
	private RecInfoGridAdapter adapter;
	private List<RecInfo>list = new ArrayList<RecInfo>();
	private boolean laidOut = false;
	private RecomViewFactory recomFactory;
	private DcRecList data;
	private Context context;
	
	public BookCategoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	/**
	 * 初始化视图
	 */
	private void initViews(){
		LayoutInflater.from(context).inflate(R.layout.mb_book_category_view, this);
		titleView = (TextView) findViewById(R.id.categoryTitle);
		titleLayout = (RelativeLayout) findViewById(R.id.categoryTitleLayout);
		gridView = (NoScrollGridView) findViewById(R.id.mGridView);
		recomFactory = RecomViewFactory.getInstance();
	}
	
	/**
	 * 1.绑定数据
	 * 
	 * @param data
	 */
	@Override
	public void setData(DcRecList data) {
		// This is an identity check: passing the same DcRecList object again does nothing. A
		// different object with equal content still rebuilds the adapter.
		if (data == null || data == this.data) {
			return;
		}
		this.data  = data;
		// The adapter and getList share this same list reference, whatever getRecInfos returns.
		list = this.data.getRecInfos();
		adapter = new RecInfoGridAdapter(context, list);
		gridView.setAdapter(adapter);
		// The click listener needs only the block's link, so a bare RecInfo carrying that link is built.
		RecInfo rec = new RecInfo();
		rec.setHref(this.data.getHref());
		titleLayout.setOnClickListener(new RecommendClickListener(context, rec, null));
		// A null or empty title hides the whole title row, click target included. Nothing here
		// sets the row back to VISIBLE, so a later call with a title leaves it hidden.
		if (this.data.getTitle() != null && !"".equals(this.data.getTitle())) {
			titleView.setText(this.data.getTitle());
		}else{
			titleLayout.setVisibility(View.GONE);
		}
	}

	public DcRecList getData() {
		return data;
	}

	/**
	 * 2.数据类型
	 * 
	 * @return
	 */
	@Override
	public int getItemType() {
		return 0;
	}

	/**
	 * 3.刷新视图
	 */
	@Override
	public void refresh() {
		
	}

	public List<RecInfo> getList() {
		return list;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// laidOut limits this to the first layout pass of every instance, unlike
		// BookCategoryLargeView, which limits it to position 0.
		if (!laidOut){
			laidOut = true;
			int[] pos = new int[2];
			getLocationInWindow(pos);
			//处理首次启动的引导
			if (FirstLaunchGuide.getInstance().isShowGuide()){
				FirstLaunchGuide.getInstance().setShowGuide(false);
			}
		}
	}
}
