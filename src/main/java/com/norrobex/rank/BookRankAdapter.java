/*
 * Holds the books received so far for one rank page, draws each as a ranked row, and opens a
 * book's introduction screen when its row is tapped. The loader only appends books, page by page,
 * so a row's position is also its place in the ranking. Each row view keeps a ViewHolder in its
 * tag, so child views are looked up only when a row is first inflated.
 */
package com.norrobex.rank;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.adapter.BaseAdapter2;
import com.norrobex.introduction.BookIntroductionActivity;
import com.norrobex.protocol.control.dataControl.BookListResponse;
import com.norrobex.protocol.data.BookInfo;

import java.util.ArrayList;

import jb.activity.mbook.R;

public class BookRankAdapter extends BaseAdapter2 implements AdapterView.OnItemClickListener
{
	  /**
	   * Caches the child views of one row. It is stored as the row view's tag so recycled rows
	   * skip the findViewById calls.
	   */
	  class ViewHolder
	  {
		   TextView hotTag;
	       ImageView cover;
	       TextView bookName;
	       TextView author;
	       TextView category;
	       TextView readCount;//阅读人数
	       TextView newestTime;//最新更新
	       TextView endTag;
	       RelativeLayout itemLayout;
	  }
	private LayoutInflater inflater = null;
	/**
	 * Stays null until the first addBooks call. getCount and getItem treat null as an empty list.
	 * getView and onItemClick index it directly, relying on rows existing only for positions below
	 * getCount.
	 */
	private ArrayList<BookInfo> books = null ;
	public BookRankAdapter(Context context)
	{
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Appends in the order received and never removes or de-duplicates entries. The caller must
	 * call notifyDataSetChanged afterwards; BookRankLoader does.
	 */
	public void addBooks(BookListResponse bookList)
	{
		if(books == null)
			books = new ArrayList<BookInfo>();
		
		for(int i=0; i<bookList.getBooks().size(); i++)
			books.add(bookList.getBooks().get(i));
	}

	@Override
	public int getCount()  
	{
		return books != null ? books.size() : 0;
	}

	@Override
	public Object getItem(int position) 
	{
		return books != null ? books.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) 
	{
		BookInfo book = books.get(position);
		ViewHolder holder = null;
		// A recycled view that has no tag is rebuilt, just like a missing view, so the cast at the
		// else branch only ever sees a ViewHolder.
		if(view == null || view.getTag() == null){
		    holder = new ViewHolder();
	        view = inflater.inflate(R.layout.mb_book_rank_listview_item_layout, null);
	        RelativeLayout rl_item = (RelativeLayout)view.findViewById(R.id.rank_listview_item);
	        holder.itemLayout = rl_item;
	        holder.hotTag = (TextView)rl_item.findViewById(R.id.bookcover_hot_tv);
		    holder.cover = (ImageView)rl_item.findViewById(R.id.bookcover);
		    holder.bookName = (TextView)rl_item.findViewById(R.id.bookname);
		    holder.author = (TextView)rl_item.findViewById(R.id.bookauthor);
		    holder.category = (TextView)rl_item.findViewById(R.id.bookcategory);
		    holder.readCount = (TextView)rl_item.findViewById(R.id.read_count_tv);
		    holder.newestTime = (TextView)rl_item.findViewById(R.id.rank_newest_time_tv);
		    holder.endTag = (TextView)rl_item.findViewById(R.id.end_tv);
	  		view.setTag(holder);
	  	}else{
	  		holder = (ViewHolder)view.getTag();
	    }
	       
	    // The first ten positions get a badge reading "No.1" to "No.10". Position 0 uses mb_no1,
	    // position 1 uses mb_no2, and positions 2 to 9 share mb_no3. For example, position 4 shows
	    // "No.5" on mb_no3. Other rows hide the badge, which matters because rows are recycled.
	    if(position >= 0 && position <= 9){
	    	holder.hotTag.setText("No."+(position+1));
	    	holder.hotTag.setVisibility(View.VISIBLE);
	    	if(position == 0){
	    		holder.hotTag.setBackgroundResource(R.drawable.mb_no1);
	    	}else if(position == 1){
	    		holder.hotTag.setBackgroundResource(R.drawable.mb_no2);
	    	}else{
	    		holder.hotTag.setBackgroundResource(R.drawable.mb_no3);
	    	}
	    	
	    }else{
	    	holder.hotTag.setVisibility(View.GONE);
	    }
	    
	    // On the "go" channel the badge is hidden even on the top ten and the row selector
	    // background is not set.
	    if(!AppConfig.getChannel().equals("go")){
		    holder.itemLayout.setBackgroundResource(R.drawable.mb_book_list_item_selector);
	    }else{
	    	holder.hotTag.setVisibility(View.GONE);
	    }
	    
	    
	    // The raw count is the default text. A count of at least 10000 becomes count/10000,
	    // truncated, followed by the unit string: 25300 gives "2" plus the unit, while 9999 stays
	    // "9999". Any exception in between leaves the raw text.
	    String allReadCount = book.getReadAllCount()+"";
	    try 
	    {
	    	book.getReadAllCount();
	    	int num = book.getReadAllCount()/10000;
			if(num > 0)
				allReadCount = num + view.getResources().getString(R.string.bookrankadapter_1);
		} catch (Exception e) 
		{}
	    
	    holder.readCount.setText(allReadCount);
	    holder.newestTime.setText( view.getResources().getString(R.string.bookrankadapter_2) + book.getNewestId() + view.getResources().getString(R.string.bookrankadapter_3));
	    
	    //完结
	    if(book.getStatus() == 2 && 0.0f < book.getPrice())
	    	holder.endTag.setVisibility(View.VISIBLE);
	    else
	    	holder.endTag.setVisibility(View.GONE);
	       
	   	// The default cover drawable is passed along with the cover image source taken from the
	   	// book.
	   	loadImage(holder.cover, R.drawable.mb_default_norrobex_cover, book.getCover().getImageSrc());
	       holder.bookName.setText(book.getBookName());
	       holder.author.setText(book.getAuthor());
	       holder.category.setText(book.getType());
	    
	    return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
	{
		BookInfo book = books.get(position);
		Intent intent = new Intent(context, BookIntroductionActivity.class);
		// With FLAG_ACTIVITY_CLEAR_TOP, if an introduction screen is already in the task, the
		// activities above it are closed and that screen is reused.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The book itself travels in the intent under "BOOKINFO_KEY"; the introduction screen has
		// to read it with the same key.
		intent.putExtra("BOOKINFO_KEY", book);
		context.startActivity(intent);
	}
}
