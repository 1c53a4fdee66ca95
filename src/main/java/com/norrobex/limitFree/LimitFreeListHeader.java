/*
 * Builds the list header from its own layout and fills it with a summary text and a cover image.
 * The cover comes from a cached bitmap when one exists, otherwise it is loaded asynchronously with
 * this view as the listener.
 */
package com.norrobex.limitFree;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.util2.AnimationUtil;
import com.norrobex.util2.ImageLoader;

import jb.activity.mbook.R;

public class LimitFreeListHeader extends LinearLayout implements ImageLoader.ImageLoadListener
{
    private TextView summaryView = null;
    private ImageView coverView = null;

    public LimitFreeListHeader(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    protected void initViews()
    {
        inflate(getContext(), R.layout.mb_book_limit_free_header, this);

        coverView = (ImageView) this.findViewById(R.id.bookcover);
        summaryView = (TextView) this.findViewById(R.id.summary);
    }

    public void bindData(String desc, String picUrl)
    {
        // A null summary is shown as empty text.
        summaryView.setText(desc == null ? "" : desc);

        if (picUrl != null && !picUrl.equals(""))
        {
            Bitmap preCoverMap = ImageLoader.getInstance().getCachedBitmap(picUrl);
            if (preCoverMap != null)
            {
                // A cached bitmap is set at once without animation; only a fresh load fades in
                // through onImageLoaded.
                coverView.setImageBitmap(preCoverMap);
            }
            else
            {
                ImageLoader.getInstance().loadBitmap(AppConfig.imageCachePath, picUrl, this);
            }
        }
    }

    public boolean isCanceled()
    {
        // Returns false unconditionally.
        return false;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, String url)
    {
        // A null bitmap leaves the cover as it was.
        if (bitmap != null)
        {
            AnimationUtil.fadeIn(coverView, bitmap);
        }
    }

}
