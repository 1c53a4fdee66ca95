/*
 * Click handler that opens BookCategoryBookListActivity when the type is 1 or 2. It passes type,
 * title, sort, filter and source as a list of five strings under "data", then logs the stat key if
 * one is set.
 */
package com.norrobex.category;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.norrobex.stats.Analytics;

import java.util.ArrayList;

/**
 * 类别协议监听
 */
public class CategoryItemClickListener implements View.OnClickListener{
	
	private Context context;
	private String title;
	private int type = 0;
	private String sortValue;//排序
	private String filterValue;//过滤“字数，状态，标签，收费，”
	private String source;//来源
	private String statKey;
	
	public CategoryItemClickListener(Context context,int type,String title,String sortValue,String filterValue,String source,String statKey){
		this.context = context;
		this.type = type;
		this.title = title;
		this.sortValue = sortValue;
		this.filterValue = filterValue;
		this.source = source;
		this.statKey = statKey;
	}

	@Override
	public void onClick(View v) {
		// Any type other than 1 or 2 makes the click do nothing.
		if(type==1 || type==2){//书籍跳转列表	
			Intent intent = new Intent(context,BookCategoryBookListActivity.class);
			// 传递参数start
			ArrayList<String> stringList = new ArrayList<String>();
			// The list has no keys, so the order type, title, sort, filter, source is the only
			// thing that tells the values apart. Null sort, filter or source values become the
			// string "null" through concatenation, while title is added as it is.
			stringList.add(type+"");//类型
			stringList.add(title);//标题
			stringList.add(sortValue+"");//排序
			stringList.add(filterValue+"");//过滤“字数，状态，标签，收费，”
			stringList.add(source+"");//来源
			intent.putStringArrayListExtra("data", stringList);
			// 传递参数end
			context.startActivity(intent);
			// The event is logged after startActivity, and only when the key is non-null and
			// non-empty.
			if (statKey != null && !statKey.equals("")) {
				Analytics.onEvent(statKey);
			}
		}
	}

}
