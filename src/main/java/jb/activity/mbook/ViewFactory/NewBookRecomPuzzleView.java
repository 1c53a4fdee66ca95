package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;

import com.norrobex.recom.RecomBlockView;

/**
 * 拼图九宫格 (style 102): covers in rows of three.
 */
public class NewBookRecomPuzzleView extends RecomBlockView {

    public NewBookRecomPuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs, SHAPE_GRID, 3);
    }
}
