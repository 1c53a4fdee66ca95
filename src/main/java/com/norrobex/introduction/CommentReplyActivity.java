/*
 * Shows one book comment as a list header and pages through its replies below it, letting the user
 * post a reply or applaud the comment. The comment and book id come from the launching Intent;
 * onCreate builds the views, wires the listeners and requests the first page. Three kinds of
 * request go through RequestManager with this activity as listener: replies from sendReply, reply
 * pages from loadComments and applause from applaudComment. Each result callback switches to the
 * UI thread and dispatches on the request id. The response handlers write the paging state
 * (commentPage, page, noMore, replyListLoaded), and onFinish reads it to set the footer text and
 * the swipe modes.
 */
package com.norrobex.introduction;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrobex.AppConfig;
import com.norrobex.BaseActivity;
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
import com.norrobex.util2.ImageLoader;
import com.norrobex.util2.InputUtil;
import com.norrobex.util2.ToastUtil;
import com.norrobex.view.TopView;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinHelper;
import jb.activity.mbook.utils.StatusBarUtil;
import jb.activity.mbook.utils.ThemeUtil;
import jb.activity.mbook.widget.SwipeRefreshLayout;

import org.json.JSONException;

@SuppressLint("InflateParams") public class CommentReplyActivity
    extends BaseActivity
    implements RequestListener, ImageLoader.ImageLoadListener
{
    /**
     * Self reference, so the anonymous listeners below can pass the activity as a Context or
     * listener without qualifying this.
     */
    private CommentReplyActivity activity = this;

    private TopView topView;

    private BookComment comment;
    private int bookId;
    private EditText inputEdit;
    private Button sendButton;

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView commentListView;
    private View headerView;
    private TextView footerView;
    private CommentAdapter2 adapter;
    private LinearLayout inputBar;
    private Animation inAnim;
    private Animation outAnim;
    private Animation zoomUpAnim;
    private Animation zoomDownAnim;

    private ImageView headImage;
    private Button agreeButton;
    /**
     * Starts true and is cleared in onCreate when no user id is stored; it gates applause, and
     * logging out also disables the input box.
     */
    private boolean loggedIn = true;
    /**
     * Set after a reply succeeds or after an applaud result with code 1; finish returns a result
     * to the caller only when this is true.
     */
    private boolean replied;
    /**
     * Latest page of replies. handleCommentList replaces it only when a response holds regular or
     * hot comments, so an empty response keeps the previous page.
     */
    private CommentList commentPage;
    /**
     * Page number of the last loadComments call; handleCommentList and onFinish compare it with 1
     * to tell a fresh load from a load-more.
     */
    private int page;
    /**
     * True when the last page had fewer than 10 comments or came back empty; onFinish then shows
     * the end footer and turns loading off.
     */
    private boolean noMore;
    /**
     * Set true only by onError for the list request and reset on every page-1 load; together with
     * page 1 it selects the failure footer in onFinish.
     */
    private boolean replyListLoaded = false;
    /**
     * Number of replies posted successfully on this screen, returned to the caller as the "reply"
     * extra.
     */
    private int replyCount = 0;

    private View maskView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.mb_introduction_vp_comments);

        super.onCreate(savedInstanceState);
        // Pan mode makes the soft keyboard shift the window instead of resizing the list.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        this.initViews();
        this.bindListeners();
        // The page-1 request goes out before the login check below; that check only changes the
        // input box.
        this.loadComments(1);

        // A null or empty user id counts as logged out: the input is disabled and its hint
        // replaces the reply hint set in bindHeaderView.
        if (AppConfig.getUserId() == null || "".equals(AppConfig.getUserId())) {
            loggedIn = false;
            inputEdit.setHint(R.string.introduction_textHint_loginR);
            inputEdit.setEnabled(false);
        }
        ThemeUtil.applyTopView(activity, topView);

        initTheme();
        applySkin();

        // status bar
        maskView = new View(this);
        // The mask view is applied with false here and with true from applyNightMode.
        maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        StatusBarUtil.applyMask(this, maskView, false);
    }

    @Override
    protected void applySkin() {
        super.applySkin();
        topView.setSkin(SkinHelper.getTopBackground(activity), SkinHelper.getTopTextColor(activity));
    }

    @Override
    protected void applyNightMode() {
        super.applyNightMode();
        // status bar
        StatusBarUtil.applyMask(this, maskView, true);
    }

    private void initViews() {
        topView = (TopView) this.findViewById(R.id.topview);
        topView.setVisibility(View.VISIBLE);
        topView.setBacktTitle(R.string.introduction_txt_comment_reply);
        topView.setBaseActivity(activity);

        // Both extras are read from the launching Intent; bookid falls back to 0. loadComments,
        // sendReply and applaudComment all read the comment's key, so the comment extra must be
        // present.
        comment = (BookComment) this.getIntent().getSerializableExtra("comment");
        bookId = this.getIntent().getIntExtra("bookid", 0);

        inputEdit = (EditText) this.findViewById(R.id.introduction_vpc_edt_content);
        sendButton = (Button) this.findViewById(R.id.introduction_vpc_btn_send);

        swipeRefreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.introduction_vpc_srf_list);
        swipeRefreshLayout.setColorScheme(0xFFFFBB82, 0xFFFFA458, 0xFFE76C07, 0xFFFFA458);
        commentListView = (ListView) this.findViewById(R.id.introduction_vpc_lv_comments);

        // The parent comment is shown by reusing the comment-item layout as the list header.
        headerView = LayoutInflater.from(activity).inflate(R.layout.mb_introduction_vpc_commentitem, null);
        bindHeaderView();
        // Footer is a plain centred TextView whose text reports loading state; loadComments and
        // onFinish set it.
        footerView = new TextView(activity);
        footerView.setGravity(Gravity.CENTER);
        footerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        footerView.setTextColor(this.getActivity().getResources().getColor(R.color._ffcccccc));
        DisplayMetrics disMet = this.getResources().getDisplayMetrics();
        // Padding of 10dp converted to pixels by density, e.g. 10 × 2.0 gives 20 px on a density-2
        // screen.
        footerView.setPadding((int) (10 * disMet.density), (int) (10 * disMet.density), (int) (10 * disMet.density),
            (int) (10 * disMet.density));
        commentListView.addHeaderView(headerView);
        commentListView.addFooterView(footerView);
        inputBar = (LinearLayout) this.findViewById(R.id.introduction_vpc_llyt_inputbar);

        // commentPage is still null here; the adapter receives real data through updateData once a
        // page arrives.
        adapter = new CommentAdapter2(activity, commentPage);

        zoomUpAnim = AnimationUtils.loadAnimation(activity, R.anim.mb_zoom_up);
        zoomDownAnim = AnimationUtils.loadAnimation(activity, R.anim.mb_zoom_down);
        // Chains the two animations so the applaud button grows and then shrinks back.
        zoomUpAnim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                agreeButton.startAnimation(zoomDownAnim);
            }
        });

        // Header and footer are added before setAdapter, which older Android versions require.
        commentListView.setAdapter(adapter);

        inAnim = AnimationUtils.loadAnimation(activity, R.anim.mb_in_from_bottom);
        outAnim = AnimationUtils.loadAnimation(activity, R.anim.mb_out_to_bottom);
    }

    private void bindHeaderView() {
        if (comment != null) {
            headImage = (ImageView) headerView.findViewById(R.id.introduction_vpc_iv_head);
            // The default drawable shows until the head image arrives through onImageLoaded.
            this.loadHeadImage(headImage, R.drawable.mb_dialog_icon, comment.getImgSrc());

            TextView nameText = (TextView) headerView.findViewById(R.id.introduction_vpc_tv_username);
            nameText.setText(comment.getDisplayUserName() == null ? "" : comment.getDisplayUserName());

            TextView ranksText = (TextView) headerView.findViewById(R.id.introduction_vpc_tv_level);
            ranksText.setText(comment.getLevelName() == null ? "" : comment.getLevelName());

            TextView contentText = (TextView) headerView.findViewById(R.id.introduction_vpc_tv_comments);
            contentText.setText(comment.getCommentContent() == null ? "" : comment.getCommentContent());

            TextView dateText = (TextView) headerView.findViewById(R.id.introduction_vpc_tv_date);
            String date = "";
            try {
                // Keeps the first 16 characters of the publish time; a null or shorter string
                // throws, and the empty catch leaves the date blank.
                date = comment.getPubTime().substring(0, 16);
            } catch (Exception e) {
            }
            dateText.setText(date);

            agreeButton = (Button) headerView.findViewById(R.id.introduction_vpc_btn_agree);
            // A count of zero shows the applaud label instead of "0".
            agreeButton.setText(comment.getUpCount() == 0 ? this.getString(R.string.introduction_txt_comment_applaud)
                : comment.getUpCount() + "");
            // isGood of 1 marks the comment as still applaudable, and any other value disables the
            // button. A click sets it to 0, and each rollback path sets it back to 1.
            if (comment.isGood() != 1) {
                agreeButton.setEnabled(false);
            }
            agreeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    // Updates optimistically, before the server answers; onNetworkError, onError
                    // and handleApplaudResult code 0 undo it.
                    if (loggedIn) {
                        agreeButton.setEnabled(false);
                        int agreeCount = 0;
                        try {
                            // The count is parsed from the button text: "5" becomes "6". When the
                            // button shows the applaud label, parsing fails, agreeCount stays 0
                            // and the button shows "1".
                            agreeCount = Integer.parseInt(agreeButton.getText().toString());
                        } catch (Exception e) {
                        }
                        agreeButton.setText(++agreeCount + "");
                        agreeButton.startAnimation(zoomUpAnim);
                        comment.setIsGood(0);
                        comment.setUpCount(agreeCount);

                        applaudComment();
                    }
                    else {
                        ToastUtil.show(activity, R.string.introduction_txt_comment_applaud_login, Toast.LENGTH_SHORT);
                    }
                }
            });

            // The reply button is hidden in the header, since this screen is itself the reply
            // view.
            headerView.findViewById(R.id.introduction_vpc_btn_reply).setVisibility(View.GONE);

            // The header divider is restyled as a full-width band 10dp tall.
            View divider = headerView.findViewById(R.id.introduction_vpc_v_divider);
            divider.setPadding(0, 0, 0, 0);
            ViewGroup.MarginLayoutParams mgp = (ViewGroup.MarginLayoutParams) divider.getLayoutParams();
            mgp.height = (int) (10 * this.getResources().getDisplayMetrics().density);
            mgp.leftMargin = 0;
            mgp.rightMargin = 0;
            divider.setLayoutParams(mgp);
            divider.setBackgroundResource(R.drawable.mb_introduction_divider_reply);

            // The hint is built from the reply label followed by the comment's user name and a
            // colon.
            inputEdit.setHint(this.getString(R.string.introduction_txt_comment_reply) + comment.getUserName() + ":");
        }
    }

    /**
     * A cached bitmap is shown at once. Otherwise the default drawable shows and an async load
     * starts with this activity as callback; the view is tagged with the URL.
     */
    private void loadHeadImage(ImageView imageView, int defaultId, String imgUrl) {
        ImageLoader loader = ImageLoader.getInstance();
        Bitmap image = loader.getCachedBitmap(imgUrl);
        if (image != null) {
            imageView.setImageBitmap(image);
        }
        else {
            imageView.setImageResource(defaultId);
            imageView.setTag(imgUrl);
            loader.loadBitmap(AppConfig.imageCachePath, imgUrl, this);
        }
    }

    // applaud

    private void applaudComment() {
        // The applause request id 4574 is matched in every callback. It carries the book id, the
        // comment key and the comment id, with goodorbad fixed at 1.
        ProtocolRequest prl = new ProtocolRequest(4574);
        prl.setProtocolType(ProtocolType.PROTOCOL_JSON_PARSRE);
        prl.addParam("bookid", bookId);
        prl.addParam("commendkey", "" + comment.getKey());
        prl.addParam("commentid", comment.getId());
        prl.addParam("goodorbad", 1);
        prl.setListener(activity);
        RequestManager.getInstance().addRequest(prl);
    }

    private void bindListeners() {
        inputEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enables send for any non-empty raw text, including spaces only; the click
                // handler checks the stripped text.
                if (s.length() > 0) {
                    sendButton.setEnabled(true);
                }
                else {
                    sendButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Text made only of spaces or newlines strips to empty, so the input is cleared
                // and a toast shown instead of sending.
                String text = getInputText();
                if (text != null && !"".equals(text)) {
                    sendReply(text);
                }
                else {
                    sendButton.setEnabled(false);
                    inputEdit.setText(null);
                    ToastUtil.show(activity, getString(R.string.bookcommentpager_1), Toast.LENGTH_SHORT);
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh() {
                loadComments(1);
            }
        });
        swipeRefreshLayout.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener()
        {
            @Override
            public void onLoad() {
                // Requests the page after commentPage's current page; onFinish enables load-more
                // only once commentPage holds comments.
                loadComments(commentPage.getCurrentPage() + 1);
            }
        });
        swipeRefreshLayout
            .setOnScrollDirectionChangedListener(new SwipeRefreshLayout.OnScrollDirectionChangedListener()
            {
                @Override
                public void onScrollDirectionChanged(SwipeRefreshLayout refreshLayout, SwipeRefreshLayout.Direction originDirection,
                    SwipeRefreshLayout.Direction newDirection) {
                    // Scrolling toward BOTTOM slides the input bar out and hides the keyboard; any
                    // other direction brings the bar back.
                    switch (newDirection) {
                        case BOTTOM:
                            inputBar.startAnimation(outAnim);
                            inputBar.setVisibility(View.GONE);
                            InputUtil.hideSoftInput(activity);
                            break;
                        default:
                            inputBar.setVisibility(View.VISIBLE);
                            inputBar.startAnimation(inAnim);
                            break;
                    }
                }
            });
    }

    private String getInputText() {
        // Removes every space and newline, not only at the ends: " a b\n" becomes "ab". The
        // stripped text is what sendReply sends.
        return inputEdit.getText().toString().replaceAll(" ", "").replaceAll("\n", "");
    }

    private void sendReply(String text) {
        // Send stays disabled until a result arrives: code 0, onError and onNetworkError enable it
        // again, and a successful reply leaves it disabled with the input cleared.
        sendButton.setEnabled(false);
        InputUtil.hideSoftInput(activity);

        // Reply request id 4572, dispatched on in the callbacks; the book id is sent here as a
        // string.
        ProtocolRequest prl = new ProtocolRequest(4572);
        prl.setProtocolType(ProtocolType.PROTOCOL_JSON_PARSRE);
        prl.addParam("bookid", "" + bookId);
        prl.addParam("cont", text);
        prl.addParam("commendkey", "" + comment.getKey());
        prl.setListener(this);
        RequestManager.getInstance().addRequest(prl);
    }

    private void loadComments(int page) {
        // A page number of zero or less sends nothing.
        if (page > 0) {
            footerView.setText(R.string.bookcommentpager_2);

            // Stored before the request is sent so the response handlers can compare against it.
            this.page = page;
            ProtocolRequest prl = new ProtocolRequest(4573);
            prl.addParam("bookid", "" + bookId);
            prl.addParam("commentlisttype", 2);
            prl.addParam("commendkey", "" + comment.getKey());
            prl.addParam("pn", page);
            // A first-page load resets the end and error flags, turns off load-more and shows the
            // refresh spinner. Later pages turn off pull-to-refresh and send the last comment key
            // of the current page. onFinish turns both modes back on.
            if (this.page == 1) {
                noMore = false;
                replyListLoaded = false;
                swipeRefreshLayout.setLoadable(false);// set loadable false

                swipeRefreshLayout.setRefreshing(true);
            }
            else {
                swipeRefreshLayout.setRefreshable(false);// set refreshable false
                if (commentPage != null) {
                    prl.addParam("lcommentkey", "" + commentPage.getLastCommentKey());
                }
            }
            prl.setListener(this);
            RequestManager.getInstance().addRequest(prl);
        }
    }

    @Override
    public boolean isCanceled() {
        return false;
    }

    @Override
    public void onNetworkError(final ProtocolRequest prl) {
        this.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                ToastUtil.show(activity, R.string.net_error_tip, Toast.LENGTH_SHORT);
                // Only the reply and applause requests need undoing here; the list request's
                // footer and swipe state are handled in onFinish.
                switch (prl.getProtocolId()) {
                    case 4572:
                        sendButton.setEnabled(true);
                        break;
                    case 4574:
                        // Undoes the optimistic applause: a count of 6 drops to 5, and 1 drops to
                        // 0, which shows the applaud label again; the button is enabled again.
                        comment.setIsGood(1);
                        comment.setUpCount(comment.getUpCount() - 1);
                        agreeButton
                            .setText(comment.getUpCount() == 0 ? CommentReplyActivity.this
                                .getString(R.string.introduction_txt_comment_applaud) : comment.getUpCount() + "");
                        agreeButton.setEnabled(true);
                        break;
                }
            }
        });
    }

    @Override
    public void onError(final ProtocolRequest prl) {
        this.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                switch (prl.getProtocolId()) {
                    case 4572:
                        sendButton.setEnabled(true);
                        ToastUtil.show(activity, R.string.introduction_txt_comment_reply_failure, Toast.LENGTH_SHORT);
                        break;
                    case 4573:
                        // Marks the list request as failed so onFinish shows the failure footer
                        // for page 1.
                        replyListLoaded = true;
                        break;
                    case 4574:
                        comment.setIsGood(1);
                        comment.setUpCount(comment.getUpCount() - 1);
                        agreeButton
                            .setText(comment.getUpCount() == 0 ? CommentReplyActivity.this
                                .getString(R.string.introduction_txt_comment_applaud) : comment.getUpCount() + "");
                        agreeButton.setEnabled(true);
                        ToastUtil.show(activity, R.string.introduction_txt_comment_applaud_failure, Toast.LENGTH_SHORT);
                        break;
                }
            }
        });
    }

    @Override
    public void onResponse(final ProtocolRequest prl, final Control ctl) {
        // A null control is dropped without touching any state.
        if (ctl != null) {
            this.runOnUiThread(new Runnable()
            {
                @Override
                public void run() {
                    switch (prl.getProtocolId()) {
                        case 4572:
                            handleReplyResult(prl, ctl);
                            break;
                        case 4573:
                            // Responses to the list request are expected to be CommentList
                            // controls.
                            CommentList commentList = (CommentList) ctl;
                            handleCommentList(prl, commentList);
                            break;
                        case 4574:
                            handleApplaudResult(prl, ctl);
                            break;
                    }
                }
            });
        }
    }

    private void handleCommentList(ProtocolRequest prl, CommentList commentList) {
        // A page counts as non-empty if either its regular or its hot comments list has entries.
        if (commentList != null
            && ((commentList.getComments() != null && commentList.getComments().size() > 0) || (commentList
                .getHotComments() != null && commentList.getHotComments().size() > 0))) {
            commentPage = commentList;
            // The second argument is false only for page 1 and true for every later page.
            adapter.updateData(commentPage, page == 1 ? false : true);
            // Fewer than 10 regular comments ends paging: 7 comments sets noMore, while exactly 10
            // allows another load, which may come back empty and then set noMore.
            if (commentPage.getComments() == null || commentPage.getComments().size() < 10) {
                noMore = true;
            }
        }
        else {
            noMore = true;
        }
    }

    @Override
    public void onFinish(final ProtocolRequest prl) {
        this.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                // Only the list request changes the swipe modes and the footer.
                switch (prl.getProtocolId()) {
                    case 4573:
                        swipeRefreshLayout.setRefreshing(false);
                        swipeRefreshLayout.setLoading(false);
                        // Pull-to-refresh always comes back on; load-more comes back only when
                        // commentPage has regular comments.
                        swipeRefreshLayout.setRefreshable(true);
                        if (commentPage != null && commentPage.getComments() != null
                            && commentPage.getComments().size() > 0) {
                            swipeRefreshLayout.setLoadable(true);
                        }

                        // Footer choice: a failed first page shows the failure text, an empty
                        // first page shows the empty text, otherwise the loaded text, or the end
                        // text with load-more off when noMore is set.
                        if (replyListLoaded && page == 1) {
                            footerView.setText(R.string.bookcommentpager_3);
                        }
                        else if ((commentPage == null || commentPage.getComments() == null
                            || commentPage.getComments().size() < 1) && page == 1) {
                            footerView.setText(R.string.bookcommentpager_7);
                        }
                        else {
                            footerView.setText(R.string.bookcommentpager_5);
                            if (noMore) {
                                footerView.setText(R.string.bookcommentpager_8);
                                swipeRefreshLayout.setLoadable(false);
                            }
                        }
                        break;
                }
            }
        });
    }

    private void handleApplaudResult(ProtocolRequest prl, Control ctl) {
        // The server result arrives as a JSON string in the control's key and is parsed into
        // CommendResult; a parse failure is only logged, and no toast is shown.
        ControlKey cKey = (ControlKey) ctl;
        if (cKey != null && cKey.getKey() != null && !cKey.getKey().equals("")) {
            CommendResult result = null;
            try {
                result = new CommendResult(cKey.getKey());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            if (result != null) {
                switch (result.getCode()) {
                    // Code 0 rolls back the count in the comment object and on the button.
                    case 0:
                        comment.setIsGood(1);
                        comment.setUpCount(comment.getUpCount() - 1);
                        agreeButton
                            .setText(comment.getUpCount() == 0 ? CommentReplyActivity.this
                                .getString(R.string.introduction_txt_comment_applaud) : comment.getUpCount() + "");
                        agreeButton.setEnabled(true);
                        break;
                    case 1:
                        // Code 1 marks the screen as changed so finish returns a result; every
                        // parsed code shows the server's message.
                        replied = true;
                        break;
                    default:
                        break;
                }
                Toast.makeText(activity, result.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void handleReplyResult(ProtocolRequest prl, Control ctl) {
        // The reply result arrives as a JSON string in the control's key and is parsed into
        // ApiResult; a parse failure is only logged.
        ControlKey cKey = (ControlKey) ctl;
        if (cKey != null && cKey.getKey() != null && !cKey.getKey().equals("")) {
            ApiResult result = null;
            try {
                result = new ApiResult(cKey.getKey());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            if (result != null) {
                switch (result.getCode()) {
                    case 0:

                        sendButton.setEnabled(true);
                        break;
                    case 1:

                        sendButton.setEnabled(false);
                        // A successful reply reloads page 1 so the new reply appears, and clears
                        // the input.
                        loadComments(1);
                        inputEdit.setText(null);
                        ++replyCount;
                        replied = true;
                        break;
                }
                Toast.makeText(activity, result.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, String bookID) {
        // The head image is the only image this activity requests, so the bitmap goes there
        // whatever the second argument holds.
        headImage.setImageBitmap(bitmap);
    }

    @Override
    public void finish() {
        // A result is set only when something changed: the comment key and replyCount go back on
        // the launching Intent with RESULT_OK; otherwise the result is left unset.
        if (replied) {
            Intent intent = this.getIntent();
            intent.putExtra("key", comment.getKey());
            intent.putExtra("reply", replyCount);
            this.setResult(RESULT_OK, intent);
        }
        super.finish();
    }
}
