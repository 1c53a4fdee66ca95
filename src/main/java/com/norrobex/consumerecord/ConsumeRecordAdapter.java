/*
 * Turns the raw record strings of a RecordList into ConsumeRecordItem rows and binds them to a row
 * layout with three fields. setData clears the inherited items when the page is 1 or lower, then
 * appends one parsed item per record and always notifies. getView reads the items back through
 * getItem. The items list and the inflater are inherited from RechargeRecordAdapter.
 */
package com.norrobex.consumerecord;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrobex.protocol.control.dataControl.RecordList;
import com.norrobex.rechargerecord.RechargeRecordAdapter;

import java.util.ArrayList;

import jb.activity.mbook.R;

/**
 * 消费记录适配器
 */
public class ConsumeRecordAdapter extends RechargeRecordAdapter {

	public ConsumeRecordAdapter(Context context, int requestRecordType) {
		super(context, requestRecordType);
	}

	@Override
	public void setData(Object data) {
		// Data that is not a RecordList leaves the items unchanged but still triggers the notify.
		if (data instanceof RecordList) {
			RecordList rechargerecord = (RecordList) data;
			ArrayList<String> temp = (ArrayList<String>) rechargerecord
					.getRecords();
			// 判断是否是第一页数据，若是，清空列表，重新填充.
			if (rechargerecord.getCurrentPage() <= 1) {
				items.clear();
			}
			// A null record list adds nothing.
			for (int i = 0; temp != null && i < temp.size(); i++) {
				// 对item进行对应的填充处理
				String[] tempitems = temp.get(i).split(" ");// 按空格分
				int len = tempitems.length;
				// At least four tokens are needed; a book name that contains spaces pushes its
				// extra words into the price.
				if (len > 3) {// 包含更多内容
					String time = tempitems[0] + " " + tempitems[1];
					String bookname = tempitems[2];
					String price = "";
					for (int k = 3; k < len; k++) {
						price += (tempitems[k] + " ");
					}
					ConsumeRecordItem item = new ConsumeRecordItem();
					item.bookName = bookname;
					item.time = time;
					item.price = price;
					items.add(item);
				} else {
					// 内容不足时，全部拼接到书名栏
					String text = "";
					for (int k = 0; k < len; k++) {
						text += tempitems[k];
					}
					ConsumeRecordItem item = new ConsumeRecordItem();
					item.bookName = text;
					item.price = "";
					items.add(item);
				}
			}
		}
		// 通知数据发生变化
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ConsumeRecordItem item = (ConsumeRecordItem) this.getItem(position); // 得到数据对象实例

		ConsumeRecordHolder consumeRecordHolder;

		// Rows without a tag are inflated again, so only rows built below, which carry a
		// ConsumeRecordHolder, are reused.
		if (convertView != null && convertView.getTag() != null) {
			consumeRecordHolder = (ConsumeRecordHolder) convertView.getTag();
		} else {
			consumeRecordHolder = new ConsumeRecordHolder();
			convertView = inflater.inflate(
					R.layout.mb_record_consume_list_item_new, null);
			consumeRecordHolder.bookName = (TextView) convertView
					.findViewById(R.id.record_consume_bookname);
			consumeRecordHolder.time = (TextView) convertView
					.findViewById(R.id.record_consume_time);
			consumeRecordHolder.price = (TextView) convertView
					.findViewById(R.id.record_consume_price);
			convertView.setTag(consumeRecordHolder);
		}
		consumeRecordHolder.position = position;

		// 填充数据
		if (item.bookName != null) {
			consumeRecordHolder.bookName.setText(item.bookName);
		}
		// A null field hides its view. Fallback rows have a null time, so the time view is gone,
		// but their price is an empty string, so the price view stays visible and blank.
		if (item.time != null) {
			consumeRecordHolder.time.setVisibility(View.VISIBLE);
			consumeRecordHolder.time.setText(item.time);
		} else {
			consumeRecordHolder.time.setVisibility(View.GONE);
		}
		if (item.price != null) {
			consumeRecordHolder.price.setVisibility(View.VISIBLE);
			consumeRecordHolder.price.setText(item.price);
		} else {
			consumeRecordHolder.price.setVisibility(View.GONE);
		}

		return convertView;
	}

	class ConsumeRecordHolder {
		int position;
		TextView bookName;
		TextView time;
		TextView price;
	}

	/**
	 * 消费记录对象
	 */
	public class ConsumeRecordItem extends RechargeRecordAdapter.RecordItem {
		public ConsumeRecordItem() {
			super();
		}

		String bookName;// 书籍名称
		String time;// 消费时间
		String price;// 价格
	}

}
