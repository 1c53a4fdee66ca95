/*
 * Adapts a list of BookComment items to list rows by inflating a single row layout and keeping its
 * views in a holder stored as the row tag. The constructor copies the comments out of a
 * CommentList, and updateData later replaces or extends them before notifying the list.
 */
package com.norrobex.introduction;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrobex.adapter.BaseAdapter2;
import com.norrobex.protocol.control.dataControl.CommentList;
import com.norrobex.protocol.data.BookComment;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;

@SuppressLint("InflateParams")
public class CommentAdapter2 extends BaseAdapter2 {
	private List<BookComment> items;
	private LayoutInflater inflater;
	public CommentAdapter2(Context context, CommentList list) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		items = new ArrayList<BookComment>();
		if(list != null){
			items.addAll(list.getComments());
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever updateData reorders or clears the
		// items.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentHolder holder = null;
		// New rows inflate the layout and store a holder in the tag; recycled rows reuse the
		// holder and skip the findViewById lookups.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.mb_introduction_vpc_commentitem, null);
			holder = new CommentHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (CommentHolder)convertView.getTag();
		}
		holder.bindData(items.get(position));
		return convertView;
	}

	/**
	 * With append false the items are cleared first, so updateData(null, false) empties the list;
	 * with a null response and append true nothing changes, but the list is still notified.
	 */
	public void updateData(CommentList response, boolean append) {
		if(!append){
			items.clear();
		}
		if(response != null){
			items.addAll(response.getComments());
		}
		this.notifyDataSetChanged();
	}

	private class CommentHolder{
		private TextView commentText;
		private ImageView headImage;
		private TextView userNameText;
		private TextView dateText;
		private TextView levelText;
		
		private CommentHolder(View view){
			commentText = (TextView)view.findViewById(R.id.introduction_vpc_tv_comments);
			// The reply and agree buttons are set INVISIBLE rather than GONE, so they keep their
			// space in the row.
			view.findViewById(R.id.introduction_vpc_btn_reply).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.introduction_vpc_btn_agree).setVisibility(View.INVISIBLE);
			
			headImage = (ImageView)view.findViewById(R.id.introduction_vpc_iv_head);
			userNameText = (TextView)view.findViewById(R.id.introduction_vpc_tv_username);
			dateText = (TextView)view.findViewById(R.id.introduction_vpc_tv_date);
			levelText = (TextView)view.findViewById(R.id.introduction_vpc_tv_level);
		}
		
		private void bindData(BookComment bookComment){
			if(bookComment != null){
				// Null name, content and level values are shown as empty text.
				userNameText.setText(bookComment.getDisplayUserName() == null?"":bookComment.getDisplayUserName());
				commentText.setText(bookComment.getCommentContent() == null ? "" : bookComment.getCommentContent()); 
				levelText.setText(bookComment.getLevelName()==null? "" : bookComment.getLevelName());
				String d= bookComment.getPubTime();
				// Keeps the first 16 characters of the publish time, so a value shaped like
				// yyyy-MM-dd HH:mm:ss becomes yyyy-MM-dd HH:mm; a shorter or null string throws,
				// the exception is caught, and d stays unchanged.
				try{
					d = d.substring(0, 16);
				}catch(Exception e){
				
				}
				dateText.setText(d == null ? "" : d);
				// Loads the avatar from the comment's image source, with mb_dialog_icon passed as
				// the default drawable.
				loadImage(headImage, R.drawable.mb_dialog_icon, bookComment.getImgSrc());
			}
		}
	}
}
