package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;

import com.norrobex.recom.RecomBlockView;

/**
 * Commented books under a head row (style 112).
 */
public class BookRecomCommentHeadView extends RecomBlockView {

    public BookRecomCommentHeadView(Context context, AttributeSet attrs) {
        super(context, attrs, SHAPE_LIST, 1);
    }
}
