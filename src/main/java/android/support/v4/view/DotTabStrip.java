package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The app's own page indicator: one dot per page of the ViewPager it is bound to, the current
 * page's dot filled, the others pale. It follows the pager's page changes; the number of dots is
 * read from the pager's adapter when drawn, so it may be bound before the adapter is set.
 */
public class DotTabStrip extends View implements ViewPager.OnPageChangeListener {

	private static final int DOT_RADIUS_DP = 4;
	private static final int DOT_GAP_DP = 10;

	private ViewPager pager;
	private int current;
	private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private PagerAdapter observedAdapter;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidate();
		}

		@Override
		public void onInvalidated() {
			invalidate();
		}
	};

	private final ViewPager.OnAdapterChangeListener adapterListener = new ViewPager.OnAdapterChangeListener() {
		@Override
		public void onAdapterChanged(PagerAdapter oldAdapter, PagerAdapter newAdapter) {
			observeAdapter(newAdapter);
			current = pager.getCurrentItem();
			invalidate();
		}
	};

	public DotTabStrip(Context context) {
		this(context, null);
	}

	public DotTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		selectedPaint.setColor(Color.WHITE);
		normalPaint.setColor(0x66FFFFFF);
	}

	/** Shows the pages of this pager and follows its page changes. */
	public void setViewPager(ViewPager pager) {
		if (this.pager != null) {
			this.pager.removeOnPageChangeListener(this);
			this.pager.setOnAdapterChangeListener(null);
		}
		this.pager = pager;
		observeAdapter(pager != null ? pager.getAdapter() : null);
		if (pager != null) {
			pager.addOnPageChangeListener(this);
			pager.setOnAdapterChangeListener(adapterListener);
			current = pager.getCurrentItem();
		}
		invalidate();
	}

	private void observeAdapter(PagerAdapter adapter) {
		if (observedAdapter != null) {
			observedAdapter.unregisterDataSetObserver(dataObserver);
		}
		observedAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
	}

	private int pageCount() {
		return pager != null && pager.getAdapter() != null ? pager.getAdapter().getCount() : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int height = (int) (DOT_RADIUS_DP * 2 * density) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = pageCount();
		if (count <= 1) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		float radius = DOT_RADIUS_DP * density;
		float step = radius * 2 + DOT_GAP_DP * density;
		float total = step * (count - 1);
		float x = (getWidth() - total) / 2f;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(x + i * step, y, radius, i == current ? selectedPaint : normalPaint);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		current = position;
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
