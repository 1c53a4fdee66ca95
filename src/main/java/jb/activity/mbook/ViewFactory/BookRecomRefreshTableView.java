package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.norrobex.protocol.data.RecInfo;
import com.norrobex.recom.RecomBlockView;

import java.util.List;

import jb.activity.mbook.R;

/**
 * 换一换 table (style 110): shows the block's books a page of six at a time, in rows of three;
 * the "换一换" button under them turns to the next page, after the last back to the first.
 */
public class BookRecomRefreshTableView extends RecomBlockView {
    /** Books shown at a time. */
    private static final int PAGE_SIZE = 6;

    private int page;

    public BookRecomRefreshTableView(Context context, AttributeSet attrs) {
        super(context, attrs, SHAPE_GRID, 3);
    }

    @Override
    protected List<RecInfo> shownItems(List<RecInfo> all) {
        int pages = (all.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        if (pages == 0) {
            return all;
        }
        page = page % pages;
        return all.subList(page * PAGE_SIZE, Math.min(all.size(), (page + 1) * PAGE_SIZE));
    }

    @Override
    protected void afterBuild(List<RecInfo> items) {
        if (data.getRecInfos() == null || data.getRecInfos().size() <= PAGE_SIZE) {
            return;
        }
        TextView change = text(getResources().getString(R.string.recom_change), 14, R.color.recom_link_text);
        change.setId(R.id.recom_change_btn);
        change.setGravity(Gravity.CENTER);
        change.setPadding(0, dp(8), 0, dp(4));
        change.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                page++;
                refresh();
            }
        });
        addView(change);
    }
}
