/*
 * Parses a topic comment-page JSON response into hot comments, latest comments and a total page
 * count, which TopicActivity shows or appends. All parsing happens in the string constructor. Each
 * list stays null when its array is absent or parsing fails before it.
 */
package jb.activity.mbook.business.topic;

import android.text.TextUtils;

import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.JsonHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 专题页 数据
 */
public class TopicPage implements Control {
	private int totalPages = 0;
	private ArrayList<CommentModel> hotComments;
	private ArrayList<CommentModel> latestComments;
	/**
	 * Cleared when there is no hot array; the first latest comment is then not marked first.
	 */
	private boolean hasHotComments = true;

	private String rawJson;

	public TopicPage() {
	}

	/**
	 * 专题页 数据
	 * 
	 * @param json
	 *            返回的json
	 */
	public TopicPage(String json) {
		if (!TextUtils.isEmpty(json)) {
			rawJson = json;
			JSONObject jsonObj = null;
			try {
				jsonObj = new JSONObject(json);
				if (jsonObj != null) {
					JSONObject dataObj = jsonObj.getJSONObject("data");

					JSONArray hotArray = JsonHelper.getJsonArray(
							"hotComments", dataObj);
					JSONArray latestArray = JsonHelper.getJsonArray(
							"lattestComments", dataObj);
					if (hotArray != null) {
						hotComments = new ArrayList<CommentModel>();
						for (int i = 0; i < hotArray.length(); i++) {
							CommentModel cm = new CommentModel(
									hotArray.getJSONObject(i));
							cm.setDataType(1);// 热门评论
							// Only index 0 of each list is marked first, giving the adapter one
							// leading item per section.
							if (i == 0) {
								cm.setFirst(true);
							}
							hotComments.add(cm);
						}
					} else {
						hasHotComments = false;
					}

					if (latestArray != null) {
						latestComments = new ArrayList<CommentModel>();
						for (int i = 0; i < latestArray.length(); i++) {
							CommentModel cm = new CommentModel(
									latestArray.getJSONObject(i));
							cm.setDataType(2);// 最新评论
							// 最近评论的第一条数据标记是否为第一条
							if (i == 0 && hasHotComments) {
								cm.setFirst(true);
							}

							latestComments.add(cm);
						}
					}

					// If an exception is thrown before this point, totalPages stays 0 and any
					// lists already built are kept.
					totalPages = JsonHelper.getInt("totalPages", dataObj);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public int getType() {
		return 0;
	}

	public int getTotalPages() {
		return totalPages;
	}


	public ArrayList<CommentModel> getHotComments() {
		return hotComments;
	}

	public ArrayList<CommentModel> getLatestComments() {
		return latestComments;
	}

	
}
