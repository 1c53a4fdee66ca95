/*
 * Shows the RecInfos of a DcRecList in a NoScrollGridView through a BookTableAdapter, and opens
 * the tapped entry through RecomViewFactory. setData builds a new adapter and attaches the click
 * listener only when a different non-null list object arrives, so taps are handled only after that
 * first call. The list field and the adapter hold the same RecInfo list, which keeps grid
 * positions and list indices in step.
 */
package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.norrobex.protocol.control.dataControl.DcRecList;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.recom.RecommendItemView;

import java.util.List;

import jb.activity.mbook.R;

/**
 * 书籍公告的部局布局表格列表
 */
public class BookAnnouncementTableView extends FrameLayout implements android.widget.AdapterView.OnItemClickListener, RecommendItemView {
    private Context            context;
    private DcRecList          data;
    private List<RecInfo>      list;
    private RecomViewFactory   clickHandler;
    private NoScrollGridView   gridView;
    private BookTableAdapter   adapter;

    public BookAnnouncementTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 初始化
     */
    private void init(Context context) {
        this.context = context;
        clickHandler = RecomViewFactory.getInstance();
        inflate(context, R.layout.item_table_book_announcement, this);
        gridView = (NoScrollGridView) findViewById(R.id.item_table_book_announcement_gv);
    }

    /*
     * (non-Javadoc)
     * @see com.norrobex.recom.RecommendItemView#setData(com.norrobex.protocol.control.dataControl.DcRecList)
     */
    @Override
    public void setData(DcRecList data) {
        if (data != null && data != this.data) {
            this.data = data;
            list = data.getRecInfos();
            // Each data set gets a new adapter instead of updating the old one, so any clicked
            // position the old adapter held is dropped.
            adapter = new BookTableAdapter(context);
            adapter.setList(list);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(this);
        }
    }

    public DcRecList getData() {
        return data;
    }

    /*
     * (non-Javadoc)
     * @see com.norrobex.recom.RecommendItemView#getItemType()
     */
    @Override
    public int getItemType() {
        // Returns 0 until data is set.
        return data == null ? 0 : data.getStyle();
    }

    /*
     * (non-Javadoc)
     * @see com.norrobex.recom.RecommendItemView#recycle()
     */
    @Override
    public void recycle() {

    }

    public List<RecInfo> getList() {
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
        // position indexes list directly, which relies on the adapter showing list in the same
        // order. The adapter is then told which cell was tapped.
        clickHandler.openRecInfo(context, list.get(position));
        adapter.setClickedPosition(position);
    }
}
