package com.norrobex.sign;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import jb.activity.mbook.R;

/**
 * Questions and answers of the sign-in help page, one row each: question i with answer i. Rows
 * stop at the shorter of the two arrays.
 */
public class SignDescriptionAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private String[] questions = new String[0];
	private String[] answers = new String[0];

	public SignDescriptionAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setData(String[] questions, String[] answers) {
		this.questions = questions == null ? new String[0] : questions;
		this.answers = answers == null ? new String[0] : answers;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return Math.min(questions.length, answers.length);
	}

	@Override
	public Object getItem(int position) {
		return questions[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_sign_description, parent, false);
		}
		TextView question = (TextView) convertView.findViewById(R.id.tv_question);
		TextView answer = (TextView) convertView.findViewById(R.id.tv_answer);
		question.setText((position + 1) + ". " + questions[position]);
		answer.setText(answers[position]);
		return convertView;
	}
}
