package com.norrobex.recom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.ActivityHost;
import com.norrobex.AppConfig;
import com.norrobex.protocol.ProtocolRouter;
import com.norrobex.protocol.control.dataControl.DcRecList;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.util2.DensityUtil;
import com.norrobex.util2.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;

/**
 * The common body of the recommendation block views: a head row with the block's title (and a
 * "more" link when the block has a href) above the block's items laid out in one of a few
 * shapes. Each block class of the bookstore picks its shape; a tap on an item opens it through
 * RecomViewFactory.openRecInfo.
 */
public class RecomBlockView extends LinearLayout implements RecommendItemView {

	/** No head, no items (a block the app does not draw). */
	public static final int SHAPE_BLANK = 0;
	/** Wide pictures side by side in a horizontal scroller, the name under each. */
	public static final int SHAPE_BANNER = 1;
	/** Book covers side by side in a horizontal scroller, the name under each. */
	public static final int SHAPE_SCROLL = 2;
	/** Book covers in rows of a fixed number of columns, the name under each. */
	public static final int SHAPE_GRID = 3;
	/** One row per book: cover, name, author and the book's blurb. */
	public static final int SHAPE_LIST = 4;
	/** One text link per item. */
	public static final int SHAPE_TEXT = 5;
	/** Short labels in rows of a fixed number of columns. */
	public static final int SHAPE_LABEL = 6;
	/** Only the head row. */
	public static final int SHAPE_TITLE = 7;

	protected DcRecList data;
	private final int shape;
	private final int columns;
	private boolean recycled;

	public RecomBlockView(Context context, AttributeSet attrs, int shape, int columns) {
		super(context, attrs);
		this.shape = shape;
		this.columns = Math.max(1, columns);
		setOrientation(VERTICAL);
		setBackgroundColor(getResources().getColor(R.color.recom_block_bg));
	}

	@Override
	public void setData(DcRecList data) {
		if (data == null || data == this.data) {
			return;
		}
		this.data = data;
		build();
	}

	@Override
	public int getItemType() {
		return data == null ? 0 : data.getStyle();
	}

	@Override
	public void refresh() {
		if (data != null) {
			build();
		}
	}

	@Override
	public void recycle() {
		recycled = true;
	}

	/** The items of the block to show now; all of them unless a block shows a part at a time. */
	protected List<RecInfo> shownItems(List<RecInfo> all) {
		return all;
	}

	/** Rebuilds the head row and the items. */
	protected void build() {
		removeAllViews();
		recycled = false;
		if (shape == SHAPE_BLANK) {
			return;
		}
		int pad = dp(10);
		setPadding(0, 0, 0, pad);
		addHead();
		List<RecInfo> all = data.getRecInfos() == null ? new ArrayList<RecInfo>() : data.getRecInfos();
		List<RecInfo> items = shownItems(all);
		switch (shape) {
			case SHAPE_BANNER:
				addScroller(items, dp(260), dp(120));
				break;
			case SHAPE_SCROLL:
				addScroller(items, dp(80), dp(106));
				break;
			case SHAPE_GRID:
				addGrid(items, false);
				break;
			case SHAPE_LABEL:
				addGrid(items, true);
				break;
			case SHAPE_LIST:
				for (RecInfo info : items) {
					addView(listRow(info));
				}
				break;
			case SHAPE_TEXT:
				for (RecInfo info : items) {
					TextView link = text(nameOf(info), 15, R.color.recom_link_text);
					link.setPadding(pad, dp(6), pad, dp(6));
					link.setOnClickListener(new RecommendClickListener(getContext(), info, null));
					addView(link);
				}
				break;
			default:
				break;
		}
		afterBuild(items);
	}

	/** Called after the items are laid out; a block adds its own controls here. */
	protected void afterBuild(List<RecInfo> items) {
	}

	private void addHead() {
		String title = data.getTitle();
		final String href = data.getHref();
		boolean hasMore = !TextUtils.isEmpty(href);
		if (TextUtils.isEmpty(title) && !hasMore) {
			return;
		}
		LinearLayout head = new LinearLayout(getContext());
		head.setOrientation(HORIZONTAL);
		head.setGravity(Gravity.CENTER_VERTICAL);
		head.setPadding(dp(10), dp(10), dp(10), dp(6));
		TextView titleView = text(title, 16, R.color.recom_title_text);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		head.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		if (!TextUtils.isEmpty(data.getSubtitle())) {
			head.addView(text(data.getSubtitle(), 12, R.color.recom_sub_text));
		}
		if (hasMore) {
			TextView more = text(getResources().getString(R.string.recom_more), 13, R.color.recom_link_text);
			more.setPadding(dp(10), 0, 0, 0);
			more.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getContext() instanceof ActivityHost) {
						ProtocolRouter.handleLink((ActivityHost) getContext(), null, href, 0);
					}
				}
			});
			head.addView(more);
		}
		addView(head);
	}

	private void addScroller(List<RecInfo> items, int width, int height) {
		HorizontalScrollView scroller = new HorizontalScrollView(getContext());
		scroller.setHorizontalScrollBarEnabled(false);
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(HORIZONTAL);
		row.setPadding(dp(5), 0, dp(5), 0);
		for (RecInfo info : items) {
			LinearLayout cell = cell(info, width, height);
			LayoutParams lp = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
			lp.leftMargin = dp(5);
			lp.rightMargin = dp(5);
			row.addView(cell, lp);
		}
		scroller.addView(row);
		addView(scroller);
	}

	private void addGrid(List<RecInfo> items, boolean labels) {
		LinearLayout row = null;
		for (int i = 0; i < items.size(); i++) {
			if (i % columns == 0) {
				row = new LinearLayout(getContext());
				row.setOrientation(HORIZONTAL);
				row.setPadding(dp(5), dp(4), dp(5), dp(4));
				addView(row);
			}
			RecInfo info = items.get(i);
			View cell;
			if (labels) {
				TextView label = text(nameOf(info), 14, R.color.recom_label_text);
				label.setGravity(Gravity.CENTER);
				label.setSingleLine(true);
				label.setEllipsize(TextUtils.TruncateAt.END);
				label.setPadding(dp(4), dp(8), dp(4), dp(8));
				label.setBackgroundResource(R.drawable.recom_label_bg);
				label.setOnClickListener(new RecommendClickListener(getContext(), info, null));
				cell = label;
			} else {
				cell = cell(info, LayoutParams.MATCH_PARENT, dp(106));
			}
			LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
			lp.leftMargin = dp(5);
			lp.rightMargin = dp(5);
			row.addView(cell, lp);
		}
		// Pads the last row so that its cells keep the width of the others.
		if (row != null && items.size() % columns != 0) {
			for (int i = items.size() % columns; i < columns; i++) {
				LayoutParams lp = new LayoutParams(0, 1, 1);
				lp.leftMargin = dp(5);
				lp.rightMargin = dp(5);
				row.addView(new View(getContext()), lp);
			}
		}
	}

	/** A picture with the item's name under it; a tap opens the item. */
	private LinearLayout cell(RecInfo info, int width, int height) {
		LinearLayout cell = new LinearLayout(getContext());
		cell.setOrientation(VERTICAL);
		ImageView cover = cover(info);
		cell.addView(cover, new LayoutParams(width, height));
		TextView name = text(nameOf(info), 13, R.color.recom_title_text);
		name.setSingleLine(true);
		name.setEllipsize(TextUtils.TruncateAt.END);
		name.setPadding(0, dp(4), 0, 0);
		cell.addView(name);
		cell.setOnClickListener(new RecommendClickListener(getContext(), info, null));
		return cell;
	}

	/** A book row: cover, then name, author and blurb; a tap opens the item. */
	private View listRow(RecInfo info) {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(HORIZONTAL);
		row.setPadding(dp(10), dp(6), dp(10), dp(6));
		row.addView(cover(info), new LayoutParams(dp(60), dp(80)));
		LinearLayout texts = new LinearLayout(getContext());
		texts.setOrientation(VERTICAL);
		texts.setPadding(dp(10), 0, 0, 0);
		TextView name = text(nameOf(info), 15, R.color.recom_title_text);
		name.setSingleLine(true);
		texts.addView(name);
		if (!TextUtils.isEmpty(info.getAuthor())) {
			texts.addView(text(info.getAuthor(), 12, R.color.recom_sub_text));
		}
		String blurb = blurbOf(info);
		if (!TextUtils.isEmpty(blurb)) {
			TextView detail = text(blurb, 13, R.color.recom_sub_text);
			detail.setMaxLines(2);
			detail.setEllipsize(TextUtils.TruncateAt.END);
			texts.addView(detail);
		}
		row.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		row.setOnClickListener(new RecommendClickListener(getContext(), info, null));
		return row;
	}

	/** The item's picture, a plain colour until it is loaded. */
	private ImageView cover(RecInfo info) {
		final ImageView image = new ImageView(getContext());
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.recom_cover_placeholder)));
		String url = info.getCover() != null ? info.getCover().getImageSrc() : null;
		if (TextUtils.isEmpty(url)) {
			url = info.getImgSrc();
		}
		if (!TextUtils.isEmpty(url)) {
			Bitmap bitmap = ImageLoader.getInstance().loadBitmap(AppConfig.imageCachePath, url,
					new ImageLoader.ImageLoadListener() {
						@Override
						public boolean isCanceled() {
							return recycled;
						}

						@Override
						public void onImageLoaded(Bitmap bitmap, String url) {
							if (bitmap != null) {
								image.setImageBitmap(bitmap);
							}
						}
					});
			if (bitmap != null) {
				image.setImageBitmap(bitmap);
			}
		}
		return image;
	}

	protected TextView text(String text, int sp, int colorRes) {
		TextView view = new TextView(getContext());
		view.setText(text == null ? "" : text);
		view.setTextSize(sp);
		view.setTextColor(getResources().getColor(colorRes));
		return view;
	}

	protected int dp(float dp) {
		return DensityUtil.dip2px(getContext(), dp);
	}

	/** The name an item shows: its name, else its book name, else its title. */
	public static String nameOf(RecInfo info) {
		if (!TextUtils.isEmpty(info.getName())) {
			return info.getName();
		}
		if (!TextUtils.isEmpty(info.getBookName())) {
			return info.getBookName();
		}
		return info.getTitle() == null ? "" : info.getTitle();
	}

	/** The words shown under a book: its recommendation comment, detail or summary. */
	public static String blurbOf(RecInfo info) {
		if (!TextUtils.isEmpty(info.getRecommendComment())) {
			return info.getRecommendComment();
		}
		if (!TextUtils.isEmpty(info.getDetail())) {
			return info.getDetail();
		}
		return info.getSummary();
	}
}
