package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;

import com.norrobex.recom.RecomBlockView;

/**
 * Large picture banner (style 116).
 */
public class BookRecomLargeImageBanner extends RecomBlockView {

    public BookRecomLargeImageBanner(Context context, AttributeSet attrs) {
        super(context, attrs, SHAPE_BANNER, 1);
    }
}
