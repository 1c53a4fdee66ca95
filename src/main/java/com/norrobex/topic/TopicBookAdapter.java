/*
 * Adapter for the book rows on a topic's detail list. appendBooks adds each page of BookInfo
 * entries to a list that is created on the first append, and getCount and getItem give 0 and null
 * until then. getView reuses a recycled row only when its tag holds a ViewHolder; otherwise it
 * inflates a new row and stores a new holder as the tag. It then fills in the name, the author and
 * type behind resource prefixes, and the cover through the inherited loadImage with a default
 * drawable.
 */
package com.norrobex.topic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrobex.adapter.BaseAdapter2;
import com.norrobex.protocol.control.dataControl.BookListResponse;
import com.norrobex.protocol.control.dataControl.BookSummaryResponse;
import com.norrobex.protocol.data.BookInfo;
import com.norrobex.util2.ImageLoader;

import java.util.ArrayList;

import jb.activity.mbook.R;

public class TopicBookAdapter extends BaseAdapter2 implements ImageLoader.ImageLoadListener {

	private LayoutInflater inflater = null;
	private ArrayList<BookInfo> books = null;
	private BookSummaryResponse topicData = null;
	
	public TopicBookAdapter(Context context){
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Adds the books in response order after those already held and does not notify; the caller
	 * calls notifyDataSetChanged afterwards.
	 */
	public void appendBooks(BookListResponse bookData){
		if (books == null)
			books = new ArrayList<BookInfo>();
		
		for (int i=0;i<bookData.getBooks().size();i++){
			books.add(bookData.getBooks().get(i));
		}
	}
	
	public int getCount() {
		return books!=null?books.size():0;
	}

	public Object getItem(int position) {
		return books!=null?books.get(position):null;
	}

	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = null;
		ViewHolder holder = null;
		BookInfo info = books.get(position);
		// A recycled view with no tag is not reused, and a fresh row is inflated instead.
		if (convertView!=null && convertView.getTag()!=null){
			itemView = convertView;
			holder = (ViewHolder)itemView.getTag();
		} else {
			holder = new ViewHolder();
			itemView = inflater.inflate(R.layout.mb_book_topicitem_listview_layout,null);
			holder.root = (RelativeLayout)itemView.findViewById(R.id.topicitem_listview);
			holder.bookName = (TextView)holder.root.findViewById(R.id.topicitem_bookname);
			holder.cover = (ImageView)holder.root.findViewById(R.id.topicitem_bookcover);
			holder.author = (TextView)holder.root.findViewById(R.id.topicitem_author);
			holder.category = (TextView)holder.root.findViewById(R.id.topicitem_category);
			itemView.setTag(holder);
		}
		
		holder.bookName.setText(info.getBookName());
		// The author line is a string resource followed directly by the author name, with no
		// separator added here.
		holder.author.setText(itemView.getResources().getString(R.string.bookintroductionview_10)+info.getAuthor());
		holder.category.setText(itemView.getResources().getString(R.string.booktopicitemactivity_2)+info.getType());
		// The default cover resource and the book's cover source are passed to loadImage, which
		// this adapter inherits.
		this.loadImage(holder.cover, R.drawable.mb_default_norrobex_cover,  info.getCover().getImageSrc());		
		return itemView;
	}

	class ViewHolder {
		RelativeLayout root;
		TextView bookName;
		ImageView cover;
		TextView author;
		TextView category;
	}
}
