package jb.activity.mbook.widget.supergridview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The shelf grid: a GridView whose items can have whole rows above them (header items, such as a
 * banner, and spacer items) and single cells after them (footer items, such as a "more" cell).
 * <p>
 * A long press on an item (when no long-click listener consumed it and dragging is on) lifts a
 * picture of the item, which then follows the finger. A delete mark shows at the top of the grid;
 * dropping the item on it calls {@link OnItemDragListener#onItemDrag}, whose
 * {@link DragItemHelper} ends the drag (item removed, or put back). Dropped anywhere else the
 * picture flies back and the drag ends.
 * <p>
 * Positions handed to listeners are positions of this grid (header cells included);
 * {@link #getFristWrappedAdapterItemPosition()} is the position of the adapter's first item.
 */
public class SuperGridView extends GridView {

	/** Where a dragged item is dropped. */
	public interface OnItemDragListener {
		/**
		 * The item at grid position fromPosition was dropped on the delete mark (toPosition: the
		 * grid position under the finger, or INVALID_POSITION). The listener ends the drag through
		 * dragHelper, now or later (after asking the user).
		 */
		void onItemDrag(int fromPosition, int toPosition, DragItemHelper dragHelper);
	}

	/** Ends a drag that was dropped on the delete mark. */
	public interface DragItemHelper {
		/** The item goes: its picture shrinks into the delete mark. */
		void removeWithAnimation();

		/** The item goes at once. */
		void removeWithoutAnimation();

		/** The drag ends; an item not removed shows again in its cell. */
		void finishDrag();
	}

	private static final int KIND_HEADER = 0;
	private static final int KIND_SPACER = 1;

	/** A whole row above the items. */
	private class FixedRow {
		final View view;
		final int kind;
		final FullWidthLayout container;
		final List<RowFiller> fillers = new ArrayList<RowFiller>();

		FixedRow(View view, int kind) {
			this.view = view;
			this.kind = kind;
			this.container = new FullWidthLayout(getContext());
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			container.addView(view);
		}

		/** The empty cell of column col (1 and up) of this row. */
		RowFiller filler(int col) {
			while (fillers.size() < col) {
				fillers.add(new RowFiller(getContext(), container));
			}
			return fillers.get(col - 1);
		}
	}

	private final List<FixedRow> rows = new ArrayList<FixedRow>();
	private final List<View> footers = new ArrayList<View>();
	private ListAdapter innerAdapter;
	private final WrapperAdapter wrapper = new WrapperAdapter();
	private int lastColumns = -1;

	private OnItemLongClickListener longClickListener;
	private OnItemDragListener dragListener;
	private DragController dragController;
	private boolean dragable = true;
	private int duration = 200;
	private float startScale = 1.2f;
	private float absorbedScale = 0.3f;
	private Drawable deleteDrawable;

	// drag state
	private boolean dragging;
	private boolean waitingForListener;
	private ValueAnimator removeAnimator;
	private ValueAnimator scaleAnimator;
	private Bitmap dragBitmap;
	private View dragView;
	private int dragFrom = INVALID_POSITION;
	private float touchX, touchY;
	private float grabX, grabY;
	private float scale = 1f;
	private int alpha = 255;
	private boolean overDelete;
	private final Rect deleteBounds = new Rect();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public SuperGridView(Context context) {
		super(context);
		init();
	}

	public SuperGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SuperGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		super.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (longClickListener != null && longClickListener.onItemLongClick(parent, view, position, id)) {
					return true;
				}
				return startDrag(view, position);
			}
		});
	}

	// ------------------------------------------------------------ header, spacer and footer items

	/** Adds a whole row above the items (the view is taken from any parent it has). */
	public void addHeaderItem(View view) {
		addRow(view, KIND_HEADER);
	}

	public void removeHeaderItem(View view) {
		removeRow(view, KIND_HEADER);
	}

	/** Adds an empty row above the items; view gives its height. */
	public void addSpacerItem(View view) {
		addRow(view, KIND_SPACER);
	}

	public void removeSpacerItem(View view) {
		removeRow(view, KIND_SPACER);
	}

	/** Adds a cell after the items. */
	public void addFooterItem(View view) {
		if (view != null && !footers.contains(view)) {
			footers.add(view);
			wrapper.notifyDataSetChanged();
		}
	}

	private void addRow(View view, int kind) {
		if (view == null || findRow(view, kind) != null) {
			return;
		}
		rows.add(new FixedRow(view, kind));
		wrapper.notifyDataSetChanged();
	}

	private void removeRow(View view, int kind) {
		FixedRow row = findRow(view, kind);
		if (row != null) {
			rows.remove(row);
			row.container.removeView(view);
			wrapper.notifyDataSetChanged();
		}
	}

	private FixedRow findRow(View view, int kind) {
		for (FixedRow row : rows) {
			if (row.view == view && row.kind == kind) {
				return row;
			}
		}
		return null;
	}

	private int columns() {
		int n = getNumColumns();
		return n > 0 ? n : 1;
	}

	/**
	 * The grid position of the adapter's first item: the cells of the rows above it. With one
	 * header row and 3 columns, grid position 5 is the adapter's item 2.
	 */
	public int getFristWrappedAdapterItemPosition() {
		return rows.size() * columns();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		wrapper.setInner(adapter);
		super.setAdapter(wrapper);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// With auto-fit columns the count is known only now; the row cells follow it.
		int cols = columns();
		if (cols != lastColumns) {
			boolean changed = lastColumns != -1;
			lastColumns = cols;
			if (changed || !rows.isEmpty()) {
				wrapper.notifyDataSetChanged();
			}
		}
	}

	/** Holds a row's view at the whole width of the grid, over the row's other (empty) cells. */
	private class FullWidthLayout extends FrameLayout {
		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = SuperGridView.this.getMeasuredWidth() - SuperGridView.this.getPaddingLeft()
					- SuperGridView.this.getPaddingRight();
			if (width > 0) {
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/** An empty cell as high as its row's view, so the next row starts below that view. */
	private static class RowFiller extends FrameLayout {
		private final View rowView;

		RowFiller(Context context, View rowView) {
			super(context);
			this.rowView = rowView;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), rowView.getMeasuredHeight());
		}
	}

	/** The rows above, the adapter's items, then the footer cells. */
	private class WrapperAdapter extends BaseAdapter implements WrapperListAdapter {
		private final DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};

		void setInner(ListAdapter adapter) {
			if (innerAdapter != null) {
				innerAdapter.unregisterDataSetObserver(observer);
			}
			innerAdapter = adapter;
			if (adapter != null) {
				adapter.registerDataSetObserver(observer);
			}
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return innerAdapter;
		}

		private int innerCount() {
			return innerAdapter != null ? innerAdapter.getCount() : 0;
		}

		@Override
		public int getCount() {
			return getFristWrappedAdapterItemPosition() + innerCount() + footers.size();
		}

		@Override
		public Object getItem(int position) {
			int i = position - getFristWrappedAdapterItemPosition();
			return i >= 0 && i < innerCount() ? innerAdapter.getItem(i) : null;
		}

		@Override
		public long getItemId(int position) {
			int i = position - getFristWrappedAdapterItemPosition();
			return i >= 0 && i < innerCount() ? innerAdapter.getItemId(i) : -1;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int i = position - getFristWrappedAdapterItemPosition();
			if (i < 0) {
				return false;
			}
			return i < innerCount() ? innerAdapter.isEnabled(i) : true;
		}

		@Override
		public int getViewTypeCount() {
			return innerAdapter != null ? Math.max(1, innerAdapter.getViewTypeCount()) : 1;
		}

		@Override
		public int getItemViewType(int position) {
			int i = position - getFristWrappedAdapterItemPosition();
			if (i >= 0 && i < innerCount()) {
				return innerAdapter.getItemViewType(i);
			}
			// Row and footer views are fixed: never recycled for another position.
			return AdapterView.ITEM_VIEW_TYPE_IGNORE;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int first = getFristWrappedAdapterItemPosition();
			if (position < first) {
				int cols = columns();
				FixedRow row = rows.get(position / cols);
				int col = position % cols;
				if (col == 0) {
					return row.container;
				}
				return row.filler(col);
			}
			int i = position - first;
			if (i < innerCount()) {
				return innerAdapter.getView(i, convertView, parent);
			}
			return footers.get(i - innerCount());
		}
	}

	// ------------------------------------------------------------ dragging

	@Override
	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		// The grid keeps its own listener, which asks this one first and drags when it declines.
		longClickListener = listener;
	}

	public void setOnDragListener(OnItemDragListener listener) {
		dragListener = listener;
	}

	public void setDragController(DragController controller) {
		dragController = controller;
	}

	/** False: a long press no longer lifts items. */
	public void setDragable(boolean dragable) {
		this.dragable = dragable;
	}

	/** Length of the drag animations in ms. */
	public void setDuration(int duration) {
		this.duration = duration;
	}

	/** Size of the lifted picture against the item. */
	public void setStartScale(float startScale) {
		this.startScale = startScale;
	}

	/** Size of the picture while it is over the delete mark. */
	public void setAbsorbedScale(float absorbedScale) {
		this.absorbedScale = absorbedScale;
	}

	/** The delete mark shown while dragging. */
	public void setDeleteResource(int resId) {
		deleteDrawable = getResources().getDrawable(resId);
	}

	/** True from the lift of an item until its drag ended. */
	public boolean isDragMode() {
		return dragging;
	}

	private boolean startDrag(View view, int position) {
		int first = getFristWrappedAdapterItemPosition();
		int i = position - first;
		if (!dragable || dragging || dragListener == null || view == null || i < 0
				|| innerAdapter == null || i >= innerAdapter.getCount()) {
			return false;
		}
		dragBitmap = dragController.createDragImage(view);
		dragView = view;
		dragFrom = position;
		grabX = touchX - view.getLeft();
		grabY = touchY - view.getTop();
		alpha = 255;
		overDelete = false;
		waitingForListener = false;
		dragging = true;
		view.setVisibility(View.INVISIBLE);
		animateScale(1f, startScale, null);
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		touchX = ev.getX();
		touchY = ev.getY();
		if (!dragging) {
			return super.dispatchTouchEvent(ev);
		}
		if (waitingForListener || removeAnimator != null) {
			// The drop is being handled; the gesture is over for the grid.
			return true;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			boolean over = isOverDelete(touchX, touchY);
			if (over != overDelete) {
				overDelete = over;
				animateScale(scale, over ? absorbedScale : startScale, null);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The list's own touch handling is reset by a cancel.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && isOverDelete(touchX, touchY)) {
				waitingForListener = true;
				dragListener.onItemDrag(dragFrom, pointToPosition((int) touchX, (int) touchY), helper);
			} else {
				flyBack();
			}
			break;
		default:
			break;
		}
		return true;
	}

	private boolean isOverDelete(float x, float y) {
		if (deleteDrawable == null) {
			return false;
		}
		updateDeleteBounds();
		// A finger's width of slack around the mark.
		int slack = (int) (24 * getResources().getDisplayMetrics().density);
		return x >= deleteBounds.left - slack && x <= deleteBounds.right + slack
				&& y >= deleteBounds.top - slack && y <= deleteBounds.bottom + slack;
	}

	private void updateDeleteBounds() {
		int size = (int) (56 * getResources().getDisplayMetrics().density);
		int w = deleteDrawable.getIntrinsicWidth() > 0 ? deleteDrawable.getIntrinsicWidth() : size;
		int h = deleteDrawable.getIntrinsicHeight() > 0 ? deleteDrawable.getIntrinsicHeight() : size;
		int left = (getWidth() - w) / 2;
		int top = getPaddingTop() / 2;
		deleteBounds.set(left, top, left + w, top + h);
	}

	private void animateScale(float from, float to, final Runnable end) {
		if (scaleAnimator != null) {
			scaleAnimator.cancel();
		}
		scaleAnimator = ValueAnimator.ofFloat(from, to);
		scaleAnimator.setDuration(duration);
		scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scale = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		if (end != null) {
			scaleAnimator.addListener(new AnimatorListenerAdapter() {
				private boolean canceled;

				@Override
				public void onAnimationCancel(Animator animation) {
					canceled = true;
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					if (!canceled) {
						end.run();
					}
				}
			});
		}
		scaleAnimator.start();
	}

	/** The picture goes back over its cell, then the drag ends. */
	private void flyBack() {
		if (dragView != null) {
			touchX = dragView.getLeft() + grabX;
			touchY = dragView.getTop() + grabY;
		}
		animateScale(scale, 1f, new Runnable() {
			@Override
			public void run() {
				endDrag(true);
			}
		});
	}

	/** Ends the drag; restore shows the dragged item's cell again. */
	private void endDrag(boolean restore) {
		if (scaleAnimator != null) {
			scaleAnimator.cancel();
			scaleAnimator = null;
		}
		if (restore && dragView != null) {
			dragView.setVisibility(View.VISIBLE);
		}
		dragging = false;
		waitingForListener = false;
		overDelete = false;
		dragView = null;
		dragBitmap = null;
		dragFrom = INVALID_POSITION;
		scale = 1f;
		alpha = 255;
		invalidate();
	}

	private final DragItemHelper helper = new DragItemHelper() {
		@Override
		public void removeWithAnimation() {
			if (!dragging || removeAnimator != null) {
				return;
			}
			final float from = scale;
			removeAnimator = ValueAnimator.ofFloat(1f, 0f);
			removeAnimator.setDuration(duration);
			removeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float f = (Float) animation.getAnimatedValue();
					scale = from * f;
					alpha = (int) (255 * f);
					invalidate();
				}
			});
			removeAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					removeAnimator = null;
					endDrag(false);
				}
			});
			removeAnimator.start();
		}

		@Override
		public void removeWithoutAnimation() {
			if (dragging && removeAnimator == null) {
				endDrag(false);
			}
		}

		@Override
		public void finishDrag() {
			// A removal under way ends the drag itself, leaving the removed item's cell hidden.
			if (dragging && removeAnimator == null) {
				endDrag(true);
			}
		}
	};

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!dragging || dragBitmap == null) {
			return;
		}
		if (deleteDrawable != null) {
			updateDeleteBounds();
			deleteDrawable.setBounds(deleteBounds);
			deleteDrawable.setState(overDelete ? PRESSED_ENABLED_STATE_SET : ENABLED_STATE_SET);
			deleteDrawable.draw(canvas);
		}
		float w = dragBitmap.getWidth() * scale;
		float h = dragBitmap.getHeight() * scale;
		// The point grabbed stays under the finger, at the picture's scale.
		float left = touchX - grabX * scale;
		float top = touchY - grabY * scale;
		if (overDelete || removeAnimator != null) {
			// Absorbed: the picture sits in the middle of the delete mark.
			left = deleteBounds.exactCenterX() - w / 2;
			top = deleteBounds.exactCenterY() - h / 2;
		}
		paint.setAlpha(alpha);
		canvas.save();
		canvas.translate(left, top);
		canvas.scale(scale, scale);
		canvas.drawBitmap(dragBitmap, 0, 0, paint);
		canvas.restore();
	}
}
