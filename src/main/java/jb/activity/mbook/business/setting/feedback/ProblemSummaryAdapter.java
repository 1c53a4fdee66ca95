package jb.activity.mbook.business.setting.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jb.activity.mbook.R;

/**
 * Rows of ProblemSummaryActivity: each question with its answer below it.
 */
public class ProblemSummaryAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<ProblemSummaryActivity.SummaryItem> items = new ArrayList<ProblemSummaryActivity.SummaryItem>();

	public ProblemSummaryAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setItems(ArrayList<ProblemSummaryActivity.SummaryItem> items) {
		this.items = items == null ? new ArrayList<ProblemSummaryActivity.SummaryItem>() : items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_problem_summary, parent, false);
			holder = new ViewHolder();
			holder.question = (TextView) convertView.findViewById(R.id.summary_question);
			holder.answer = (TextView) convertView.findViewById(R.id.summary_answer);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ProblemSummaryActivity.SummaryItem item = items.get(position);
		holder.question.setText((position + 1) + ". " + item.getTitle());
		holder.answer.setText(item.getAnswer());
		return convertView;
	}

	private static class ViewHolder {
		TextView question;
		TextView answer;
	}
}
