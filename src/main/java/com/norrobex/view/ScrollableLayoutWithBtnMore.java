/*
 * Lays out a row of items inside a HorizontalScrollView that fills the width left over by a "more"
 * arrow image at the right edge. addItems replaces the items, adds the spacing as a left margin on
 * each item after the first, and posts onLayoutReady to run later. After each layout pass,
 * onLayout sums the item widths plus spacing and shows the arrow only when the content and the
 * arrow together exceed the view's own width. Tapping the arrow jumps to the far end or back to
 * the start, and lifting a finger after a manual scroll updates the arrow's direction when an end
 * is reached.
 */
package com.norrobex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norrobex.util2.DensityUtil;

import java.util.List;

import jb.activity.mbook.R;

/**
 * 水平排列，自适应宽度的可滚动布局；包含个 “更多”按钮，当试图可以显示所有内容的时候按钮隐藏。否则显示此按钮，点击此按钮的时候会切换左右滚动
 */
public class ScrollableLayoutWithBtnMore extends LinearLayout implements View.OnClickListener{

    private HorizontalScrollView scrollView = null;
    private LinearLayout contentLayout = null;
    private ImageView moreButton = null;
    /**
     * Gap between neighbouring items in pixels, converted from 7dp once in the constructor.
     */
    private int spacing = 0;//内容排列时内容间的间距，单位 px

    public ScrollableLayoutWithBtnMore(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(LinearLayout.HORIZONTAL);
        spacing = DensityUtil.dip2px(getContext(), 7.0F);
        scrollView = new HorizontalScrollView(getContext());
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only when the finger lifts or the gesture is cancelled, and returns false
                // so the scroll view still handles the touch. At the right end the arrow points
                // left, at the start it points right, and in between it is left unchanged.
                switch(event.getAction()&MotionEvent.ACTION_MASK){
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The content can scroll only when it is wider than the scroll view's
                    // viewport.
                    if(scrollView.getWidth() < contentLayout.getWidth()){//可滚动的
                        if (scrollView.getWidth()+scrollView.getScrollX() == contentLayout.getWidth()) {
                            moreButton.setImageResource(R.drawable.mb_slidemenu_left_more);
                        }else if(scrollView.getScrollX() == 0){
                            moreButton.setImageResource(R.drawable.mb_slidemenu_right_more);
                        }
                    }
                    break;
                }
                return false;
            }
        });
        // Zero width with weight 1 lets the scroll view take all the width the arrow does not use.
        LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        p1.weight = 1;
        addView(scrollView,p1);
        
        contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        scrollView.addView(contentLayout,new FrameLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT));

        moreButton = new ImageView(getContext());
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setImageResource(R.drawable.mb_slidemenu_right_more);
        moreButton.setPadding(getResources().getDimensionPixelSize(R.dimen.btn_more_padding), 0, 0, 0);
        moreButton.setOnClickListener(this);
        // The arrow keeps its own width and fills the row's height.
        addView(moreButton,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void onLayoutReady() {
    }

    @Override
    public void onClick(View v) {
        if (v == moreButton) {
             // Toggling happens only when the content overflows the viewport.
             if(scrollView.getWidth()<contentLayout.getWidth()){//可滚动的时候才切换
                 if (scrollView.getWidth()+scrollView.getScrollX() < contentLayout.getWidth()) {
                     moreButton.setImageResource(R.drawable.mb_slidemenu_left_more);
                     // From the start this reaches the right end. For example, content 500,
                     // viewport 300 and scrollX 0 scroll by 200.
                     scrollView.scrollBy(contentLayout.getWidth()-scrollView.getWidth()+scrollView.getScrollX(), 0);
                 }else{
                     moreButton.setImageResource(R.drawable.mb_slidemenu_right_more);
                     scrollView.scrollTo(0, 0);
                 }
            }
        }
    }

    /**
     * 添加要显示的内容，addItems 调用后会调用 onLayoutReady ，在这之前可是实现此方法
     * @param items 要显示的内容
     * @param params　内容的布局参数
     */
    public void addItems(List<View> items, List<LinearLayout.LayoutParams> params){
        // Old items are removed first. params must have at least items.size() entries, and each
        // LayoutParams object is modified, because its leftMargin is overwritten.
        contentLayout.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            LinearLayout.LayoutParams p1 = params.get(i);
            // The first item gets no leading gap, which matches the width sum in onLayout.
            if(i>0) p1.leftMargin = spacing;
            contentLayout.addView(items.get(i), p1);
        }

        // Posting defers the hook to the view's message queue, so it runs after addItems returns
        // rather than inside it.
        post(new Runnable() {
            @Override
            public void run() {
                onLayoutReady();
            }
        });
    }
    /**
     * 获取 ScrollableLayoutWithBtnMore 内的某一个内容
     * @param idx 内容的下标
     * @return 下标为 idx 的 View
     */
    public View getItem(int idx) {
        // Returns null when idx is out of range, following ViewGroup.getChildAt.
        return contentLayout.getChildAt(idx);
    }
    /**
     * 获取 ScrollableLayoutWithBtnMore 内容的个数
     * @return 内容个数
     */
    public int getCount() {
        return contentLayout.getChildCount();
    }

    //当自己的尺寸调整完成后，调用
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Spacing is counted before every child except the first. For example, three 80px items
        // with a 7px spacing give 254.
        int contentWidth = 0;
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            contentWidth += contentLayout.getChildAt(i).getWidth()+(i>0 ? spacing : 0);
        }
        // The arrow's width counts toward the check. For example, content of 254 plus a 30px arrow
        // in a 280px row gives 284 > 280, so the arrow is shown. INVISIBLE keeps the arrow's
        // space, so the viewport width does not change when it hides.
        if(contentWidth+moreButton.getWidth()>getWidth()){
            moreButton.setVisibility(View.VISIBLE);
        }else{
            moreButton.setVisibility(View.INVISIBLE);
        }
    }
}
