package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;

import com.norrobex.recom.RecomBlockView;

/**
 * Title row (style 106): the block's title and its more link.
 */
public class BookRecomTitleView extends RecomBlockView {

    public BookRecomTitleView(Context context, AttributeSet attrs) {
        super(context, attrs, SHAPE_TITLE, 1);
    }
}
