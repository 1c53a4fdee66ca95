/*
 * Keeps a growing list of books that arrives page by page from BookListResponse objects and turns
 * each one into a list row, reusing row views through a tagged ViewHolder. The list stays null
 * until the first addBooks call, and getCount and getBook treat null as empty. Rows are appended,
 * never replaced, so the caller clears the list before a new query and calls notifyDataSetChanged
 * after adding. The same object also handles item clicks: it subtracts the ListView's header count
 * from the clicked position to find the book, then opens the introduction screen with that book.
 */
package jb.activity.mbook.business.selecter.result;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrobex.adapter.BaseAdapter2;
import com.norrobex.introduction.BookIntroductionActivity;
import com.norrobex.protocol.control.dataControl.BookListResponse;
import com.norrobex.protocol.data.BookInfo;

import java.util.ArrayList;

import jb.activity.mbook.R;

/**
 * One object acts as both the list's adapter and its item-click listener, so onItemClick reads the
 * same items list that getView renders.
 */
public class SelectionResultAdapter extends BaseAdapter2 implements AdapterView.OnItemClickListener{
	private LayoutInflater inflater = null;
	/**
	 * Null until the first addBooks; after clearItems it stays non-null but empty.
	 */
	private ArrayList<BookInfo> items = null;
	/**
	 * Kept only to read the header count in onItemClick, because click positions include header
	 * rows.
	 */
	private ListView listView;

	/**
	 * 构造
	 */
	public SelectionResultAdapter(Context context, ListView list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		listView=list;
	}

	/**
	 * 添加书
	 */
	public void addBooks(BookListResponse response) {
		// 书数据列表为空就new一个ArrayList
		if (items == null) {
			items = new ArrayList<BookInfo>();
		}
		// 遍历添加
		for (int i = 0; i < response.getBooks().size(); i++) {
			// Appends after any earlier pages; a second page of 20 books after a first of 20 gives
			// 40 rows.
			items.add(response.getBooks().get(i));
		}
	}

	/**
	 * 清理缓存
	 */
	public void clearItems() {
		if (items != null) {
			// Clears without notifying the list, so the old rows stay on screen until the next
			// notifyDataSetChanged.
			items.clear();
		}
	}

	/**
	 * 获得书数据数
	 */
	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	/**
	 * 获得当前postion的书数据
	 */
	public BookInfo getBook(int position) {
		// With a non-null list, ArrayList.get throws for any position outside 0..size-1.
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so onItemClick works from the position and ignores the id.
		return 0;
	}
	
    @Override
    public Object getItem(int position)
    {
        return getBook(position);
    }

	/**
	 * hoder类
	 *
	 */
	class ViewHolder {
		ImageView cover;//封面
		TextView nameView;//书名
		TextView authorView;//作者
		TextView briefView;//简介
		TextView typeView;//书类型
		ImageView freeTag;//免费标签
		ImageView specialTag;//特权标签
		RelativeLayout coverLayout;//封面上的view

		ImageView htmlTag;
		int position;//位置
	}

	/**
	 * 视图适配
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 拿position的书数据
		BookInfo bookInfo = getBook(position);
		// 申明hoder类
		ViewHolder holder = null;
		// 判断convertView有没数据，有就转成holder类
		if (convertView == null || convertView.getTag() == null) {
			// A fresh holder is built when there is no recycled view, or when the recycled view
			// carries no holder in its tag.
			holder = new ViewHolder();
			// 获得布局
			convertView = inflater.inflate(R.layout.mb_selectioner_listview_item_layout, null);
			// 给holder的各种属性赋值
			holder.coverLayout = (RelativeLayout) convertView.findViewById(R.id.bookcover_rl);
			holder.cover = (ImageView) convertView.findViewById(R.id.bookcover);
			holder.nameView = (TextView) convertView.findViewById(R.id.bookname);
			holder.briefView = (TextView) convertView.findViewById(R.id.bookbrief);
			holder.authorView = (TextView) convertView.findViewById(R.id.bookauthor);
			holder.typeView = (TextView) convertView.findViewById(R.id.booktype);
			holder.freeTag = (ImageView) convertView.findViewById(R.id.book_recom_free);
			holder.specialTag = (ImageView) convertView.findViewById(R.id.book_recom_special);
			holder.htmlTag = (ImageView) convertView.findViewById(R.id.book_recom_html);

			// The tag carries the holder, so later calls with this recycled view skip the
			// findViewById lookups.
			convertView.setTag(holder);
			// 显示
			holder.nameView.setVisibility(View.VISIBLE);
			holder.briefView.setVisibility(View.VISIBLE);
			holder.authorView.setVisibility(View.VISIBLE);
			holder.cover.setVisibility(View.VISIBLE);
			holder.coverLayout.setVisibility(View.VISIBLE);
		} else {
			// convertView不是null，那就concertview的tag给holder赋值
			holder = (ViewHolder) convertView.getTag();
		}
		holder.position = position;
		
		loadImage(holder.cover,  R.drawable.mb_default_norrobex_cover, bookInfo.getCachedImagePath(context));

		// A null field clears the text, so this view never keeps the text of a recycled row.
		if (bookInfo.getBookName() != null) {
			holder.nameView.setText(bookInfo.getBookName());
		} else {
			holder.nameView.setText("");
		}

		if (bookInfo.getAuthor() != null) {
			// Each labelled field is a string resource prefix followed by the value, and it is set
			// on every bind.
			holder.authorView.setText(convertView.getResources().getString(R.string.searchbooklistresultadapter_1)+ bookInfo.getAuthor());
		} else {
			holder.authorView.setText("");
		}

		if (bookInfo.getType() != null) {
			holder.typeView.setText(convertView.getResources().getString(R.string.searchbooklistresultadapter_2)+ bookInfo.getType());
		} else {
			holder.typeView.setText("");
		}

		if (bookInfo.getDetail() != null) {
			holder.briefView.setText(convertView.getResources().getString(R.string.searchbooklistresultadapter_3)+bookInfo.getDetail().replace("§", "").replaceAll("  ", "").replaceAll(" ", "").replaceAll("　", ""));
		} else {
			holder.briefView.setText("");
		}
		
		// Tag precedence: the HTML tag wins, then the free tag (price text "0" or isFree 1), then
		// the special tag (specialAct 1). Every branch sets all three tags, so a recycled row
		// never keeps an old tag.
		if (bookInfo.getIsHtml() == 1) {
			holder.freeTag.setVisibility(View.GONE);
			holder.specialTag.setVisibility(View.GONE);
			holder.htmlTag.setVisibility(View.VISIBLE);
		} else {
			holder.htmlTag.setVisibility(View.GONE);
			// Putting the literal first keeps the comparison null-safe when the price text is
			// null.
			if ("0".equals(bookInfo.getAllPriceText())) {
				holder.freeTag.setVisibility(View.VISIBLE);
				holder.specialTag.setVisibility(View.GONE);
			} else {
				if (1 == bookInfo.getIsFree()) {
					holder.freeTag.setVisibility(View.VISIBLE);
					holder.specialTag.setVisibility(View.GONE);
				} else {
					holder.freeTag.setVisibility(View.GONE);
					if (bookInfo.getSpecialAct() == 1) {
						holder.specialTag.setVisibility(View.VISIBLE);
					} else {
						holder.specialTag.setVisibility(View.GONE);
					}
				}
			}
		}
		
		
		return convertView;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 问题来自headview，所以跳过
		if(position >= listView.getHeaderViewsCount()){
			// Turns the list position into a data index; with one header, position 3 maps to
			// items[2].
			int indexForData = position - listView.getHeaderViewsCount();
			BookInfo bookInfo = null;
			// This also filters out the footer row. With 10 books and one header, the footer sits
			// at position 11, which gives index 10, and 10 is not less than 10.
			if (getCount()>indexForData) {
				bookInfo = items.get(indexForData);//拿indexForData位的书数据
			}
			if(bookInfo != null){
				// The constructor's context must be an Activity, or this cast fails.
				Activity activity = (Activity)context;
				Intent introductionIntent = new Intent(activity,BookIntroductionActivity.class);
				introductionIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//清理栈顶活动所有非该活动的其它活动，然后启动该活动；如果已存在走onNewIntent();生命周期
				introductionIntent.putExtra("BOOKINFO_KEY",bookInfo);
				activity.startActivity(introductionIntent);
			}
		}
	}
}
