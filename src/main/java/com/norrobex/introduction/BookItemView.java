/*
 * Shows one recommended book as a list row. The constructor inflates the row layout into this view
 * and caches its child views. bind copies a BookInfo's id, name, author and type into fields and
 * text views, then asks the shared ImageLoader for the cover. A bitmap returned at once, or the
 * default cover when none is returned, is set immediately, and a bitmap delivered later through
 * onImageLoaded fades in. Tapping the row opens BookIntroductionActivity with whatever BookInfo
 * was last bound and logs an analytics event.
 */
package com.norrobex.introduction;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.protocol.data.BookInfo;
import com.norrobex.stats.Analytics;
import com.norrobex.util2.AnimationUtil;
import com.norrobex.util2.ImageLoader;

import jb.activity.mbook.R;

/**
 * 给你推荐，书籍列表项
 */
public class BookItemView extends RelativeLayout implements
		View.OnClickListener, ImageLoader.ImageLoadListener {

	String bookName; // 书名

	String author; // 作者

	/**
	 * Holds the book's type from getType, not a hit count; it is the text the hits view shows.
	 */
	String hits;//类型

	int bookId; // bookid

	BookInfo bookInfo;
	private LayoutInflater inflater = null;
	private int normalColor = 0xffbed9e7;
	private int pressedColor = 0xfff3f3f3;

	ImageView coverView = null;

	TextView nameView = null;
	TextView authorView = null;
	TextView hitsView = null;

	View contentView = null;

	Context context;

	View itemLayout = null;
	
	ImageLoader imageLoader = ImageLoader.getInstance();

	public BookItemView(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		this.context = context;
		initViews();
	}

	private void initViews() {
		// With this view passed as root, the layout is attached as its child, so the returned view
		// is this view and the lookups below search the inflated children.
		contentView = inflater.inflate(R.layout.mb_book_introduction_listview_item_layout, this);
		itemLayout = contentView.findViewById(R.id.listview_item);
		coverView = (ImageView) contentView.findViewById(R.id.bookcover);
		nameView = (TextView) contentView.findViewById(R.id.name);
		authorView = (TextView) contentView.findViewById(R.id.author);
		hitsView = (TextView) contentView.findViewById(R.id.hits);
		// The click listener covers the whole row, not only itemLayout.
		this.setOnClickListener(this);
		this.setFocusable(true);
		this.setClickable(true);

	}

	public void bind(final BookInfo info) {
		this.bookInfo = info;
		bookId = info.getBookId();
		bookName = info.getBookName();
		author = info.getAuthor();
		hits = info.getType();
		
		bindAuthor();
        bindHits();
		bindName();
		// This view is passed as the listener, so a cover not available now arrives later through
		// onImageLoaded; until then setBookCover shows the default cover for a null result.
		Bitmap cover = imageLoader.loadBitmap(AppConfig.imageCachePath,
				info.getCover().getImageSrc(), this);
		setBookCover(cover);

	}

	public void setBookCover(Bitmap b) {
		// A failure while setting the image is only printed, and the row keeps whatever cover it
		// already showed.
		try {
			if (b != null) {
				coverView.setImageBitmap(b);
			} else {
				coverView.setImageResource(R.drawable.mb_default_norrobex_cover);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void bindName() {
		nameView.setText(bookName);
	}

	public void bindAuthor() {
		authorView.setText(author);
	}

	public void bindHits() {
		hitsView.setText(hits);
	}

	@Override
	public boolean isCanceled() {
		// Always reports not cancelled, so the loader is never told this row has stopped waiting.
		return false;
	}

	@Override
	public void onImageLoaded(Bitmap bitmap, String url) {
		// A null bitmap is ignored, which keeps the cover already shown.
		if (bitmap != null) {
			AnimationUtil.fadeIn(coverView, bitmap);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this.getContext(),
				BookIntroductionActivity.class);
		// CLEAR_TOP makes an existing instance of the activity in the task come forward with the
		// activities above it cleared, instead of stacking another copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("BOOKINFO_KEY", bookInfo);
		this.getContext().startActivity(intent);
		Analytics.onEvent("intro_recom");
	}

}
