package jb.activity.mbook.ui.widget.slideview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A drawer lying behind the screen's content: the menu view sits on the left, under the content, and
 * the content slides right to show it, leaving a strip of the content (the behind offset) in view.
 * The content can be dragged open and shut with a horizontal swipe; views added with addIgnoredView
 * keep their own horizontal swipes. While the menu is open a tap on the content strip closes it.
 */
public class SlideMenu extends FrameLayout {

	private static final int ANIMATION_MS = 250;

	private final FrameLayout behind;
	private final FrameLayout above;
	private final View fade;
	private final List<View> ignoredViews = new ArrayList<View>();

	private int behindOffset = 0;
	private float fadeDegree = 0f;

	/** Where the content stands: 0 shut, 1 fully open. */
	private float openFraction = 0f;
	/** Where the content is going (or stands); what isMenuShowing reports. */
	private boolean menuShowing = false;
	private ValueAnimator animator;

	private final int touchSlop;
	private final int minFlingVelocity;
	private float downX, downY, lastX;
	private boolean dragging;
	private boolean ignoreGesture;
	private VelocityTracker velocityTracker;

	public SlideMenu(Activity activity) {
		super(activity);
		behind = new FrameLayout(activity);
		above = new FrameLayout(activity);
		fade = new View(activity);
		fade.setBackgroundColor(0xFF000000);
		fade.setClickable(false);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(fade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		ViewConfiguration config = ViewConfiguration.get(activity);
		touchSlop = config.getScaledTouchSlop();
		minFlingVelocity = config.getScaledMinimumFlingVelocity();
		applyFraction();
	}

	/** Which side the menu lies on: its one user passes 0 (left), the only side this drawer has. */
	public void setMode(int mode) {
	}

	/** Where a swipe may open the menu: its one user passes 1 (anywhere on the content), the only mode. */
	public void setTouchModeAbove(int mode) {
	}

	/** How much of the content stays in view while the menu is open, as a dimension resource. */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		behind.setPadding(0, 0, behindOffset, 0);
		requestLayout();
	}

	/** How dark the menu is while shut (0 not at all, 1 black); it clears as the menu opens. */
	public void setFadeDegree(float degree) {
		fadeDegree = degree;
		applyFraction();
	}

	/**
	 * Puts this drawer into the activity: it takes the activity's content view as its content, and
	 * stands where that view stood (its one user passes slideStyle 1, the content view).
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
		View content = parent.getChildAt(0);
		if (content != null) {
			parent.removeView(content);
		}
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		if (content != null) {
			setContent(content);
		}
	}

	public void setMenu(View menu) {
		behind.removeAllViews();
		detach(menu);
		behind.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View content) {
		above.removeAllViews();
		detach(content);
		above.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private static void detach(View view) {
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	/** A view whose horizontal swipes are its own (a pager, a scrolling strip): they never move the menu. */
	public void addIgnoredView(View view) {
		if (view != null && !ignoredViews.contains(view)) {
			ignoredViews.add(view);
		}
	}

	/** True while the menu is open or opening. */
	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void openMenu() {
		slideTo(true);
	}

	public void closeMenu() {
		slideTo(false);
	}

	/** Width the content moves by when the menu opens. */
	private int menuWidth() {
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		return Math.max(0, width - behindOffset);
	}

	private void slideTo(boolean open) {
		menuShowing = open;
		if (animator != null) {
			animator.cancel();
		}
		float target = open ? 1f : 0f;
		if (openFraction == target) {
			return;
		}
		animator = ValueAnimator.ofFloat(openFraction, target);
		animator.setDuration((long) (ANIMATION_MS * Math.abs(target - openFraction)));
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				openFraction = (Float) animation.getAnimatedValue();
				applyFraction();
			}
		});
		final float end = target;
		animator.addListener(new AnimatorListenerAdapter() {
			private boolean cancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (cancelled) {
					return;
				}
				openFraction = end;
				applyFraction();
			}
		});
		animator.start();
	}

	private void applyFraction() {
		above.setTranslationX(openFraction * menuWidth());
		fade.setAlpha(fadeDegree * (1f - openFraction));
		behind.setVisibility(openFraction > 0f ? VISIBLE : INVISIBLE);
		fade.setVisibility(openFraction > 0f ? VISIBLE : INVISIBLE);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		applyFraction();
	}

	private boolean inIgnoredView(MotionEvent ev) {
		Rect rect = new Rect();
		int[] location = new int[2];
		int[] mine = new int[2];
		getLocationOnScreen(mine);
		int x = (int) ev.getX() + mine[0];
		int y = (int) ev.getY() + mine[1];
		for (View v : ignoredViews) {
			if (v.getVisibility() != VISIBLE || !v.isShown()) {
				continue;
			}
			v.getLocationOnScreen(location);
			rect.set(location[0], location[1], location[0] + v.getWidth(), location[1] + v.getHeight());
			if (rect.contains(x, y)) {
				return true;
			}
		}
		return false;
	}

	/** Whether a gesture starting at x may move the menu. */
	private boolean mayStartAt(float x) {
		if (menuShowing) {
			return x >= openFraction * menuWidth();
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = ev.getX();
				downY = ev.getY();
				dragging = false;
				ignoreGesture = !mayStartAt(downX) || (!menuShowing && inIgnoredView(ev));
				// A touch on the content strip of an open menu belongs to the drawer (tap closes).
				return !ignoreGesture && menuShowing;
			case MotionEvent.ACTION_MOVE:
				if (ignoreGesture) {
					return false;
				}
				float dx = ev.getX() - downX;
				float dy = ev.getY() - downY;
				if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)
						&& (menuShowing ? dx < 0 : dx > 0)) {
					dragging = true;
					lastX = ev.getX();
					return true;
				}
				return false;
			default:
				return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ignoreGesture) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = ev.getX();
				downY = ev.getY();
				return mayStartAt(downX);
			case MotionEvent.ACTION_MOVE:
				if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
					dragging = true;
				}
				if (dragging) {
					if (animator != null) {
						animator.cancel();
					}
					int width = menuWidth();
					if (width > 0) {
						openFraction = Math.max(0f, Math.min(1f, openFraction + (ev.getX() - lastX) / width));
						applyFraction();
					}
				}
				lastX = ev.getX();
				return true;
			case MotionEvent.ACTION_UP:
				if (dragging) {
					velocityTracker.computeCurrentVelocity(1000);
					float velocity = velocityTracker.getXVelocity();
					if (Math.abs(velocity) > minFlingVelocity) {
						slideTo(velocity > 0);
					} else {
						slideTo(openFraction > 0.5f);
					}
				} else if (menuShowing) {
					closeMenu();
				}
				endGesture();
				return true;
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					slideTo(openFraction > 0.5f);
				}
				endGesture();
				return true;
			default:
				return true;
		}
	}

	private void endGesture() {
		dragging = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}
}
