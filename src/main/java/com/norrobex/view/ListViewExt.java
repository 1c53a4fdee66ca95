package com.norrobex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that tells an {@link OnEdgeListener} when a scroll by the user brings it to its top
 * (edge 1) or bottom (edge 2). Each edge is told once per arrival; leaving it arms it again. A list
 * that is set or laid out without the user scrolling reports nothing. A scroll listener set by the
 * owner still gets every scroll event.
 */
public class ListViewExt extends ListView {

    public static final int EDGE_TOP = 1;
    public static final int EDGE_BOTTOM = 2;

    public interface OnEdgeListener {
        void onEdge(int edge);
    }

    private OnEdgeListener edgeListener;
    private OnScrollListener ownerScrollListener;
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
    private boolean atTop;
    private boolean atBottom;

    public ListViewExt(Context context) {
        super(context);
        init();
    }

    public ListViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                scrollState = state;
                if (ownerScrollListener != null) {
                    ownerScrollListener.onScrollStateChanged(view, state);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (ownerScrollListener != null) {
                    ownerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                checkEdges(firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }

    private void checkEdges(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        boolean top = totalItemCount > 0 && firstVisibleItem == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
        boolean bottom = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        boolean userScroll = scrollState != OnScrollListener.SCROLL_STATE_IDLE;
        if (top && !atTop && userScroll && edgeListener != null) {
            edgeListener.onEdge(EDGE_TOP);
        }
        if (bottom && !atBottom && userScroll && edgeListener != null) {
            edgeListener.onEdge(EDGE_BOTTOM);
        }
        // An edge reached while idle (layout, new data) counts as reached, so that only a scroll
        // that leaves it and comes back reports it.
        atTop = top;
        atBottom = bottom;
    }

    public void setOnEdgeListener(OnEdgeListener listener) {
        this.edgeListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        this.ownerScrollListener = listener;
    }
}
