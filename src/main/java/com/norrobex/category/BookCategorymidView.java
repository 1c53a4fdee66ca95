/*
 * Renders one mid-category section: a title row with an optional new-item count, and a grid of
 * item cells four per row. The constructor's type (1 only group, 2 first, 3 last, anything else
 * middle) picks the backgrounds and the title height in initViews. computeSizes then derives the
 * cell width from the screen width. bind fills the title from the TypeListResponse mid item,
 * attaches click listeners to the title (kind 1) and to each new cell (kind 2), and places the
 * cells. A later bind on the same view reuses rows and cells that already exist.
 */
package com.norrobex.category;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.protocol.control.dataControl.TypeListResponse;
import com.norrobex.protocol.data.BookGroup;
import com.norrobex.util2.DensityUtil;

import java.util.List;

import jb.activity.mbook.R;

public class BookCategorymidView extends FrameLayout {

	ViewGroup rootView = null;
	private TextView titleView;
	private TextView newAddView;
	private ImageView newImage;
	private LinearLayout rowsLayout;
	private LinearLayout titleLayout;
	private TextView itemNameView;
	private float itemWidth;
	private float horizontalPadding = 0;
	private View newView;
	private View titleNoView;
	
	static float density = 0;
	
	private Context context;
	
	/*		1	唯一一组
	 * 		2	第一组
	 * 		3	最后一组
	 * 		其它	中间的组
	*/
	private int type = 0;
	
	
	public BookCategorymidView(Context context, AttributeSet attrs, int downType) {
		super(context, attrs);
		this.context = context;
		// Must be assigned before initViews, which reads it to choose backgrounds and the title
		// height.
		type = downType;
		initViews();
		computeSizes();
	}
	
	protected void computeSizes() {
		float screenW = DensityUtil.screenWidth;
		horizontalPadding = toPx(10, DensityUtil.density);
		// Each of the four columns gets the screen width minus 10dp of padding on each side,
		// divided by 4. For example, width 1080 at density 3 gives padding 30.5 and itemWidth
		// (1080 - 61) / 4 = 254.75, which bind truncates to 254.
		itemWidth = (screenW - horizontalPadding*2) / 4;
	}
	
	public float toPx(float dip, float density) {
		// Adds 0.5 so that truncating the result to int rounds to nearest; 10dp at density 1.5
		// gives 15.5.
		return dip * density + 0.5f;
	}
	
	/**
	 * 初始化视图
	 */
	private void initViews(){
		rootView = (ViewGroup)inflate(context, R.layout.mb_book_category_midview, this);
		titleView = (TextView) rootView.findViewById(R.id.book_category_midview_title);
		newAddView = (TextView) rootView.findViewById(R.id.book_category_midview_newadd);
		newImage = (ImageView) rootView.findViewById(R.id.book_category_midview_newimg);
		newView = rootView.findViewById(R.id.book_category_midview_newview);
		rowsLayout = (LinearLayout) rootView.findViewById(R.id.book_category_midview_ly);
		titleLayout = (LinearLayout) rootView.findViewById(R.id.book_category_midview_title_ly);
		titleNoView = rootView.findViewById(R.id.book_category_midview_title_no);
		
		// The cast needs titleLayout's parent in the inflated layout to be a LinearLayout.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleLayout.getLayoutParams(); 
		// Types 1 and 2 lead the card: they get the big title background, show titleNoView and add
		// the gone size to the title height. Types 1 and 3 end the card and also get the rows
		// background.
		if(type == 1){
			rowsLayout.setBackgroundResource(R.drawable.mb_book_categoy_midview_bg);
			titleLayout.setBackgroundResource(R.drawable.mb_book_category_midview_titlebg_big_selector);
			titleNoView.setVisibility(View.VISIBLE);
			params.height = (int) (context.getResources().getDimension(R.dimen.categroy_l_gone_size) + context.getResources().getDimension(R.dimen.categroy_tiltle_l_height));
		}else if(type == 2){
			titleLayout.setBackgroundResource(R.drawable.mb_book_category_midview_titlebg_big_selector);
			titleNoView.setVisibility(View.VISIBLE);
			params.height = (int) (context.getResources().getDimension(R.dimen.categroy_l_gone_size) + context.getResources().getDimension(R.dimen.categroy_tiltle_l_height));
		} else if(type == 3){
			rowsLayout.setBackgroundResource(R.drawable.mb_book_categoy_midview_bg);
			titleLayout.setBackgroundResource(R.drawable.mb_book_category_midview_titlebg_min_selector);
			titleNoView.setVisibility(View.GONE);
			params.height = (int) (context.getResources().getDimension(R.dimen.categroy_tiltle_l_height));
		} else {
			titleLayout.setBackgroundResource(R.drawable.mb_book_category_midview_titlebg_min_selector);
			titleNoView.setVisibility(View.GONE);
			params.height = (int) (context.getResources().getDimension(R.dimen.categroy_tiltle_l_height));
		}
		
		// Sets the params back so the changed height takes effect.
		titleLayout.setLayoutParams(params);
	}
	
	/**
	 * 绑定数据
	 * @param itemList
	 * @param t
	 * @param tld
	 * @return
	 */
	public View bind(List<BookGroup> itemList, int t, TypeListResponse tld){
		if (itemList == null || itemList.size() < 1){
			return null;
		}
		
		// The caller groups items by mid id, so the first item's mid id stands for the list.
		int midId = itemList.get(0).getMidId();
		String str_Title = "";
		String str_NewAdd = "";
		
		// With no mid item, the title and count text stay empty while the new-count views stay
		// visible.
		if (tld.getMidItem(midId) != null){
			str_Title = tld.getMidItem(midId).getName();
			
			// A positive count builds text from two string resources around the number. Zero or
			// less hides the three new-count views with INVISIBLE, so they keep their space.
			if (tld.getMidItem(midId).getNewNum()>0){
				str_NewAdd = getResources().getString(R.string.bookcategorymidview_1) + tld.getMidItem(midId).getNewNum()
						+ getResources().getString(R.string.bookcategorymidview_2);
			}else{
				newAddView.setVisibility(INVISIBLE);
				newImage.setVisibility(INVISIBLE);
				newView.setVisibility(INVISIBLE);
			}
		}
		
		titleView.setText(str_Title);
		newAddView.setText(str_NewAdd);
		
		//点击中分类
		CategoryItemClickListener titleClick = 
				new CategoryItemClickListener(context, 
						1, 
						str_Title,
						"" + t,
						"" + midId, 
						"", 
						null);
		
		titleLayout.setOnClickListener(titleClick);
		
		// Index i goes to row i / 4, column i % 4, so index 6 lands in row 1, column 2. Rows and
		// cells are created only when missing, so a reused cell keeps the click listener it got
		// when it was created.
		for(int index = 0; index < itemList.size(); index++) {
			BookGroup item = itemList.get(index);
			int rowIndex = index / 4;
			int colIndex = index % 4;
			LinearLayout row = null;
			if(rowIndex >= rowsLayout.getChildCount()) {
				row = new LinearLayout(getContext());
				row.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				row.setLayoutParams(rowParams);
				rowsLayout.addView(row);
			} else {
				row = (LinearLayout)rowsLayout.getChildAt(rowIndex);
			}
			
			View v = null;
			if(colIndex >= row.getChildCount()) {
				// Inflated without a parent, so the params are set here. The width is overridden
				// to itemWidth truncated to int.
				v = inflate(getContext(), R.layout.mb_book_category_itemview, null);
				LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				rowParams.width = (int) itemWidth;
				v.setLayoutParams(rowParams);
				v.setOnClickListener(new CategoryItemClickListener(context, 
						2, 
						item.getName(),
						"" + item.getLargeId(),
						"" + item.getMidId(), 
						"" + item.getId(), 
						null));
				row.addView(v);
			} else {
				v = row.getChildAt(colIndex);
			}
			
			itemNameView = (TextView) v.findViewById(R.id.book_category_itemview_name);
			itemNameView.setText(item.getName());
			// The item's color value is cast to int and used as an ARGB text color.
			itemNameView.setTextColor((int)item.getColor());
			// The last column hides its view with the _v id, and cells in the last row hide the
			// one with the _v1 id.
			if(colIndex == 3) {
				v.findViewById(R.id.book_category_itemview_v).setVisibility(View.INVISIBLE);
			}
			
			// For example, 9 items give (9 - 1) / 4 = 2, so only item 8 sits in the last row; 8
			// items give 1.
			int lastRowIndex = (itemList.size() - 1) / 4;
			if(rowIndex == lastRowIndex) {
				v.findViewById(R.id.book_category_itemview_v1).setVisibility(View.INVISIBLE);
			}
		}
		return rootView;
	}

}
