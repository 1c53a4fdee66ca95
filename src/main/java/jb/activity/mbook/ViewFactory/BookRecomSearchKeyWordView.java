package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;

import com.norrobex.recom.RecomBlockView;

/**
 * 关键字列表 (style 119): search keywords, three a row.
 */
public class BookRecomSearchKeyWordView extends RecomBlockView {

    public BookRecomSearchKeyWordView(Context context, AttributeSet attrs) {
        super(context, attrs, SHAPE_LABEL, 3);
    }
}
