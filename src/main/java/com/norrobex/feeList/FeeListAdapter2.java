/*
 * A list adapter that shows one purchase option per FeeInfo row. getView inflates the item layout
 * once per recycled view and caches its child views in a ViewHolder kept in the view's tag. Each
 * bind styles a ConciseLabelLayout with a discount label and a selected state, then fills the
 * message, a struck-through old price and the current price. All amounts go through formatNumber,
 * so they show as whole numbers.
 */
package com.norrobex.feeList;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrobex.protocol.data.FeeInfo;

import java.util.List;

import jb.activity.mbook.R;

public class FeeListAdapter2 extends BaseAdapter {
	private Context context; //上下文
	/**
	 * Set only through setData; while it is null the adapter reports zero rows and getItem returns
	 * null.
	 */
	private List<FeeInfo> feeList;

	public FeeListAdapter2(Context _context) {
		context = _context;
	}

	/**
	 * A null argument is ignored, so the list set before stays in place.
	 */
	public void setData(List<FeeInfo> _feeList) {
		if (_feeList != null && _feeList.size() >= 0) {
			feeList = _feeList;
		}
	}

	@Override
	public int getCount() {
		return feeList == null ? 0 : feeList.size();
	}

	@Override
	public Object getItem(int position) {
		return feeList == null ? null : feeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * When convertView is null a new row is inflated and its holder is stored with setTag, so
	 * recycled rows skip the lookups and only rebind the values below.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_purchase_item, null);
			// 根据itemId获取控件句柄
			holder.labelLayout = (ConciseLabelLayout) convertView.findViewById(R.id.cll_purchase_item);
			holder.firstText = (TextView) convertView.findViewById(R.id.tv_purchase_item_fir);
			holder.originalPrice = (TextView) convertView.findViewById(R.id.tv_purchase_item_sec);
			// Set once at inflation; recycled rows keep the strike-through because the same
			// TextView is reused through the holder.
			holder.originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.thirdText = (TextView) convertView.findViewById(R.id.tv_purchase_item_thi);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Called only for positions below getCount, so feeList is not null here.
		FeeInfo feeInfo = feeList.get(position);
		// The label text is the discount times ten followed by the zhe string; for example, a
		// discount of 0.85 becomes 8.5, which formatNumber shows as "8".
		holder.labelLayout.setLabelRatio(2.2f)
				.setLabelText(formatNumber(feeInfo.getDiscount() * 10.0f) + context.getResources().getString(R.string.zhe))
				.setLabelTextSize(context.getResources().getDimension(R.dimen.sp_10))
				.setLabelTextColor(Color.parseColor("#ffffff"))
				.setLabelBackgroundColor(Color.parseColor("#68A2FD"))
				.setBorderWidth(context.getResources().getDimension(R.dimen.dp_1))
				.setCornerRadius(context.getResources().getDimension(R.dimen.dp_6))
				.setContentBackgroundColor(Color.parseColor("#F8F7F2"))
				.setBorderColor(Color.parseColor("#808080"))
				.setSelectedBorderColor(Color.parseColor("#68A2FD"));
		// An isSelected value of 1 marks the row as selected, which switches its border to the
		// selected border color; any other value leaves it unselected.
		holder.labelLayout.setSelected(feeInfo.getIsSelected() == 1);
		holder.firstText.setText(feeInfo.getMsg());
		holder.originalPrice.setText(formatNumber(feeInfo.getOllMoney()) + context.getResources().getString(R.string.guli));
		holder.thirdText.setText(formatNumber(feeInfo.getMoney()) + context.getResources().getString(R.string.guli));
		return convertView;
	}

	class ViewHolder {
		ConciseLabelLayout labelLayout;
		TextView firstText, originalPrice, thirdText;
	}

	/**
	 * Both branches cast to int, so the fraction is dropped toward zero: 12.9 gives "12" and -0.5
	 * gives "0".
	 */
	private String formatNumber(float input) {
		float a = input % 1;
		return a > 0 ? String.valueOf((int) input) : String.valueOf((int) input);
	}
}
