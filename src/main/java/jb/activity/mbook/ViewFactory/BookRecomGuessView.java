package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;

import com.norrobex.recom.RecomBlockView;

/**
 * 新的猜您喜欢 (style 115): covers in rows of three.
 */
public class BookRecomGuessView extends RecomBlockView {

    public BookRecomGuessView(Context context, AttributeSet attrs) {
        super(context, attrs, SHAPE_GRID, 3);
    }
}
