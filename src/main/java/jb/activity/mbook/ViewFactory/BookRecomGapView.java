package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.norrobex.protocol.control.dataControl.DcRecList;
import com.norrobex.recom.RecommendItemView;
import com.norrobex.util2.DensityUtil;

import jb.activity.mbook.R;

/**
 * 留白View (style 109): an empty band between blocks, also used as a thin divider between rows.
 */
public class BookRecomGapView extends View implements RecommendItemView {
    /** Height of the band of a style-109 block, in dp. */
    private static final int DEFAULT_GAP = 10;

    private DcRecList data;
    private int gap = DEFAULT_GAP;

    public BookRecomGapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(getResources().getColor(R.color.recom_gap_bg));
    }

    /** Sets the height of the band in dp. */
    public void setGap(int gap) {
        this.gap = gap;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                DensityUtil.dip2px(getContext(), gap));
    }

    @Override
    public void setData(DcRecList data) {
        this.data = data;
    }

    @Override
    public int getItemType() {
        return data == null ? 0 : data.getStyle();
    }
}
