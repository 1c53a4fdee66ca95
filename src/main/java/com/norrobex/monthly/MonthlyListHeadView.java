/*
 * Header for the monthly list: a cover, a title and a description that expands and collapses on
 * tap. Callers set the content through setTitle, setDescription and either setCover variant. The
 * String variant of setCover uses ImageLoader's cache or starts an asynchronous load that ends in
 * onImageLoaded. expanded records which line limit the description has at the moment.
 */
package com.norrobex.monthly;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.util2.AnimationUtil;
import com.norrobex.util2.ImageLoader;

import jb.activity.mbook.R;

public class MonthlyListHeadView extends LinearLayout implements View.OnClickListener, ImageLoader.ImageLoadListener
{
	/**
	 * The collapsed line limit, applied at start and restored on every collapse.
	 */
	private static int DESCRIPTION_MAX_LINES = 5;
	protected ImageView coverView = null;
	protected TextView titleView = null;
	protected TextView descriptionView = null;
	protected ImageView expandButton = null;
	
	protected boolean expanded = false;
	private String coverUrl = "";
	private String descriptionText = "";
	private ImageLoader imageLoader = null;

	public MonthlyListHeadView(Context context)
	{
		super(context);
		initView();
	}

	/**
	 * This constructor lets the view be inflated from XML; both constructors end in initView.
	 */
	public MonthlyListHeadView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}

	protected void initView()
	{
		inflate(getContext(), R.layout.mb_monthlylist_head, this);
		imageLoader = ImageLoader.getInstance();

		coverView = (ImageView) findViewById(R.id.ivBookCover);
		// The view starts with mb_monthlydefault_cover; setCover(String) switches to
		// mb_default_norrobex_cover while an uncached image loads.
		coverView.setImageResource(R.drawable.mb_monthlydefault_cover);
		expandButton = (ImageView) findViewById(R.id.bookbriefexpand);
		titleView = (TextView) findViewById(R.id.tvTitle);
		descriptionView = (TextView) findViewById(R.id.tvdescript);
		descriptionView.setMaxLines(DESCRIPTION_MAX_LINES);
		descriptionView.setOnClickListener(this);
		// The description text and the arrow both toggle the description, and onClick reacts only
		// to these two views.
		expandButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		//简介显示与收起
		if ( v == descriptionView || v == expandButton )
		{
			// When collapsed, a tap raises the limit to 15 lines and sets the flag.
			// Otherwise it restores DESCRIPTION_MAX_LINES (5) and clears the flag.
			if (!expanded)
			{
				descriptionView.setMaxLines(15);
				expandButton.setImageResource(R.drawable.mb_book_brief_contract);
				expanded = true;
			}
			else
			{
				descriptionView.setMaxLines(DESCRIPTION_MAX_LINES);
				expandButton.setImageResource(R.drawable.mb_book_brief_expand);
				expanded = false;
			}
		}
	}

	public void setCover(String imgsrc)
	{
		Bitmap bitmap = imageLoader.getCachedBitmap(imgsrc);
		if (bitmap != null)
		{
			coverView.setImageBitmap(bitmap);
		}
		else
		{
			coverView.setImageResource(R.drawable.mb_default_norrobex_cover);
			imageLoader.loadBitmap(AppConfig.imageCachePath, imgsrc, this);
		}
	}

	public void setTitle(String title)
	{
		titleView.setText(title);
	}

	public void setDescription(String description)
	{
		// Turns each literal backslash-n pair into a real line break, so the text "line1\nline2"
		// shows on two lines. description must not be null, since replace is called on it.
		description = description.replace("\\n", "\n");
		descriptionView.setText(description);
	}

	/**
	 * 显示图片
	 * 
	 * @param bitmap
	 */
	public void setCover(Bitmap bitmap)
	{
		coverView.setImageBitmap(bitmap);
	}

	@Override
	public boolean isCanceled()
	{
		return false;
	}

	@Override
	public void onImageLoaded(Bitmap image, String id)
	{
		// A null image leaves the current cover in place; a loaded one fades in.
		if (image != null)
		{
			AnimationUtil.fadeIn(coverView, image);
		}
	}

}
