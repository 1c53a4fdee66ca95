/*
 * Shows a three-tab message center: replies to the user, the user's own posts, and notices. Each
 * tab is a page in a HorizonScrollLayout kept in step with a NavigationView. onCreate builds the
 * pages and sends one JSON GET for the current user's comment notifications. onResponse parses
 * that reply into the reply and post lists, saves the last notify time, and fills both
 * CommentListAdapters on the UI thread, showing empty-record views for lists with no data. The
 * notices page is loaded separately by a MessageListLoader, which is created anew whenever that
 * page is scrolled to. The retry buttons on the reply and post pages resend the notification
 * request.
 */
package com.norrobex.msgcenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.norrobex.BaseActivity;
import com.norrobex.user2.UserInfoManager;
import com.norrobex.loader.BaseLoader;
import com.norrobex.net.HttpRequest;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.protocol.ProtocolType;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.ControlKey;
import com.norrobex.protocol.control.dataControl.JsonHelper;
import com.norrobex.protocol.data.UserInfo;
import com.norrobex.util2.LogUtil;
import com.norrobex.view.HorizonScrollLayout;
import com.norrobex.view.ListViewBottom;
import com.norrobex.view.ListViewExt;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NavigationView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.NotRecordView;
import com.norrobex.view.TopView;

import java.util.ArrayList;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinHelper;
import jb.activity.mbook.business.topic.CommentListAdapter;
import jb.activity.mbook.business.topic.CommentModel;
import jb.activity.mbook.utils.AppUtils;
import jb.activity.mbook.utils.StatusBarUtil;
import jb.activity.mbook.utils.ThemeUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookMsgCenterActivity extends BaseActivity implements RequestListener,
        HorizonScrollLayout.OnScrollPageListener, NavigationView.OnTabClickListener,
        NetFailShowView.TryAgainListener {

    private LayoutInflater inflater;

    private TopView topBar;
    private NavigationView navigation;// 导航栏
    private HorizonScrollLayout scrollLayout; // 滚动布局
    private ArrayList<String> tabTitles; // 分类标题
    private ArrayList<CommentModel> posts;
    private ArrayList<CommentModel> replies;

    private ListViewExt replyList;
    private LoadingView replyLoading;
    private NotRecordView replyNotRecord;
    private NetFailShowView replyNetFail;
    private CommentListAdapter replyAdapter;// 回复列表的适配器

    private ListViewExt postList;
    private LoadingView postLoading;
    private NotRecordView postNotRecord;
    private NetFailShowView postNetFail;
    private CommentListAdapter postAdapter;// 发表列表的适配器

    private ListViewExt noticeList;
    private LoadingView noticeLoading;
    private NotRecordView noticeNotRecord;
    private NetFailShowView noticeNetFail;
    private ListViewBottom noticeBottom;// 通知列表当前的底栏

    private BookMsgCenterActivity activity = this;
    /**
     * Holds only the loader for the notices page; it is replaced each time initNoticeList runs.
     */
    private BaseLoader pageHelper = null;
    /**
     * Status bar overlay, applied with false in onCreate and with true in applyNightMode.
     */
    private View maskView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mb_book_msgcenter);
        inflater = LayoutInflater.from(this);
        // The views must exist before loadNotify, because its callbacks change the reply and post
        // page views directly.
        initViews();

        // 请求后台数据
        loadNotify();

        maskView = new View(this);
        maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        StatusBarUtil.applyMask(this, maskView, false);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        topBar = (TopView) findViewById(R.id.topview);
        ThemeUtil.applyTopView(activity, topBar);
        topBar.setBacktTitle(R.string.msg_center);
        topBar.setBaseActivity(this);

        // 导航栏
        navigation = (NavigationView) findViewById(R.id.nv);
        // Tab clicks scroll the layout (onTabClick), and the layout reports scroll positions back
        // to the navigation bar and page changes to onPageChanged.
        navigation.setOnTabClickListenser(this);
        // 滚动布局
        scrollLayout = (HorizonScrollLayout) findViewById(R.id.viewGroup);
        scrollLayout.setBounceScroll(false);
        scrollLayout.setOnScrollListener(this);
        scrollLayout.setOnScrollPositionListenser(navigation);

        // Titles are set up before pages; onPageChanged uses the title count to find the last
        // page.
        initTitles();// 初始化标题
        initPages();// 初始化列表页
        initTheme();
        applySkin();
    }

    private void initTitles() {
        tabTitles = new ArrayList<String>();
        // The title order matches the page index used in initPages: 0 replies, 1 posts, 2 notices.
        tabTitles.add("回复我");
        tabTitles.add("发表");
        tabTitles.add("通知");
        // 初始化导航
        navigation.setTabs(tabTitles);

    }

    /**
     * 加载页面
     */
    private void initPages() {
        // Every page is inflated from the same layout, so its views are looked up on pageView. The
        // index decides which set of fields the page fills.
        for (int i = 0; i < 3; i++) {
            View pageView = inflater.inflate(R.layout.mb_listpage_item, null);
            pageView.setBackgroundColor(getResources().getColor(R.color.listview_unsel_style1));
            // 点评
            if (i == 0) {
                replyList = (ListViewExt) pageView.findViewById(R.id.listview);
                replyList.setVisibility(View.VISIBLE);
                replyAdapter = new CommentListAdapter(this);
                replyAdapter.setHideActions(true);
                replyList.setAdapter(replyAdapter);
                replyLoading = (LoadingView) pageView.findViewById(R.id.loading);
                replyNotRecord = (NotRecordView) pageView.findViewById(R.id.notRecordView);
                replyNetFail = (NetFailShowView) pageView.findViewById(R.id.netFailView);
                // Only the reply and post pages get a retry listener here; the notices page's
                // failure view is handed to its loader in initNoticeList.
                replyNetFail.setOnTryAgainClickListener(this);
            } else if (i == 1) {
                postList = (ListViewExt) pageView.findViewById(R.id.listview);
                postList.setVisibility(View.VISIBLE);
                postAdapter = new CommentListAdapter(this);
                postAdapter.setHideActions(true);
                postList.setAdapter(postAdapter);
                postLoading = (LoadingView) pageView.findViewById(R.id.loading);
                postNotRecord = (NotRecordView) pageView.findViewById(R.id.notRecordView);
                postNetFail = (NetFailShowView) pageView.findViewById(R.id.netFailView);
                postNetFail.setOnTryAgainClickListener(this);
            } else if (i == 2) {
                // 一级通知列表
                noticeList = (ListViewExt) pageView.findViewById(R.id.listview);
                noticeList.setVisibility(View.VISIBLE);
                noticeLoading = (LoadingView) pageView.findViewById(R.id.loading);
                noticeNotRecord = (NotRecordView) pageView.findViewById(R.id.notRecordView);
                noticeNetFail = (NetFailShowView) pageView.findViewById(R.id.netFailView);
            }

            // Pages are added in index order, so page numbers from the layout and tab indexes
            // refer to the same lists.
            scrollLayout.addView(pageView);
        }
    }

    /**
     * 获得我发表的点评/点评我的点评
     */
    private void loadNotify() {
        // With no user, no request is sent and no callback runs, so the reply and post pages keep
        // the state their layout starts in.
        UserInfo user = UserInfoManager.getInstance().getUser();
        if (null != user) {
            HttpRequest req = new HttpRequest();
            req.setUrl("/v1/topic/comment/notify?");
            req.addParam("gg", user.getGg());
            req.setMethod(HttpRequest.HttpMethod.GET);
            req.setContentType("application/json;charset=utf-8");
            // onResponse expects the reply as a ControlKey carrying the raw JSON text.
            req.setProtocolType(ProtocolType.PROTOCOL_JSON_PARSRE);
            req.setListener(this);
            req.send();// 执行http请求，发向后台
        }
    }

    /**
     * Each call builds a new footer, adapter and loader, so the notices list restarts from its
     * first page.
     */
    private void initNoticeList() {
        final ListViewBottom bottom = new ListViewBottom(this);
        MessageListAdapter adapter = new MessageListAdapter(this);
        // 设置属性
        noticeList.setCacheColorHint(0);
        noticeList.setDividerHeight(0);
        noticeList.setVerticalScrollBarEnabled(false);
        // 设置listview适配器
        // 重新加载时先换下上一次的底栏
        if (noticeBottom != null) {
            // The previous footer is removed first so that repeated visits do not stack footers.
            noticeList.removeFooterView(noticeBottom);
        }
        noticeBottom = bottom;
        noticeList.addFooterView(bottom);
        noticeList.setAdapter(adapter);
        // The adapter also handles taps on its own rows.
        noticeList.setOnItemClickListener(adapter);
        // 设置listview触边监控
        noticeList.setOnEdgeListener(new ListViewExt.OnEdgeListener() {

            @Override
            public void onEdge(int edgeCode) {
                // Edge code 2 fires the footer's own click, the same path as tapping the footer to
                // load more.
                if (edgeCode == 2) {
                    bottom.onClick(bottom);
                }
            }
        });

        pageHelper = new MessageListLoader(adapter);
        // 绑定控件
        pageHelper.bindViews(noticeLoading, bottom, noticeNetFail, noticeNotRecord, noticeList);
        // Loading starts at once; the loader shows its own loading, failure or empty views.
        pageHelper.load();
    }

    /**
     * 主要是改变主题
     */
    @Override
    protected void applySkin() {
        super.applySkin();
        topBar.setSkin(SkinHelper.getTopBackground(activity), SkinHelper.getTopTextColor(activity));
        navigation.setSkin(SkinHelper.getTabBackground(this), SkinHelper.getTabTextColor(this),
                SkinHelper.getTabSelectedTextColor(this), SkinHelper.getTabIndicatorColor(this));
    }

    @Override
    protected void applyNightMode() {
        super.applyNightMode();
        StatusBarUtil.applyMask(this, maskView, true);
    }

    @Override
    public int getPageId() {
        return 4457;
    }

    /**
     * 数据回调
     */
    @Override
    public void onResponse(ProtocolRequest request, Control control) {
        // Any other control type is ignored and leaves the views as they are.
        if (null != control && control instanceof ControlKey) {
            String json = ((ControlKey) control).getKey();
            LogUtil.log("BookMsg", json);

            JSONObject obj;
            try {
                obj = new JSONObject(json);
                // getJSONObject throws if "error" or "data" is missing. The catch below then
                // shows the failure view on the reply and post pages.
                JSONObject errorObj = obj.getJSONObject("error");
                JSONObject dataObj = obj.getJSONObject("data");
                String errorCode = JsonHelper.getString("errorCode", errorObj);
                JsonHelper.getString("errorMsg", errorObj);

                // Only the code "SUCCESS" updates the pages; an empty or other code changes
                // nothing, so the loading views stay up.
                if (!TextUtils.isEmpty(errorCode)) {
                    if (errorCode.equals("SUCCESS")) {
                        JSONArray postsArray = JsonHelper.getJsonArray("commentUserPost", dataObj);
                        JSONArray repliesArray = JsonHelper.getJsonArray("commentReplyToUser", dataObj);
                        // The time is saved only when present, so a missing value keeps the
                        // previously saved one.
                        String timeOfLast = JsonHelper.getString("timeOfLastNotifyComment", dataObj);
                        if (!TextUtils.isEmpty(timeOfLast)) {
                            AppUtils.saveLastNotifyTime(this, timeOfLast);
                        }

                        // parseComments returns null when the key is absent; updateLists and
                        // showEmptyViews both treat null like an empty list.
                        posts = parseComments(postsArray);
                        replies = parseComments(repliesArray);
                        // Both methods post to the UI thread in this order: the first hides
                        // loading and failure views and fills the adapters, then the second shows
                        // the empty-record view for any list with no items.
                        updateLists();
                        showEmptyViews();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onError(request);
            }
        }
    }

    private void showEmptyViews() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The post page shows its empty-record view when the list is null or empty.
                if (postList == null || posts == null || posts.size() <= 0) {
                    postLoading.setVisibility(View.GONE);
                    postNetFail.setVisibility(View.GONE);
                    postNotRecord.setVisibility(View.VISIBLE);
                }
                if (replyList == null || replies == null || replies.size() <= 0) {
                    replyLoading.setVisibility(View.GONE);
                    replyNetFail.setVisibility(View.GONE);
                    replyNotRecord.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void updateLists() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                replyLoading.setVisibility(View.GONE);
                postLoading.setVisibility(View.GONE);
                replyNetFail.setVisibility(View.GONE);
                postNetFail.setVisibility(View.GONE);

                // An empty or null list leaves the adapter's earlier comments in place; only
                // non-empty data replaces them.
                if (replyList != null && replies != null && replies.size() > 0) {
                    replyAdapter.setComments(replies);
                    replyAdapter.notifyDataSetChanged();
                }
                if (postList != null && posts != null && posts.size() > 0) {
                    postAdapter.setComments(posts);
                    postAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * 网络加载失败
     */
    @Override
    public void onError(ProtocolRequest request) {
        // Only the reply and post pages change; the notices page is handled by its own loader.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                replyLoading.setVisibility(View.GONE);
                postLoading.setVisibility(View.GONE);
                replyNotRecord.setVisibility(View.GONE);
                postNotRecord.setVisibility(View.GONE);
                replyNetFail.setVisibility(View.VISIBLE);
                postNetFail.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onNetworkError(ProtocolRequest request) {
        onError(request);
    }

    @Override
    public void onFinish(ProtocolRequest request) {

    }

    @Override
    public boolean isCanceled() {
        return false;
    }

    /**
     * 解析评论
     */
    private ArrayList<CommentModel> parseComments(JSONArray array) throws JSONException {
        // Returns null for a missing array and an empty list for an empty one; a bad element
        // throws JSONException up to onResponse.
        ArrayList<CommentModel> list = null;
        if (array != null) {
            list = new ArrayList<CommentModel>();

            for (int i = 0; i < array.length(); i++) {
                JSONObject commentObj = array.getJSONObject(i);
                CommentModel comment = new CommentModel(commentObj);
                // The comment id is set again from the integer "commentId" after the model is
                // built from the same object.
                comment.setCommentId(JsonHelper.getInt("commentId", commentObj));
                list.add(comment);
            }
        }
        return list;
    }

    @Override
    public void onPageChanged(int page, int value) {
        // With three titles this is page 2, the notices tab; every arrival there rebuilds and
        // reloads the notices list.
        if (page == tabTitles.size() - 1) {// 第三个页面，显示通知信息
            // 重新加载一级通知列表
            initNoticeList();
        }
    }

    @Override
    public void onTabClick(int value, View view) {
        if (scrollLayout != null) {
            // The tab index is used directly as the page index.
            scrollLayout.scrollToPage(value);
        }
    }

    @Override
    public void tryAgainClickListener(View v) {
        // A single request refreshes both the reply and post pages, whichever page's retry was
        // tapped.
        loadNotify();
    }

}
