/*
 * Shows one topic's page. It loads a header of promotional items, then pages of comments into a
 * list, and lets the user post comments, reply to a comment and praise a comment. onCreate calls
 * loadTopicPage. Its response, tagged "topic_page_data", builds the header and attaches the
 * adapter, and only then calls loadComments. Each response tagged "topic_comment_data" fills or
 * appends comments and advances pageIndex. All requests share this activity as listener, so
 * onResponse, onNetworkError and onError tell them apart by tag string and hand UI work to
 * runOnUiThread. replyCommentId is shared by onItemAction, deliverComment, afterTextChanged and
 * onKeyDown; -1 means a plain comment.
 */
package jb.activity.mbook.business.topic;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norrobex.BaseActivity;
import com.norrobex.listener.RequestClickListener;
import com.norrobex.net.HttpRequest;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.protocol.ProtocolType;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.ControlKey;
import com.norrobex.protocol.control.dataControl.DcRecList;
import com.norrobex.protocol.control.dataControl.JsonHelper;
import com.norrobex.protocol.data.UserInfo;
import com.norrobex.user2.UserInfoManager;
import com.norrobex.util2.FileNameResolver;
import com.norrobex.util2.InputUtil;
import com.norrobex.util2.LogUtil;
import com.norrobex.util2.ToastUtil;
import com.norrobex.view.ListViewBottom;
import com.norrobex.view.ListViewExt;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.TopView;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.ViewFactory.RecomViewFactory;
import jb.activity.mbook.business.login.UserLoginActivity;
import jb.activity.mbook.business.setting.skin.SkinHelper;
import jb.activity.mbook.utils.StatusBarUtil;
import jb.activity.mbook.utils.ThemeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题页评论
 * 
 */
public class TopicActivity extends BaseActivity implements TextWatcher,
		View.OnClickListener, AbsListView.OnScrollListener, RequestClickListener, RequestListener,
		NetFailShowView.TryAgainListener, CommentListAdapter.OnCommentActionListener {

	private ListViewExt listView;// 专题内容列表
	private TopView topView;
	private NetFailShowView netFailView;// 无法连接到网络显示页面
	private LoadingView loadingView;// 等待加载显示页面
	private int topicId;// 专题ID
	private String topicName;
	private int pageSize = 10;// 评论获取数量
	/**
	 * Zero-based page sent with the next comment request; onResponse increments it after every
	 * comment response, even an empty one.
	 */
	private int pageIndex = 0;// 评论获取页码
	private boolean loading = false;
	private EditText commentEditText;
	private Button publishButton;// 发表按钮
	private ListViewBottom footerView;
	private int offset = 0;
	/**
	 * Snapshot taken in beforeTextChanged, restored by onTextChanged when an insertion contains a
	 * rejected character.
	 */
	private String previousText;// 修改之前评论内容
	private int mentionStart;
	/**
	 * Comment being replied to. Set in onItemAction and sent by deliverComment when not -1.
	 * Cleared when the box becomes empty or Back is pressed while replying.
	 */
	private int replyCommentId = -1; // 回复评论ID
	/**
	 * Raised just before onTextChanged restores previousText, so the watcher callbacks caused by
	 * that setText are skipped; the next onTextChanged lowers it again.
	 */
	private boolean selfChanging; // 自己改变文字编辑框的文字
	private CommentResponse topicPageData;// 专题页面硬广数据
	private RecomViewFactory viewFactory;
	private ImageView emptyImageView;
	private CommentListAdapter adapter;
	private TopicPage topicComments;
	/**
	 * Adapter index of the comment whose praise request is in flight; parsePraiseResult reads it
	 * when the response arrives, so a later tap overwrites it.
	 */
	private int replyPosition = -1;// 点赞评论的position

	private View maskView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_book_topic);

		Intent intent = getIntent();
		// With the default 0, loadTopicPage sends nothing and the loading view is never shown.
		topicId = intent.getIntExtra("topicId", 0);
		topicName = intent.getStringExtra("topicName");

		initViews();
		loadTopicPage(topicId);

		// The mask goes to StatusBarUtil with false here and with true from applyNightMode.
		maskView = new View(this);
		maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));

		// 初始化沉浸式
		StatusBarUtil.applyMask(this, maskView, false);
	}

	@Override
	protected void applySkin() {
		super.applySkin();
		topView.setSkin(SkinHelper.getTopBackground(topView.getContext()),
				SkinHelper.getTopTextColor(topView.getContext()));
	}

	@Override
	protected void applyNightMode() {
		super.applyNightMode();
		StatusBarUtil.applyMask(this, maskView, true);
	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		listView = (ListViewExt) findViewById(R.id.lsv);
		footerView = new ListViewBottom(this);
		footerView.setOnClickReuqest(this);
		footerView.setState(0);
		// 添加加载更多尾部
		listView.addFooterView(footerView);
		// Reaching the list edge runs the footer's own click handling, the path a tap on the
		// footer takes; the footer was given this activity as its request-click listener, whose
		// onRequestClick loads the next page.
		listView.setOnEdgeListener(new ListViewExt.OnEdgeListener() {

			@Override
			public void onEdge(int i) {
				footerView.onClick(footerView);
			}
		});
		listView.setOnScrollListener(this);
		// 评论操作回调
		adapter = new CommentListAdapter(this);
		adapter.setListener(this);

		topView = (TopView) findViewById(R.id.topview);
		if (TextUtils.isEmpty(topicName)) {
			topView.setBacktTitle(R.string.topic);

		} else {
			topView.setBacktTitle(topicName);
		}
		topView.setBaseActivity(this);

		netFailView = (NetFailShowView) findViewById(R.id.netFailView);
		netFailView.setOnTryAgainClickListener(this);
		loadingView = (LoadingView) findViewById(R.id.loadingView);

		commentEditText = (EditText) findViewById(R.id.topic_comment_content);
		publishButton = (Button) findViewById(R.id.topic_comment_publish);
		publishButton.setOnClickListener(this);
		commentEditText.addTextChangedListener(this);

		// 设置主题样式
		ThemeUtil.applyTopView(this, topView);
		applySkin();
	}

	/**
	 * 获取专题页面数据
	 * 
	 * @param tid
	 *            专题Id
	 */
	private void loadTopicPage(int tid) {
		// A topic id of 0 means no topic was passed, so no request is made.
		if (tid != 0) {
			HttpRequest request = new HttpRequest();
			request.setContentType("application/json;charset=utf-8");
			request.setProtocolType(ProtocolType.PROTOCOL_JSON_PARSRE);
			String url = "/v1/topic/android/" + tid + "?";
			request.setUrl(url);
			request.setTag("topic_page_data");
			request.setListener(this);
			request.send();
			loadingView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 获取评论和回复数据
	 * 
	 * @param tid
	 *            专题Id
	 */
	private void loadComments(int tid) {
		if (tid != 0) {
			HttpRequest request = new HttpRequest();
			request.setMethod(HttpRequest.HttpMethod.GET);
			request.setProtocolType(ProtocolType.PROTOCOL_JSON_PARSRE);
			request.setContentType("application/json;charset=utf-8");
			String url = "/v1/topic/" + tid + "/comment?";
			request.setUrl(url);
			// Page and size go in as query parameters, page being the zero-based pageIndex.
			request.addParam("page", pageIndex);
			request.addParam("size", pageSize);
			request.setTag("topic_comment_data");
			LogUtil.log("TopicActivity", request.getUrl());
			request.setListener(this);
			request.send();

			// The footer is switched to its in-flight state after the request is sent; responses
			// and errors later set another state or remove the footer.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					footerView.setState(3);
				}
			});
		}

	}

	/**
	 * 发表评论和回复
	 * 
	 * @param topicId
	 *            评论专题Id
	 * @param comment
	 *            评论内容
	 */
	private void deliverComment(int topicId, String comment) {
		// buildSign returns null when no user is logged in, and then nothing is sent; buildSign
		// has already shown the login screen.
		String sign = buildSign("topic_deliver_comment", topicId, replyCommentId);
		if (!TextUtils.isEmpty(sign)) {
			HttpRequest request = new HttpRequest();
			request.setMethod(HttpRequest.HttpMethod.POST);
			request.setContentType("application/json;charset=utf-8");
			request.setProtocolType(ProtocolType.PROTOCOL_JSON_PARSRE);
			String url = "/v1/topic/" + topicId + "/comment?";
			request.setUrl(url);
			request.addBodyParam("content", comment);
			request.addBodyParam("sign", sign);

			if (replyCommentId != -1) {
				request.addBodyParam("replyCommentId", replyCommentId + "");
			}
			request.setTag("topic_deliver_comment");
			request.setListener(this);
			request.send();
		}
		// The button is disabled even when no request went out. Typing re-enables it through
		// afterTextChanged. On success, clearing the text keeps it disabled; the delivery error
		// paths enable it again.
		publishButton.setEnabled(false);

	}

	/**
	 * 点赞功能
	 * 
	 * @param topicId
	 *            评论专题Id
	 * @param commentId
	 *            评论ID
	 */
	private void praiseComment(int topicId, int commentId) {
		String sign = buildSign("topic_praise_comment", topicId, commentId);
		if (!TextUtils.isEmpty(sign)) {
			HttpRequest request = new HttpRequest();
			request.setMethod(HttpRequest.HttpMethod.POST);
			request.setContentType("application/json;charset=utf-8");
			request.setProtocolType(ProtocolType.PROTOCOL_JSON_PARSRE);
			String url = "/v1/topic/" + topicId + "/comment/praise/" + commentId + "?";
			request.setUrl(url);
			// Praise sends only the sign, under the body key "data"; the comment id travels in the
			// URL.
			request.addBodyParam("data", sign);
			request.setTag("topic_praise_comment");
			request.setListener(this);
			request.send();
		}

	}

	public String hideMiddle(String userName) {
		if (!TextUtils.isEmpty(userName) && userName.length() > 7) {
			int stringLength = userName.length();
			userName = userName.substring(0, 4) + "**" + userName.substring(stringLength - 3);
		} else {
			userName = "********";
		}
		return userName;
	}

	/**
	 * 生成sign, 评论使用 android+gg+tid+盐值 加密<br>
	 * 点赞使用 android+gg+tid+commentId+盐值 加密
	 */
	private String buildSign(String customizeSign, int topicId, int replyCommentId) {
		// Result stays null on every failure path: no user or empty gg, an unknown customizeSign,
		// or an encoding exception.
		String sign = null;
		String gg = null;
		UserInfoManager userManager = UserInfoManager.getInstance();
		if (userManager != null) {
			UserInfo userInfo = userManager.getUser();
			// A missing user or empty gg both count as not logged in: a toast is shown and the
			// login activity is started.
			if (userInfo != null && !TextUtils.isEmpty(userInfo.getGg())) {
				gg = userInfo.getGg();
			} else {
				ToastUtil.show(this, "请登录后再进行评论~~");
				this.startActivity(new Intent(this, UserLoginActivity.class));
			}

		}
		if (!TextUtils.isEmpty(gg)) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("android");
			if (!TextUtils.isEmpty(customizeSign)) {
				if (customizeSign.equals("topic_deliver_comment")) {
					// For a comment on topic 12 the string signed is "android" + gg + "12" + the
					// comment salt; replyCommentId is not part of it.
					buffer.append(gg).append(topicId).append("YOUR_COMMENT_SIGN_SALT");
				} else if (customizeSign.equals("topic_praise_comment")) {
					// Praise also appends the comment id, passed in through the replyCommentId
					// parameter, before its own salt.
					buffer.append(gg).append(topicId).append(replyCommentId).append("YOUR_PRAISE_SIGN_SALT");
				} else {
					return sign;
				}
				try {
					// The concatenated string is passed to FileNameResolver.encode with false, and
					// its result is the sign.
					sign = FileNameResolver.encode(buffer.toString(), false);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

		}
		return sign;
	}

	/**
	 * 显示硬广到listview
	 * 
	 * @param recomLists
	 *            硬广数据
	 */
	private void showTopicHeader(final ArrayList<DcRecList> recomLists) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Each DcRecList becomes one view from RecomViewFactory, stacked in a vertical
				// LinearLayout that is added as a single list header.
				LinearLayout headerView = new LinearLayout(TopicActivity.this);
				headerView.setLayoutParams(new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				headerView.setOrientation(LinearLayout.VERTICAL);
				viewFactory = RecomViewFactory.getInstance();
				for (DcRecList dcRecList : recomLists) {
					View view = viewFactory.createView(TopicActivity.this, dcRecList);
					headerView.addView(view);
				}
				listView.addHeaderView(headerView);

				// The adapter is set only after the header is added, so the list has both before
				// any comments arrive.
				listView.setAdapter(adapter);

				netFailView.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);

			}
		});

	}

	/**
	 * 显示评论数据
	 * 
	 * @param topicPage
	 *            数据
	 */
	private void showComments(final TopicPage topicPage) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A null page leaves the loading view visible.
				if (topicPage != null) {
					adapter.setAllComments(topicPage.getHotComments(), topicPage.getLatestComments());
					adapter.notifyDataSetChanged();
					loadingView.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * 判断是否含有无效字符
	 */
	private boolean hasInvalidChar(String changedString) {
		// Stops at the first rejected character; an empty string yields false.
		boolean hasInvalidChar = false;
		for (int i = 0, l = changedString.length(); i < l; i++) {
			if (!isValidXmlChar(changedString.charAt(i))) {
				hasInvalidChar = true;
				break;
			}
		}
		return hasInvalidChar;
	}

	private boolean isValidXmlChar(char c) {
		// Accepts tab, LF, CR, 0x0 and the listed ranges. Other control characters, the surrogate
		// range 0xD800–0xDFFF and 0xFFFE–0xFFFF are rejected. An emoji typed as a surrogate pair
		// therefore fails on its first char.
		return (c == 0x0) || (c == 0x9) || (c == 0xA) || (c == 0xD) || ((c >= 0x20) && (c <= 0xD7FF))
				|| ((c >= 0xE000) && (c <= 0xFFFD)) || ((c >= 0x10000) && (c <= 0x10FFFF));
	}

	/**
	 * 处理发表回复结果
	 * 
	 * @param responceJson
	 *            返回的json
	 */
	private void parseDeliverResult(String responceJson) {
		try {
			JSONObject jsonObj = new JSONObject(responceJson);
			if (jsonObj != null) {
				JSONObject errorJson = jsonObj.getJSONObject("error");
				if (errorJson != null) {
					final String errorCode = JsonHelper.getString("errorCode", errorJson);
					final String errorMsg = JsonHelper.getString("errorMsg", errorJson);
					// Only the errorCode "SUCCESS" counts as success; any other code shows the
					// server's errorMsg.
					if (errorCode.equals("SUCCESS")) {
						JSONObject dataJson = jsonObj.getJSONObject("data");
						if (dataJson != null) {
							// The new comment is tagged type 2 and marked first, so it leads the
							// latest comments.
							final CommentModel m = new CommentModel(dataJson);
							m.setDataType(2);// 评论
							m.setFirst(true);
							// 原首条评论取消首条标记
							if (adapter.getNewComments() != null && adapter.getNewComments().size() > 0) {
								CommentModel first = adapter.getNewComments().get(0);
								first.setFirst(false);
							} else {// 如果没有新评论 就移除空视图
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										listView.removeHeaderView(emptyImageView);
									}
								});

							}
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									adapter.addNewComment(m);
									// Clearing the text fires afterTextChanged, which disables the
									// button and resets replyCommentId to -1.
									commentEditText.setText(null);

									adapter.notifyDataSetChanged();
									loadingView.setVisibility(View.GONE);
									ToastUtil.show(TopicActivity.this, "发表成功!!");
								}
							});

						}
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								loadingView.setVisibility(View.GONE);
								ToastUtil.show(TopicActivity.this, errorMsg);
							}
						});

					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();

		}

	}

	/**
	 * 处理点赞结果
	 * 
	 * @param responceJson
	 *            返回的json
	 */
	private void parsePraiseResult(String responceJson) {
		if (!TextUtils.isEmpty(responceJson)) {
			try {
				JSONObject jsonObj = new JSONObject(responceJson);
				if (jsonObj != null) {
					JSONObject errorJson = jsonObj.getJSONObject("error");
					if (errorJson != null) {
						final String errorCode = JsonHelper.getString("errorCode", errorJson);
						// On success the comment at replyPosition is marked praised and its count
						// incremented. The new count is stored in the adapter's praise map under
						// the comment id.
						if (!TextUtils.isEmpty(errorCode) && errorCode.equals("SUCCESS")) {
							if (adapter != null && adapter.getComments() != null) {
								CommentModel comment = adapter.getComments().get(replyPosition);
								comment.setPraised(true);
								comment.incrementPraiseNum();
								adapter.getPraiseCounts().put(comment.getCommentId(), comment.getPraiseNum());
								runOnUiThread(new Runnable() {

									@Override
									public void run() {

										adapter.notifyDataSetChanged();
										loadingView.setVisibility(View.GONE);
									}
								});

							}

						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									loadingView.setVisibility(View.GONE);
									ToastUtil.show(TopicActivity.this, "点赞失败, 请稍后重试!!");
								}
							});

						}

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// =======================================TextWatcher=====================================

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Snapshots the text before every user edit, so a rejected insertion can be undone.
		if (!selfChanging) {
			previousText = s.toString();
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (!selfChanging) {
			// Only insertions of two or more chars are checked; single chars and deletions pass
			// unchecked.
			if (count >= 2) {// 表情符号的字符长度最小为2
				CharSequence input = s.subSequence(start, start + count);
				if (hasInvalidChar(input.toString())) {
					selfChanging = true;
					// The restore re-enters this watcher; because selfChanging is set,
					// beforeTextChanged keeps the snapshot and the nested onTextChanged clears the
					// flag.
					commentEditText.setText(previousText);// 将内容重新设置
					CharSequence text = commentEditText.getText();// 获取Eddittext中的内容，作用类似于commentEditText.getText().toString()

					if (text instanceof Spannable) {// 因为TextView中的setText()和getText()对文字都有缓存作用，它们存取的对象是同一个.
						// 所以在存取时都会调用toString()，如果是类似EditText的可编辑的TextView，会调用Editable.Factory.getInstance().newEditable(source);
						// 来获取一个Editable对象，它不是字符串，是CharSequence但不是String，所以要加以判断

						Spannable spanText = (Spannable) text;// 将CharSequence强制转型为可操作Span的接口

						// After the restore the cursor is moved to the end of the text.
						Selection.setSelection(spanText, text.length());// 重置光标位置
					}
				}
			}

		} else {
			selfChanging = false;
		}

	}

	@Override
	public void afterTextChanged(Editable s) {
		// 控制发表按钮的状态
		if (s == null || TextUtils.isEmpty(commentEditText.getText().toString().trim()) && publishButton != null) {
			publishButton.setEnabled(false);
			replyCommentId = -1;
		} else if (s != null && !TextUtils.isEmpty(commentEditText.getText().toString().trim()) && publishButton != null) {
			publishButton.setEnabled(true);
		}

	}

	@Override
	public boolean isCanceled() {
		return false;
	}

	@Override
	public int getPageId() {
		return 55559;
	}

	@Override
	public void onResponse(ProtocolRequest procRequest, Control control) {
		if (control != null) {
			if (control instanceof ControlKey) {
				String json = ((ControlKey) control).getKey();
				LogUtil.log("TopicActivity", json);

				if (!TextUtils.isEmpty(json)) {
					// 显示硬广
					if (procRequest.getTag().equals("topic_page_data")) {
						topicPageData = new CommentResponse(json);
						// The comment request is sent only after the header response arrives; the
						// adapter is attached in the header runnable, which is posted before
						// comments can be shown.
						showTopicHeader((ArrayList<DcRecList>) topicPageData.getData().getItems());
						loadComments(topicId);
					} else if (procRequest.getTag().equals("topic_comment_data")) {
						topicComments = new TopicPage(json);
						if (topicComments.getHotComments() != null && topicComments.getHotComments().size() > 0
								|| topicComments.getLatestComments() != null && topicComments.getLatestComments().size() > 0) {
							// The first page replaces the adapter's hot and latest lists. Later
							// pages append only their latest comments, so hot comments come from
							// page 0 alone.
							if (pageIndex == 0) {
								// 显示评论及回复
								showComments(topicComments);
							} else {
								final TopicPage appendedPage = topicComments;
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// 添加评论到adapter
										adapter.appendNewComments(appendedPage.getLatestComments());
									}
								});
							}
						}
						final int nextPage = pageIndex + 1;
						final int totalPages = topicComments.getTotalPages();
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// With pageIndex 0 and totalPages 3, nextPage is 1 and the footer
								// stays. When pageIndex reaches 2, nextPage 3 is not below 3, so
								// the footer is removed. A page count of 0 removes it at once.
								if (nextPage < totalPages) {
									footerView.setState(1);
								} else {
									listView.removeFooterView(footerView);
								}
							}
						});

						pageIndex++;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								adapter.notifyDataSetChanged();
							}
						});
					} else if (procRequest.getTag().equals("topic_deliver_comment")) {
						// 处理发表结果
						parseDeliverResult(json);
						// The keyboard is hidden whether the delivery succeeded or was rejected.
						InputUtil.hideSoftInput(this);

					} else if (procRequest.getTag().equals("topic_praise_comment")) {
						// 处理点赞逻辑
						parsePraiseResult(json);
					}

				}

			}
		}

	}

	@Override
	public void onNetworkError(ProtocolRequest procRequest) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				LogUtil.log("TopicActivity", procRequest.getStatusCode());
				loadingView.setVisibility(View.GONE);
				// A network failure of the comment paging request only changes the footer state.
				// Failure of the topic header request shows the full retry view. A failed delivery
				// re-enables the publish button.
				if (procRequest.getTag().equals("topic_comment_data")) {
					footerView.setState(2);
				} else if (procRequest.getTag().equals("topic_page_data")) {
					netFailView.setVisibility(View.VISIBLE);
				} else if (procRequest.getTag().equals("topic_deliver_comment")) {
					ToastUtil.show(TopicActivity.this, R.string.net_error_tip);
					publishButton.setEnabled(true);
				} else {
					ToastUtil.show(TopicActivity.this, R.string.net_error_tip);
				}

			}
		});
	}

	@Override
	public void onError(ProtocolRequest procRequest) {
		LogUtil.log("TopicActivity", procRequest.getStatusCode());
		// HTTP 204 is treated as "no comments": an image header is added to the list, and
		// parseDeliverResult later removes it when the first comment is posted.
		if (procRequest.getStatusCode() == HttpURLConnection.HTTP_NO_CONTENT) {
			// header显示空视图
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					emptyImageView = new ImageView(TopicActivity.this);
					emptyImageView.setLayoutParams(new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					emptyImageView.setPadding(0, 100, 0, 100);
					emptyImageView.setScaleType(ImageView.ScaleType.FIT_XY);
					emptyImageView.setAdjustViewBounds(true);
					emptyImageView.setImageDrawable(getResources().getDrawable(R.drawable.emry_reply));
					listView.addHeaderView(emptyImageView);

					// A 204 on the comment request resets the footer; a 204 on other requests only
					// shows the network error toast.
					if (procRequest.getTag().equals("topic_comment_data")) {
						footerView.setState(0);
					} else {
						ToastUtil.show(TopicActivity.this, R.string.net_error_tip);
					}
				}
			});

		} else {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (procRequest.getTag().equals("topic_comment_data")) {
						footerView.setState(2);
					} else if (procRequest.getTag().equals("topic_deliver_comment")) {
						ToastUtil.show(TopicActivity.this, R.string.net_error_tip);
						publishButton.setEnabled(true);
					} else {
						ToastUtil.show(TopicActivity.this, R.string.net_error_tip);
					}
				}
			});
		}

	}

	@Override
	public void onFinish(ProtocolRequest procRequest) {

	}

	// =======================OnCommentActionListener==============================

	@Override
	public void onItemAction(int action, int position) {
		// Both actions index into the adapter's combined comment list, bounds-checked against its
		// size.
		List<CommentModel> topicComments = adapter.getComments();
		switch (action) {
		case 2105376:// 回复
			if (topicComments != null && topicComments.size() > position) {
				CommentModel replyComment = topicComments.get(position);
				String commenterHint = null;
				// The reply hint names the commenter as "@nickname:", or as "@" plus the masked
				// commenter id when the nickname is empty.
				if (!TextUtils.isEmpty(replyComment.getNickname())) {
					commenterHint = "@" + replyComment.getNickname() + ":";
				} else {

					commenterHint = "@" + hideMiddle(replyComment.getCommenterId()) + ":";
				}
				commentEditText.setHint(commenterHint);
				replyCommentId = topicComments.get(position).getCommentId();
				InputUtil.showKeyboard(this, commentEditText);

			}
			break;
		case 1052688:// 点赞
			// Stored before the bounds check, so parsePraiseResult reads this position when the
			// response arrives.
			replyPosition = position;
			if (topicComments != null && topicComments.size() > position) {
				praiseComment(topicId, adapter.getComments().get(position).getCommentId());

			}
			break;
		}

	}

	// ========================================OnClick========================================

	@Override
	public void onClick(View v) {

		if (v == publishButton) {
			String commentContent = commentEditText.getText().toString().trim();
			LogUtil.log("TopicActivity", commentContent);

			// Text holding both '@' and ':' keeps only what follows the first ':'; for example,
			// "@bob:hello" is sent as "hello".
			if (commentContent.contains("@") && commentContent.contains(":")) {
				commentContent = commentContent.substring(commentContent.indexOf(":") + 1);
			}
			deliverComment(topicId, commentContent);

		}

	}

	@Override
	public void onRequestClick(View view) {
		// Requests pageIndex, the page after the last one received.
		loadComments(topicId);
	}

	// ===========================================OnScrollListener=======================================

	@Override
	public void onScrollStateChanged(AbsListView listview, int scrollState) {
		// Any change in scroll state hides the soft keyboard.
		InputUtil.hideSoftInput(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back while replying cancels the reply, clears the text, restores the default hint
			// and consumes the key; otherwise the default handling runs.
			if (replyCommentId != -1) {
				replyCommentId = -1;
				commentEditText.setText(null);
				commentEditText.setHint(getResources().getString(R.string.reply_author));
				result = true;
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	// ==========================================TryAgainListener===================

	@Override
	public void tryAgainClickListener(View view) {
		// Retries from the header request, so a successful retry loads comments again as well.
		loadTopicPage(topicId);
	}

}
