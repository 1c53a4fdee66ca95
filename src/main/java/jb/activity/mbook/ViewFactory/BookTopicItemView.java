package jb.activity.mbook.ViewFactory;

import android.content.Context;

import com.norrobex.recom.RecomBlockView;

/**
 * 新专题书籍 (style 127): one row per topic book.
 */
public class BookTopicItemView extends RecomBlockView {

    public BookTopicItemView(Context context) {
        super(context, null, SHAPE_LIST, 1);
    }
}
