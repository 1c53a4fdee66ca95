/*
 * Backs a list view with sign records that arrive page by page as DCRecordList responses.
 * updateData either replaces or extends the items list and then notifies the view. getView binds
 * each record's time, title and content into a recycled row, using a holder kept in the row's tag.
 */
package com.norrobex.sign;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.protocol.control.dataControl.DCRecordList;
import com.norrobex.protocol.control.dataControl.DCRecordList.SignRecord;

import java.util.ArrayList;

import jb.activity.mbook.R;

public class SignHistoryAdapter extends BaseAdapter {
	
	protected Context context;
	protected LayoutInflater inflater;
	protected ArrayList<SignRecord> items = new ArrayList<DCRecordList.SignRecord>();

	public SignHistoryAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	public void updateData(Object obj) {
		if(obj instanceof DCRecordList) {
			DCRecordList dcRecordList = (DCRecordList)obj;
			// A page number of 1 or lower starts a fresh list and later pages append, so page 1
			// with 10 records followed by page 2 with 8 records gives 18 rows.
			if(dcRecordList.getCurrentPage() <= 1) {
				items.clear();
			}
			if(dcRecordList.getRecordCount() > 0) {
				items.addAll(dcRecordList.getRecords());
			}
		}
		
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? -1 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items != null && position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return items != null && position < items.size() ? position : -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SignRecord signRecord = (SignRecord)getItem(position);
		
		SignHistoryHolder holder;
		
		// A recycled row without a holder tag is handled like a missing row, and a fresh one is
		// inflated.
		if(convertView == null || convertView.getTag() == null){
			holder = new SignHistoryHolder();
			LinearLayout view = (LinearLayout)inflater.inflate(R.layout.mb_sign_history_item, null);
			holder.timeView = (TextView) view.findViewById(R.id.time);
			holder.titleView = (TextView) view.findViewById(R.id.title);
			holder.contentView = (TextView) view.findViewById(R.id.content);
			view.setTag(holder);
			convertView = view;
		}else{
			holder = (SignHistoryHolder)convertView.getTag();
		}

		holder.timeView.setText(signRecord.time);
		holder.titleView.setText(signRecord.title);
		holder.contentView.setText(signRecord.content);

		return convertView;
	}
	
	class SignHistoryHolder {
		TextView timeView;
		TextView titleView;
		TextView contentView;
		
	}

}
