package com.norrobex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norrobex.AppConfig;
import com.norrobex.recom.RecommendClickListener;
import com.norrobex.util2.AnimationUtil;
import com.norrobex.util2.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;

/**
 * A header of pictures paged sideways (a {@link HorizonScrollLayout} of one picture per
 * {@link HeaderItem}), two fifths as high as it is wide. Pictures come from the image loader; a
 * picture not loaded yet shows the placeholder. A tap on a picture opens what its item links to.
 */
public class GalleryHeaderView extends FrameLayout implements ImageLoader.ImageLoadListener {

    private final HorizonScrollLayout pages;
    private final List<ImageView> imageViews = new ArrayList<ImageView>();
    private List<HeaderItem> items = new ArrayList<HeaderItem>();

    public GalleryHeaderView(Context context) {
        this(context, null);
    }

    public GalleryHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pages = new HorizonScrollLayout(context, null);
        pages.setBounceScroll(false);
        addView(pages, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(width * 2 / 5, MeasureSpec.EXACTLY));
    }

    /** Replaces the pictures with one page per item, in order, back on the first page. */
    public void setItems(List<HeaderItem> items) {
        this.items = new ArrayList<HeaderItem>(items);
        pages.removeAllViews();
        imageViews.clear();
        ImageLoader loader = ImageLoader.getInstance();
        for (HeaderItem item : this.items) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(R.drawable.view_image_placeholder);
            imageView.setOnClickListener(new RecommendClickListener(getContext(), item.recInfo, null));
            pages.addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            imageViews.add(imageView);
            Bitmap bitmap = loader.loadBitmap(AppConfig.imageCachePath, item.imageUrl, this);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
        pages.scrollToPage(0);
    }

    @Override
    public boolean isCanceled() {
        return false;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, String url) {
        if (bitmap == null || url == null) {
            return;
        }
        for (int i = 0; i < items.size() && i < imageViews.size(); i++) {
            if (url.equals(items.get(i).imageUrl)) {
                AnimationUtil.fadeIn(imageViews.get(i), bitmap);
            }
        }
    }
}
