/*
 * Shows RecInfo names in a grid with one TextView per cell, and gives each cell a
 * RecommendClickListener for its own entry. The constructor pads the list with blank RecInfo
 * objects up to a multiple of three, so every row of three comes out full.
 */
package com.norrobex.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrobex.protocol.data.RecInfo;
import com.norrobex.recom.RecommendClickListener;

import java.util.List;

import jb.activity.mbook.R;

public class RecInfoGridAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater inflater;

	private List<RecInfo> recInfos;
	
	/**
	 * The caller's own list is padded and kept, so it grows in place and must be modifiable. For
	 * example, 7 entries become 9 with two blank ones added, and an empty list stays empty.
	 */
	public RecInfoGridAdapter(Context context,List<RecInfo> recInfos){
		this.context = context;
		// 补齐为3的整数倍
		while(recInfos.size()>0&&recInfos.size()%3!=0){
			recInfos.add(new RecInfo());
		}
		this.recInfos = recInfos;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return recInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return recInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		RecInfo ri = recInfos.get(position);
		
		GridItemHolder gridItemHolder;
		// Any non-null convertView is assumed to carry a GridItemHolder.
		if(convertView == null){
			gridItemHolder = new GridItemHolder();
			convertView = inflater.inflate(R.layout.item_book_category_gridview, null);
			gridItemHolder.text = (TextView)convertView.findViewById(R.id.categoryViewText);
			convertView.setTag(gridItemHolder);
		}else{
			gridItemHolder = (GridItemHolder)convertView.getTag();
		}
		
		gridItemHolder.text.setText(ri.getName());
		// A new listener is attached on every bind, so a recycled cell opens the entry it now
		// shows, padding entries included.
		gridItemHolder.text.setOnClickListener(new RecommendClickListener(context, ri, null));
		
		return convertView;
	}

	class GridItemHolder{
		TextView text;
	}
}
