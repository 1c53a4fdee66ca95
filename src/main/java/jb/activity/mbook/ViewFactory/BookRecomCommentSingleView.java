package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;

import com.norrobex.recom.RecomBlockView;

/**
 * Book with its recommendation comment (style 111).
 */
public class BookRecomCommentSingleView extends RecomBlockView {

    public BookRecomCommentSingleView(Context context, AttributeSet attrs) {
        super(context, attrs, SHAPE_LIST, 1);
    }
}
