package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;

import com.norrobex.recom.RecomBlockView;

/**
 * href 链接 (style 108): one text link per item.
 */
public class BookRecomTexkLink extends RecomBlockView {

    public BookRecomTexkLink(Context context, AttributeSet attrs) {
        super(context, attrs, SHAPE_TEXT, 1);
    }
}
