/*
 * Shows one feature: it reads the feature id from the launching intent, requests "/func/special"
 * with it, and parses the reply into a FeatureListModel for the header and a FeatureDetailModel
 * list of books. After a successful parse, addHeader inflates and fills the header, and only then
 * is the adapter attached, so the header takes list position 0. The summary switches between two
 * lines and its full length on tap, tracked by the expanded flag. Tapping a book builds a BookInfo
 * and opens BookIntroductionActivity. Every kind of failure shows the retry view, whose tap
 * requests the feature again.
 */
package app.activity.mbook.business.feature;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.BaseActivity;
import com.norrobex.introduction.BookIntroductionActivity;
import com.norrobex.net.HttpRequest;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.protocol.ProtocolType;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.ControlKey;
import com.norrobex.protocol.data.BookInfo;
import com.norrobex.util2.ImageLoader;
import com.norrobex.util2.LogUtil;
import com.norrobex.view.ListViewExt;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.NotRecordView;
import com.norrobex.view.TopView;

import java.util.ArrayList;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinHelper;
import jb.activity.mbook.utils.StatusBarUtil;
import jb.activity.mbook.utils.ThemeUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own listener for summary taps, row taps, request callbacks, image loads and
 * retry taps.
 */
public class FeatureDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, RequestListener, ImageLoader.ImageLoadListener, NetFailShowView.TryAgainListener {

    private ListViewExt listView;
    private FeatureDetailAdapter bookAdapter;
    private TopView topView;
    private LoadingView loadingView;
    private NetFailShowView netFailView;
    private NotRecordView notRecordView;

    //feature HeaderView
    private ImageView featureImage;
    /**
     * addHeader assigns these header views after a response has been parsed. onClick and
     * onImageLoaded only reach them after that.
     */
    private TextView summaryView;
    private ImageView expandArrow;

    //数据model
    private int featureId;
    private FeatureListModel feature;
    /**
     * Each parsed response replaces this with a fresh list. onItemClick indexes it with an offset
     * for the header.
     */
    private ArrayList<FeatureDetailModel> books;

    //展开显示简介
    private boolean expanded = false;

    private ImageLoader imageLoader;
    private View statusBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the list screen's layout, which provides the list, top bar, loading, failure and
        // empty views this screen needs.
        setContentView(R.layout.activity_feature_list);

        initViews();
        loadDetail();
        applySkin();

        statusBarView = new View(this);
        statusBarView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        StatusBarUtil.applyMask(FeatureDetailActivity.this, statusBarView, false);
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
        StatusBarUtil.applyMask(FeatureDetailActivity.this, statusBarView, true);
    }

    private void initViews() {
        // A missing extra gives 0, and loadDetail then sends nothing, so the loading view stays
        // up.
        featureId = getIntent().getIntExtra("featureId", 0);

        listView = (ListViewExt) findViewById(R.id.list_view);
        topView = (TopView) findViewById(R.id.top_view);
        loadingView = (LoadingView) findViewById(R.id.load_view);
        netFailView = (NetFailShowView) findViewById(R.id.net_fail);
        notRecordView = (NotRecordView) findViewById(R.id.not_record);

        netFailView.setOnTryAgainClickListener(this);

        // The divider height is in pixels.
        listView.setDividerHeight(20);
        listView.setBackgroundColor(getResources().getColor(R.color.white));
        listView.setOnItemClickListener(this);

        // The adapter is created here but attached in onResponse, after addHeader has added the
        // header.
        bookAdapter = new FeatureDetailAdapter(FeatureDetailActivity.this);
        topView.setBaseActivity(this);

        ThemeUtil.applyTopView(this, topView);

        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Inflates a fresh header and fills it from feature. The header is added to the list only when
     * feature is set.
     */
    private void addHeader() {
        View headerView = getLayoutInflater().inflate(R.layout.layout_feature_detail_header, null);
        featureImage = (ImageView) headerView.findViewById(R.id.feature_img);
        summaryView = (TextView) headerView.findViewById(R.id.feature_summary);
        expandArrow = (ImageView) headerView.findViewById(R.id.expand_arrow);

        if (feature != null) {
            //title
            topView.setBacktTitle(feature.getTitle());

            //image
            if (!TextUtils.isEmpty(feature.getBigImg())) {
                // Tries the memory cache first, then loadBitmap with this activity as listener. A
                // non-null return is shown at once; otherwise onImageLoaded sets the picture when
                // it arrives.
                Bitmap bitmap = imageLoader.getCachedBitmap(feature.getBigImg());
                if (bitmap != null) {
                    featureImage.setImageBitmap(bitmap);
                } else {
                    bitmap = imageLoader.loadBitmap(AppConfig.imageCachePath,
                            feature.getBigImg(), this);
                    if (bitmap != null) {
                        featureImage.setImageBitmap(bitmap);
                    }
                }
            }

            // The work is deferred with post because the freshly inflated view has not been laid
            // out yet. Its getWidth would return 0 now, and so would measureMaxLines.
            summaryView.post(new Runnable() {
                @Override
                public void run() {
                    int maxLines = measureMaxLines(summaryView);

                    // A summary shorter than twice the figure is shown whole, with no arrow and no
                    // tap. A longer one is cut to two lines and gets the down arrow. For example,
                    // a 600 px wide view with 30 px text gives 20, so a 39-character summary shows
                    // in full and a 40-character one collapses.
                    if (feature.getSummary().length() < maxLines * 2) {//小于2行
                        summaryView.setClickable(false);
                        summaryView.setMaxLines(Integer.MAX_VALUE);
                        expandArrow.setVisibility(View.GONE);
                    } else {
                        summaryView.setClickable(true);
                        summaryView.setMaxLines(2);
                        expandArrow.setImageDrawable(getResources().getDrawable(R.drawable.bg_expand_down));
                        expandArrow.setVisibility(View.VISIBLE);
                    }

                    summaryView.setText(feature.getSummary());
                }
            });
            // The listener is set before the posted runnable runs. setOnClickListener makes the
            // view clickable, so the runnable's later setClickable(false) is what leaves short
            // summaries untappable.
            summaryView.setOnClickListener(this);

            // The header takes position 0 of the list, which onItemClick relies on.
            listView.addHeaderView(headerView);
        }
    }

    /**
     * Returns the view's pixel width divided by its text size in pixels, truncated, or 0 for a
     * null view. Before layout the width is 0, so the result is 0 too.
     */
    public int measureMaxLines(TextView textView) {
        if (textView == null) {
            return 0;
        }
        return (int) (textView.getWidth() / textView.getTextSize());
    }

    private void loadDetail() {
        loadingView.setVisibility(View.VISIBLE);

        // An id of 0 means none was passed. In that case the loading view is shown but no request
        // goes out.
        if (featureId != 0) {
            HttpRequest request = new HttpRequest();
            request.setMethod(HttpRequest.HttpMethod.GET);
            request.setContentType("application/json;charset=utf-8");
            request.setProtocolType(ProtocolType.PROTOCOL_JSON_PARSRE);
            request.setUrl("/func/special?");
            request.addParam("id", featureId);
            LogUtil.log("Feature", "url : " + request.getUrl());
            request.setListener(this);
            request.send();

        }
    }

    /**
     * Switches to the retry view from any thread. It is used for network errors, server errors and
     * unparsable replies.
     */
    private void showFailure() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
                netFailView.setVisibility(View.VISIBLE);
                notRecordView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onResponse(ProtocolRequest protocolRequest, Control control) {
        // feature is assigned before books, so books being set here means feature was parsed too.
        // If the "books" array is missing or the response is malformed, the failure view is shown.
        if (control != null && control instanceof ControlKey) {
            String result = ((ControlKey) control).getKey();
            LogUtil.log(getClass().getSimpleName(), "json : " + result);

            try {
                JSONObject jObj = new JSONObject(result);
                if (jObj != null) {
                    // The feature's own fields come from the top-level object, and its books are
                    // nested under "books".
                    feature = new FeatureListModel(jObj);

                    JSONArray jArray = jObj.getJSONArray("books");
                    if (jArray != null) {
                        books = new ArrayList<FeatureDetailModel>();
                        for (int i = 0; i < jArray.length(); i++) {
                            books.add(new FeatureDetailModel(jArray.getJSONObject(i)));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                showFailure();
                return;
            }

            if (books != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // addHeader runs before setAdapter, so the header is in place when the
                        // list is first filled.
                        addHeader();

                        bookAdapter.setItems(books);
                        listView.setAdapter(bookAdapter);
                        loadingView.setVisibility(View.GONE);
                        netFailView.setVisibility(View.GONE);
                        notRecordView.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    @Override
    public void onNetworkError(ProtocolRequest protocolRequest) {
        showFailure();
    }

    @Override
    public void onError(ProtocolRequest protocolRequest) {
        showFailure();
    }

    @Override
    public void onFinish(ProtocolRequest protocolRequest) {

    }

    @Override
    public boolean isCanceled() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only summary taps act here. Expanding lifts the line limit and shows the up arrow;
        // collapsing returns to two lines and the down arrow.
        if (v == summaryView) {
            if (expanded) {//收起
                expanded = false;
                summaryView.setMaxLines(2);
                expandArrow.setImageDrawable(getResources().getDrawable(R.drawable.bg_expand_down));
                expandArrow.setVisibility(View.VISIBLE);
            } else {//展开
                expanded = true;
                summaryView.setMaxLines(Integer.MAX_VALUE);
                expandArrow.setImageDrawable(getResources().getDrawable(R.drawable.bg_expand_up));
                expandArrow.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void tryAgainClickListener(View view) {
        // Sends the same request again with the stored featureId.
        loadDetail();
    }

    /**
     * Sets the asynchronously loaded bitmap to the feature image.
     *
     * @param foundBitmap
     * @param url
     */
    @Override
    public void onImageLoaded(Bitmap foundBitmap, String url) {
        // A null bitmap leaves the image as it was. The url is not checked, because the only image
        // loaded with this listener is the big feature image.
        if (foundBitmap != null) {
            featureImage.setImageBitmap(foundBitmap);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header, so list position n maps to books index n - 1. A tap on
        // position 3, for example, opens the third book.
        if (position != 0) {
            int tempPos = (position - 1);//由于添加了HeaderView
            BookInfo bookInfo = new BookInfo();
            bookInfo.setBookId(books.get(tempPos).getBookId());
            bookInfo.setBookName(books.get(tempPos).getBookName());
            bookInfo.setAllPrice(books.get(tempPos).getAllPrice());
            bookInfo.setAuthor(books.get(tempPos).getAuthor());
            bookInfo.setIsFree(books.get(tempPos).getIsFree());
            // The feature list carries no purchase state (isvip is the VIP flag, not a purchase),
            // so the book goes as not bought; the introduction page asks the server.
            bookInfo.setIsBuy(0);
            bookInfo.setDetail(books.get(tempPos).getDetail());

            Intent intent = new Intent(FeatureDetailActivity.this, BookIntroductionActivity.class);
            // If BookIntroductionActivity is already in the task, CLEAR_TOP closes the activities
            // above it and brings it to the front instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("BOOKINFO_KEY", bookInfo);
            intent.putExtra("bookid", bookInfo.getBookId());
            startActivity(intent);
        }
    }
}
