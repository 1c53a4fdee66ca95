package com.norrobex.topic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norrobex.protocol.control.dataControl.DCTopicList;
import com.norrobex.protocol.data.MagazineIssue;

import java.util.ArrayList;
import java.util.List;

/**
 * The topics (专题) of the topic list page, page after page as GalleryTopicLoader appends them,
 * each row drawn by a TopicItemView.
 */
public class TopicListAdapter extends BaseAdapter {

	private Context context;
	private List<MagazineIssue> topics = new ArrayList<MagazineIssue>();

	public TopicListAdapter(Context context) {
		this.context = context;
	}

	/** Appends the topics of one page; call notifyDataSetChanged afterwards. */
	public void appendTopics(DCTopicList topicList) {
		if (topicList != null && topicList.getTopics() != null) {
			topics.addAll(topicList.getTopics());
		}
	}

	@Override
	public int getCount() {
		return topics.size();
	}

	@Override
	public MagazineIssue getItem(int position) {
		return topics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return topics.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TopicItemView itemView = convertView instanceof TopicItemView ? (TopicItemView) convertView
				: new TopicItemView(context);
		MagazineIssue topic = topics.get(position);
		String cover = topic.getCover() != null ? topic.getCover().getImageSrc() : null;
		itemView.bind(topic.getTitle(), topic.getPubDate(), String.valueOf(topic.getNumber()),
				topic.getSummary(), cover, topic.getSubtitle());
		return itemView;
	}
}
