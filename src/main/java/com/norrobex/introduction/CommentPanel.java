/*
 * Runs a book's comment panel. The constructor inflates the view, uses the stored user id to
 * decide whether typing is allowed, wires the listeners and requests page 1. List pages (protocol
 * 4573), new comments or replies (4572) and applauds (4574) all go through RequestManager with
 * this object as listener. The error, response and finish callbacks each switch to the UI thread
 * and dispatch on the protocol id. Pull-to-refresh reloads page 1, and pull-up loads the next page
 * after the last comment key. onFinish then settles the refresh widget and footer text. Reply mode
 * is a flag plus the target's key and id, which sendComment attaches to the next post.
 */
package com.norrobex.introduction;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrobex.AppConfig;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.ProtocolType;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.ControlKey;
import com.norrobex.protocol.control.dataControl.CommentList;
import com.norrobex.protocol.data.ApiResult;
import com.norrobex.protocol.data.BookComment;
import com.norrobex.protocol.data.CommendResult;
import com.norrobex.util2.InputUtil;
import com.norrobex.util2.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.widget.SwipeRefreshLayout;

import org.json.JSONException;

/**
 * 底部评论面板，包括评论列表、评论输入、评论点赞功能
 */
@SuppressLint("InflateParams")
public class CommentPanel implements RequestListener {
    private Activity activity;
    private View rootView;
    private int bookId;
    private boolean commentEnabled = true;  // 是否允许评论
    private EditText contentEdit;
    private Button sendButton;
    private Button cancelButton;
    private SwipeRefreshLayout refreshLayout;
    private ListView commentList;
    private TextView footerText;
    private CommentAdapter adapter;
    private CommentList commentData;
    private LinearLayout inputBar;
    /**
     * Set by a failed list request and read, then cleared, in onFinish to choose the page-1 footer
     * text.
     */
    private boolean loadFailed = false;
    /**
     * True once a page returns fewer than 10 normal comments or nothing usable; loading page 1
     * resets it, and onFinish turns off load-more while it holds.
     */
    private boolean reachedEnd;
    /**
     * Page of the most recent list request; the response handler uses it to choose between
     * replacing and appending the adapter data.
     */
    private int pageIndex;
    private TextView commentCountView;
    /**
     * True from a reply tap until cancel or a successful send; while true, posts carry replyKey
     * and replyCommentId.
     */
    private boolean replying;
    private long replyKey; // 被回复的评论
    private String replyCommentId; //被回复的评论id
    private Animation inAnimation;
    private Animation outAnimation;
    /**
     * Lets the anonymous listeners hand the panel itself to a request, since this inside them is
     * the listener.
     */
    private CommentPanel self = this;
    /**
     * Each applaud request adds its comment here. Every applaud response, error or network error
     * removes the first entry, and the errors also roll back that first comment in the adapter.
     */
    private List<BookComment> pendingApplauds = new ArrayList<BookComment>();
    /**
     * When true, is_cmbook=1 is added to list, post and applaud requests.
     */
    private boolean cmBook = false;
    

    public CommentPanel(Activity activity, int bookId, TextView commentCountView, boolean cmBook) {
    	this.activity = activity;
    	this.bookId = bookId;
    	this.commentCountView = commentCountView;
    	this.cmBook = cmBook;

    	initViews();
        bindListeners();
        loadComments(1);
    }

    private void initViews() {
    	rootView = LayoutInflater.from(activity).inflate(R.layout.mb_introduction_vp_comments, null);
        contentEdit = (EditText) rootView.findViewById(R.id.introduction_vpc_edt_content);
        sendButton = (Button) rootView.findViewById(R.id.introduction_vpc_btn_send);
        cancelButton = (Button) rootView.findViewById(R.id.introduction_vpc_btn_cancel);
        cancelButton.setVisibility(View.GONE);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.introduction_vpc_srf_list);
        refreshLayout.setColorScheme(-17534, -23464, -1610745, -23464);
        commentList = (ListView) rootView.findViewById(R.id.introduction_vpc_lv_comments);
        footerText = new TextView(activity);
        footerText.setGravity(Gravity.CENTER);
        footerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        final DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Padding is given in dp: 10 dp on the sides and bottom and 16 dp on top. At density 2,
        // that is 20 px and 32 px.
        footerText.setPadding((int)(10*dm.density), (int)(16*dm.density), (int)(10*dm.density), (int)(10*dm.density));
        footerText.setTextColor(activity.getResources().getColor(R.color._ffcccccc));
        commentList.addFooterView(footerText);
        inputBar = (LinearLayout) rootView.findViewById(R.id.introduction_vpc_llyt_inputbar);

        // Without a stored user id (null or empty), the input is disabled with a login hint, and
        // the adapter is told commenting is off.
        if (AppConfig.getUserId() == null || "".equals(AppConfig.getUserId())) {
        	commentEnabled = false;
        	contentEdit.setHint(R.string.introduction_textHint_login);
        	contentEdit.setEnabled(false);
        }
        // commentData is still null here; the adapter gets real data later through setData or
        // appendData.
        adapter = new CommentAdapter(activity, commentData, commentEnabled);
        commentList.setAdapter(adapter);

        inAnimation = AnimationUtils.loadAnimation(activity, R.anim.mb_in_from_bottom);
        outAnimation = AnimationUtils.loadAnimation(activity, R.anim.mb_out_to_bottom);
    }

    private void bindListeners() {
    	// 输入框的监听
    	contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// In reply mode, empty input shows cancel in place of send, and typing swaps send
				// back, so only one of the two buttons is visible.
				if (s.length() > 0) {
					sendButton.setEnabled(true);
					if (replying && cancelButton.isShown()) {
						cancelButton.setVisibility(View.GONE);
						sendButton.setVisibility(View.VISIBLE);
					}
				} else {
					sendButton.setEnabled(false);
					if (replying && !cancelButton.isShown()) {
						cancelButton.setVisibility(View.VISIBLE);
						sendButton.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

    	sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String comment = getInputText();
				if (comment != null && !"".equals(comment)) {
					sendComment(comment);
				} else {
					// 输入文字无效
					sendButton.setEnabled(false);
					contentEdit.setText(null);
					ToastUtil.show(activity, v.getResources().getString(R.string.bookcommentpager_1), Toast.LENGTH_SHORT);
				}
			}
		});

    	cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelButton.setVisibility(View.GONE);
				sendButton.setVisibility(View.VISIBLE);
				replying = false;
				contentEdit.setHint(R.string.introduction_textHint_content);
				InputUtil.hideSoftInput(activity);
			}
		});

    	refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				InputUtil.hideSoftInput(activity);
				loadComments(1);
			}
		});

    	refreshLayout.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				InputUtil.hideSoftInput(activity);
				// The next page comes from the last response's current page, not from pageIndex.
				loadComments(commentData.getCurrentPage() + 1);
			}
		});

    	refreshLayout.setOnScrollDirectionChangedListener(new SwipeRefreshLayout.OnScrollDirectionChangedListener() {
			@Override
			public void onScrollDirectionChanged(SwipeRefreshLayout view, SwipeRefreshLayout.Direction from, SwipeRefreshLayout.Direction to) {
				// Scrolling toward BOTTOM slides the input bar out and hides the keyboard. Any
				// other direction slides it back in, unless the previous direction was NULL.
				switch (to) {
    			case BOTTOM:
    				inputBar.startAnimation(outAnimation);
    				inputBar.setVisibility(View.GONE);
    				InputUtil.hideSoftInput(activity);
    				break;

    			default:
                    if (from != SwipeRefreshLayout.Direction.NULL) {
                        inputBar.setVisibility(View.VISIBLE);
                        inputBar.startAnimation(inAnimation);
                    }
    				break;
    			}
			}
		});

    	adapter.setApplaudListener(new CommentAdapter.CommentActionListener() {
    		@Override
    		public void onReply(Button view, BookComment comment) {
    			// The comment is queued before the request goes out, so an error can find it and
    			// revert the applaud.
    			pendingApplauds.add(comment);
    			// 4574：评论点赞协议
    			ProtocolRequest applaudOrTrampleReq = new ProtocolRequest(4574);
    			applaudOrTrampleReq.setProtocolType(ProtocolType.PROTOCOL_JSON_PARSRE);
    			// 点赞
    			applaudOrTrampleReq.addParam("bookid", bookId);
    			applaudOrTrampleReq.addParam("commendkey", "" + comment.getKey());
    			applaudOrTrampleReq.addParam("goodorbad", 1);
    			if (cmBook) {
                    applaudOrTrampleReq.addParam("is_cmbook", 1);
                }
    			applaudOrTrampleReq.setListener(self);
    			RequestManager.getInstance().addRequest(applaudOrTrampleReq);
    		}
    	});


    	adapter.setReplyListener(new CommentAdapter.CommentActionListener() {
    		@Override
    		public void onReply(Button view, BookComment comment) {
    			// Enters reply mode; cancel replaces send only while the input is empty.
    			replying = true;

    			if (contentEdit.getText() == null || "".equals(contentEdit.getText().toString())) {
    				cancelButton.setVisibility(View.VISIBLE);
        			sendButton.setVisibility(View.GONE);
    			}

    			// A tap on a different comment clears the draft, while tapping the same comment
    			// again keeps it.
    			if (replyKey != comment.getKey()) {
        			// 与上次回复不是同一条评论，清空输入框
        			contentEdit.setText("");
        		}
    			
        		contentEdit.setHint(activity.getString(R.string.introduction_txt_comment_reply) + comment.getUserName() + ":");
        		replyKey = comment.getKey();
        		replyCommentId = comment.getId();
        		contentEdit.requestFocus();
        		refreshLayout.setScrollDirection(SwipeRefreshLayout.Direction.TOP, true);
        		InputUtil.showKeyboard(activity, contentEdit);
    		}
		});


    	commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions at or beyond getCount belong to the footer, and comments whose key is
				// 0 don't open the reply screen.
				if (position < adapter.getCount()) {
					BookComment comment =  (BookComment)adapter.getItem(position);
					if (comment.getKey() != 0) {
						Intent intent = new Intent(activity, CommentReplyActivity.class);
						intent.putExtra("comment", comment);
						intent.putExtra("bookid", bookId);
						activity.startActivityForResult(intent, 0);
					}
				}
			}
		});
    }

    /**
     * 获取经过过滤的输入内容
     */
    private String getInputText() {
		// Removes every space and newline, not just the ends. "good book" is sent as "goodbook",
		// and whitespace-only input becomes empty and is rejected by the send handler.
		return contentEdit.getText().toString().replaceAll(" ", "").replaceAll("\n", "");
	}

    /**
     * 发送评论
     */
    private void sendComment(String comment) {
    	// Send stays disabled until the result comes back; code 0, an error or a network error
    	// re-enables it, and success leaves it off with the input cleared.
    	sendButton.setEnabled(false);
        InputUtil.hideSoftInput(activity);

        // 4572：发表评论协议
        ProtocolRequest sendReplyReq = new ProtocolRequest(4572);
        sendReplyReq.setProtocolType(ProtocolType.PROTOCOL_JSON_PARSRE);
        sendReplyReq.addParam("bookid", bookId);
        sendReplyReq.addParam("cont", comment);
        if (cmBook) {
            sendReplyReq.addParam("is_cmbook", 1);
        }
        if (replying) {
        	// Only in reply mode does the post carry the target's key and id; otherwise it is a
        	// top-level comment.
        	sendReplyReq.addParam("commendkey", "" + replyKey);
        	sendReplyReq.addParam("commentid", replyCommentId);
        }
        sendReplyReq.setListener(this);

        RequestManager.getInstance().addRequest(sendReplyReq);
    }

    /**
     * 获取评论列表
     * @param pageIndex 页码
     */
    private void loadComments(int pageIndex) {
    	// Page numbers of 0 or below are ignored without any request.
    	if (pageIndex > 0) {
    		footerText.setText(footerText.getResources().getString(R.string.bookcommentpager_2));
            this.pageIndex = pageIndex;
            // 4573：评论列表协议
			ProtocolRequest listReq = new ProtocolRequest(4573);
			listReq.addParam("bookid", bookId);
			listReq.addParam("commentlisttype", 1);
			if (cmBook) {
                listReq.addParam("is_cmbook", 1);
            }
			listReq.addParam("pn", this.pageIndex);
			// Page 1 resets reachedEnd and blocks load-more while the spinner runs. Later pages
			// block refresh instead and send the key of the last comment received.
			if (this.pageIndex == 1) {
                reachedEnd = false;
                refreshLayout.setLoadable(false);
				refreshLayout.setRefreshing(true);
			} else {
				refreshLayout.setRefreshable(false);
                if (commentData != null) {
                    listReq.addParam("lcommentkey", "" + commentData.getLastCommentKey());
                }
			}
			listReq.setListener(this);
			RequestManager.getInstance().addRequest(listReq);
		}
    }

    /**
     * 设置界面上显示的评论数
     */
    private void setCommentCount(int total) {
        if (commentCountView != null) {
            if (total > 0) {
                commentCountView.setVisibility(View.VISIBLE);
                // Counts above 99999 show the fixed label "10W+": 123456 shows "10W+" and 42 shows
                // "42". Zero or below hides the view.
                if(total > 99999){
                    commentCountView.setText("10W+");
                }else if (total > 0){
                    commentCountView.setText(""+total);
                }
            } else {
                commentCountView.setVisibility(View.GONE);
            }
        }
    }

    public View getView() {
        return rootView;
    }

	@Override
	public boolean isCanceled() {
		return false;
	}

	@Override
	public void onNetworkError(final ProtocolRequest request) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtil.show(activity, R.string.net_error_tip, Toast.LENGTH_SHORT);
				switch (request.getProtocolId()) {
		    	case 4572:
		    		sendButton.setEnabled(true);
		    		break;
		    	case 4574:
		    		// A network error on an applaud reverts the oldest queued comment; the generic
		    		// network toast above is the only message.
		    		if (pendingApplauds.size() > 0) {
		    			BookComment comment = pendingApplauds.get(0);
		    			adapter.onDisagreed(comment.getKey());
		    			pendingApplauds.remove(0);
		    		}
		    		break;
		    	default:
		    		break;
				}
			}
		});
	}

	@Override
	public void onError(final ProtocolRequest request) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (request.getProtocolId()) {
		    	case 4573:
		    		// A list failure only sets the flag; onFinish picks the footer text from it.
		    		loadFailed = true;
		    		break;
		    	case 4572:
		    		sendButton.setEnabled(true);
		    		ToastUtil.show(activity, R.string.introduction_txt_comment_reply_failure, Toast.LENGTH_SHORT);
		    		break;
		    	case 4574:
		    		if (pendingApplauds.size() > 0) {
		    			BookComment comment = pendingApplauds.get(0);
		    			adapter.onDisagreed(comment.getKey());
		    			pendingApplauds.remove(0);
		    			ToastUtil.show(activity, R.string.introduction_txt_comment_applaud_failure, Toast.LENGTH_SHORT);
		    		}
		    		break;
		    	default:
		    		break;
				}
			}
		});
	}

	@Override
	public void onResponse(final ProtocolRequest request, final Control control) {
		// A null control skips dispatch entirely, so no handler runs for that response.
		if (control != null) {
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run(){
					switch (request.getProtocolId()) {
					case 4573:
						handleCommentListResponse(request, (CommentList)control);
						break;
					case 4574:
						handleApplaudResponse(request, control);
						break;
					case 4572:
						handleReplyResponse(request, control);
						break;
					default:
						break;
					}
				}
			});
		}

	}

	private void handleApplaudResponse(ProtocolRequest request, Control control) {
		// The queue head is removed before parsing, so it goes even when the result cannot be
		// read.
		if (pendingApplauds.size() > 0) {
			pendingApplauds.remove(0);
		}

        ControlKey applaudControl = (ControlKey)control;
		if (applaudControl != null && applaudControl.getKey() != null && !applaudControl.getKey().equals("")) {
			CommendResult result = null;
			try {
				 // The key string is parsed as JSON; a parse failure leaves result null and shows
				 // nothing.
				 result = new CommendResult(applaudControl.getKey());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (result != null) {
				// Code 0 reverts the applaud on the key the server returned, and any other code
				// keeps it. Every parsed result's message is toasted.
				switch (result.getCode()) {
				case 0:
					adapter.onDisagreed(result.getCommendKey());
					break;
				}
				Toast.makeText(activity, result.getMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void handleCommentListResponse(ProtocolRequest request, CommentList commentList) {
		// A page counts when it has either normal or hot comments; otherwise commentData keeps the
		// earlier page and the list is marked as ended.
		if (commentList != null && (((commentList.getComments() != null && commentList.getComments().size() > 0) || (commentList.getHotComments() != null && commentList.getHotComments().size() > 0)))) {
			this.commentData = commentList;
            setCommentCount(commentData.getTotal());
			if (pageIndex == 1) {
				adapter.setData(commentData);
			} else {
				adapter.appendData(commentData);
			}
            // Fewer than 10 normal comments marks the end: 7 stops paging. A full page of 10
            // allows one more load, and if that load comes back empty, the else branch ends
            // paging.
            if (commentData.getComments() == null || commentData.getComments().size() < 10) {
            	reachedEnd = true;
            }
		} else {
			reachedEnd = true;
		}
	}

	private void handleReplyResponse(ProtocolRequest request, Control control) {
		ControlKey sendResultControl = (ControlKey)control;
		if (sendResultControl != null && sendResultControl.getKey() != null && !sendResultControl.getKey().equals("")) {
			ApiResult result = null;
			try {
				result = new ApiResult(sendResultControl.getKey());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (result != null) {
				// Code 0 re-enables send for a retry. Code 1 exits reply mode without reloading,
				// or reloads page 1 after a top-level comment; in both cases the input is cleared
				// and send stays disabled.
				switch (result.getCode()) {
				case 0:
					sendButton.setEnabled(true);
					break;
				case 1:
					if (replying) {
						replying = false;
						contentEdit.setHint(R.string.introduction_textHint_content);
						cancelButton.setVisibility(View.GONE);
						sendButton.setVisibility(View.VISIBLE);
					} else {
						loadComments(1);
					}
					contentEdit.setText("");
					sendButton.setEnabled(false);
					break;
				}
				Toast.makeText(activity, result.getMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onFinish(final ProtocolRequest request) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (request.getProtocolId()) {
		    	case 4573:
		    		// Every finished list request stops both spinners and restores refresh;
		    		// load-more returns only if the current data holds normal comments.
		    		refreshLayout.setRefreshing(false);
		    	    refreshLayout.setLoading(false);
		    		refreshLayout.setRefreshable(true);
		    		if (commentData != null && commentData.getComments() != null && commentData.getComments().size() > 0) {
		    			refreshLayout.setLoadable(true);
					}

		    		// Footer text precedence: a page-1 failure first, then a page 1 with neither
		    		// normal nor hot comments, otherwise bookcommentpager_5. That is replaced by
		    		// bookcommentpager_6, with load-more off, when reachedEnd is set.
		    		if (loadFailed && pageIndex == 1) {
						footerText.setText(R.string.bookcommentpager_3);
						loadFailed = false;
					} else if ((commentData == null || (commentData.getComments() == null || commentData.getComments().size() < 1)
							&& (commentData.getHotComments() == null || commentData.getHotComments().size() < 1)) && pageIndex == 1) {
						footerText.setText(R.string.bookcommentpager_4);
					} else {
						footerText.setText(R.string.bookcommentpager_5);
						if (reachedEnd) {
		            		footerText.setText(R.string.bookcommentpager_6);
							refreshLayout.setLoadable(false);
		            	}
					}
		    		// Cleared on every finish so that a failure on a later page does not carry
		    		// into the next request.
		    		loadFailed = false;
		    		break;
		    	default:
		    		break;
				}
			}
		});
	}

    /**
     * Applies a count reported from outside the panel: marks the comment as agreed, then passes
     * the count to addScore for that key.
     */
    public void updateComment(long commendkey, int agreecount) {
        adapter.onAgreed(commendkey);
        adapter.addScore(commendkey, agreecount);
    }

}
