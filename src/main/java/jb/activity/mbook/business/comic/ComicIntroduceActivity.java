package jb.activity.mbook.business.comic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.BaseActivity;
import com.norrobex.net.HttpRequest;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.protocol.ProtocolType;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.ControlKey;
import com.norrobex.util2.AnimationUtil;
import com.norrobex.util2.ImageLoader;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.TopView;
import com.norrobex.webView.X5WebViewActivity;

import java.util.ArrayList;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinHelper;
import jb.activity.mbook.utils.StatusBarUtil;
import jb.activity.mbook.utils.ThemeUtil;

/**
 * One comic: its cover, author, latest chapter and introduction (GET /v1/comic/{id}), a read
 * button that opens the first chapter, the comics recommended with it and its chapter catalog.
 * Started with the extras "comic_id" (String) and "comic_name".
 */
public class ComicIntroduceActivity extends BaseActivity implements RequestListener, View.OnClickListener,
        AdapterView.OnItemClickListener, NetFailShowView.TryAgainListener, ImageLoader.ImageLoadListener {

    private TopView topView;
    private View maskView;
    private ImageView coverView;
    private TextView nameView;
    private TextView authorView;
    private TextView latestView;
    private TextView introView;
    private Button readButton;
    private GridView recommendGrid;
    private ComicRecommendAdapter recommendAdapter;
    private ComicDirView dirView;
    private LoadingView loadingView;
    private NetFailShowView netFailView;

    private String comicId;
    private String comicName;
    private ComicDetail detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic_introduce);
        comicId = getIntent().getStringExtra("comic_id");
        comicName = getIntent().getStringExtra("comic_name");

        topView = (TopView) findViewById(R.id.top_view);
        ThemeUtil.applyTopView(this, topView);
        topView.setBacktTitle(comicName != null ? comicName : "");
        topView.setBaseActivity(this);
        coverView = (ImageView) findViewById(R.id.comic_cover);
        nameView = (TextView) findViewById(R.id.comic_name);
        authorView = (TextView) findViewById(R.id.comic_author);
        latestView = (TextView) findViewById(R.id.comic_lattest_chapter);
        introView = (TextView) findViewById(R.id.comic_introduction);
        readButton = (Button) findViewById(R.id.comic_read);
        readButton.setOnClickListener(this);
        readButton.setEnabled(false);
        recommendGrid = (GridView) findViewById(R.id.comic_recommend_grid);
        recommendAdapter = new ComicRecommendAdapter(this);
        recommendGrid.setAdapter(recommendAdapter);
        recommendGrid.setOnItemClickListener(this);
        dirView = (ComicDirView) findViewById(R.id.comic_dir_view);
        loadingView = (LoadingView) findViewById(R.id.comic_intro_loading);
        netFailView = (NetFailShowView) findViewById(R.id.comic_intro_net_fail);
        netFailView.setOnTryAgainClickListener(this);

        loadDetail();
        dirView.loadCatalog(comicId);
        initTheme();
        applySkin();
        maskView = new View(this);
        maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        StatusBarUtil.applyMask(this, maskView, false);
    }

    private void loadDetail() {
        if (TextUtils.isEmpty(comicId)) {
            netFailView.setVisibility(View.VISIBLE);
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        netFailView.setVisibility(View.GONE);
        HttpRequest r = new HttpRequest();
        r.setMethod(HttpRequest.HttpMethod.GET);
        r.setCacheEnabled(false);
        r.setUrl("/v1/comic/" + comicId + "?");
        r.setContentType("application/json;charset=utf-8");
        r.setProtocolType(ProtocolType.PROTOCOL_JSON_PARSRE);
        r.setListener(this);
        r.send();
    }

    private void showDetail(ComicDetail d) {
        loadingView.setVisibility(View.GONE);
        if (d.getComicName() == null) {
            netFailView.setVisibility(View.VISIBLE);
            return;
        }
        detail = d;
        topView.setBacktTitle(d.getComicName());
        nameView.setText(d.getComicName());
        authorView.setText(getString(R.string.comic_author, d.getAuthor() != null ? d.getAuthor() : ""));
        latestView.setText(getString(R.string.comic_latest_chapter, d.getLatestChapter() != null ? d.getLatestChapter() : ""));
        introView.setText(d.getIntroduction() != null ? d.getIntroduction() : "");
        readButton.setEnabled(!TextUtils.isEmpty(d.getFirstChapterUrl()));
        ArrayList<RecommendComic> recommends = d.getRecommendComics();
        recommendAdapter.setComics(recommends);
        recommendAdapter.notifyDataSetChanged();
        recommendGrid.setVisibility(recommends != null && !recommends.isEmpty() ? View.VISIBLE : View.GONE);
        if (!TextUtils.isEmpty(d.getComicCover())) {
            ImageLoader loader = ImageLoader.getInstance();
            Bitmap cached = loader.getCachedBitmap(d.getComicCover());
            if (cached != null) {
                coverView.setImageBitmap(cached);
            } else {
                loader.loadBitmap(AppConfig.imageCachePath, d.getComicCover(), this);
            }
        }
    }

    @Override
    public void onResponse(ProtocolRequest request, Control control) {
        if (control instanceof ControlKey) {
            final ComicDetail d = new ComicDetail(((ControlKey) control).getKey());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDetail(d);
                }
            });
        }
    }

    @Override
    public void onNetworkError(ProtocolRequest request) {
        showFailure();
    }

    @Override
    public void onError(ProtocolRequest request) {
        showFailure();
    }

    private void showFailure() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
                netFailView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onFinish(ProtocolRequest request) {
    }

    @Override
    public boolean isCanceled() {
        return isFinishing();
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, String url) {
        if (bitmap != null && detail != null && url != null && url.equals(detail.getComicCover())) {
            AnimationUtil.fadeIn(coverView, bitmap);
        }
    }

    @Override
    public void tryAgainClickListener(View view) {
        loadDetail();
    }

    @Override
    public void onClick(View v) {
        // Reading opens the first chapter's pages in the web page screen (type 1: a comic).
        if (v == readButton && detail != null && !TextUtils.isEmpty(detail.getFirstChapterUrl())) {
            Intent intent = new Intent(this, X5WebViewActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("comic_id", comicId);
            intent.putExtra("comic_name", detail.getComicName());
            intent.putExtra("url", detail.getFirstChapterUrl());
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RecommendComic comic = (RecommendComic) recommendAdapter.getItem(position);
        if (comic != null) {
            Intent intent = new Intent(this, ComicIntroduceActivity.class);
            intent.putExtra("comic_id", comic.getComicId());
            intent.putExtra("comic_name", comic.getComicName());
            startActivity(intent);
        }
    }

    @Override
    protected void applySkin() {
        super.applySkin();
        topView.setSkin(SkinHelper.getTopBackground(this), SkinHelper.getTopTextColor(this));
    }

    @Override
    protected void applyNightMode() {
        super.applyNightMode();
        StatusBarUtil.applyMask(this, maskView, true);
    }
}
