package jb.activity.mbook.widget.supergridview;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Gives {@link SuperGridView} the picture that follows the finger while an item is dragged.
 */
public interface DragController {

	/** A picture of the item view about to be dragged (the grid may scale it). */
	Bitmap createDragImage(View objectBeDraged);
}
