package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;

import com.norrobex.recom.RecomBlockView;

/**
 * 关键字匹配到的书籍列表 (style 120): one row per found book.
 */
public class BookRecomSearchBookListView extends RecomBlockView {

    public BookRecomSearchBookListView(Context context, AttributeSet attrs) {
        super(context, attrs, SHAPE_LIST, 1);
    }
}
