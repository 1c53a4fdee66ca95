/*
 * Shows one recommended book as a row with an icon, a title, a description and two lines of "label
 * + count" in two colours, and opens the book through RecomViewFactory when the row layout is
 * tapped. init inflates the layout and keeps the child views plus the shared ImageLoader and
 * RecomViewFactory instances. setRecInfo then fills those views. A tap does nothing until
 * setRecInfo has stored a RecInfo. The icon is either taken from the loader's cache at once or
 * delivered later through onImageLoaded, because this view registers itself as the load listener.
 */
package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.util2.AnimationUtil;
import com.norrobex.util2.ImageLoader;
import com.norrobex.util2.StringUtil;

import java.text.DecimalFormat;

import jb.activity.mbook.R;

/**
 * 书籍阅读量，点击量的itemview
 */
public class BookAnnouncementCRCountItemView extends FrameLayout implements View.OnClickListener, ImageLoader.ImageLoadListener {
    /**
     * Shared handler that turns a tapped RecInfo into navigation; it is fetched once in init.
     */
    private RecomViewFactory clickHandler;
    private ImageView iconView;
    private TextView titleView;
    private TextView  descView;
    private TextView clickCountView;
    private TextView  readCountView;
    private ImageLoader imageLoader;
    /**
     * The last non-null item passed to setRecInfo; while it is null, onClick does nothing.
     */
    private RecInfo recInfo;
    private Context   context;

    public BookAnnouncementCRCountItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 初始化
     */
    private void init(Context context) {
        this.context = context;
        inflate(context, R.layout.item_click_read_layout, this);
        // The click listener is on the inner layout, not on this FrameLayout, so only taps inside
        // that layout reach onClick.
        findViewById(R.id.item_lay_announcement_llyt).setOnClickListener(this);
        iconView = (ImageView) findViewById(R.id.item_icon_book_announcement_iv);
        titleView = (TextView) findViewById(R.id.item_title_book_announcement_tv);
        descView = (TextView) findViewById(R.id.item_desc_book_announcement_tv);
        clickCountView = (TextView) findViewById(R.id.click_count_book_announcement_tv);
        readCountView = (TextView) findViewById(R.id.read_count_book_announcement_tv);
        imageLoader = ImageLoader.getInstance();
        clickHandler = RecomViewFactory.getInstance();
    }

    /**
     * 设置显示数据
     */
    public void setRecInfo(RecInfo recInfo) {
        // A null argument leaves the earlier content and recInfo unchanged.
        if (recInfo != null) {
            this.recInfo = recInfo;
            // 加载图标
            loadImage(iconView, recInfo.getImgSrc());
            setTextOrHide(titleView, recInfo.getName());
            setTextOrHide(descView, recInfo.getDescription());
            // Both counts go through setSpannedText, so large numbers are shortened before they
            // are shown.
            setSpannedText(clickCountView, context.getResources().getString(R.string.tips_book_announcement_read), recInfo.getClickCount());
            setSpannedText(readCountView, context.getResources().getString(R.string.tips_book_announcement_click), recInfo.getReadCount());
        }
    }
    
    /**
     * 设置显示文字颜色不一样的
     * tips   显示提示信息 也可以说分类
     * counts 显示具体次数 阅读或点击
     * **/
    private void setSpannedText(TextView tv, String tips, String counts) {
        if (tv == null || tips == null || tips.equals("")) {
            return;
        }

        // A missing count still produces a line, with a dash after the label.
        if (counts == null || counts.equals("")) {
            counts = "-";
        }

        /**
         * 次数保留两位小数，超过一万要处理成**.**万
         */
        DecimalFormat df = null;
        // Only numeric strings are scaled; anything else is shown as given. Example: "25000" is
        // above 10000, so it is divided to 2.5 and shown as "2.50" followed by the million string
        // resource. Exactly "10000" is not scaled and stays "10000".
        if (StringUtil.isNumeric(counts)) {
            double d = Double.valueOf(counts);
            if (d > 10000) {
                df = new DecimalFormat("#######0.00");
                d /= 10000;
                counts = df.format(d) + getResources().getString(R.string.million);
            }
        }
        
        String allStr = tips + counts;

        SpannableString spannableString = new SpannableString(allStr);
        // The label uses the darker grey and the count, from the label's end to the end of the
        // string, uses the lighter grey. Both offsets come from tips.length(), so tips must be the
        // exact prefix of allStr.
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color._ff666666)), 0, tips.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color._ffcccccc)), tips.length(), allStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spannableString);
    }

    /**
     * 设置文字或隐藏
     */
    private void setTextOrHide(TextView tv, String text) {
        if (text == null || text.equals("")) {
            tv.setVisibility(View.GONE);
        }
        tv.setText(text);
    }

    // 加载图片
    private void loadImage(ImageView iconView, String iconUrl) {
        if (iconUrl == null || iconUrl.equals("")) {
            iconView.setVisibility(View.GONE);
        } else {
            Bitmap bitmap = imageLoader.getCachedBitmap(iconUrl);
            if (bitmap != null) {
                AnimationUtil.fadeIn(iconView, bitmap);
            } else {
                // The tag records which URL this ImageView is waiting for.
                iconView.setTag(iconUrl);
                // On a cache miss the bitmap is loaded into AppConfig.imageCachePath with this
                // view as the listener, and the result arrives through onImageLoaded.
                imageLoader.loadBitmap(AppConfig.imageCachePath, iconUrl, this);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.norrobex.util2.ImageLoader.ImageLoadListener#isCanceled()
     */
    @Override
    public boolean isCanceled() {
        // Always false, so the loader never treats a request from this view as cancelled.
        return false;
    }

    /* (non-Javadoc)
     * @see com.norrobex.util2.ImageLoader.ImageLoadListener#onImageLoaded(android.graphics.Bitmap, java.lang.String)
     */
    @Override
    public void onImageLoaded(Bitmap bitmap, String imgurl) {
        // A null bitmap leaves the icon as it is; any non-null result is faded in.
        if (bitmap != null) {
            AnimationUtil.fadeIn(iconView, bitmap);
        }
    }

    @Override
    public void onClick(View v) {
        if (recInfo != null) {
            clickHandler.openRecInfo(context, recInfo);
        }
    }
}
