/*
 * Feeds a list view with recommended comics, showing each cover, name and latest chapter label.
 * Covers come from the shared ImageLoader. A cached bitmap is shown at once; otherwise the view is
 * tagged with the url, kept in pendingImages, and filled when onImageLoaded reports that url.
 * Tagging by url lets a recycled row ignore a bitmap meant for the comic it showed before.
 */
package jb.activity.mbook.business.comic;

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
import com.norrobex.util2.AnimationUtil;
import com.norrobex.util2.ImageLoader;

import java.util.ArrayList;

import jb.activity.mbook.R;

public class ComicRecommendAdapter extends BaseAdapter implements
        ImageLoader.ImageLoadListener {

    private ArrayList<RecommendComic> comics;
    /**
     * Image views waiting for an asynchronous load. An entry leaves the list when its bitmap
     * arrives, or when the view is given a cached image or the default cover.
     */
    private ArrayList<ImageView> pendingImages = new ArrayList<ImageView>();

    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private Context context;

    class ViewHolder {
        ImageView cover;
        TextView name;
        TextView latestChapterText;
    }

    public ComicRecommendAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Only stores the list, so a visible list needs notifyDataSetChanged to refresh.
     */
    public void setComics(ArrayList<RecommendComic> comics) {
        this.comics = comics;
    }

    public void loadImage(ImageView imageView, String url) {
        if (imageView != null && !TextUtils.isEmpty(url)) {
            Bitmap bitmap = imageLoader.getCachedBitmap(url);
            if (bitmap != null) {
                imageView.setTag(url);
                // Drops any earlier pending entry for this view, so a later callback for the same
                // url does not fade the image in a second time.
                pendingImages.remove(imageView);
                AnimationUtil.fadeIn(imageView, bitmap);
            } else {
                // remember the view until the bitmap for this url has been loaded
                imageView.setTag(url);
                pendingImages.add(imageView);
                imageLoader.loadBitmap(AppConfig.imageCachePath, url, this);
            }
        } else if (imageView != null) {
            pendingImages.remove(imageView);
            imageView.setImageResource(R.drawable.mb_default_norrobex_cover);
        }
    }

    /**
     * Null or empty text clears the view's current text.
     */
    public void bindText(TextView textView, String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows before setComics is
        // called.
        return comics != null ? comics.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return comics != null ? comics.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated without a parent. The holder is stored as the row's tag so recycled rows
            // skip findViewById.
            convertView = inflater
                    .inflate(R.layout.layout_comic_recommend, null);
            viewHolder.cover = (ImageView) convertView
                    .findViewById(R.id.comic_cover);
            viewHolder.name = (TextView) convertView
                    .findViewById(R.id.comic_name);
            viewHolder.latestChapterText = (TextView) convertView
                    .findViewById(R.id.comic_lattest_chapter);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        loadImage(viewHolder.cover, comics.get(position).getComicCover());
        bindText(viewHolder.name, comics.get(position).getComicName());
        // For a latest chapter of "12", the label reads 更新至12话.
        bindText(viewHolder.latestChapterText, "更新至"
                + comics.get(position).getLatestChapter() + "话");
        return convertView;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, String url) {
        if (bitmap == null || pendingImages == null) {
            return;
        }

        // Only the first pending view whose tag equals the url is updated, and the method returns
        // right after removing it, so the loop never continues over the changed list.
        for (ImageView imageView : pendingImages) {
            if (imageView.getTag().equals(url)) {
                AnimationUtil.fadeIn(imageView, bitmap);
                pendingImages.remove(imageView);
                return;
            }
        }
    }

    @Override
    public boolean isCanceled() {
        return false;
    }

}
