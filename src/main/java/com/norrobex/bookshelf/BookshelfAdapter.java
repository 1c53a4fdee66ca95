/*
 * Binds bookshelf entries to a grid of cells and keeps those cells in step with cover loading,
 * chapter downloads and a multi-select edit mode. getView picks a normal book cell or a promotion
 * cell for each item and stores an ItemHolder as the view's tag. Later callbacks use holderAt to
 * reach visible cells by child index. Cover requests are deferred while a touch scroll is active
 * and replayed when scrolling goes idle. Finished images come back through onImageLoaded, and
 * download events are posted to the Handler. Selection state lives on each item's loaded flag,
 * while SelectionController keeps a separate count and reports changes to the listener.
 */
package com.norrobex.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrobex.AppConfig;
import com.norrobex.recharge.RechargeActivity;
import com.norrobex.util2.AnimationUtil;
import com.norrobex.util2.CharUtil;
import com.norrobex.util2.ImageLoader;
import com.norrobex.util2.StringUtil;
import com.norrobex.util2.ToastUtil;
import com.jb.chapter.ChapterDownloadManager;
import com.jb.chapter.DownloadObserver;
import com.jb.book.render.BookSource;
import com.jb.framework.config.BuildFlags;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.utils.log.AppLogger;
import jb.activity.mbook.widget.supergridview.SuperGridView;

/**
 * Serves as the grid's adapter, its scroll and click listener, the ImageLoader callback target and
 * a download observer, so the constructor registers it with the download manager and release must
 * unregister it.
 */
public class BookshelfAdapter extends BaseAdapter implements OnScrollListener, OnItemClickListener,
		ImageLoader.ImageLoadListener, DownloadObserver {

	public int position = 0;

	private SuperGridView gridView;

	private Context context = null;
	private List<BookshelfItem> items = new ArrayList<BookshelfItem>();
	private ImageLoader imageLoader = null;
	private ChapterDownloadManager downloadManager = null;

	private LayoutInflater inflater;

	private Drawable defaultCover;

	protected Handler handler = new Handler();
	private boolean canceled = false;
	/**
	 * visibleCount is written by onScroll; together with firstVisible it bounds the child indexes
	 * that onImageLoaded and onScrollStateChanged walk through.
	 */
	int firstVisible = 0;
	int visibleCount = 0;
	ItemHolder currentHolder = null;
	// Public: BookShelfFragment (another package) reads it on the menu key.
	public boolean scrolling = false;

	private boolean selectionMode;
	private SelectionController selectionController;

	public BookshelfAdapter(Context context, SuperGridView gridView) {
		this.context = context;
		this.gridView = gridView;
		imageLoader = ImageLoader.getInstance();
		inflater = LayoutInflater.from(this.context);

		downloadManager = ChapterDownloadManager.getInstance();
		downloadManager.addListener(this);
	}

	/**
	 * Must be called before setSelectionMode(false) or toggleSelectAll, because both dereference
	 * the controller created here.
	 */
	public void setSelectionListener(SelectionListener listener) {
		selectionController = new SelectionController(listener);
	}

	/**
	 * Leaving selection mode clears every item's loaded flag, which this adapter uses as the
	 * per-item selection mark, and resets the count, so no old selection shows on re-entry.
	 */
	public void setSelectionMode(boolean value) {
		selectionMode = value;
		if (!value) {
			for (BookshelfItem item : items)
				item.setLoaded(false);
			selectionController.clear();
		}
		notifyDataSetChanged();
	}

	public boolean isSelectionMode() {
		return selectionMode;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	public List<BookshelfItem> getItems() {
		return items;
	}

	@Override
	public Object getItem(int pos) {
		// Positions at or past the end give null rather than throwing, and getItemViewType then
		// falls back to the normal layout.
		return items != null && items.size() > pos ? items.get(pos) : null;
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	// types 6 and 7 are shown with the promotion layout
	@Override
	public int getItemViewType(int position) {
		BookshelfItem item = (BookshelfItem) getItem(position);
		if (item != null)
			return item.getType() == 6 || item.getType() == 7 ? 1 : 0;
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// Any recycled view is rebuilt when its holder class does not match the type needed now.
		// For example, a promotion cell reused for type-0 position 3 is inflated again as a normal
		// cell.
		int viewType = getItemViewType(pos);
		ItemHolder holder = null;
		if (convertView != null)
			holder = (ItemHolder) convertView.getTag();
		// 推广
		if (convertView == null || viewType == 0 && holder instanceof PromoteItemHolder || viewType == 1
				&& holder instanceof NormalItemHolder) {
			if (viewType == 0) {
				convertView = inflater.inflate(R.layout.mb_bookshelf_item, parent, false);
				holder = new NormalItemHolder(convertView);
			} else {
				convertView = inflater.inflate(R.layout.layout_item_shelf_promote, parent, false);
				holder = new PromoteItemHolder(convertView);
			}
			convertView.setTag(holder);
		}
		AppLogger.debug("getView===>" + viewType + "//" + ((BookshelfItem) getItem(pos)).getType() + "//"
				+ (holder instanceof NormalItemHolder));
		// bind runs on both fresh and recycled holders, so every view field it touches must be
		// reset there to avoid stale state from the previous item.
		holder.bind(pos);
		convertView.setVisibility(View.VISIBLE);
		return convertView;
	}

	/**
	 * The list is refilled in both branches so the stored items are the caller's objects. A redraw
	 * happens only when equals finds a difference in length or in some element.
	 */
	public void setItems(List<BookshelfItem> values) {
		if (!sameItems(values, items)) {
			items.clear();
			items.addAll(values);
			notifyDataSetChanged();
		} else {
			items.clear();
			items.addAll(values);
		}
	}

	/**
	 * Two null lists count as equal. Otherwise sizes must match and each element of value1 must be
	 * non-null and equal to the element at the same index of value2; the first mismatch returns
	 * false.
	 */
	private boolean sameItems(List<BookshelfItem> value1, List<BookshelfItem> value2) {
		boolean result = false;
		if (value1 == null && value2 == null)
			result = true;
		else if (value1 != null && value2 != null && value1.size() == value2.size()) {
			for (int i = 0; i < value1.size(); ++i) {
				if (value1.get(i) != null && value1.get(i).equals(value2.get(i)))
					continue;
				return result;
			}
			result = true;
		}
		return result;
	}

	/**
	 * Produces HTML for Html.fromHtml in which empty or null parts are skipped. The first and
	 * third parts share one color, and the middle part, usually a number, gets another.
	 */
	private String buildColoredText(String first, String second, String third) {
		String text = "";
		if (first != null && !first.equals(""))
			text = "<font color=#8C0D3F73>" + first + "</font>";
		if (second != null && !second.equals(""))
			text += "<font color=#EE7602>" + second + "</font>";
		if (third != null && !third.equals(""))
			text += "<font color=#8C0D3F73>" + third + "</font>";
		return text;
	}

	@Override
	public boolean isCanceled() {
		return canceled;
	}

	@Override
	public void onImageLoaded(Bitmap bitmap, String path) {
		// Only the first visible holder whose coverPath matches gets the bitmap, and the method
		// then returns. For a normal non-serial book, the drawn title overlay is hidden once a
		// real cover arrives.
		if (bitmap != null)
			for (int i = firstVisible; i < visibleCount; ++i) {
				ItemHolder holder = holderAt(i);
				// An item without a cover has no coverPath.
				if (holder != null && path != null && path.equals(holder.coverPath)) {
					if (holder instanceof BookshelfAdapter.NormalItemHolder && !holder.item.isSerial())
						((BookshelfAdapter.NormalItemHolder) holder).lcNameLayout.setVisibility(View.INVISIBLE);
					AnimationUtil.fadeIn(holder.coverView, bitmap);
					return;
				}
			}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * i is a grid child index, not an item position, because it goes straight to holderAt.
	 */
	public void refreshCover(int i) {
		ItemHolder holder = holderAt(i);
		if (holder != null)
			holder.loadCover();
	}

	/**
	 * Posting to handler runs the view change on the thread that created the adapter. The loop
	 * counter is an item position; the header cells and the first visible position are taken off to get
	 * the child index for holderAt.
	 */
	@Override
	public void onBookDownloaded(final int bookId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				int i = 0;
				for (BookshelfItem item : items) {
					if (item.isSerial() && item.getBookId() == bookId) {
						ItemHolder holder = holderAt(i + gridView.getFristWrappedAdapterItemPosition() - gridView.getFirstVisiblePosition());
						if (holder != null && holder instanceof BookshelfAdapter.NormalItemHolder)
							((BookshelfAdapter.NormalItemHolder) holder).downloadingView.setVisibility(View.GONE);
					}
					i++;
				}
			}
		});
	}

	@Override
	public void onBookDownloadStopped(final int bookId) {
		// A stopped download hides the downloading mark just as a finished one does.
		onBookDownloaded(bookId);
	}

	@Override
	public void onChapterDownloaded(int bookId, int chapterId) {
	}

	/**
	 * Toggles between all and none. Each item's flag is set, but only visible children are redrawn
	 * now; off-screen cells pick up the flag through bind when they are shown.
	 */
	public void toggleSelectAll() {
		if (items == null || items.size() < 1)
			return;

		if (!isSelectionMode())
			return;

		boolean value;
		if (selectionController.isAllSelected()) {
			value = false;
			selectionController.clear();
		} else {
			value = true;
			selectionController.selectAll();
		}
		int i = 0;
		for (BookshelfItem item : items) {
			item.setLoaded(value);
			ItemHolder holder = holderAt(i + gridView.getFristWrappedAdapterItemPosition() - gridView.getFirstVisiblePosition());
			if (holder != null)
				holder.setEditMode(value ? 1 : 0);
			i++;
		}
	}

	public void setDefaultCover(Drawable defaultCover) {
		this.defaultCover = defaultCover;
		notifyDataSetChanged();
	}

	/**
	 * Reads the ItemHolder that getView put in the child's tag. Indexes outside the current
	 * children return null.
	 */
	public ItemHolder holderAt(int i) {
		ViewGroup view = (ViewGroup) gridView.getChildAt(i);
		return view != null ? (ItemHolder) view.getTag() : null;
	}

	@Override
	public void onScroll(AbsListView view, int first, int visible, int total) {
		visibleCount = visible;
	}

	public boolean flinging = false;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		scrolling = scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
		flinging = scrollState == OnScrollListener.SCROLL_STATE_FLING;
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			for (int i = firstVisible; i < visibleCount; ++i) {
				currentHolder = holderAt(i);
				if (currentHolder != null)
					currentHolder.loadCover();
			}
			scrolling = false;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		ItemHolder holder = null;
		if (view.getTag() != null) {
			if (view.getTag() instanceof NormalItemHolder) {
				holder = (NormalItemHolder) view.getTag();
			} else {
				holder = (PromoteItemHolder) view.getTag();
			}
			if (!isSelectionMode()) {
				if (holder != null)
					if (holder instanceof NormalItemHolder) {
						if (BuildFlags.clearCacheOnOpen)
							BookshelfSync.getInstance().clearCache(context, holder.item.getBookId());
						// Type-4 items only show a fixed notice and are never opened. For other
						// types, a false return from openBook shows the not-found toast.
						if (holder.item.getType() == 4) {
							ToastUtil.show(context, "此书为咪咕阅读提供, 已下架, 敬请原谅!!");
						} else if (!BookshelfSync.getInstance().openBook((Activity) context, holder.item))
							Toast.makeText(context,
									context.getResources()
											.getString(R.string.this_book_unexist),
									Toast.LENGTH_SHORT).show();
					} else {
						// Promotion items with no file path have no target, so the click does
						// nothing.
						if (TextUtils.isEmpty(holder.item.getFilePath()))
							return;
						Intent buy = new Intent();
						buy.setClass(context, RechargeActivity.class);
						buy.putExtra(RechargeActivity.EXTRA_URL, holder.item.getFilePath());
						context.startActivity(buy);
					}
			} else if (isSelectionMode() && holder != null)
				if (holder.item.isLoaded()) {
					selectionController.onItemDeselected();
					holder.item.setLoaded(false);
					holder.setEditMode(0);
				} else {
					selectionController.onItemSelected();
					holder.item.setLoaded(true);
					holder.setEditMode(1);
				}
		}
	}

	/**
	 * Per-cell state is shared by both layouts. coverPath links a cell to an async image result,
	 * and item is the entry bound most recently.
	 */
	abstract class ItemHolder {
		ImageView defaultCoverView;
		ImageView coverView;
		/**
		 * When true, the cell still needs a cover request. loadCover clears it first, so each bind
		 * issues at most one request.
		 */
		boolean loadPending = true;
		String coverPath = null;
		Bitmap coverBitmap = null;
		BookshelfItem item;
		View editView;

		ItemHolder(View convertView) {
		}

		abstract void bind(int pos);

		abstract void loadCover();

		abstract void setEditMode(int i);

	}

	class NormalItemHolder extends ItemHolder {

		private TextView bookNameView;

		private TextView authorView;
		private TextView progressView;
		private ImageView downloadingView;
		private TextView lcNameSmall;
		private RelativeLayout lcNameLayout;
		private TextView fileTypeView;
		private View newBadge;
		private View newChapterView;

		private NormalItemHolder(View convertView) {
			super(convertView);
			coverView = (ImageView) convertView.findViewById(R.id.bsBookCover);
			defaultCoverView = (ImageView) convertView.findViewById(R.id.bsDefaultCover);
			newBadge = convertView.findViewById(R.id.iv_new);
			lcNameLayout = (RelativeLayout) convertView.findViewById(R.id.bsLCName);
			lcNameSmall = (TextView) convertView.findViewById(R.id.bsLCName_small);
			fileTypeView = (TextView) convertView.findViewById(R.id.bsLCName_filetype);
			bookNameView = (TextView) convertView.findViewById(R.id.bsBookName);
			authorView = (TextView) convertView.findViewById(R.id.bsBookAuthor);
			progressView = (TextView) convertView.findViewById(R.id.bsProgress);
			downloadingView = (ImageView) convertView.findViewById(R.id.downLoading);
			editView = convertView.findViewById(R.id.iv_edit);
			// 有新章节
			newChapterView = convertView.findViewById(R.id.iv_hasnewchapter);
		}

		/**
		 * Visible parts are set in this order: title, progress text, file-type label, downloading
		 * mark, edit mark, and cover last. Null entries leave the recycled cell unchanged.
		 */
		@Override
		public void bind(int pos) {
			defaultCoverView.setImageDrawable(defaultCover);
			if (items.get(pos) != null) {
				item = items.get(pos);
				if (item.getTitle() != null)
					bookNameView.setText(item.getTitle());
				bindProgress();
				// Serial, finished and comic items hide both the type label and the author. Other
				// books show a format label from their file path, and the author stays hidden in
				// every case.
				if (item.isSerial()) {
					fileTypeView.setVisibility(View.GONE);
					authorView.setVisibility(View.GONE);
				} else if (item.isFinished()) {
					fileTypeView.setVisibility(View.GONE);
					authorView.setVisibility(View.GONE);
				} else if (item.isComic()) {
					fileTypeView.setVisibility(View.GONE);
					authorView.setVisibility(View.GONE);
				} else {
					setFileType();
					authorView.setVisibility(View.GONE);
				}
				if (!downloadManager.isBookDownloading(item.getBookId()))
					downloadingView.setVisibility(View.GONE);
				else
					downloadingView.setVisibility(View.VISIBLE);
				// An edit mode of -1 hides the selection mark and restores the new badge, 1 shows
				// it as selected, and 0 shows it as unselected.
				if (!isSelectionMode()) {
					setEditMode(-1);
				} else if (item.isLoaded()) {
					setEditMode(1);
				} else {
					setEditMode(0);
				}
				bindCover(pos);
			}
		}

		/**
		 * Progress text depends on the kind of item and its locked flag. The new-chapter mark is
		 * only shown for serial items that report a change.
		 */
		private void bindProgress() {
			if (item.isSerial()) {
				int offset = item.getOffset();
				int count = item.getChapterCount();
				// If there is no chapter count, the offset has reached the count, or the item is
				// unlocked, no remaining number can be computed. A locked item then shows 0 and an
				// unlocked one shows the plain string.
				if (count == 0 || count <= offset || !item.isLocked()) {
					if (item.isLocked()) {
						progressView.setText(Html.fromHtml(buildColoredText(progressView.getResources()
								.getString(R.string.bookshelfadapter_1), "0", progressView.getResources().getString(
								R.string.bookshelfadapter_2))));
						newChapterView.setVisibility(View.GONE);
					} else {
						progressView.setText(R.string.bookshelfadapter_3);
						newChapterView.setVisibility(View.GONE);
					}
				} else {
					// The remaining count is the total minus the offset. For example, 120 chapters
					// with offset 100 gives 20, and since 20 is below 40 a changed item shows the
					// new-chapter mark instead of the new badge.
					int n = count - offset;
					progressView.setText(Html.fromHtml(buildColoredText(progressView.getResources().getString(
							R.string.bookshelfadapter_1), n + "", progressView.getResources().getString(
							R.string.bookshelfadapter_2))));
					if (item.isChanged() && n < 40) {
						newChapterView.setVisibility(View.VISIBLE);
						newBadge.setVisibility(View.GONE);
					} else {
						newChapterView.setVisibility(View.GONE);
					}
				}
				progressView.setVisibility(View.VISIBLE);
			} else if (item.isFinished()) {
				if (!item.isLocked()) {
					progressView.setText(R.string.bookshelfadapter_3);
					progressView.setVisibility(View.VISIBLE);
				} else {
					progressView.setVisibility(View.GONE);
				}
				newChapterView.setVisibility(View.GONE);
			} else if (item.isComic()) {
				progressView.setVisibility(View.GONE);
				newChapterView.setVisibility(View.GONE);
			} else {
				// A locked local book shows 100 minus its status as a percentage, so a status of
				// 35 displays 65%.
				if (!item.isLocked())
					progressView.setText(R.string.bookshelfadapter_3);
				else
					progressView.setText(Html.fromHtml(buildColoredText(progressView.getResources().getString(
							R.string.bookshelfadapter_1), (100 - item.getStatus()) + "%", "")));
				progressView.setVisibility(View.VISIBLE);
				newChapterView.setVisibility(View.GONE);
			}

		}

		/**
		 * Serial, finished and comic items take their cover URL from getCoverImage through
		 * StringUtil.toCoverUrl, while other books use the file path. A cached bitmap is shown at
		 * once; otherwise a placeholder is shown and loading waits until no touch scroll is
		 * active.
		 */
		private void bindCover(int pos) {
			lcNameLayout.setVisibility(View.GONE);
			if (item.isSerial() || item.isFinished() || item.isComic())
				coverPath = StringUtil.toCoverUrl(item.getCoverImage());
			else
				coverPath = item.getFilePath();
			coverBitmap = imageLoader.getCachedBitmap(coverPath);
			if (coverBitmap != null) {
				coverView.setImageBitmap(coverBitmap);
				loadPending = false;
			} else {
				if (item.isSerial() || item.isFinished() || item.isComic()) {
					coverView.setImageDrawable(defaultCover);
				} else {
					setDefaultCoverColor();
				}
				loadPending = true;
				if (!scrolling)
					this.loadCover();
			}
		}

		@Override
		void loadCover() {
			// Serial, finished and comic items take the network path. A selected one is first
			// tried through loadFileBitmap and only requested asynchronously if that returns null,
			// while others check the memory cache and then request.
			if (loadPending) {
				loadPending = false;
				if (coverPath != null && coverPath.length() > 0)
					if (item.isSerial() || item.isFinished() || item.isComic()) {
						if (item.isSelected()) {
							coverBitmap = imageLoader.loadFileBitmap(AppConfig.imageCachePath, coverPath);
							if (coverBitmap != null)
								coverView.setImageBitmap(coverBitmap);
							else {
								coverView.setTag(coverPath);
								imageLoader.loadBitmap(AppConfig.imageCachePath, coverPath, BookshelfAdapter.this);
							}
						} else {
							coverBitmap = imageLoader.getCachedBitmap(coverPath);
							if (coverBitmap == null) {
								coverView.setTag(coverPath);
								imageLoader.loadBitmap(AppConfig.imageCachePath, coverPath, BookshelfAdapter.this);
							} else
								coverView.setImageBitmap(coverBitmap);
						}
					} else {
						// Other local books ask the loader to produce a cover from the book file
						// itself, and the result arrives in onImageLoaded.
						coverView.setTag(coverPath);
						imageLoader.loadBookCover(AppConfig.imageCachePath, item.getFilePath(), BookshelfAdapter.this);
					}
			}
		}

		// 设置默认摆设图片颜色
		private void setDefaultCoverColor() {
			// The placeholder color comes from the title length mod 4. A length of 7 gives 3 and
			// color3, while a length of 4 gives 0 and falls to color4. The title must be non-null
			// here.
			int defaultColorType = (item.getTitle().length() % 4);
			if (defaultColorType == 1)
				coverView.setImageDrawable(context.getResources().getDrawable(R.drawable.bookshelf_item_color1));
			else if (defaultColorType == 2)
				coverView.setImageDrawable(context.getResources().getDrawable(R.drawable.bookshelf_item_color2));
			else if (defaultColorType == 3)
				coverView.setImageDrawable(context.getResources().getDrawable(R.drawable.bookshelf_item_color3));
			else
				coverView.setImageDrawable(context.getResources().getDrawable(R.drawable.bookshelf_item_color4));
			String text = item.getTitle().trim();
			SpannableString spanString = new SpannableString(text);

			// Only the first seven trimmed characters are tested. When they are Chinese, the first
			// character of the drawn title is enlarged 2.5 times, and the small title view is made
			// visible in both branches.
			if (CharUtil.isChinese(item.getTitle().trim().length() > 7 ? text.substring(0, 7) : text)) {
				lcNameSmall.setVisibility(View.VISIBLE);
				spanString.setSpan(new RelativeSizeSpan(2.5f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else
				lcNameSmall.setVisibility(View.VISIBLE);

			lcNameLayout.setVisibility(View.VISIBLE);
			lcNameSmall.setText(spanString);
		}

		/**
		 * 设置文件格式
		 */
		private void setFileType() {
			// Format codes 1 to 4 map to labels and -1 hides the view. Any other code leaves the
			// label as the recycled cell last had it.
			int type = BookSource.getFormatType(item.getFilePath());
			if (type == -1) {
				fileTypeView.setVisibility(View.GONE);
			} else if (type == 1) {
				fileTypeView.setVisibility(View.VISIBLE);
				fileTypeView.setText("EPUB");
			} else if (type == 2) {
				fileTypeView.setVisibility(View.VISIBLE);
				fileTypeView.setText("TXT");
			} else if (type == 3) {
				fileTypeView.setVisibility(View.VISIBLE);
				fileTypeView.setText("UMD");
			} else if (type == 4) {
				fileTypeView.setVisibility(View.VISIBLE);
				fileTypeView.setText("PDF");
			}
		}

		@Override
		public void setEditMode(int mode) {
			if (mode == 1) {
				editView.setBackgroundResource(R.drawable.mb_bookshelf_bacth_seleced);
				editView.setVisibility(View.VISIBLE);
				newBadge.setVisibility(View.GONE);
				newChapterView.setVisibility(View.GONE);
			} else if (mode == 0) {
				editView.setBackgroundResource(R.drawable.mb_shape_bookshelf_itemdelete);
				editView.setVisibility(View.VISIBLE);
				newBadge.setVisibility(View.GONE);
				newChapterView.setVisibility(View.GONE);
			} else {
				editView.setVisibility(View.GONE);
				updateNewBadge();
			}
		}

		/**
		 * The badge is shown only for unlocked items; locked ones hide it.
		 */
		public void updateNewBadge() {
			if (item.isLocked())
				newBadge.setVisibility(View.GONE);
			else
				newBadge.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Promotion cells show only a title, a cover and the edit mark; they carry no progress, badge
	 * or download state.
	 */
	class PromoteItemHolder extends ItemHolder {

		boolean pendingCover = true;
		Bitmap loadedBitmap = null;
		private TextView titleView;

		private PromoteItemHolder(View convertView) {
			super(convertView);
			coverView = (ImageView) convertView.findViewById(R.id.bsBookCover);
			defaultCoverView = (ImageView) convertView.findViewById(R.id.bsDefaultCover);
			titleView = (TextView) convertView.findViewById(R.id.title);
			editView = convertView.findViewById(R.id.iv_edit);
		}

		@Override
		void bind(int pos) {
			defaultCoverView.setImageDrawable(defaultCover);
			if (items.get(pos) != null) {
				item = items.get(pos);
				if (item.getTitle() != null)
					titleView.setText(item.getTitle());
				if (!isSelectionMode()) {
					setEditMode(-1);
				} else if (item.isLoaded())
					setEditMode(1);
				else
					setEditMode(0);
				bindCover(pos);
			}
		}

		/**
		 * For promotion items getCoverImage holds the cover path directly.
		 */
		private void bindCover(int pos) {
			// Unlike normal cells, the cover path is used as given with no URL conversion.
			// Deferral during a touch scroll works the same way through pendingCover.
			coverPath = item.getCoverImage();
			loadedBitmap = imageLoader.getCachedBitmap(coverPath);
			if (loadedBitmap != null) {
				coverView.setImageBitmap(loadedBitmap);
				pendingCover = false;
			} else {
				coverView.setImageDrawable(defaultCover);
				pendingCover = true;
				if (!scrolling)
					this.loadCover();
			}
		}

		@Override
		void loadCover() {
			if (pendingCover) {
				pendingCover = false;
				if (coverPath != null && coverPath.length() > 0) {
					loadedBitmap = imageLoader.getCachedBitmap(coverPath);
					if (loadedBitmap != null)
						coverView.setImageBitmap(loadedBitmap);
					else {
						coverView.setTag(coverPath);
						imageLoader.loadBitmap(AppConfig.imageCachePath, coverPath, BookshelfAdapter.this);
					}
				}
			}
		}

		@Override
		public void setEditMode(int mode) {
			if (mode == 1) {
				editView.setBackgroundResource(R.drawable.mb_bookshelf_bacth_seleced);
				editView.setVisibility(View.VISIBLE);
			} else if (mode == 0) {
				editView.setBackgroundResource(R.drawable.mb_shape_bookshelf_itemdelete);
				editView.setVisibility(View.VISIBLE);
			} else {
				editView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Undoes the addListener from the constructor; after this, the download callbacks no longer
	 * reach this adapter through that registration.
	 */
	public void release() {
		downloadManager.removeListener(this);
	}

	/**
	 * Keeps a bare count of selected items that is separate from the per-item flags, so callers
	 * must change both together. All changes are reported through the listener.
	 */
	class SelectionController {

		private SelectionListener listener;
		private int count = 0;

		SelectionController(SelectionListener listener) {
			this.listener = listener;
		}

		/**
		 * Setting the count to getCount makes isAllSelected true until the item count or selection
		 * changes.
		 */
		public void selectAll() {
			count = getCount();
			listener.onAllSelected();
		}

		public boolean isAllSelected() {
			return count == getCount();
		}

		/**
		 * With 5 items and 4 already selected, the count reaches 5 and onAllSelected fires instead
		 * of a count update.
		 */
		public void onItemSelected() {
			++count;
			if (isAllSelected())
				listener.onAllSelected();
			else
				listener.onSelectedCountChanged(count);
		}

		/**
		 * Dropping from 1 to 0 reports onNoneSelected; any count still above zero is reported as a
		 * number.
		 */
		public void onItemDeselected() {
			--count;
			if (count > 0)
				listener.onSelectedCountChanged(count);
			else
				listener.onNoneSelected();
		}

		public void clear() {
			count = 0;
			listener.onNoneSelected();
		}

	}

}
