package jb.activity.mbook.business.comic;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrobex.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;

/**
 * The chapter rows of a comic's catalog (ComicDirView), one title per row.
 */
public class ComicDirAdapter extends BaseAdapter {

    private List<ComicCatalog.Chapter> chapters = new ArrayList<ComicCatalog.Chapter>();

    /** The activity may be null (ComicDirView outside a BaseActivity); rows use the list's context. */
    public ComicDirAdapter(BaseActivity activity) {
    }

    /** Does not refresh the list; call notifyDataSetChanged afterwards. Null shows no rows. */
    public void setChapters(List<ComicCatalog.Chapter> chapters) {
        this.chapters = chapters != null ? chapters : new ArrayList<ComicCatalog.Chapter>();
    }

    @Override
    public int getCount() {
        return chapters.size();
    }

    @Override
    public ComicCatalog.Chapter getItem(int position) {
        return chapters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(parent.getContext()).inflate(R.layout.mb_book_directory_listview_item_layout,
                    parent, false);
        }
        ((TextView) row.findViewById(R.id.chaptername)).setText(chapters.get(position).getName());
        return row;
    }
}
