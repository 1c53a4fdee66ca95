/*
 * Shows the chapter catalog of one comic, 50 chapters per request. loadCatalog stores the comic id
 * and requests the current page. onResponse builds a ComicCatalog from the first page and shows
 * the latest-chapter header, and passes later pages to update. It then records the total pages,
 * advances page and refreshes the adapter. Every UI change is posted through the hosting
 * activity's runOnUiThread, so the posts happen only when the context is a BaseActivity. Tapping a
 * chapter row or the header opens X5WebViewActivity with that chapter's url.
 */
package jb.activity.mbook.business.comic;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norrobex.BaseActivity;
import com.norrobex.listener.RequestClickListener;
import com.norrobex.net.HttpRequest;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.protocol.ProtocolType;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.ControlKey;
import com.norrobex.view.ListViewBottom;
import com.norrobex.view.ListViewExt;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.webView.X5WebViewActivity;

import jb.activity.mbook.R;

public class ComicDirView extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener,
        RequestClickListener, RequestListener, ListViewExt.OnEdgeListener, NetFailShowView.TryAgainListener {
    /**
     * Null when the view was created with a context other than BaseActivity; the UI posts in this
     * class are then skipped.
     */
    private BaseActivity activity;
    private ViewGroup contentView;
    private ListViewExt listView;
    private ListViewBottom footerView;
    private View headerView;
    private LoadingView loadingView;
    private NetFailShowView netFailView;

    private ComicCatalog dirData;
    private ComicDirAdapter adapter;
    private String comicId;
    /**
     * Zero-based index of the next page. While it is 0, a response creates dirData rather than
     * extending it.
     */
    private int page = 0;
    private final int pageSize = 50;
    private int totalPages;

    public ComicDirView(Context context) {
        this(context, null);
    }

    public ComicDirView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ComicDirView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
        }
        initViews();
    }

    private void initViews() {
        contentView = (ViewGroup) inflate(getContext(), R.layout.page_comic_dir, null);
        listView = (ListViewExt) contentView.findViewById(R.id.comic_dir);
        // The header reuses the directory item layout and stays hidden until a latest chapter is
        // known. Because it is added as a header, every list position is shifted by one.
        headerView = inflate(getContext(), R.layout.mb_book_directory_listview_item_layout, null);
        headerView.setOnClickListener(this);
        footerView = new ListViewBottom(getContext());
        loadingView = (LoadingView) contentView.findViewById(R.id.load_view);
        netFailView = (NetFailShowView) contentView.findViewById(R.id.net_fail);
        adapter = new ComicDirAdapter(activity);

        listView.setOnItemClickListener(this);
        listView.addFooterView(footerView);
        listView.setOnEdgeListener(this);
        footerView.setState(0);
        footerView.setOnClickReuqest(this);
        headerView.setVisibility(View.GONE);
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
        netFailView.setOnTryAgainClickListener(this);
        addView(contentView);
    }

    public void loadCatalog(String comicId) {
        if (!TextUtils.isEmpty(comicId)) {
            // The id is kept for footer requests, retries and the intents that open chapters.
            this.comicId = comicId;
            HttpRequest r = new HttpRequest();
            r.setMethod(HttpRequest.HttpMethod.GET);
            r.setCacheEnabled(false);
            r.setUrl("/v1/comic/" + comicId + "/catalog?");
            r.setContentType("application/json;charset=utf-8");
            r.setProtocolType(ProtocolType.PROTOCOL_JSON_PARSRE);
            r.addParam("page", page);
            r.addParam("size", pageSize);
            r.setListener(this);
            r.send();
        }
    }

    public void showNetFailView() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.GONE);
                    netFailView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public void updateList() {
        if (activity != null) {
            // Computed before posting. For example, page 1 and totalPages 4 give true, so the
            // footer is set to state 1.
            final boolean pagesRemain = page < totalPages;
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (pagesRemain) {
                        footerView.setState(1);
                    }
                    loadingView.setVisibility(View.GONE);
                    // The adapter is handed the chapter list held by dirData after the latest
                    // merge.
                    adapter.setChapters(dirData.getChapters());
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    public void showLatestChapter() {
        // The header is shown only when the catalog names a latest chapter.
        if (dirData != null && dirData.getLatestChapter() != null) {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        headerView.setVisibility(View.VISIBLE);
                        ((TextView)headerView.findViewById(R.id.chaptername)).setText("最新更新 : "+dirData.getLatestChapter().getName());
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    @Override
    public void onResponse(ProtocolRequest protocolRequest, Control info) {
        if (info != null && info instanceof ControlKey) {
            ControlKey key = (ControlKey) info;
            String jiStr = key.getKey();
            // The first page builds the catalog; later pages are merged into it. After a failed
            // first request, the retry still has page 0 and builds the catalog again.
            if (page == 0) {
                dirData = new ComicCatalog(jiStr);
                showLatestChapter();
            } else {
                dirData.update(jiStr);
            }
            // The total page count is read from the catalog after each response, so it follows the
            // latest page returned.
            totalPages = Integer.valueOf(dirData.getTotalPages()).intValue();
            page++;
            updateList();
        }
    }

    @Override
    public void onNetworkError(ProtocolRequest protocolRequest) {
        showNetFailView();
    }

    @Override
    public void onError(ProtocolRequest protocolRequest) {
        showNetFailView();
    }

    @Override
    public void onFinish(ProtocolRequest protocolRequest) {

    }

    @Override
    public boolean isCanceled() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(activity, X5WebViewActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("comic_id", comicId);
        // position 0 is the header view
        intent.putExtra("url", dirData.getChapters().get(i - 1).getUrl());
        activity.startActivity(intent);
    }

    @Override
    public void onRequestClick(View view) {
        footerView.setState(3);
        loadCatalog(comicId);
    }

    @Override
    public void onEdge(int i) {
        footerView.onClick(footerView);
        // The null check covers edge events that arrive before the first response. The footer goes
        // once page >= total pages.
        if (dirData != null && Integer.valueOf(dirData.getTotalPages()).intValue() - 1 < page) {
            listView.removeFooterView(footerView);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the header uses this listener. It becomes visible only after showLatestChapter
        // found a latest chapter, which is the one this click opens.
        if (v == headerView) {
            Intent intent = new Intent(activity, X5WebViewActivity.class);
            intent.putExtra("comic_id", comicId);
            intent.putExtra("type", 1);
            intent.putExtra("url", dirData.getLatestChapter().getUrl());
            activity.startActivity(intent);
        }
    }


    @Override
    public void tryAgainClickListener(View view) {
        // Retries the page that failed, since page advances only in onResponse.
        netFailView.setVisibility(GONE);
        loadCatalog(comicId);
    }
}
