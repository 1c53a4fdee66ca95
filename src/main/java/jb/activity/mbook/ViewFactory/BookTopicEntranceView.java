package jb.activity.mbook.ViewFactory;

import android.content.Context;

import com.norrobex.recom.RecomBlockView;

/**
 * Topic entrance (style 130): the topics' pictures side by side.
 */
public class BookTopicEntranceView extends RecomBlockView {

    public BookTopicEntranceView(Context context) {
        super(context, null, SHAPE_BANNER, 1);
    }
}
