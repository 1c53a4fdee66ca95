/*
 * Builds one large-category card from BookGroup items that share a large id. bind looks up the
 * channel in the TypeListResponse to get the title and icon, groups the items by mid id, and
 * appends one BookCategorymidView per group into listLayout. The icon comes from the shared
 * ImageLoader. When the icon is not cached, the ImageView is tagged with its URL and kept in
 * pendingImages until onImageLoaded matches that URL or reloadImages retries it.
 * CategoryViewBuilder assigns position, and only the card at position 0 clears the first-launch
 * guide flag on its first layout.
 */
package com.norrobex.category;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.prefs.FirstLaunchGuide;
import com.norrobex.protocol.control.dataControl.TypeListResponse;
import com.norrobex.protocol.data.BookGroup;
import com.norrobex.protocol.data.ChannelInfo;
import com.norrobex.util2.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;

public class BookCategoryLargeView extends FrameLayout implements ImageLoader.ImageLoadListener{
	
	private Context context;
	ViewGroup rootView = null;
	ImageView iconView = null;
	TextView titleView = null;
	LinearLayout listLayout = null;
	ImageLoader imageLoader = ImageLoader.getInstance();
	private List<ImageView> pendingImages = new ArrayList<ImageView>();
	boolean reported = false;
	/**
	 * Index of this card among the builder's large views. It stays -1 until CategoryViewBuilder
	 * assigns it after bind, so a card never given a position skips the guide handling in
	 * onLayout.
	 */
	public int position = -1;
	
	public BookCategoryLargeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	/**
	 * 初始化视图
	 */
	private void initViews(){
		// Inflating with this view as the root attaches the layout to this FrameLayout and returns
		// that root, so rootView (and what bind returns) is this view itself.
		rootView = (ViewGroup)inflate(getContext(), R.layout.mb_book_category_largeview, this);
		iconView = (ImageView) rootView.findViewById(R.id.book_category_lagerview_icon);
		titleView = (TextView) rootView.findViewById(R.id.book_category_lagerview_title);
		listLayout = (LinearLayout) rootView.findViewById(R.id.book_category_lagerview_ly);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Runs on the first layout pass of the first card only; reported keeps later passes from
		// repeating it.
		if (position == 0 && !reported){
			int[] pos = new int[2];
			getLocationInWindow(pos);
			//处理首次启动的引导
			if (FirstLaunchGuide.getInstance().isShowGuide()){
				FirstLaunchGuide.getInstance().setShowGuide(false);
			}
			reported = true;
		}
	}
	
	/**
	 * 绑定数据
	 * @param itemList
	 * @param tld
	 * @return
	 */
	public View bind(List<BookGroup> itemList, TypeListResponse tld)
	{
		// A null or empty list returns null, and CategoryViewBuilder then adds no view for it.
		if (itemList == null || itemList.size() < 1){
			return null;
		}
		
		// The caller groups items by large id, so the first item's large id stands for the whole
		// list.
		int largeId = itemList.get(0).getLargeId();
		String str_title = "";
		
		// With no matching channel the title stays empty and the icon is left untouched.
		ChannelInfo channel = tld.getLargeItem(largeId);
		if (channel != null){
			str_title = channel.getName();
			String img_url = channel.getImgSrc();
			Bitmap bm = imageLoader.getCachedBitmap(img_url);
			if (bm != null){
				iconView.setImageBitmap(bm);
			}else{
				// The tag holds the URL that onImageLoaded and reloadImages match against.
				iconView.setTag(img_url);
				pendingImages.add(iconView);
				imageLoader.loadBitmap(AppConfig.imageCachePath, img_url, this);
			}
		}
		titleView.setText(str_title);
		
		//按中分类分组
		List<ItemGroup> large = new ArrayList<ItemGroup>();
		// id mirrors the groups' ids for the membership test, and groups keep first-seen order:
		// mid ids 5, 7, 5 give a group for 5 with two items, then a group for 7 with one.
		List<Integer> id = new ArrayList<Integer>(); 
		large.clear();
		id.clear();
		for(BookGroup item : itemList){
			int itemId = item.getMidId();
			boolean isIn = false;
			for(int j=0; j<id.size(); j++){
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
		
		for(ItemGroup midItem : large){
			View midView = null;
			// The group's place picks the mid view's style: a single group gets 1, the first of
			// several 2, the last 3, and any other 4. Three groups therefore get 2, 4, 3. The
			// comparison is by reference, which works because each group is a distinct object.
			if (midItem == large.get(large.size()-1) && midItem == large.get(0)) {
				BookCategorymidView mid = new BookCategorymidView(context, null, 1);//唯一一组
				midView = mid.bind(midItem.items, largeId, tld);
			} else if (midItem == large.get(0) && midItem != large.get(large.size()-1)) {
				BookCategorymidView mid = new BookCategorymidView(context, null, 2);//第一组
				midView = mid.bind(midItem.items, largeId, tld);
			} else if (midItem != large.get(0) && midItem == large.get(large.size()-1)) {
				BookCategorymidView mid = new BookCategorymidView(context, null, 3);//最后一组
				midView = mid.bind(midItem.items, largeId, tld);
			}else{
				BookCategorymidView mid = new BookCategorymidView(context, null, 4);//中间的组
				midView = mid.bind(midItem.items, largeId, tld);
			}
			
			// The mid view's bind returns null only for an empty list, and each group holds at
			// least one item.
			if (midView != null){
				listLayout.addView(midView);
			}
		}
		
		return rootView;
	}
	
	/**
	 * 中分类信息类型
	 * @ClassName: ItemGroup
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
		// A null bitmap leaves the view pending for reloadImages. Only the first view whose tag
		// equals the URL gets the bitmap, and that view is then removed from the list.
		if (bitmap != null){
			ImageView v = null;
			for (int i=0; i<pendingImages.size(); i++){
				if (pendingImages.get(i).getTag().equals(url)){
					v = pendingImages.get(i);
					v.setImageBitmap(bitmap);
					break;
				}
			}
			if (v != null)
				pendingImages.remove(v);
		}
	}
	
	/**
	 * Called from CategoryViewBuilder.reloadImages. A cached bitmap is set directly but the view
	 * stays in the list; otherwise a new load is requested with this view as listener.
	 */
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
	}
}
