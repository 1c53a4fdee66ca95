package jb.activity.mbook.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Pull-to-refresh container of one scrolling child (a list): pulling the child down past its top
 * asks for a refresh, pulling it up past its end asks for the next page. While a refresh or a load
 * runs, a bar in the colour scheme runs along the top or the bottom edge. It also tells which way
 * the user scrolls the content (toward its top or its bottom), each time that changes.
 */
public class SwipeRefreshLayout extends FrameLayout {

	/** Which way the content is being scrolled; NULL before the first scroll. */
	public enum Direction {
		NULL, TOP, BOTTOM
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	public interface OnScrollDirectionChangedListener {
		void onScrollDirectionChanged(SwipeRefreshLayout view, Direction from, Direction to);
	}

	/** How far (in dp) the child must be pulled for a refresh or a load. */
	private static final int TRIGGER_DP = 64;
	private static final int BAR_DP = 4;
	/** A pull moves the child by half the finger's way. */
	private static final float DRAG_RATE = 0.5f;
	private static final long COLOR_PERIOD_MS = 300;

	private final int touchSlop;
	private final int triggerDistance;
	private final int barHeight;
	private final Paint barPaint = new Paint();
	private int[] colors = {0xFF33B5E5, 0xFF99CC00, 0xFFFFBB33, 0xFFFF4444};

	private OnRefreshListener refreshListener;
	private OnLoadListener loadListener;
	private OnScrollDirectionChangedListener directionListener;

	private boolean refreshable = true;
	private boolean loadable = true;
	private boolean refreshing = false;
	private boolean loading = false;
	private Direction direction = Direction.NULL;

	private float downY;
	private float lastY;
	/** Where the current scroll direction was last confirmed. */
	private float directionY;
	/** 1 pulling down for a refresh, -1 pulling up for a load, 0 not pulling. */
	private int pull = 0;
	private long activeSince;

	public SwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		float density = getResources().getDisplayMetrics().density;
		triggerDistance = (int) (TRIGGER_DP * density);
		barHeight = (int) (BAR_DP * density);
		setWillNotDraw(false);
	}

	/** The four colours the progress bar cycles through. */
	public void setColorScheme(int color1, int color2, int color3, int color4) {
		colors = new int[] {color1, color2, color3, color4};
		invalidate();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		this.loadListener = listener;
	}

	public void setOnScrollDirectionChangedListener(OnScrollDirectionChangedListener listener) {
		this.directionListener = listener;
	}

	/** Shows or ends the refresh bar (at the top); does not call the refresh listener. */
	public void setRefreshing(boolean refreshing) {
		if (this.refreshing != refreshing) {
			this.refreshing = refreshing;
			activeSince = System.currentTimeMillis();
			invalidate();
		}
	}

	/** Shows or ends the load bar (at the bottom); does not call the load listener. */
	public void setLoading(boolean loading) {
		if (this.loading != loading) {
			this.loading = loading;
			activeSince = System.currentTimeMillis();
			invalidate();
		}
	}

	/** Whether pulling down past the top asks for a refresh. */
	public void setRefreshable(boolean refreshable) {
		this.refreshable = refreshable;
	}

	/** Whether pulling up past the end asks for the next page. */
	public void setLoadable(boolean loadable) {
		this.loadable = loadable;
	}

	/**
	 * Sets the scroll direction as if the user had scrolled that way; with notify, the direction
	 * listener hears of it (when it is a change).
	 */
	public void setScrollDirection(Direction newDirection, boolean notify) {
		Direction old = direction;
		direction = newDirection;
		if (notify && old != newDirection && directionListener != null) {
			directionListener.onScrollDirectionChanged(this, old, newDirection);
		}
	}

	private View getTarget() {
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				directionY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float moved = ev.getY() - directionY;
				if (Math.abs(moved) > touchSlop) {
					// A finger moving up scrolls the content toward its bottom.
					setScrollDirection(moved < 0 ? Direction.BOTTOM : Direction.TOP, true);
					directionY = ev.getY();
				}
				break;
			default:
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		View target = getTarget();
		if (target == null || !isEnabled()) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				lastY = downY;
				pull = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - downY;
				if (dy > touchSlop && canRefresh() && !target.canScrollVertically(-1)) {
					pull = 1;
				} else if (dy < -touchSlop && canLoad() && !target.canScrollVertically(1)) {
					pull = -1;
				}
				lastY = ev.getY();
				break;
			default:
				break;
		}
		return pull != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View target = getTarget();
		if (target == null || pull == 0) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				lastY = ev.getY();
				float offset = (lastY - downY) * DRAG_RATE;
				// The child only follows the finger in the way of the pull.
				target.setTranslationY(pull > 0 ? Math.max(0, offset) : Math.min(0, offset));
				return true;
			case MotionEvent.ACTION_UP:
				boolean far = Math.abs(target.getTranslationY()) >= triggerDistance * DRAG_RATE;
				target.animate().translationY(0).setDuration(200).start();
				int which = pull;
				pull = 0;
				if (far && which > 0 && canRefresh()) {
					setRefreshing(true);
					if (refreshListener != null) {
						refreshListener.onRefresh();
					}
				} else if (far && which < 0 && canLoad()) {
					setLoading(true);
					if (loadListener != null) {
						loadListener.onLoad();
					}
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				target.animate().translationY(0).setDuration(200).start();
				pull = 0;
				return true;
			default:
				return true;
		}
	}

	private boolean canRefresh() {
		return refreshable && !refreshing && !loading;
	}

	private boolean canLoad() {
		return loadable && !loading && !refreshing;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!refreshing && !loading) {
			return;
		}
		// A bar in the colour scheme sweeps across the edge, one colour after the other.
		long elapsed = System.currentTimeMillis() - activeSince;
		int index = (int) ((elapsed / COLOR_PERIOD_MS) % colors.length);
		float part = (elapsed % COLOR_PERIOD_MS) / (float) COLOR_PERIOD_MS;
		int width = getWidth();
		int top = refreshing ? 0 : getHeight() - barHeight;
		barPaint.setColor(colors[(index + colors.length - 1) % colors.length]);
		canvas.drawRect(0, top, width, top + barHeight, barPaint);
		barPaint.setColor(colors[index]);
		float half = width * part / 2f;
		canvas.drawRect(width / 2f - half, top, width / 2f + half, top + barHeight, barPaint);
		postInvalidateOnAnimation();
	}
}
