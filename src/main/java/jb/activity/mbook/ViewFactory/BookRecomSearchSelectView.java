package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;

import com.norrobex.recom.RecomBlockView;

/**
 * 搜索器类型列表 (style 121): search kinds, three a row.
 */
public class BookRecomSearchSelectView extends RecomBlockView {

    public BookRecomSearchSelectView(Context context, AttributeSet attrs) {
        super(context, attrs, SHAPE_LABEL, 3);
    }
}
