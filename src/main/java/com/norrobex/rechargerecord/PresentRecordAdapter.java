/*
 * Adapts the gift-record list by extending the recharge adapter. Each pipe-separated record is
 * parsed into a PresentItem and drawn with a head image and text colours chosen by the item's use
 * state. setData fills the shared items list from a RecordList, clearing it for page 1 or lower
 * and appending otherwise, and getView reads the items back by position. The constructor loads the
 * drawables and colours once, in a fixed order that getView indexes by number.
 */
package com.norrobex.rechargerecord;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.protocol.control.dataControl.RecordList;
import com.norrobex.util2.StringUtil;

import java.util.ArrayList;

import jb.activity.mbook.R;

/**
 * @ClassName: PresentRecordAdapter
 * @Description: 有礼记录数据
 */
public class PresentRecordAdapter extends RechargeRecordAdapter {

    /**
     * headDrawables holds one image per state 1 to 4, at index state minus 1. fontColors holds
     * eight colours: indices 0 to 3 match states 1 to 4, index 4 is the attribute colour, and
     * indices 5 to 7 are state-text colours.
     */
    public PresentRecordAdapter(Context context, int type) {
        super(context, type);
        this.context3 = context;
        headDrawables = new ArrayList<Drawable>();
        headDrawables.add(context.getResources().getDrawable(R.drawable.mb_record_never_head));
        headDrawables.add(context.getResources().getDrawable(R.drawable.mb_record_already_head));
        headDrawables.add(context.getResources().getDrawable(R.drawable.mb_record_overdue_head));
        headDrawables.add(context.getResources().getDrawable(R.drawable.mb_record_useing_head));

        fontColors = new ArrayList<Integer>();
        fontColors.add(context.getResources().getColor(R.color.record_present_never_font_color));
        fontColors.add(context.getResources().getColor(R.color.record_present_already_font_color));
        fontColors.add(context.getResources().getColor(R.color.record_present_overdue_font_color));
        fontColors.add(context.getResources().getColor(R.color.record_present_useing_font_color));
        fontColors.add(context.getResources().getColor(R.color.record_present_guli_attribute_font_color));
        fontColors.add(context.getResources().getColor(R.color.record_present_guli_state1_font_color));
        fontColors.add(context.getResources().getColor(R.color.record_present_guli_state2_font_color));
        fontColors.add(context.getResources().getColor(R.color.record_present_guli_state3_font_color));
    }

    /**
     * Adds the parsed gift fields to the base item; the inherited time and description stay null
     * for gift records.
     */
    public class PresentItem extends RechargeRecordAdapter.RecordItem {

        /*
         * 有效期
         */
        String validityDate;

        /*
         * 谷粒属性
         */
        String attribute;

        /*
         * 谷粒个数
         */
        String count;

        /*
         * 使用状态：1:从未使用，2:已经使用，3:过期未使用，4:正在使用
         */
        int state;
    }

    class PresentViewHolder {

        ImageView headImage;

        // 谷粒
        TextView guliText;

        // 谷粒个数
        TextView countText;

        // 有效期
        TextView validityText;

        // 谷粒属性
        TextView attributeText;

        // 使用状态
        TextView stateText;

        int position;
    }

    // 从未使用，已经使用，过期未使用，正在使用图片
    private ArrayList<Drawable> headDrawables;

    // 从未使用，已经使用，过期未使用，正在使用字体颜色
    private ArrayList<Integer> fontColors;

    private Context context3;

    /**
     * Each record is split on '|'. Field 0 is skipped, and fields 1 to 4 fill attribute, count,
     * validity date and state in that order, as far as they are present. For example, X|A|5|D|3
     * gives attribute A, count 5, validity date D and state 3, while X|A|5 gives only attribute
     * and count. Records with fewer than two fields are dropped.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void setData(Object result) {
        if (result instanceof RecordList) {
            final RecordList resultObject = (RecordList) result;
            // Page 1 or lower starts a fresh list, and higher pages append to what is already
            // shown.
            if (resultObject.getCurrentPage() <= 1)
                items.clear();
            ArrayList<String> datas = (ArrayList<String>) resultObject.getRecords();
            for (int i = 0; datas != null && i < datas.size(); i++) {
                String[] list = datas.get(i).split("\\|");
                int cout = list.length;
                if (cout >= 5) {
                    PresentItem recordItem = new PresentItem();
                    recordItem.attribute = list[1];
                    recordItem.count = list[2];
                    recordItem.validityDate = list[3];
                    String o = list[4];
                    // A non-numeric state leaves state at 0, which matches no branch in getView.
                    if (StringUtil.isNumeric(o)) {
                        recordItem.state = Integer.parseInt(o);
                    }
                    items.add(recordItem);
                } else if (cout >= 4) {
                    PresentItem recordItem = new PresentItem();
                    recordItem.attribute = list[1];
                    recordItem.count = list[2];
                    recordItem.validityDate = list[3];
                    items.add(recordItem);
                } else if (cout >= 3) {
                    PresentItem recordItem = new PresentItem();
                    recordItem.attribute = list[1];
                    recordItem.count = list[2];
                    items.add(recordItem);
                } else if (cout >= 2) {
                    PresentItem recordItem = new PresentItem();
                    recordItem.attribute = list[1];
                    items.add(recordItem);
                }
            }
        }
        // Notifies even when result is not a RecordList, so the list redraws with its unchanged
        // items.
        notifyDataSetChanged();
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        View cv = convertView;

        final PresentItem recordItem = (PresentItem) getItem(position);
        PresentViewHolder viewHolder;
        // A recycled view is reused only if it carries a tag; otherwise a new row is inflated and
        // its holder is stored as the tag.
        if (cv == null || cv.getTag() == null) {
            viewHolder = new PresentViewHolder();
            final LinearLayout v = (LinearLayout) inflater.inflate(R.layout.mb_record_present_list_item, null);
            viewHolder.headImage = (ImageView) v.findViewById(R.id.record_iv_present_item_head);
            viewHolder.guliText = (TextView) v.findViewById(R.id.record_tv_guli_text);
            viewHolder.countText = (TextView) v.findViewById(R.id.record_tv_guli_count);
            viewHolder.validityText = (TextView) v.findViewById(R.id.record_tv_validity_date);
            viewHolder.attributeText = (TextView) v.findViewById(R.id.record_tv_guli_attribute);
            viewHolder.stateText = (TextView) v.findViewById(R.id.record_tv_guli_state);
            v.setTag(viewHolder);
            cv = v;
        } else {
            viewHolder = (PresentViewHolder) cv.getTag();
        }

        viewHolder.position = position;
        // Each text is set only when its field was parsed.
        if (null != recordItem.count) {
            viewHolder.countText.setText(recordItem.count);// 谷粒个数
        }
        // 有效期
        if (null != recordItem.validityDate) {
            viewHolder.validityText.setText(context3.getString(R.string.mb_record_validity_date) + recordItem.validityDate);
        }
        // 谷粒属性
        if (null != recordItem.attribute) {
            viewHolder.attributeText.setText(recordItem.attribute);
        }
        // 使用状态
        if (recordItem.state == 1) {
            viewHolder.headImage.setImageDrawable(headDrawables.get(0));
            viewHolder.guliText.setTextColor(fontColors.get(0));
            viewHolder.countText.setTextColor(fontColors.get(0));
            viewHolder.validityText.setTextColor(fontColors.get(0));
            viewHolder.attributeText.setTextColor(fontColors.get(4));
            viewHolder.stateText.setText(context3.getString(R.string.mb_record_never));// 从未使用
            viewHolder.stateText.setTextColor(fontColors.get(5));
        } else if (recordItem.state == 2) {
            viewHolder.headImage.setImageDrawable(headDrawables.get(1));
            viewHolder.guliText.setTextColor(fontColors.get(1));
            viewHolder.countText.setTextColor(fontColors.get(1));
            viewHolder.validityText.setTextColor(fontColors.get(1));
            viewHolder.attributeText.setTextColor(fontColors.get(4));
            viewHolder.stateText.setText(context3.getString(R.string.mb_record_already));// 已经使用
            viewHolder.stateText.setTextColor(fontColors.get(6));
        } else if (recordItem.state == 3) {
            viewHolder.headImage.setImageDrawable(headDrawables.get(2));
            viewHolder.guliText.setTextColor(fontColors.get(2));
            viewHolder.countText.setTextColor(fontColors.get(2));
            viewHolder.validityText.setTextColor(fontColors.get(2));
            viewHolder.attributeText.setTextColor(fontColors.get(2));
            viewHolder.stateText.setText(context3.getString(R.string.mb_record_overdue));// 过期未使用
            viewHolder.stateText.setTextColor(fontColors.get(6));
        } else if (recordItem.state == 4) {
            viewHolder.headImage.setImageDrawable(headDrawables.get(3));
            viewHolder.guliText.setTextColor(fontColors.get(3));
            viewHolder.countText.setTextColor(fontColors.get(3));
            viewHolder.validityText.setTextColor(fontColors.get(3));
            viewHolder.attributeText.setTextColor(fontColors.get(7));
            viewHolder.stateText.setText(context3.getString(R.string.mb_record_useing));// 正在使用
            viewHolder.stateText.setTextColor(fontColors.get(7));
        }

        return cv;
    }
}
