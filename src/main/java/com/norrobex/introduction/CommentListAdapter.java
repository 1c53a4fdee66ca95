/*
 * Backs a paged comment list under a ListViewBottom footer. The constructor adds the footer to the
 * given ListViewExt and fires the footer's click when the list reports edge position 2.
 * onRequestClick then sends protocol 4020 for page + 1, with the response routed to the
 * BookIntroductionPage rather than to this adapter. replaceData swaps in a fresh page and
 * appendData adds one. Both turn each ShortComment into a CommentItem and take the current and
 * total page numbers from the response, dropping the footer once the last page is reached. getView
 * builds each row from an inflated layout wrapped in a RelativeLayout that carries a cached
 * holder.
 */
package com.norrobex.introduction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrobex.listener.RequestClickListener;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.control.dataControl.CommentListResponse;
import com.norrobex.protocol.data.ShortComment;
import com.norrobex.view.ListViewBottom;
import com.norrobex.view.ListViewExt;

import java.util.ArrayList;

import jb.activity.mbook.R;

public class CommentListAdapter extends BaseAdapter implements
		RequestClickListener {

	/**
	 * page is the last page received and pageCount the total reported by the last response;
	 * onRequestClick always asks for page + 1.
	 */
	int page = 0;
	int pageCount = 0;

	ListViewBottom footer = null;

	/**
	 * Public flag that replaceData clears; nothing in this class sets it to true, and appendData
	 * leaves it as is.
	 */
	public boolean loading = false;
	private BookIntroductionPage requestSource = null;
	Context context;
	int bookId;
	LayoutInflater inflater;
	private ArrayList<CommentItem> items;

	private ListView listView;

	public CommentListAdapter(Context context,BookCommentView bookCommentView,ListViewExt listView,int bookId,BookIntroductionPage bookreq) {
		super();

		this.context = context;
		this.bookId = bookId;
		this.requestSource = bookreq;

		inflater = LayoutInflater.from(context);
		items = new ArrayList<CommentListAdapter.CommentItem>();

		footer = new ListViewBottom(context);
		footer.setState(0);

		footer.setOnClickReuqest(this);
		// The footer goes on the list passed in; the field is assigned a few lines later and then
		// refers to the same list, so replaceData and appendData remove the footer from it.
		listView.addFooterView(footer);
		listView.setOnEdgeListener(new ListViewExt.OnEdgeListener() {
			@Override
			public void onEdge(int position) {
				// 滑动到列表底部时自动加载下一页
				if(position == 2){
					// Firing the footer's own click reuses the tap-to-load path instead of
					// building a request here.
					footer.onClick(footer);
				}
			}
			
		});
		this.listView = listView;
		
		// Starts page at 1 before any response, so an edge or footer request made first asks for
		// pn 2: page 0, then 1, then the request sends 1 + 1.
		page++;
		
	}

	public void replaceData(final Object data) {
		if (data instanceof CommentListResponse) {
			loading = false;
			CommentListResponse cgr = (CommentListResponse) data;
			ArrayList<ShortComment> list = (ArrayList<ShortComment>) cgr
					.getComments();

			pageCount = cgr.getTotalPage();
			page = cgr.getCurrentPage();

			// The footer is removed once the current page is at or past the total, for example
			// page 3 of 3; the state change on the next line still runs on the detached footer.
			if (page >= pageCount) {
				listView.removeFooterView(footer);
			}
			footer.setState(1);
			

			// A null comment list keeps the old items and returns before notifyDataSetChanged;
			// appendData does the same and also skips its footer check.
			if (list == null) {
				footer.setState(0);
				return;
			}
			
	
			
			// Old items are cleared only after a non-null list has arrived, so an empty but
			// non-null list empties the view.
			items.clear();
			for (int i = 0; i < list.size(); i++) {
				ShortComment comment = list.get(i);
				CommentItem item = new CommentItem();
				item.comment = comment;
				item.userName = comment.getUsername();
				item.time = comment.getPubTime();
				item.content = comment.getContent();
				
				items.add(item);
			}
		}
		// Runs even when data is not a CommentListResponse, which only refreshes the current rows.
		this.notifyDataSetChanged();
	}

	public class CommentItem {
		ShortComment comment;
		String userName;
		String time;
		String content;
	}

	
	public void appendData(final Object data) {
		if (data instanceof CommentListResponse) {
			CommentListResponse cgr = (CommentListResponse) data;
			ArrayList<ShortComment> list = (ArrayList<ShortComment>) cgr
					.getComments();

			pageCount = cgr.getTotalPage();
			page = cgr.getCurrentPage();

			if (list == null) {
				footer.setState(0);
				return;
			}
			footer.setState(1);
			for (int i = 0; i < list.size(); i++) {
				ShortComment info = list.get(i);
				CommentItem item = new CommentItem();
				item.comment = info;
				item.userName = info.getUsername();
				item.time = info.getPubTime();
				item.content = info.getContent();
				
				items.add(item);
			}
		}
		// Unlike replaceData, this check runs after the items are added and also for other data
		// types, then using the page numbers from the last response.
		if (page >= pageCount){
			listView.removeFooterView(footer);
		}
		
		this.notifyDataSetChanged();
	}
	
	/**
	 * Jumps so that the last six rows are in view: with 20 items the selection becomes 14. With
	 * six or fewer items the list is not moved.
	 */
	public void scrollToBottom(){
		footer.setState(2);
		
		if (items!=null&&items.size()>6&&items != null) {
			listView.setSelection(items.size()-6);
		}
	}

	// ---------------------- BaseAdapter --------------//
	@Override
	public int getCount() {
		return items == null ? -1 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end of items, such as the footer's, give a null item and an id of -1.
		return items == null ? null : (items.size() > position ? items
				.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return items == null ? -1 : (items.size() > position ? position : -1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentItem item = (CommentItem) getItem(position);

		// Any view without a holder tag is rebuilt: a fresh RelativeLayout wraps the inflated row
		// and carries the holder for later reuse.
		if (convertView == null || convertView.getTag() == null) {
			convertView = new RelativeLayout(context);

			CommentViewHolder holder = new CommentViewHolder();
			RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.mb_book_comments_listview_item_layout, null);

			holder.nameView = (TextView) layout.findViewById(R.id.name);
			holder.contentView =  (TextView) layout.findViewById(R.id.comments);
			holder.timeView = (TextView) layout.findViewById(R.id.time);

			((ViewGroup) convertView).addView(layout);
			
			convertView.setTag(holder);

		}

		CommentViewHolder holder = (CommentViewHolder) convertView.getTag();

		// Null fields skip their setText, so a recycled row keeps that field's previous text.
		if (item.userName != null) {
			holder.nameView.setText(item.userName+":");
		}

		if (item.content != null) {
			// 内容前补空格，给用户名留出位置
			String head = "";
			// Pads the content with four spaces per user-name character plus three more, so the
			// text starts past the "name:" label. For the name "Li", that gives 2 × 4 + 3 = 11
			// spaces.
			for (int i = 0; i < item.userName.length(); i++){
				head = head + "    ";
			}
			head = head + "   ";
			holder.contentView.setText(head + item.content.trim());
		}

		if (item.time != null) {
			holder.timeView.setText("" + item.time);
		}
		
		return convertView;
	}

	class CommentViewHolder {
		TextView nameView;
		TextView contentView;
		TextView timeView;
	}

	@Override
	public void onRequestClick(View v) {
		
		footer.setState(3);
		// 4020：书评列表协议
		ProtocolRequest request = new ProtocolRequest(
				4020);
		// The response goes to the introduction page, not to this adapter, so the page's data
		// reaches the list only through replaceData or appendData.
		request.setListener(this.requestSource);
		request.addParam("bookid", bookId);
		request.addParam("pn", page + 1);
		RequestManager.getInstance().addRequest(
				request);
	}
}
