/*
 * Lists the comics of one category, fetched from the server 50 at a time. initViews reads the
 * category from the intent and requests page 0. onResponse appends the parsed comics to a shared
 * list, records the total page count and advances page. It then hands the list to the adapter on
 * the UI thread and sets the footer to state 1 while pages remain. Later pages come from onEdge or
 * a footer request click, which sets state 3 and requests the current page. Network or parse
 * errors show a retry view that requests the same page again.
 */
package jb.activity.mbook.business.comic;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.norrobex.BaseActivity;
import com.norrobex.listener.RequestClickListener;
import com.norrobex.net.HttpRequest;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.protocol.ProtocolType;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.ControlKey;
import com.norrobex.protocol.control.dataControl.JsonHelper;
import com.norrobex.util2.LogUtil;
import com.norrobex.view.ListViewBottom;
import com.norrobex.view.ListViewExt;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.TopView;

import java.util.ArrayList;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinHelper;
import jb.activity.mbook.utils.StatusBarUtil;
import jb.activity.mbook.utils.ThemeUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 漫画分类结果
 */

public class ComicCategoryResultActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        RequestClickListener, RequestListener, ListViewExt.OnEdgeListener {
    private TopView topView;
    private ListViewExt listView;
    private LoadingView loadingView;
    private NetFailShowView netFailView;
    private ListViewBottom footerView;
    private ComicRecommendAdapter adapter;
    /**
     * Holds the comics of every page loaded so far, in order. The same list is given to the
     * adapter, so its indexes match list positions in onItemClick.
     */
    private ArrayList<RecommendComic> comics = new ArrayList<>();

    private View maskView;
    public String categoryName;
    /**
     * Zero-based index of the next page to request. It grows only after a response parses, so a
     * failed request is retried with the same value.
     */
    public int page = 0;
    public int totalPages = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic_category_result);
        initViews();
        applySkin();

        // A status bar mask is applied with false here and with true in applyNightMode.
        maskView = new View(this);
        maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        StatusBarUtil.applyMask(this, maskView, false);
    }

    private void initViews() {
        topView = (TopView) findViewById(R.id.top_view);
        // The title from comic_name is shown only until the category name below replaces it.
        topView.setBacktTitle(getIntent().getStringExtra("comic_name"));
        topView.setBaseActivity(this);
        listView = (ListViewExt) findViewById(R.id.comic_category_result_lvs);
        loadingView = (LoadingView) findViewById(R.id.load_view);
        netFailView = (NetFailShowView) findViewById(R.id.net_fail);
        netFailView.setOnTryAgainClickListener(new NetFailShowView.TryAgainListener() {
            @Override
            public void tryAgainClickListener(View v) {
                netFailView.setVisibility(View.GONE);
                // Hides the failure view and requests the page that failed, because page was not
                // advanced.
                loadComics(categoryName);
            }
        });
        footerView = new ListViewBottom(this);

        // If the extra is missing or empty, loadComics sends nothing and the list stays empty.
        categoryName = getIntent().getStringExtra("comic_category_name");
        loadComics(categoryName);
        topView.setBacktTitle(categoryName);

        listView.addFooterView(footerView);
        listView.setOnEdgeListener(this);
        footerView.setState(0);
        footerView.setOnClickReuqest(this);
        listView.setOnItemClickListener(this);

        adapter = new ComicRecommendAdapter(this);
        listView.setAdapter(adapter);
        ThemeUtil.applyTopView(this, topView);
    }

    private void loadComics(String categoryName) {
        // With an empty category, no request goes out and the loading view is not shown.
        if (!TextUtils.isEmpty(categoryName)) {
            HttpRequest r = new HttpRequest();
            r.setMethod(HttpRequest.HttpMethod.GET);
            r.setCacheEnabled(false);
            r.setUrl("/v1/comic?");
            r.addParam("category", categoryName);
            // For example, the third request sends page=2&size=50.
            r.addParam("page", page);
            r.addParam("size", 50);
            r.setContentType("application/json;charset=utf-8");
            r.setProtocolType(ProtocolType.PROTOCOL_JSON_PARSRE);
            r.setListener(this);
            r.send();
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void showNetFailView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
                netFailView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void applySkin() {
        super.applySkin();
        topView.setSkin(SkinHelper.getTopBackground(this),SkinHelper.getTopTextColor(this));
    }

    @Override
    protected void applyNightMode() {
        super.applyNightMode();
        StatusBarUtil.applyMask(this, maskView, true);
    }

    @Override
    public void onResponse(ProtocolRequest protocolRequest, Control info) {
        // Responses that are not a ControlKey, or that have an empty body, change nothing here.
        if (info != null && info instanceof ControlKey) {
            ControlKey key = (ControlKey) info;
            String jiStr = key.getKey();
            LogUtil.log(getClass().getSimpleName(), "json : " + jiStr);
            if (!TextUtils.isEmpty(jiStr)) {
                try {
                    JSONObject jsonObject = new JSONObject(jiStr);
                    // getJSONObject and getJSONArray throw JSONException when "data" or "comics"
                    // is missing, which leads to the failure view.
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONArray arr = data.getJSONArray("comics");
                    if (arr != null && arr.length() > 0) {
                        for (int index = 0; index < arr.length(); index++) {
                            comics.add(new RecommendComic(arr.getJSONObject(index)));
                        }
                    }
                    totalPages = JsonHelper.getInt("totalpage", data);
                    // Example: the first response has totalpage 3, so page goes from 0 to 1 and,
                    // since 1 < 3, the footer is set to state 1.
                    page++;
                    // The runnable compares against nextPage, the incremented value captured here.
                    final int nextPage = page;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            adapter.setComics(comics);
                            adapter.notifyDataSetChanged();
                            loadingView.setVisibility(View.GONE);
                            // With totalpage 1, nextPage is 1 and the footer state is left
                            // unchanged.
                            if (nextPage < totalPages) {
                                footerView.setState(1);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse errors are shown the same way as network errors, so the user can
                    // retry.
                    showNetFailView();
                }
            }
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
        // Always reports not cancelled, so responses are always delivered to this activity.
        return false;
    }

    @Override
    public void onEdge(int paramInt) {
        // Forwards the list-edge event to the footer as if it had been clicked.
        footerView.onClick(footerView);
        // Drops the footer once page >= totalPages. For example, with totalPages 3 and page 3, 2 <
        // 3 holds and the footer is removed.
        if (Integer.valueOf(totalPages).intValue() - 1 < page) {
            listView.removeFooterView(footerView);
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onRequestClick(View view) {
        // Puts the footer in state 3, then requests the next page, whose index is already held in
        // page.
        footerView.setState(3);
        loadComics(categoryName);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(ComicCategoryResultActivity.this, ComicIntroduceActivity.class);
        // Positions index comics directly, since this list has no header view.
        intent.putExtra("comic_id", comics.get(i).getComicId());
        intent.putExtra("comic_name", comics.get(i).getComicName());
        startActivity(intent);
    }
}
