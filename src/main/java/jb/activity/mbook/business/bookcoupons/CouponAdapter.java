package jb.activity.mbook.business.bookcoupons;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrobex.protocol.data.BookInfo;

import java.util.List;

import jb.activity.mbook.R;

/**
 * The coupons of one page of the coupon records: each coupon is a group row (name, face value or
 * discount, valid time), its books the child rows it can be spent on.
 */
public class CouponAdapter extends BaseExpandableListAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Coupon> coupons;

	public CouponAdapter(Context context, List<Coupon> coupons) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.coupons = coupons;
	}

	@Override
	public int getGroupCount() {
		return coupons == null ? 0 : coupons.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<BookInfo> books = coupons.get(groupPosition).getBooks();
		return books == null ? 0 : books.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return coupons.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return coupons.get(groupPosition).getBooks().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mb_coupon_group_item, parent, false);
			holder = new GroupHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_coupon_name);
			holder.value = (TextView) convertView.findViewById(R.id.tv_coupon_value);
			holder.time = (TextView) convertView.findViewById(R.id.tv_coupon_time);
			holder.arrow = (ImageView) convertView.findViewById(R.id.iv_coupon_arrow);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		Coupon coupon = coupons.get(groupPosition);
		holder.name.setText(coupon.getName());
		if ("PAR".equals(coupon.getType())) {
			// A face value in 谷粒, spent against the price.
			holder.value.setText(context.getString(R.string.coupons_par_value, coupon.getParValue()));
		} else if ("DISCOUNT".equals(coupon.getType())) {
			// The discount is a percentage: 85 is 8.5折.
			float zhe = coupon.getDiscount() / 10f;
			holder.value.setText(context.getString(R.string.coupons_discount_value,
					zhe == (int) zhe ? String.valueOf((int) zhe) : String.valueOf(zhe)));
		} else {
			holder.value.setText("");
		}
		holder.time.setText(context.getString(R.string.coupons_valid_time, coupon.getEfficientTime(), coupon.getExpireTime()));
		boolean hasBooks = getChildrenCount(groupPosition) > 0;
		holder.arrow.setVisibility(hasBooks ? View.VISIBLE : View.INVISIBLE);
		holder.arrow.setImageResource(isExpanded ? R.drawable.mb_book_brief_contract : R.drawable.mb_book_brief_expand);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mb_coupon_book_item, parent, false);
		}
		BookInfo book = (BookInfo) getChild(groupPosition, childPosition);
		((TextView) convertView.findViewById(R.id.tv_coupon_book)).setText(book.getBookName());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	static class GroupHolder {
		TextView name;
		TextView value;
		TextView time;
		ImageView arrow;
	}
}
