package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrobex.protocol.data.RecInfo;
import com.norrobex.recom.RecomBlockView;
import com.norrobex.util2.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;

/**
 * Cells of the announcement table (BookAnnouncementTableView): one name per cell; the cell last
 * tapped is drawn in the clicked colour.
 */
public class BookTableAdapter extends BaseAdapter {
    private final Context context;
    private List<RecInfo> list = new ArrayList<RecInfo>();
    private int clickedPosition = -1;

    public BookTableAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<RecInfo> list) {
        this.list = list == null ? new ArrayList<RecInfo>() : list;
        notifyDataSetChanged();
    }

    /** Marks the cell at position as the one tapped last. */
    public void setClickedPosition(int position) {
        clickedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = (TextView) convertView;
        if (cell == null) {
            cell = new TextView(context);
            int pad = DensityUtil.dip2px(context, 8);
            cell.setPadding(pad, pad, pad, pad);
            cell.setGravity(Gravity.CENTER);
            cell.setSingleLine(true);
            cell.setTextSize(14);
        }
        cell.setText(RecomBlockView.nameOf(list.get(position)));
        cell.setTextColor(context.getResources().getColor(position == clickedPosition
                ? R.color.recom_clicked_text : R.color.recom_title_text));
        return cell;
    }
}
