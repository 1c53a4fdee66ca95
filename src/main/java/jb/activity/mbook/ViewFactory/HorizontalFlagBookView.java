package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;

import com.norrobex.recom.RecomBlockView;

/**
 * 限免横向单标 (style 104): book covers in a horizontal scroller.
 */
public class HorizontalFlagBookView extends RecomBlockView {

    public HorizontalFlagBookView(Context context, AttributeSet attrs) {
        super(context, attrs, SHAPE_SCROLL, 1);
    }
}
