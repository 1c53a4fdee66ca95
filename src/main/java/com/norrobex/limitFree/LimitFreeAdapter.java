/*
 * Flattens a list of book sections into ListView rows, each section contributing one title row
 * followed by one row per book. Every position lookup walks the sections and subtracts each
 * section's size plus one for its title, so the count, the view type and the row binding all rely
 * on that same layout. Sections are only appended through addSection, after which the caller must
 * notify the adapter. Tapping a book row opens the book introduction screen with that row's
 * BookInfo.
 */
package com.norrobex.limitFree;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrobex.adapter.BaseAdapter2;
import com.norrobex.introduction.BookIntroductionActivity;
import com.norrobex.protocol.control.dataControl.BookListResponse;
import com.norrobex.protocol.data.BookInfo;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;

public class LimitFreeAdapter extends BaseAdapter2 implements View.OnClickListener
{

    private LayoutInflater inflater = null;
    private List<BookListResponse> sections = new ArrayList<BookListResponse>();
    /**
     * Total rows: each section's books plus one title row, so sections of 3 and 2 books give
     * 3+1+2+1 = 7.
     */
    private int bookCount = 0;

    public LimitFreeAdapter(Context context)
    {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addSection(BookListResponse section)
    {
        sections.add(section);
        bookCount += section.getBooks().size();
        bookCount++;
    }

    @Override
    public int getCount()
    {
        return bookCount;
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public int getViewTypeCount()
    {
        // Two types keep title rows and book rows in separate recycle pools, so a recycled
        // convertView carries the holder fields its own layout filled in.
        return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
        int itemViewType = 0;
        // The cursor is local to the current section: 0 is its title (type 1), 1 through its size
        // is a book (type 0), and anything larger moves on. With sections of 3 and 2 books,
        // position 4 becomes 4-3-1 = 0 in the second section, a title.
        int cursor = position;
        for (int i = 0; i < sections.size(); i++)
        {
            if (cursor == 0)
            {
                itemViewType = 1;
                break;
            }
            else if (cursor <= sections.get(i).getBooks().size())
            {
                break;
            }
            else
            {
                cursor = cursor - sections.get(i).getBooks().size() - 1;
            }
        }
        return itemViewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        int type = getItemViewType(position);
        if (type == 0) // 书籍项
        {
            convertView = getBookView(position, convertView);
        }
        else
        // 分组标题项
        {
            convertView = getTitleView(position, convertView);
        }
        return convertView;
    }

    protected View getTitleView(int position, View convertView)
    {
        int cursor = position;
        BookListResponse section = null;
        for (int i = 0; i < sections.size(); i++)
        {
            // A cursor of 0 also passes this test, so the walk stops at the section the title
            // belongs to.
            if (cursor <= sections.get(i).getBooks().size())
            {
                section = sections.get(i);
                break;
            }
            else
            {
                cursor = cursor - sections.get(i).getBooks().size() - 1;
            }
        }

        boolean highlight = false;
        // The title is highlighted when at least one book in its section is free.
        for (int i = 0; i < section.getBooks().size(); i++)
        {
            BookInfo book = section.getBooks().get(i);
            if (book.getIsFree() == 1)
            {
                highlight = true;
                break;
            }
        }

        ViewHolder holder = null;

        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.mb_book_free_time_title, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.title = (TextView) convertView.findViewById(R.id.title);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(section.getTitle());
        if (highlight)
        {
            holder.title.setBackgroundResource(R.drawable.mb_booklist_tiltle_bg_light);
        }
        else
        {
            holder.title.setBackgroundResource(R.drawable.mb_booklist_tiltle_bg_dim);
        }

        return convertView;
    }

    protected View getBookView(int position, View convertView)
    {
        int cursor = position;
        BookInfo book = null;
        for (int i = 0; i < sections.size(); i++)
        {
            if (cursor <= sections.get(i).getBooks().size())
            {
                // Cursor 1 is the first book, hence the minus one; position 5 with sections of 3
                // and 2 gives cursor 1, book index 0 of the second section.
                book = sections.get(i).getBooks().get(cursor - 1);
                break;
            }
            else
            {
                cursor = cursor - sections.get(i).getBooks().size() - 1;
            }
        }

        ViewHolder holder = null;
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.mb_book_limit_free_item, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
            // The listener is set once at inflation; onClick reads the book from the holder, which
            // is refreshed on every bind.
            convertView.setOnClickListener(this);
            holder.cover = (ImageView) convertView.findViewById(R.id.cover);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.info = (TextView) convertView.findViewById(R.id.info);
            holder.price = (TextView) convertView.findViewById(R.id.price);

            holder.freeIcon = convertView.findViewById(R.id.freeicon);
            holder.divider = convertView.findViewById(R.id.devide);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.book = book;

        // Both branches reset the paint flags and the free icon, so a recycled row never keeps the
        // previous book's strike-through or icon.
        if (book.getIsFree() == 1)
        {
            holder.price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            holder.freeIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.price.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
            holder.freeIcon.setVisibility(View.GONE);
        }

        holder.title.setText(book.getBookName());
        holder.info.setText(book.getAuthor() + "/" + book.getType());
        // The cast drops any fraction, so a price of 2.9 shows as 2 before the string resource is
        // appended.
        holder.price.setText((int) book.getPrice() + context.getResources().getString(R.string.guli));
        loadImage(holder.cover, R.drawable.mb_default_norrobex_cover, book.getCover().getImageSrc());
        // Only the last row of the whole list hides its divider.
        if (position == getCount() - 1)
        {
            holder.divider.setVisibility(View.INVISIBLE);
        }
        else
        {
            holder.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    class ViewHolder
    {
        ImageView cover = null;
        TextView title = null;
        TextView info = null;
        TextView price = null;
        View freeIcon = null;
        View divider = null;
        BookInfo book = null;
    }

    @Override
    public void onClick(View v)
    {
        // The tag is the ViewHolder from getBookView, holding the book currently bound to this
        // row.
        ViewHolder holder = (ViewHolder) v.getTag();
        BookInfo book = holder.book;
        Intent intent = new Intent(context, BookIntroductionActivity.class);
        intent.putExtra("BOOKINFO_KEY", book);
        context.startActivity(intent);
    }

}
