/*
 * Backs the message-centre list. applyResponse turns each page of Notice records from a
 * MessageList into MessageItem rows, getView binds them to inflated rows, and onItemClick opens a
 * message's link and marks it read. Read state is kept as a comma-joined id string in
 * FirstLaunchGuide under "msgisread" and mirrored in readIdList; both are updated together
 * whenever an id is added or pruned, and the stored string is what a new adapter starts from.
 */
package com.norrobex.msgcenter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrobex.ActivityHost;
import com.norrobex.AppConfig;
import com.norrobex.adapter.BaseAdapter2;
import com.norrobex.prefs.FirstLaunchGuide;
import com.norrobex.protocol.ProtocolRouter;
import com.norrobex.protocol.control.dataControl.MessageList;
import com.norrobex.protocol.data.Notice;

import java.util.ArrayList;

import jb.activity.mbook.R;

public class MessageListAdapter extends BaseAdapter2 implements AdapterView.OnItemClickListener {
	private LayoutInflater inflater = null;
	private ArrayList<MessageItem> items = null;
	private final int colorFirst = 0xFF3DABDC;
	private final int colorSecond = 0xFFDC843D;
	private final int colorThird = 0xFF94DB3D;
	private final int colorRead = 0xFF9D9D9E;
	/**
	 * Comma-terminated list of read message ids, such as "12,15,", kept in step with readIdList.
	 */
	private String readIds = "";
	private ArrayList<String> readIdList = null;

	public MessageListAdapter(Context context) {
		this.context = context;
		this.items = new ArrayList<MessageItem>();
		this.inflater = LayoutInflater.from(context);
		readIds = FirstLaunchGuide.getInstance().getString("msgisread", "");
		readIdList = new ArrayList<String>();
		// split drops trailing empty strings, so "12,15," yields 12 and 15; duplicate ids in the
		// stored string are collapsed by the contains check.
		String[] idArr = readIds.split(",");
		int len = idArr.length;
		for (int i = 0; i < len; i++) {
			if (!readIdList.contains(idArr[i])) {
				readIdList.add(idArr[i]);
			}
		}
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (items != null && position >= 0 && position < items.size()) ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageItem item = (MessageItem) getItem(position);
		ViewHolder holder;
		// A recycled row without a ViewHolder tag is inflated afresh rather than cast.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.mb_msg_center_list_item, null);
			holder.cover = (ImageView) convertView.findViewById(R.id.msgcover);
			holder.headColor = (ImageView) convertView.findViewById(R.id.headcolor);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.triImage = (ImageView) convertView.findViewById(R.id.triimg);
			holder.divider = (ImageView) convertView.findViewById(R.id.devideline);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.position = position;

		// The header bar colour cycles every three rows: positions 0 and 3 get the first colour, 1
		// and 4 the second, 2 and 5 the third.
		if (position % 3 == 0) {
			holder.headColor.setBackgroundColor(colorFirst);
		} else if (position % 3 == 1) {
			holder.headColor.setBackgroundColor(colorSecond);
		} else if (position % 3 == 2) {
			holder.headColor.setBackgroundColor(colorThird);
		}

		if (AppConfig.getProductType().equals("go")) {
			holder.headColor.setVisibility(View.GONE);
			holder.divider.setVisibility(View.GONE);
		}

		loadImage(holder.cover, item.iconRes, item.extra);

		// This runs after the cycling colour, so a read message's bar is grey whatever its
		// position.
		if (1 == item.readState) {
			holder.headColor.setBackgroundColor(colorRead);
		}

		if (item.title != null) {
			holder.title.setText(item.title);
		} else {
			// A recycled row would otherwise keep the previous row's text, so a missing field is
			// overwritten with a space.
			holder.title.setText(" ");
		}
		if (item.time != null) {
			holder.time.setText(item.time);
		} else {
			holder.time.setText(" ");
		}
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		MessageItem item = (MessageItem) getItem(position);
		if (item != null && item.url != null && item.url.length() > 0) {
			// 4457 is the same protocol number that MessageListLoader requests the list with.
			ProtocolRouter.handleLink((ActivityHost) context, null, item.url, 4457);
			item.readState = 1;
			item.iconRes = R.drawable.mb_msg_read;
			String br = "" + item.messageId;
			// Persisting and the count broadcast happen only the first time an id is read; repeat
			// clicks just refresh the rows.
			if (!readIdList.contains(br)) {
				readIdList.add(br);
				readIds += br + ",";
				FirstLaunchGuide.getInstance().putString("msgisread", readIds);

				Intent intent2 = new Intent();
				intent2.setAction("action_msgcount");
				context.sendBroadcast(intent2);
			}
			notifyDataSetChanged();
		}
	}

	public void applyResponse(MessageList control) {
		// Page 1 or lower replaces the list; later pages append to it.
		if (control.getCurrentPage() <= 1) {
			items.clear();
		}
		ArrayList<Notice> msgs = (ArrayList<Notice>) control.getMessages();
		if (msgs != null) {
			int num = msgs.size();
			for (int i = 0; i < num; i++) {
				Notice msg = msgs.get(i);
				MessageItem item = new MessageItem();
				item.messageId = msg.getMsgId();
				// Read state is matched by the id's decimal string against the ids loaded from
				// storage and those added by clicks.
				if (readIdList.contains("" + item.messageId)) {
					item.readState = 1;
					item.iconRes = R.drawable.mb_msg_read;
				} else {
					item.readState = 0;
					item.iconRes = R.drawable.mb_msg_unread;
				}
				item.title = msg.getTitle();
				item.time = msg.getSubmitTime();
				// 消息头像id
				item.category = msg.getImgId();
				// 跳转链接
				item.url = msg.getLink();
				// 头像url
				item.extra = msg.getImgSrc();
				items.add(item);
			}
		}

		// Once the last page is in, read ids that are not among the loaded items are dropped, so
		// the stored set only holds ids present in items.
		ArrayList<String> needRemove = new ArrayList<String>();
		boolean lastPage = control.getCurrentPage() >= control.getTotalPage();
		for (int i = 0; lastPage && i < readIdList.size(); i++) {
			String idString = readIdList.get(i).trim();
			boolean contain = false;
			for (int j = 0; j < items.size(); j++) {
				String listId = "" + items.get(j).messageId;
				if (listId.equals(idString)) {
					contain = true;
					break;
				}
			}
			if (!contain) {
				needRemove.add(idString);
			}
		}

		if (needRemove.size() > 0) {
			readIdList.removeAll(needRemove);
			// The string is rebuilt from the remaining ids, so stored "5,9," with only message 9
			// loaded becomes "9,".
			readIds = "";
			for (int i = 0; i < readIdList.size(); i++) {
				readIds += readIdList.get(i) + ",";
			}
			FirstLaunchGuide.getInstance().putString("msgisread", readIds);
		}

		notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView triImage;
		ImageView headColor;
		ImageView cover;
		ImageView divider;
		TextView title, time;
		int position = -1;
	}

	class MessageItem {
		int iconRes;
		String title = null;
		String time = null;
		int readState = -1;
		String url = null;
		String category = null;
		String extra = null;
		int messageId;

		public MessageItem() {

		}
	}
}
