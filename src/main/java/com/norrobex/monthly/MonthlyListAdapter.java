/*
 * Adapter for the list of monthly bundles, one row per MonthlyData in dataList. Each row shows the
 * cover, title, buyer count, struck-through original price, current price and an optional status
 * label. getView binds these through a reused MonthlyViewHolder. Callers fill the list through
 * getDataList.
 */
package com.norrobex.monthly;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrobex.adapter.BaseAdapter2;
import com.norrobex.protocol.data.MonthlyData;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;

public class MonthlyListAdapter extends BaseAdapter2
{
	/**
	 * Holds a row's child views so a reused row skips findViewById; monthlyData records which item
	 * the row shows.
	 */
	class MonthlyViewHolder
	{
		ImageView coverView = null;
		TextView titleView = null;
		TextView oldPriceView = null;
		TextView priceView = null;
		TextView stateView = null;
		TextView buyCountView = null;
		MonthlyData monthlyData = null;
	}

	private LayoutInflater inflater = null;
	private List<MonthlyData> dataList = new ArrayList<MonthlyData>();

	public MonthlyListAdapter(Context context)
	{
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		return dataList != null ? dataList.size() : 0;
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
		MonthlyData data = dataList.get(position);
		MonthlyViewHolder holder = null;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.mb_mothly_list_item, null);
			holder = new MonthlyViewHolder();
			convertView.setTag(holder);
			holder.coverView = (ImageView) convertView.findViewById(R.id.ivBookCover);
			holder.buyCountView = (TextView) convertView.findViewById(R.id.tvbuyCount);
			holder.oldPriceView = (TextView) convertView.findViewById(R.id.tvOldPrice);
			holder.priceView = (TextView) convertView.findViewById(R.id.tvPrice);
			holder.stateView = (TextView) convertView.findViewById(R.id.tvstate);
			holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
			// The strike-through flag and the default cover are set only when a row is first
			// inflated; recycled rows keep them.
			holder.oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

			holder.coverView.setImageResource(R.drawable.mb_default_norrobex_cover);
		}
		else
		{
			holder = (MonthlyViewHolder) convertView.getTag();
		}
		holder.titleView.setText(data.getTitle());
		holder.buyCountView.setText(convertView.getResources().getString(R.string.monthlydetailheadview_6) + data.getUsers() + convertView.getResources().getString(R.string.monthlylistadapter_1));
		holder.oldPriceView.setText("￥" + data.getOriginal() + convertView.getResources().getString(R.string.monthlydetailheadview_5));

		// A price of 0 or below shows the regularparameter_2 text instead of an amount: 0 shows
		// that text, while 5.0 shows "￥5.0" with the suffix.
		if (data.getPrice() <= 0)
		{
			holder.priceView.setText(R.string.regularparameter_2);
		}
		else
		{
			holder.priceView.setText("￥" + data.getPrice() + convertView.getResources().getString(R.string.monthlydetailheadview_5));
		}
		// Status 0, 1 and 3 each map to a label; any other status leaves the text empty.
		String text = "";
		if (data.getStatus() == 0)
		{
			text = convertView.getResources().getString(R.string.monthlylistadapter_2);
		}
		else if (data.getStatus() == 1)
		{
			text = convertView.getResources().getString(R.string.monthlylistadapter_3);
		}
		else if (data.getStatus() == 3)
		{
			text = convertView.getResources().getString(R.string.monthlylistadapter_4);
		}
		holder.monthlyData = data;
		if (text.length() > 0)
		{
			holder.stateView.setVisibility(View.VISIBLE);
			holder.stateView.setText(text);
		}
		else
		{
			// INVISIBLE keeps the label's space in the layout and also hides a label left over
			// from a recycled row.
			holder.stateView.setVisibility(View.INVISIBLE);
		}

		// The cover path comes from getImagePath, which needs the context; the default drawable is
		// passed for use while loading.
		loadImage(holder.coverView, R.drawable.mb_default_norrobex_cover, data.getImagePath(context));
		return convertView;
	}

	/**
	 * Returns the backing list itself; after changing it, call notifyDataSetChanged so the
	 * ListView redraws.
	 */
	public List<MonthlyData> getDataList()
	{
		return dataList;
	}
}
