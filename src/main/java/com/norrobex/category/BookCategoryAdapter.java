/*
 * Backs a book list with a growing ArrayList of BookInfo: addBooks appends each page taken from a
 * BookListResponse, getView binds one row through a cached holder, and onItemClick opens the
 * introduction screen for the tapped book. The list starts null and is created only on the first
 * addBooks, so getCount reports 0 and getItem returns null until a page has arrived. addBooks does
 * not refresh the view, so callers follow it with notifyDataSetChanged. The inherited context
 * field has to be an Activity, because onItemClick casts it.
 */
package com.norrobex.category;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrobex.adapter.BaseAdapter2;
import com.norrobex.introduction.BookIntroductionActivity;
import com.norrobex.protocol.control.dataControl.BookListResponse;
import com.norrobex.protocol.data.BookInfo;

import java.util.ArrayList;

import jb.activity.mbook.R;

/**
 * 类别下书籍展示界面
 */
public class BookCategoryAdapter extends BaseAdapter2 implements AdapterView.OnItemClickListener{

	private LayoutInflater inflater = null;
	private ArrayList<BookInfo> mbooks = null;

	/**
	 * Stores the context used by onItemClick and makes the inflater once, so getView can reuse it
	 * for every new row.
	 */
	public BookCategoryAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	/**
	 * 添加书籍
	 * @param bookListResponse
	 */
	public void addBooks(BookListResponse bookListResponse) {
		// The list is created lazily, so it exists only after the first page has been added.
		if(mbooks == null) {
			mbooks = new ArrayList<BookInfo>();
		}
		// Books are appended in response order with no duplicate check, so a page added twice
		// would be listed twice; CategoryBookLoader prevents that by comparing page numbers.
		for(int i=0;i<bookListResponse.getBooks().size();i++) {
			mbooks.add(bookListResponse.getBooks().get(i));
		}
	}

	@Override
	public int getCount() {	
		return mbooks != null ? mbooks.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mbooks != null ? mbooks.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; onItemClick finds the book by position, never by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final BookInfo book = mbooks.get(position);

		BookItemHolder bookItemHolder;

		// A recycled row without a tag is inflated again, so only rows built here, which carry a
		// BookItemHolder, are reused.
		if(convertView == null || convertView.getTag() == null) {
			bookItemHolder = new BookItemHolder();
			convertView = inflater.inflate(R.layout.mb_book_categoryitem_listview_item_layout, null);
			// The name, cover, author, rank and finished views are looked up inside the item
			// layout, while the three badges are looked up from the row root.
			bookItemHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.categoryitem_listview_item);
			bookItemHolder.bookName = (TextView) bookItemHolder.itemLayout.findViewById(R.id.categoryitem_bookname);
			bookItemHolder.cover = (ImageView) bookItemHolder.itemLayout.findViewById(R.id.categoryitem_bookcover);
			bookItemHolder.author = (TextView)  bookItemHolder.itemLayout.findViewById(R.id.categoryitem_bookauthor);
			bookItemHolder.newestRank= (TextView)  bookItemHolder.itemLayout.findViewById(R.id.categoryitem_rank_newest);
			bookItemHolder.finishedText = (TextView)  bookItemHolder.itemLayout.findViewById(R.id.categoryitem_finished_tv);
			bookItemHolder.freeIcon = (ImageView) convertView.findViewById(R.id.book_recom_free);
			bookItemHolder.specialIcon = (ImageView) convertView.findViewById(R.id.book_recom_special);
			bookItemHolder.htmlIcon = (ImageView) convertView.findViewById(R.id.book_recom_html);
			convertView.setTag(bookItemHolder);
		} else {
			bookItemHolder = (BookItemHolder)convertView.getTag();
		}

		bookItemHolder.bookName.setText(book.getBookName());
		// The author and detail lines are each a localized prefix from resources followed by the
		// book's own value.
		bookItemHolder.author.setText(convertView.getResources().getString(R.string.bookintroductionview_10)+book.getAuthor());
		bookItemHolder.newestRank.setText(convertView.getResources().getString(R.string.bookfreebookview_1)+book.getDetail());

		// Every branch sets visibility explicitly, so a recycled row never keeps the finished
		// label or a badge from the book it showed before.
		if(book.getStatus()==2){
			bookItemHolder.finishedText.setVisibility(View.VISIBLE);
		}else{
			bookItemHolder.finishedText.setVisibility(View.GONE);
		}

		// At most one badge shows. The html flag wins over the others; otherwise a whole-book
		// price text of "0" or an isFree of 1 gives the free badge, and only a book that is not
		// free and has specialAct 1 gets the special badge. Example: isHtml 0, price "5", isFree
		// 0, specialAct 1 shows only the special badge.
		if(book.getIsHtml()==1){
			bookItemHolder.freeIcon.setVisibility(View.GONE);
			bookItemHolder.specialIcon.setVisibility(View.GONE);
			bookItemHolder.htmlIcon.setVisibility(View.VISIBLE);
		}else{
			bookItemHolder.htmlIcon.setVisibility(View.GONE);
			if("0".equals(book.getAllPriceText())){//整本价为:0 					
				bookItemHolder.freeIcon.setVisibility(View.VISIBLE);//设置图标“免费”
				bookItemHolder.specialIcon.setVisibility(View.GONE);//不显示特价图标 
			} else {
				if(1 == book.getIsFree()){//整本是否免费		
					bookItemHolder.freeIcon.setVisibility(View.VISIBLE);//设置图标“免费”
					bookItemHolder.specialIcon.setVisibility(View.GONE);//不显示特价图标
				} else {
					bookItemHolder.freeIcon.setVisibility(View.GONE);//不显示图标“免费”
					if(book.getSpecialAct()==1){//设置特价
						bookItemHolder.specialIcon.setVisibility(View.VISIBLE);//显示图标“特价”
					}else{
						bookItemHolder.specialIcon.setVisibility(View.GONE);//不显示图标“特价”
					}
				}
			}
		} 
		// The default cover resource is passed to loadImage along with the book's own image
		// source.
		loadImage(bookItemHolder.cover, R.drawable.mb_default_norrobex_cover, book.getCover().getImageSrc());
		
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		BookInfo bookInfo = mbooks.get(position);
		// The cast throws ClassCastException if the adapter was built with a context that is not
		// an Activity.
		Activity act = (Activity)context;
		Intent intent = new Intent(act,BookIntroductionActivity.class);
		// With CLEAR_TOP, if the introduction activity is already in the back stack, the
		// activities above it are closed instead of stacking another copy.
		intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The receiving screen has to read the book back using this same key string.
		intent.putExtra("BOOKINFO_KEY", bookInfo);
		act.startActivity(intent);
	}

	/**
	 * Holds one row's child views, so a recycled row skips the findViewById lookups.
	 */
	class BookItemHolder{
		TextView bookName;
		ImageView cover;
		TextView author;
		TextView newestRank;
		TextView finishedText;
		ImageView freeIcon;
		ImageView specialIcon;
		ImageView htmlIcon;
		RelativeLayout itemLayout;
	}

}
