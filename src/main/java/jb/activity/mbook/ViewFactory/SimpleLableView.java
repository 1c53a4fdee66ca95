package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;

import com.norrobex.recom.RecomBlockView;

/**
 * 一个元素的Lable (style 105): each item as one full-width label.
 */
public class SimpleLableView extends RecomBlockView {

    public SimpleLableView(Context context, AttributeSet attrs) {
        super(context, attrs, SHAPE_LABEL, 1);
    }
}
