/*
 * Stacks one BookAnnouncementCRCountItemView per RecInfo of a DcRecList, top to bottom, with a
 * one-unit BookRecomGapView between neighbours, and serves as a list row through
 * RecommendItemView. setData rebuilds the children only when a different DcRecList object arrives,
 * and getItemType reports that list's style.
 */
package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.norrobex.protocol.control.dataControl.DcRecList;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.recom.RecommendItemView;

import java.util.List;

/**
 * 书籍阅读量，点击量样式
 */
public class BookAnnouncementCRCountView extends LinearLayout implements RecommendItemView {
    private Context context;
    private DcRecList data;
    private List<RecInfo> list;

    public BookAnnouncementCRCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 初始化
     */
    private void init(Context context) {
        this.context = context;
        // AbsListView layout params let the view be used directly as a row of a list widget, at
        // full width and content height.
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Old children are removed first, so repeated calls replace the rows instead of adding to
     * them. Example: three RecInfos give item, gap, item, gap, item, which is five children, with
     * no gap after the last item.
     */
    private void renderItems(List<RecInfo> recInfos) {
        if (getChildCount() > 0) {
            removeAllViews();
        }

        if (recInfos.size() > 0) {
            for (int i = 0; i < recInfos.size(); i++) {
                BookAnnouncementCRCountItemView itemView = new BookAnnouncementCRCountItemView(context, null);
                itemView.setRecInfo(recInfos.get(i));
                addView(itemView);
                if (i < (recInfos.size() - 1)) {
                    BookRecomGapView gapView = new BookRecomGapView(context, null);
                    gapView.setGap(1);
                    addView(gapView);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.norrobex.recom.RecommendItemView#setData(com.norrobex.protocol.control.dataControl.DcRecList)
     */
    @Override
    public void setData(DcRecList data) {
        // The check compares references: passing the same object again skips the rebuild, while a
        // new object with equal content rebuilds.
        if (data != null && data != this.data) {
            this.data = data;
            list = data.getRecInfos();
            renderItems(list);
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
        // Returns 0 while no data has been set.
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
}
