/*
 * Fills a ListView with the books of one monthly bundle, one row per BookInfo in the books list.
 * Each row is inflated once and then reused through a BookViewHolder kept in the row's tag.
 * getView rebinds the title, "type/author", a shortened description and the cover on every call.
 * Items are added from outside through getBooks, so whoever adds them must then call
 * notifyDataSetChanged.
 */
package com.norrobex.monthly;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrobex.adapter.BaseAdapter2;
import com.norrobex.protocol.data.BookInfo;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;

public class MonthlyBookAdapter extends BaseAdapter2
{
	/**
	 * Holds a row's child views so a reused row skips findViewById; book records which BookInfo
	 * the row shows now.
	 */
	class BookViewHolder
	{
		ImageView coverView;
		TextView titleView;
		TextView categoryView;
		TextView descView;
		BookInfo book = null;
	}

	private LayoutInflater inflater = null;
	private List<BookInfo> books = new ArrayList<BookInfo>();

	/**
	 * Returns the backing list itself, not a copy; MonthlyBookLoader appends to it directly.
	 */
	public List<BookInfo> getBooks()
	{
		return books;
	}

	public MonthlyBookAdapter(Context context)
	{
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		return books != null ? books.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		BookInfo data = books.get(position);
		BookViewHolder holder = null;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.mb_monthly_detail_item, null);
			holder = new BookViewHolder();
			convertView.setTag(holder);
			holder.coverView = (ImageView) convertView.findViewById(R.id.ivBookCover);
			holder.categoryView = (TextView) convertView.findViewById(R.id.tvCata);
			holder.descView = (TextView) convertView.findViewById(R.id.tvDesc);
			holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
		}
		else
		{
			holder = (BookViewHolder) convertView.getTag();
		}
		holder.book = data;
		holder.titleView.setText(data.getBookName());
		holder.categoryView.setText(data.getType() + "/" + data.getAuthor());
		String desc = data.getDetail();
		// A description over 14 characters is cut to its first 14 plus "...", so 20 characters
		// show as 17; a text of 14 or fewer, or null, is passed on unchanged.
		if(desc!=null&&desc.length()>14)
		    desc = desc.substring(0, 14) + "...";
		holder.descView.setText(desc);
		// The default cover is shown while loadImage fetches the cover's image source.
		loadImage(holder.coverView, R.drawable.mb_default_norrobex_cover, data.getCover().getImageSrc());
		return convertView;
	}
}
