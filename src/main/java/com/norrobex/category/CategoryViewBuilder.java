/*
 * Builds the category screen into a container LinearLayout from a TypeListResponse. setData copies
 * the types into allItems, and refresh splits them by css: 1 goes to banner items, 0 to
 * large-category items, and other values are dropped. A two-image banner is added when there are
 * at least two banner items, followed by one BookCategoryLargeView per large id. Images missing
 * from the ImageLoader cache are tagged with their URL and tracked in pendingImages; onImageLoaded
 * fills them, and reloadImages retries them along with every large view's pending images. setData
 * needs the two-argument constructor, because the no-argument one leaves container null.
 */
package com.norrobex.category;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norrobex.AppConfig;
import com.norrobex.protocol.control.dataControl.TypeListResponse;
import com.norrobex.protocol.data.BookGroup;
import com.norrobex.util2.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;

public class CategoryViewBuilder implements ImageLoader.ImageLoadListener {
	
	private Context context;
	private LayoutInflater inflater;
	private LinearLayout container;
	private TypeListResponse categoryData;
	
	/**
	 * 数据集合
	 */
	private ArrayList<BookGroup> allItems = new ArrayList<BookGroup>();
	private ArrayList<BookGroup> bannerItems = new ArrayList<BookGroup>();
	private ArrayList<BookGroup> largeItems = new ArrayList<BookGroup>();
	
	/**
	 * 左侧图标
	 */
	private ImageView bannerLeft;
	
	/**
	 * 右侧图标
	 */
	private ImageView bannerRight;
	
	/**
	 * 图片加载器
	 */
	private ImageLoader imageLoader = null;

	/**
	 * 占位图片
	 */
	private Drawable placeholder;
	
	/**
	 * 等待加载的图片
	 */
	private List<ImageView> pendingImages = new ArrayList<ImageView>();
	
	/**
	 * 大分类视图
	 */
	private List<BookCategoryLargeView> largeViews = new ArrayList<BookCategoryLargeView>();
	
	public CategoryViewBuilder() {
	}

	public CategoryViewBuilder(Context context, LinearLayout container) {
		this.context = context;
		this.container = container;
		this.container.removeAllViews();
		this.inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
	}
	
	/**
	 * 设置数据
	 * @param data
	 */
	public void setData(TypeListResponse data) {
		// Null data is ignored and the current views stay. Otherwise everything is cleared before
		// rebuilding, and an empty type list leaves the container empty.
		if (data != null) {
			allItems.clear();
			pendingImages.clear();
			container.removeAllViews();
			this.categoryData = data;
			// getTypes must not be null here.
			for (int i = 0; i < data.getTypes().size(); i++) {
				allItems.add(data.getTypes().get(i));
			}
			
			if (allItems.size() > 0) {
				refresh();
			}
		}
	}
	
	public void refresh() {
		bannerItems.clear();
		largeItems.clear();
		pendingImages.clear();
		// Clearing largeViews restarts card positions at 0.
		largeViews.clear();
		
		for (int i = 0; i < allItems.size(); i++) {
			if (allItems.get(i).getCss() == 0) {
				//普通分类
				largeItems.add(allItems.get(i));
			} else if (allItems.get(i).getCss() == 1) {
				//横幅
				bannerItems.add(allItems.get(i));
			}
		}
		
		//是否有横幅
		if (bannerItems.size() > 1) {
			View sv = createBanner();
			if (sv != null){
				container.addView(sv);
			}
		}
		//是否有大分类
		if (largeItems.size() > 0) {
			addLargeViews(container);
		}
	}
	
	/**
	 *  创建横幅视图
	 *
	 */
	private View createBanner(){
		LinearLayout bannerView = null;
		if (inflater == null || container == null){
			return bannerView;
		}
		
		bannerView = (LinearLayout) inflater.inflate(R.layout.mb_book_category_bannerview, null);
		bannerLeft = (ImageView) bannerView.findViewById(R.id.category_left_img);
		bannerRight = (ImageView) bannerView.findViewById(R.id.category_right_img);
		
		//先显示占位图片
		bannerLeft.setImageDrawable(placeholder);
		bannerRight.setImageDrawable(placeholder);
		
		Bitmap bm = imageLoader.getCachedBitmap(
				bannerItems.get(0).getImgSrc());
		if (bm != null){
			bannerLeft.setImageBitmap(bm);
		}
		else{
			bannerLeft.setTag(
					bannerItems.get(0).getImgSrc());
			pendingImages.add(bannerLeft);
			imageLoader.loadBitmap(AppConfig.imageCachePath, 
					bannerItems.get(0).getImgSrc(),
					this);
		}
		//点击事件
		bannerLeft.setOnClickListener(new CategoryItemClickListener(context, 
				2, 
				bannerItems.get(0).getName(),
				bannerItems.get(0).getLargeId()+ "",
				bannerItems.get(0).getMidId()+ "", 
				bannerItems.get(0).getId() + "", 
				"category_banner1"));
		
		bm = imageLoader.getCachedBitmap(
				bannerItems.get(1).getImgSrc());
		if (bm != null){
			bannerRight.setImageBitmap(bm);
		}
		else{
			bannerRight.setTag(
					bannerItems.get(1).getImgSrc());
			pendingImages.add(bannerRight);
			imageLoader.loadBitmap(AppConfig.imageCachePath, 
					bannerItems.get(1).getImgSrc(),
					this);
		}
		//点击事件
		bannerRight.setOnClickListener(new CategoryItemClickListener(context, 
				2,
				bannerItems.get(1).getName(),
				bannerItems.get(1).getLargeId()+ "",
				bannerItems.get(1).getMidId()+ "", 
				bannerItems.get(1).getId() + "", 
				"category_banner2"));
		
		return bannerView;
	}
	
	private void addLargeViews(LinearLayout container){
		if (inflater == null || container == null || largeItems.size() < 1){
			return;
		}

		//按大分类分组
		List<ItemGroup> large = new ArrayList<ItemGroup>();
		List<Integer> id = new ArrayList<Integer>();
		id.clear();
		large.clear();
		
		// Groups keep first-seen order: large ids 1, 2, 1 give a card for 1 with two items, then a
		// card for 2 with one.
		for(int i = 0; i < largeItems.size(); i++) {
			BookGroup item = largeItems.get(i);
			int itemId = item.getLargeId();
			boolean isIn = false;
			
			for(int j = 0; j < id.size(); j++){
				if (itemId == id.get(j)){
					isIn = true;
				}
			}
			
			if (isIn){
				for(ItemGroup midItem : large){
					if (midItem.categoryId == itemId){
						midItem.items.add(item);
					}
				}
			}else{
				ItemGroup midItem = new ItemGroup(itemId); 
				midItem.items.add(item);
				large.add(midItem);
				id.add(itemId);
			}
		}
		
		if (large.size() > 0){
			for(ItemGroup midItem : large){
				BookCategoryLargeView bclv = new BookCategoryLargeView(context, null);
				View largeView = bclv.bind(midItem.items, categoryData);
				if (largeView != null){
					container.addView(largeView);
				}
				
				// position equals the card's index in largeViews, so the first card gets 0 and
				// clears the first-launch guide in its onLayout. It is set before the layout pass
				// that follows addView reads it.
				bclv.position = largeViews.size();
				largeViews.add(bclv);
			}
		}
	}
	
	/**
	 *  获取分类条目数量
	 *  @return
	 */
	public int getCount(){
        // Counts every type received, including those refresh drops for having another css value.
        return allItems != null ? allItems.size() : 0;
	}
	
	/**
	 * 大分类分组
	 *
	 */
	class ItemGroup{
		int categoryId = 0;
		List<BookGroup> items;
		public ItemGroup(int id){
			categoryId = id;
			items = new ArrayList<BookGroup>();
		}
	}

	@Override
	public boolean isCanceled() {
		return false;
	}

	@Override
	public void onImageLoaded(Bitmap bitmap, String url) {
		// A matched view stays in pendingImages, so a later reloadImages sets it again from the
		// cache or requests it again. Only the first view with a matching tag is filled.
		if (bitmap != null){
			for (int i=0; i<pendingImages.size(); i++){
				ImageView v = pendingImages.get(i);
				if (v.getTag().equals(url)){
					//横幅图片加载后填满父视图
					if (v == bannerLeft || v == bannerRight){
						// A banner image switches to MATCH_PARENT in both dimensions once a real
						// bitmap arrives.
						v.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
						v.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
					}
					v.setImageBitmap(bitmap);
					break;
				}
			}
		}
	}
	
	public void reloadImages(){
		//处理未处理的图片列表
		if (pendingImages != null && pendingImages.size() > 0){
			for (int i=0; i<pendingImages.size(); i++){
				ImageView v = pendingImages.get(i);
				Bitmap bm = imageLoader.getCachedBitmap(v.getTag().toString());
				if (bm != null){
					v.setImageBitmap(bm);
				}else{
					imageLoader.loadBitmap(AppConfig.imageCachePath, 
							v.getTag().toString(),
							this);
				}
			}
		}

		// Each large view then retries its own pending list.
		for (BookCategoryLargeView clv : largeViews){
			clv.reloadImages();
		}
	}
	
	/**
	 * Takes effect only for banners created after this call.
	 */
	public void setPlaceholder(Drawable draw){
		placeholder = draw;
	}
}
