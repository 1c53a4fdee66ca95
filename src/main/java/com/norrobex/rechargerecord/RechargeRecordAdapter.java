/*
 * Adapts the recharge-record list. setData turns each space-separated record string from a
 * RecordList into a RecordItem of time and description, and getView shows the two strings in an
 * inflated row. PresentRecordAdapter shares the items list and overrides setData and getView, but
 * relies on this class for the count, the item lookup, the inflater and the type.
 */
package com.norrobex.rechargerecord;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrobex.protocol.control.dataControl.RecordList;

import java.util.ArrayList;

import jb.activity.mbook.R;

/**
 * @ClassName: RechargeRecordAdapter
 * @Description: 充值记录信息
 */
public class RechargeRecordAdapter extends BaseAdapter {

    public class RecordItem {

        // 充值时间
        String time;

        // 记录内容
        String description;
    }

    class RecordViewHolder {

        TextView nameView;

        TextView buyView;

        int position;
    }

    protected LayoutInflater inflater;

    // 内容数组
    protected ArrayList<RecordItem> items;

    protected Context context;

    /**
     * Set by the constructor and sent by RechargeRecordLoader as the dtype request parameter.
     */
    protected int type;

    public RechargeRecordAdapter(Context context, int type) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<RecordItem>();
        this.type = type;
    }

    /**
     * 返回type
     * 
     * @return type
     */
    public int getType() {
        return type;
    }

    /**
     * The first two space-separated tokens form the time, and all later tokens form the
     * description, each followed by a space. For example, A B C D gives time A B and description C
     * D with a trailing space. Records of two tokens or fewer add no item.
     */
    @SuppressWarnings("unchecked")
    public void setData(Object result) {
        if (result instanceof RecordList) {
            final RecordList resultObject = (RecordList) result;

            // Page 1 or lower replaces the list, and later pages append to it.
            if (resultObject.getCurrentPage() <= 1)
                items.clear();
            ArrayList<String> strs = (ArrayList<String>) resultObject.getRecords();
            for (int i = 0; strs != null && i < strs.size(); i++) {
                final String[] s = strs.get(i).split(" ");
                String time = "";
                String signDes = "";
                final int len = s.length;
                if (len > 2) {
                    time = s[0] + " " + s[1];
                    for (int j = 2; j < len; j++) {
                        signDes = signDes + s[j] + " ";
                    }

                    final RecordItem recordItem = new RecordItem();
                    recordItem.time = time;
                    recordItem.description = signDes;
                    items.add(recordItem);
                } else {
                    for (int j = 0; j < len; j++) {
                        signDes = signDes + s[j];
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (items == null) {
            return -1;
        }
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        if (items == null || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int id) {
        // For positions inside the list, the item id is the position itself.
        if (items == null || id >= items.size()) {
            return -1;
        }
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RecordItem recordItem = (RecordItem) getItem(position);
        View sv;
        RecordViewHolder viewHolder;
        // A new row wraps the inflated layout in an outer RelativeLayout. The holder is tagged on
        // that outer view, which is the view that gets recycled.
        if (convertView == null || convertView.getTag() == null) {
            viewHolder = new RecordViewHolder();
            sv = new RelativeLayout(context);
            final RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.mb_record_recharge_list_item, null);
            viewHolder.nameView = (TextView) v.findViewById(R.id.name);
            viewHolder.buyView = (TextView) v.findViewById(R.id.buy);
            ((RelativeLayout) sv).addView(v);
            sv.setTag(viewHolder);
        } else {
            sv = convertView;
            viewHolder = (RecordViewHolder) sv.getTag();
        }

        viewHolder.position = position;
        // 充值时间
        if (null != recordItem.time)
            viewHolder.nameView.setText(recordItem.time);

        // 记录内容
        if (null != recordItem.description)
            viewHolder.buyView.setText(recordItem.description);

        return sv;
    }
}
