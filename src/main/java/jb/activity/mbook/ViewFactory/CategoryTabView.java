package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;

import com.norrobex.recom.RecomBlockView;

/**
 * Category tabs (style 117), four a row.
 */
public class CategoryTabView extends RecomBlockView {

    public CategoryTabView(Context context, AttributeSet attrs) {
        super(context, attrs, SHAPE_LABEL, 4);
    }
}
