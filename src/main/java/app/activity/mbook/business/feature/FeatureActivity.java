/*
 * Shows a paged list of feature entries fetched from "/func/specialList". Each response is parsed
 * into FeatureListModel items that are appended to one growing list and handed to the adapter. A
 * footer view asks for the next page, either when tapped or when the list reaches an edge, until
 * the server reports its last page. Request errors show the full-screen retry view only while
 * nothing has loaded. Tapping an entry opens it in the web view screen if it has an href, or
 * otherwise opens FeatureDetailActivity with its id.
 */
package app.activity.mbook.business.feature;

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
import com.norrobex.view.ListViewBottom;
import com.norrobex.view.ListViewExt;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.NotRecordView;
import com.norrobex.view.TopView;
import com.norrobex.webView.X5WebViewActivity;

import java.util.ArrayList;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinHelper;
import jb.activity.mbook.utils.StatusBarUtil;
import jb.activity.mbook.utils.ThemeUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own listener for row taps, footer taps and HTTP callbacks, so every result
 * of a request comes back here through onResponse, onNetworkError or onError.
 */
public class FeatureActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        RequestClickListener, RequestListener {

    private ListViewExt listView;
    private TopView topView;
    private LoadingView loadingView;
    private NetFailShowView netFailView;
    private NotRecordView notRecordView;
    private ListViewBottom bottomView;
    private FeatureListAdapter adapter;

    /**
     * parseResponse copies these paging values from each response. Only currentPage and maxPage
     * take part in loadPage's decision whether another request goes out.
     */
    private int startIndex;
    private int endIndex;
    private int perPage;
    private int total;
    private int currentPage = 0;
    private int maxPage;
    /**
     * Holds the items from every page loaded so far. It stays null until the first response is
     * parsed, which is why the error handlers and onItemClick test for null.
     */
    private ArrayList<FeatureListModel> models;

    private View statusBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feature_list);

        initViews();
        // loadPage uses loadingView and bottomView, so initViews must run before it.
        loadPage();
        applySkin();

        // The same mask view is passed again by applyNightMode, which uses true instead of false.
        statusBarView = new View(this);
        statusBarView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        StatusBarUtil.applyMask(FeatureActivity.this, statusBarView, false);
    }

    @Override
    protected void applySkin() {
        super.applySkin();
        if (topView != null) {
            topView.setBackgroundDrawable(SkinHelper.getTopBackground(this));
        }
    }

    @Override
    protected void applyNightMode() {
        super.applyNightMode();
        StatusBarUtil.applyMask(FeatureActivity.this, statusBarView, true);
    }

    private void initViews() {
        listView = (ListViewExt) findViewById(R.id.list_view);
        topView = (TopView) findViewById(R.id.top_view);
        loadingView = (LoadingView) findViewById(R.id.load_view);
        netFailView = (NetFailShowView) findViewById(R.id.net_fail);
        notRecordView = (NotRecordView) findViewById(R.id.not_record);
        netFailView.setOnTryAgainClickListener(new NetFailShowView.TryAgainListener() {
            @Override
            public void tryAgainClickListener(View v) {
                // The failure view is hidden before the retry, and loadPage then shows the loading
                // view in its place.
                netFailView.setVisibility(View.GONE);
                loadPage();
            }
        });

        topView.setBaseActivity(this);
        topView.setBacktTitle("专题");

        bottomView = new ListViewBottom(this);
        // Footer state is 3 while a request is in flight, goes back to 1 after a success and
        // becomes 2 after a failure, as loadPage, refreshList and the error handlers set it.
        bottomView.setState(1);
        bottomView.setOnClickReuqest(this);
        bottomView.setVisibility(View.GONE);
        listView.addFooterView(bottomView);
        listView.setOnEdgeListener(new ListViewExt.OnEdgeListener() {
            @Override
            public void onEdge(int what) {
                // Reaching an edge fakes a tap on the footer, which has this activity registered
                // as its request listener, so scrolling and tapping lead to the same load. The
                // edge value is ignored.
                bottomView.onClick(bottomView);
            }
        });

        adapter = new FeatureListAdapter(FeatureActivity.this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        ThemeUtil.applyTopView(this, topView);
    }

    private void loadPage() {
        // Stops once the last page is in: with maxPage 5 and currentPage 5, the footer is removed
        // and nothing is sent. Because currentPage starts at 0, the first call always sends a
        // request, even though maxPage is also 0 then.
        if (currentPage > 0 && currentPage == maxPage) {
            listView.removeFooterView(bottomView);
        } else {
            loadingView.setVisibility(View.VISIBLE);
            bottomView.setState(3);

            HttpRequest httpRequest = new HttpRequest();
            httpRequest.setMethod(HttpRequest.HttpMethod.GET);
            httpRequest.setContentType("application/json;charset=utf-8");
            httpRequest.setProtocolType(ProtocolType.PROTOCOL_JSON_PARSRE);
            httpRequest.setUrl("/func/specialList?");
            // The first request sends page 0. After that it sends the page the server last
            // reported plus one, so currentPage 2 sends page 3.
            int page = currentPage;
            if (currentPage != 0) {
                page += 1;
            }
            httpRequest.addParam("page", page);
            // The callbacks below each move their work onto the UI thread with runOnUiThread
            // before touching views.
            httpRequest.setListener(this);
            httpRequest.send();
        }
    }

    /**
     * Overwrites the paging fields and appends the data items to models, so pages accumulate
     * instead of replacing each other. An empty result is ignored. On a parse failure the
     * exception is printed, and the items appended so far stay in the list.
     */
    private void parseResponse(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jObj = new JSONObject(result);

                startIndex = JsonHelper.getInt("start", jObj);
                endIndex = JsonHelper.getInt("end", jObj);
                perPage = JsonHelper.getInt("perPage", jObj);
                total = JsonHelper.getInt("total", jObj);
                currentPage = JsonHelper.getInt("page", jObj);
                maxPage = JsonHelper.getInt("maxPage", jObj);

                if (models == null) {
                    models = new ArrayList<FeatureListModel>();
                }

                // org.json's getJSONArray throws when "data" is absent, which lands in the catch
                // after the paging fields have already been updated.
                JSONArray jArray = jObj.getJSONArray("data");
                if (jArray != null && jArray.length() > 0) {
                    //遍历添加数据
                    FeatureListModel model;
                    for (int i = 0; i < jArray.length(); i++) {
                        model = new FeatureListModel(jArray.getJSONObject(i));
                        models.add(model);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gives the adapter the whole accumulated list and returns the views to the loaded state. It
     * posts to the UI thread itself, so it can be called from any thread.
     */
    public void refreshList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setFeatures(models);
                adapter.notifyDataSetChanged();

                loadingView.setVisibility(View.GONE);
                bottomView.setVisibility(View.VISIBLE);
                bottomView.setState(1);
                netFailView.setVisibility(View.GONE);
                notRecordView.setVisibility(View.GONE);

            }
        });
    }

    @Override
    public void onRequestClick(View view) {
        loadPage();
    }

    @Override
    public void onResponse(ProtocolRequest protocolRequest, Control control) {
        // Only a ControlKey carries the response text. Any other control is ignored, and the
        // loading view stays visible.
        if (control != null && control instanceof ControlKey) {
            final String json = ((ControlKey) control).getKey();
            // The adapter's list changes on the UI thread, with its notification.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    parseResponse(json);
                    refreshList();
                }
            });
        }
    }

    @Override
    public void onNetworkError(ProtocolRequest protocolRequest) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
                // A failed later page keeps the rows already shown and only puts the footer into
                // its failure state. The full-screen retry view appears only when nothing has
                // loaded yet.
                if (models == null || models.size() == 0) {
                    netFailView.setVisibility(View.VISIBLE);
                }
                bottomView.setState(2);
                notRecordView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onError(ProtocolRequest protocolRequest) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
                if (models == null || models.size() == 0) {
                    netFailView.setVisibility(View.VISIBLE);
                }
                bottomView.setState(2);
                notRecordView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onFinish(ProtocolRequest protocolRequest) {

    }

    @Override
    public boolean isCanceled() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A list position indexes models directly, because this list has a footer but no header.
        // Type 3 is passed to the web view screen along with the href.
        if (models != null) {
            if (TextUtils.isEmpty(models.get(position).getHref())) {
                Intent featuresIntent = new Intent(FeatureActivity.this,
                        FeatureDetailActivity.class);
                featuresIntent.putExtra("featureId", models.get(position).getId());
                startActivity(featuresIntent);
            } else {
                Intent intent = new Intent(FeatureActivity.this, X5WebViewActivity.class);
                intent.putExtra("type", 3);
                intent.putExtra("url", models.get(position).getHref());
                startActivity(intent);
            }
        }
    }
}
