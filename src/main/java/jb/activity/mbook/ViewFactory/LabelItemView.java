package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;

import com.norrobex.recom.RecomBlockView;

/**
 * Label block (styles 103, 107): each item as a label, three a row.
 */
public class LabelItemView extends RecomBlockView {

    public LabelItemView(Context context, AttributeSet attrs) {
        super(context, attrs, SHAPE_LABEL, 3);
    }
}
