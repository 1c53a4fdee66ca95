/*
 * Feeds a list of RecInfo entries to an Android list view and shows each entry's name in a
 * TextView. The TextView's rounded background and border colour come from a colour that
 * LabelStyleProvider picks for that name. Rows are recycled through a ViewHolder kept in each
 * view's tag.
 */
package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrobex.protocol.data.RecInfo;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.utils.LabelStyleProvider;
import jb.activity.mbook.utils.TextStyleHelper;

public class RecInfoAdapter extends BaseAdapter{

    private Context context;
    private LayoutInflater inflater;
    private LabelStyleProvider bookHelper;

    private List<RecInfo> items;

    public RecInfoAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
        bookHelper = LabelStyleProvider.getInstance();
        items = new ArrayList<>();
    }

    /**
     * Swaps the list reference without calling notifyDataSetChanged, so callers must notify the
     * adapter themselves. A null list makes getCount throw.
     */
    public void setItems(List<RecInfo> items){
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup){
        ViewHolder viewHolder;

        // Only a fresh row inflates the layout and sets the padding; a recycled row reuses the
        // holder stored with setTag.
        if(view == null) {
            view = inflater.inflate(R.layout.item_book_recom_per_item,null);
            viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView) view.findViewById(R.id.refresh_item_book_recom_tv);
            viewHolder.titleView.setPadding(0, 6, 0, 6);
            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The colour is recomputed on every bind, because a recycled row may have shown a
        // different name.
        int rgb = bookHelper.colorForKey(context,items.get(i).getName());
        TextStyleHelper.setRoundBackground(context,viewHolder.titleView,rgb,30.0F);
        TextStyleHelper.setBorderColor(context,viewHolder.titleView,rgb,context.getResources().getColor(R.color.white));
        //填充页面
        viewHolder.titleView.setText(items.get(i).getName());
        return view;
    }

    class ViewHolder{
        TextView titleView;
    }

}
