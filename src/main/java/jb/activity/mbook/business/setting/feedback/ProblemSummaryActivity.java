/*
 * Shows a fixed list of common questions with their answers. loadSummaries pairs the summary_title
 * and summary_answer string arrays by index into SummaryItem objects and gives them to
 * ProblemSummaryAdapter. initViews adds the inflated header before that adapter is set. Night mode
 * and skin changes only affect the status-bar mask and the top bar.
 */
package jb.activity.mbook.business.setting.feedback;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.norrobex.BaseActivity;
import com.norrobex.view.TopView;

import java.util.ArrayList;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinHelper;
import jb.activity.mbook.utils.StatusBarUtil;
import jb.activity.mbook.utils.ThemeUtil;

public class ProblemSummaryActivity extends BaseActivity 
{
	private TopView topView;
	/**
	 * Lets the skin and theme calls pass the activity explicitly.
	 */
	private ProblemSummaryActivity self=this;
	private View maskView;
	private ListView summaryList = null;
	private ArrayList<ProblemSummaryActivity.SummaryItem> items = null;
	private ProblemSummaryAdapter adapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_feedback_problem_summary);
		topView = (TopView) findViewById(R.id.topview);
		ThemeUtil.applyTopView(self,topView);
		topView.setBacktTitle(R.string.summary_title);
		topView.setBaseActivity(self);
		topView.setRightButtomsVisibility(View.GONE);
		initViews();
		applySkin();
		maskView = new View(this);
		maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
		StatusBarUtil.applyMask(this,maskView,false);
	}

	@SuppressLint("InflateParams")
	private void initViews()
	{
		summaryList = (ListView) findViewById(R.id.summarys);
		//创建list头
		View header = LayoutInflater.from(this).inflate(R.layout.item_des_header,null);
		// The header is added before loadSummaries sets the adapter, so it shows above the first
		// question.
		summaryList.addHeaderView(header);
		loadSummaries();
	}
	
	@Override
	protected void applySkin() {
		super.applySkin();
		topView.setSkin(SkinHelper.getTopBackground(self), SkinHelper.getTopTextColor(self));
	}
	
	@Override
	protected void applyNightMode() {
		super.applyNightMode();
		StatusBarUtil.applyMask(this,maskView,true);
	}
	
	private void loadSummaries()
	{
		String[] title = getResources().getStringArray(R.array.summary_title);
		String[] answer = getResources().getStringArray(R.array.summary_answer);
		items = new ArrayList<SummaryItem>();
		// The answer array needs at least as many entries as the title array, or indexing it
		// throws; any extra answers are ignored.
		for(int i = 0;i < title.length;i++)
		{
			SummaryItem item = new SummaryItem(title[i],answer[i]);
			items.add(item);
		}
		adapter = new ProblemSummaryAdapter(this);
		adapter.setItems(items);
		summaryList.setAdapter(adapter);
	}
	//每一个选项
	class SummaryItem
	{
		String title;//问题
		String answer;//回答
		/**
		 * An inner (non-static) class, so each item holds a reference to its activity; the adapter
		 * reads it through the two getters.
		 */
		public SummaryItem(String title,String answer)
		{
			this.title = title;
			this.answer = answer;
		}
		
		public String getTitle() {
			return title;
		}
		
		public String getAnswer() {
			return answer;
		}
		
	};
	
	
}
