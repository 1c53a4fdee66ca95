/*
 * Binds FeatureDetailModel entries to rows that show book name, author, summary and a cover. Each
 * row view is reused through a ViewHolder stored in the row's tag. A cover comes from the
 * ImageLoader's cache or load call when it is ready; otherwise the ImageView is tagged with its
 * source and kept in pendingViews until onImageLoaded delivers that source. Every getView resets
 * the holder first, so a recycled row never keeps text or an image from its previous position.
 */
package app.activity.mbook.business.feature;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.util2.ImageLoader;

import java.util.ArrayList;

import jb.activity.mbook.R;

/**
 * The adapter passes itself to the ImageLoader as the listener, so every finished load for any of
 * its rows comes back to this one instance.
 */
public class FeatureDetailAdapter extends BaseAdapter implements ImageLoader.ImageLoadListener {
    /**
     * 专题详情全部列表信息
     */
    private ArrayList<FeatureDetailModel> items;
    /**
     * 绑定layout
     */
    private LayoutInflater inflater;
    /**
     * 上下文
     */
    private Context context;
    /**
     * 加载图片工具
     */
    private ImageLoader imageLoader;
    /**
     * 存放等待图片加载的view的列表
     */
    private ArrayList<ImageView> pendingViews;

    /**
     * 专题详情Item操作适配器
     * @param context
     */
    public FeatureDetailAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        imageLoader =  ImageLoader.getInstance();
        // Shared by loadImage, resetViewHolder and onImageLoaded; a view stays here only while its
        // cover is still loading.
        pendingViews = new ArrayList<ImageView>();
    }

    /**
     * 设置items
     * @param items
     */
    public void setItems(ArrayList<FeatureDetailModel> items) {
        this.items = items;
    }

    /**
     * 获取条目数量
     * @return
     */
    @Override
    public int getCount() {
        // A null list reports zero rows, so getView, which indexes items directly, only runs after
        // setItems.
        return items == null ? 0 : items.size();
    }

    /**
     * 获取对应索引条目的内容
     * @param i
     * @return
     */
    @Override
    public Object getItem(int i) {
        return items == null ? null : items.get(i);
    }

    /**
     * 获取视图Item的id
     * @param i
     * @return
     */
    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids do not stay with an item if the list changes.
        return i;
    }

    /**
     * 获取条目视图view
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        //构造或者复用视图
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.layout_feature_detail_list_item, null);
            viewHolder.bookNameView = (TextView) convertView.findViewById(R.id.book_name);
            viewHolder.authorView = (TextView) convertView.findViewById(R.id.book_author);
            viewHolder.summaryView = (TextView) convertView.findViewById(R.id.book_summary);
            viewHolder.coverView = (ImageView) convertView.findViewById(R.id.book_cover);
            convertView.setTag(viewHolder);
        } else  {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        //重置ViewHolder中的控件
        resetViewHolder(viewHolder);
        viewHolder.bookNameView.setText(items.get(position).getBookName());
        viewHolder.authorView.setText(items.get(position).getAuthor());
        viewHolder.summaryView.setText(items.get(position).getDetail());
        //加载封面
        loadImage(viewHolder.coverView, items.get(position).getImageMid());
        return convertView;
    }

    /**
     * 加载图片
     * @param view
     * @param src
     */
    private void loadImage(ImageView view, String src) {
        // A null or empty source leaves the default cover set by resetViewHolder and never
        // registers the view as waiting.
        if (view == null || TextUtils.isEmpty(src)) {
            return;
        }
        Bitmap cached = imageLoader.getCachedBitmap(src);
        if (cached != null) {
            view.setImageBitmap(cached);
        } else {
            // A null result means the bitmap is still loading and will arrive later through
            // onImageLoaded.
            Bitmap b = imageLoader.loadBitmap(AppConfig.imageCachePath, src, this);
            if (b != null) {
                view.setImageBitmap(b);
            } else {
                // The source goes in the cover view's own tag, which is separate from the row
                // view's ViewHolder tag; onImageLoaded compares this tag with each finished
                // source.
                view.setTag(src);
                pendingViews.add(view);
            }
        }
    }

    /**
     * 重置视图元素
     * @param viewHolder
     */
    private void resetViewHolder(ViewHolder viewHolder) {
        viewHolder.bookNameView.setText(null);
        viewHolder.authorView.setText(null);
        viewHolder.summaryView.setText(null);
        viewHolder.coverView.setImageDrawable(context.getResources().getDrawable(R.drawable.mb_default_norrobex_cover));
        // Removing the view and clearing its tag means a load started for the row's previous
        // position finds no match and cannot paint over the new content.
        pendingViews.remove(viewHolder.coverView);
        viewHolder.coverView.setTag(null);
    }

    /**
     * Only the first waiting view whose tag equals src gets the bitmap and leaves the list. The
     * break right after remove stops the for-each loop from stepping over the changed ArrayList,
     * which would throw ConcurrentModificationException. A null bitmap leaves waiting views on the
     * default cover.
     */
    @Override
    public void onImageLoaded(Bitmap b, String src) {
        if (b != null) {
            for (ImageView v : pendingViews) {
                if (v.getTag().equals(src)) {
                    v.setImageBitmap(b);
                    pendingViews.remove(v);
                    break;
                }
            }
        }
    }

    /**
     * Always reports not canceled, so the loader is never asked to stop a load for this adapter.
     */
    @Override
    public boolean isCanceled() {
        return false;
    }

    class ViewHolder {
        /**
         * 书名
         */
        TextView bookNameView;
        /**
         * 作者
         */
        TextView authorView;
        /**
         * 简介
         */
        TextView summaryView;
        /**
         * 封面
         */
        ImageView coverView;
    }
}
