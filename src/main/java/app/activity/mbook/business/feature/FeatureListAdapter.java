/*
 * Binds FeatureListModel entries to rows that show a title, a summary, a large image and an issue
 * number with the suffix 期. Each row view is reused through a ViewHolder kept in the row's tag. An
 * image is set at once when the ImageLoader's cache or load call returns it; otherwise the
 * ImageView is tagged with its source and kept in pendingViews until onImageLoaded delivers that
 * source. resetViewHolder restores the default image before each bind, and loadImage first takes
 * the view out of pendingViews.
 */
package app.activity.mbook.business.feature;

import android.content.Context;
import android.graphics.Bitmap;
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
 * The adapter hands itself to ImageLoader as the listener, so all finished loads for its rows
 * return through onImageLoaded.
 */
public class FeatureListAdapter extends BaseAdapter implements ImageLoader.ImageLoadListener {
    /**
     * 专题列表信息
     */
    private ArrayList<FeatureListModel> features;
    /**
     * 列表布局
     */
    private LayoutInflater inflater;
    /**
     * 上下文
     */
    private Context context;
    /**
     * 图片加载工具
     */
    private ImageLoader imageLoader;
    /**
     * 存放等待图片加载的视图的列表
     */
    private ArrayList<ImageView> pendingViews;

    /**
     * 专题列表item适配器
     * @param context
     */
    public FeatureListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        imageLoader =  ImageLoader.getInstance();
        pendingViews = new ArrayList<ImageView>();
    }

    /**
     * 设置列表项
     * @param features
     */
    public void setFeatures(ArrayList<FeatureListModel> features) {
        this.features = features;
    }

    /**
     * 获取数量
     * @return
     */
    @Override
    public int getCount() {
        // A null list means zero rows, so getView, which indexes features directly, runs only
        // after setFeatures.
        return features == null ? 0 : features.size();
    }

    /**
     * 获取item信息
     * @param i
     * @return
     */
    @Override
    public Object getItem(int i) {
        return features == null ? null : features.get(i);
    }

    /**
     * 获取item的Id
     * @param i
     * @return
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * 获取显示的view
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.layout_feature_list_item, null);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.feature_title);
            viewHolder.summaryView = (TextView) convertView.findViewById(R.id.feature_summary);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.feature_img);
            viewHolder.numView = (TextView) convertView.findViewById(R.id.feature_num);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        resetViewHolder(viewHolder);
        viewHolder.titleView.setText(features.get(position).getTitle());
        viewHolder.summaryView.setText(features.get(position).getSummary());
        loadImage(viewHolder.imageView, features.get(position).getBigImg());
        // The number is joined to the 期 suffix by string concatenation; for a number of 12 this
        // shows 12期.
        viewHolder.numView.setText(features.get(position).getNumber()+"期");
        return convertView;
    }

    /**
     * 重置视图ViewHolder
     * @param viewHolder
     */
    private void resetViewHolder(ViewHolder viewHolder) {
        viewHolder.titleView.setText(null);
        viewHolder.summaryView.setText(null);
        // Restoring the default image here means a row whose image is not ready shows the
        // placeholder rather than the previous row's image.
        viewHolder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.feature_default));
        viewHolder.numView.setText(null);
    }

    /**
     * 加载图片
     * @param imageView
     * @param src
     */
    private void loadImage(ImageView imageView, String src) {
        // Removed first so that a load still running for this view's previous source no longer
        // finds it in onImageLoaded.
        pendingViews.remove(imageView);
        Bitmap cached = imageLoader.getCachedBitmap(src);
        if (cached != null) {
            imageView.setImageBitmap(cached);
        } else {
            // A null result means the load is still in progress and will report back to
            // onImageLoaded.
            Bitmap b = imageLoader.loadBitmap(AppConfig.imageCachePath, src, this);
            if (b != null) {
                imageView.setImageBitmap(b);
            } else {
                // This tag is set on the ImageView and is separate from the row's ViewHolder tag;
                // it is the key that onImageLoaded compares with each finished source.
                imageView.setTag(src);
                pendingViews.add(imageView);
            }
        }
    }

    /**
     * Paints the first waiting view whose tag equals src and removes it. The break directly after
     * remove keeps the for-each iterator from advancing over the changed list, which would throw
     * ConcurrentModificationException. A null bitmap changes nothing.
     */
    @Override
    public void onImageLoaded(Bitmap b, String src) {
        if (b != null && pendingViews != null) {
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
     * Always false, so loads started by this adapter are never reported as canceled.
     */
    @Override
    public boolean isCanceled() {
        return false;
    }

    class ViewHolder {
        /**
         * 标题
         */
        TextView titleView;
        /**
         * 概述
         */
        TextView summaryView;
        /**
         * 封面
         */
        ImageView imageView;
        /**
         * 期数
         */
        TextView numView;
    }
}
