/*
 * Builds a swipeable page sequence inside the given activity. The constructor replaces the
 * activity's content view and links a dot strip to the pager; setPages then turns background
 * resources into pages. The first page gets a skip button and the last an into button. With
 * freeDown enabled, the second-to-last page gets the freeDown button, and the remaining pages are
 * plain backgrounds. Every button click goes through onClick to the FunctionPagerListener, and
 * setFreeDownEnabled only takes effect if it is called before setPages.
 */
package jb.activity.mbook.business.functionpager;

import android.app.Activity;
import android.support.v4.view.DotTabStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.norrobex.util2.PageAdapter;

import java.util.ArrayList;

import jb.activity.mbook.R;

public class FunctionPager implements View.OnClickListener {

	private Activity activity;
	private ViewPager pager;
	private FunctionPagerListener listener;
	/**
	 * An alias of this, handed to every page button so that all clicks land in onClick.
	 */
	private FunctionPager clickListener = this;
	
	/**可更换的末页自定义布局，参询item_vpi_function_last.xml*/
	private int lastLayoutRes = R.layout.item_vpi_function_last;
	/**最后一页进入按钮id，可更换*/
	private int intoButtonId = R.id.vpi_btn_into;
	/**免流量按钮的布局*/
	private int freeDownLayoutRes = R.layout.item_vpi_function_downgo;
	/**免流量按钮的id*/
	private int freeDownButtonId = R.id.vpi_btn_freedown;
	
	/**
	 * Read only while setPages builds the pages.
	 */
	private boolean freeDownEnabled = false;

	public FunctionPager(Activity activity) {
		super();
		this.activity = activity;
		// Construction calls setContentView on the activity, replacing whatever layout it had.
		this.initViews();
	}

	private void initViews() {
		// 设置主xml文件
		activity.setContentView(R.layout.mb_activity_functionpager);
		this.pager = (ViewPager) activity.findViewById(R.id.functionpager_vp_functions);
		DotTabStrip dotstrip = (DotTabStrip) activity.findViewById(R.id.functionpager_dts_dots);
		// The dot strip is linked before any pages exist; setPages installs the adapter later.
		dotstrip.setViewPager(pager);
	}

	/**按页面顺序设置背景图资源*/
	public void setPages(int... pageRes) {
		ArrayList<View> pages = new ArrayList<View>();
		if (pageRes != null) {
			for (int i = 0; i < pageRes.length; i++) {
				// The first page wins ties. With four resources and freeDown on, index 0 gets the
				// skip layout, 1 a plain View, 2 the freeDown layout and 3 the last layout. With
				// two resources, index 0 stays the skip page even though it is also length - 2. A
				// single resource yields only the skip page, with no into button.
				if (i == 0) {
					// 第一页固定布局
					View view = LayoutInflater.from(activity).inflate(R.layout.item_vpi_function_frist, pager, false);
					view.setBackgroundResource(pageRes[i]);
					pages.add(view);
					view.findViewById(R.id.vpi_btn_skip).setOnClickListener(clickListener);
				}
				else if(freeDownEnabled && i == (pageRes.length - 2)){
					// 免流量页面
					View view = LayoutInflater.from(activity).inflate(freeDownLayoutRes, pager, false);
					view.setBackgroundResource(pageRes[i]);
					pages.add(view);
					view.findViewById(freeDownButtonId).setOnClickListener(clickListener);
				}
				else if(i == (pageRes.length - 1)){
					// 最后一页固定布局
					View view = LayoutInflater.from(activity).inflate(lastLayoutRes, pager, false);
					view.setBackgroundResource(pageRes[i]);
					pages.add(view);
					view.findViewById(intoButtonId).setOnClickListener(clickListener);
				}
				else {
					View view = new View(activity);
					view.setBackgroundResource(pageRes[i]);
					pages.add(view);
				}
			}
		}
		// A null argument still installs an adapter, just an empty one.
		this.pager.setAdapter(new PageAdapter(pages));
	}

	@Override
	public void onClick(View v) {
		// Matches the tapped view by id against the same ids setPages wired. With no listener set,
		// clicks do nothing.
		if(v.getId() == R.id.vpi_btn_skip){
			if (listener != null) {
				listener.onSkipClick(v);
			}
		}
		else if(v.getId() == intoButtonId){
			if (listener != null) {
				listener.onIntoClick(v);
			}
		}
		else if(v.getId() == freeDownButtonId){
			if (listener != null) {
				listener.onFreeDownClick(v);
			}
		}
	}
	
	/**设置首页、末页和免流量页按钮的响应回调*/
	public final void setOnActionListener(FunctionPagerListener listener) {
		this.listener = listener;
	}
	
	/**开启免流量页的设置*/
	public void setFreeDownEnabled(boolean enabled){
		this.freeDownEnabled = enabled;
	}

	/**
	 * The View passed to each callback is the tapped button.
	 */
	public interface FunctionPagerListener {
		/** 跳过按钮点击回调 */
		public void onSkipClick(View view);
		/** 末页进入按钮点击回调 */
		public void onIntoClick(View view);
		/** 免流量按钮点击回调 */
		public void onFreeDownClick(View view);
	}
}
