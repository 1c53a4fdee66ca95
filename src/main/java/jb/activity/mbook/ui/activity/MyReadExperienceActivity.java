/*
 * Shows a reader's reading statistics and profile: three formatted stat rows, a recent-reading
 * status line, an hourly curve chart, a name, a VIP badge and an avatar. onCreate first looks up
 * views and constructs ExperiencePresenterImpl with this activity. It then binds an empty
 * ReadStatistics as a placeholder, and only after that asks presenter for the experience data and
 * a sign-in presenter for user info. Results come back through the view callbacks showUserInfo,
 * showResult and showRemainingTime. Between onStart and onStop the activity holds an RxBus
 * subscription delivered on the main thread, and the exchange link opens RechargeActivity.
 */
package jb.activity.mbook.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import com.norrobex.BaseActivity;
import com.norrobex.protocol.control.dataControl.ReadStatistics;
import com.norrobex.protocol.data.UserInfo;
import com.norrobex.user2.UserInfoManager;
import com.norrobex.util2.AnimationUtil;
import com.norrobex.util2.DensityUtil;
import com.norrobex.util2.ImageLoader;
import com.norrobex.readExperience.CubicLineView;
import com.norrobex.recharge.RechargeActivity;
import com.norrobex.view.CircularImage;
import com.norrobex.view.TopView;

import jb.activity.mbook.R;
import jb.activity.mbook.business.image.CoverLoader;
import jb.activity.mbook.business.setting.skin.SkinHelper;
import jb.activity.mbook.cache.RxBus;
import jb.activity.mbook.mvp.ExperienceContract;
import jb.activity.mbook.mvp.ExperiencePresenterImpl;
import jb.activity.mbook.mvp.SignInPresenterImpl;
import jb.activity.mbook.utils.StatusBarUtil;

public class MyReadExperienceActivity extends BaseActivity<ExperienceContract.ExperienceContractPresenter> implements View.OnClickListener,
        ImageLoader.ImageLoadListener, ExperienceContract.ExperienceContractView {
    private TopView titleBar;
    private CircularImage avatar;
    private TextView displayNameText;
    private ImageView vipIcon;
    private TextView todayDurationText;
    private TextView totalDurationText;
    private TextView totalBookText;
    private TextView readStatusText;
    /**
     * After each showResult this holds a single CubicLineView, because showResult empties it
     * before adding the new chart.
     */
    private LinearLayout histogramLayout;
    private TextView statisticsText;
    private TextView exchangeGuliText;
    private ImageLoader manager = ImageLoader.getInstance();
    /**
     * Status-bar mask created in initViews and reused by applyNightMode; it is null until
     * initViews has run.
     */
    private View overlayView;
    /**
     * Reassigned in every onStart and cleared in onStop; it is null before the first onStart.
     */
    private CompositeDisposable subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_experience);
        initViews();
        // initPresenter must follow initViews, because initViews builds ExperiencePresenterImpl
        // before initPresenter calls presenter, and the view callbacks write into fields that
        // initViews sets.
        initPresenter();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new container is made on every start, and onStop disposes it through clear(), so each
        // start/stop pair gets its own.
        subscription = new CompositeDisposable();
        // share() lets one upstream bus subscription serve all downstream subscribers, and
        // observeOn below hands each event to the main thread so a handler may touch views.
        Flowable<Object> rxBusEvents = RxBus.getInstance().observe().share();
        subscription.add(rxBusEvents
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object object) throws Exception {
                        if (object instanceof ReadStatistics) {
                        }
                    }
                }));
    }

    @Override
    protected void onStop() {
        super.onStop();
        subscription.clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDetach();
    }


    @Override
    protected void applyNightMode() {
        super.applyNightMode();
        StatusBarUtil.applyMask(this, overlayView, true);
    }

    @Override
    protected void applySkin() {
        super.applySkin();
        titleBar.setSkin(SkinHelper.getTopBackground(this), SkinHelper.getTopTextColor(this));
    }

    private void initViews() {
        titleBar = (TopView) this.findViewById(R.id.topview);
        avatar = (CircularImage) this.findViewById(R.id.civ_avatar);
        displayNameText = (TextView) this.findViewById(R.id.tv_displayName);
        vipIcon = (ImageView) this.findViewById(R.id.iv_user_vip);
        todayDurationText = (TextView) this.findViewById(R.id.tv_stat_duration_today);
        totalDurationText = (TextView) this.findViewById(R.id.tv_stat_duration_total);
        totalBookText = (TextView) this.findViewById(R.id.tv_stat_book_total);
        readStatusText = (TextView) this.findViewById(R.id.tv_read_status);
        histogramLayout = (LinearLayout) this.findViewById(R.id.ll_histogram);
        statisticsText = (TextView) this.findViewById(R.id.tv_statistics);
        exchangeGuliText = (TextView) this.findViewById(R.id.tv_exchange_guli);
        // Only this text view gets the click listener, and onClick reacts only to its id.
        exchangeGuliText.setOnClickListener(this);

        titleBar.setBackTitleVisibility(View.GONE);
        titleBar.setBackIconVisibility(View.VISIBLE);
        titleBar.setSearchVisibility(View.GONE);
        titleBar.setSelcetorVisibility(View.GONE);
        titleBar.setCenterTitleVisibility(View.VISIBLE);
        titleBar.setCenterTitle(R.string.read_experience_title);
        titleBar.setBaseActivity(this);
        // The overlay starts untinted. applyNightMode later switches it on with the same view.
        overlayView = new View(this);
        overlayView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        StatusBarUtil.applyMask(this, overlayView, false);
        // initTheme runs before applySkin, which reads titleBar, assigned above, to set the bar's
        // background and text colour.
        initTheme();
        applySkin();

        new ExperiencePresenterImpl(this);
        // Binding a fresh ReadStatistics fills the three stat rows from its default values, so
        // they are formatted before the presenter's result arrives.
        bindStatistics(new ReadStatistics());
    }

    private void initPresenter() {
        SignInPresenterImpl mProfilePresenterImpl = new SignInPresenterImpl(null);
        mProfilePresenterImpl.loadUserInfo();
        presenter.requestExperience();
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, String uri) {
        if (avatar != null) {
            // The null check covers a callback arriving with no avatar view; the bitmap is faded
            // in rather than set directly.
            AnimationUtil.fadeIn(avatar, bitmap);
        }
    }

    @Override
    public boolean isCanceled() {
        // Returning false tells the loader never to treat this listener's load as cancelled.
        return false;
    }

    @Override
    public void showUserInfo(UserInfo info) {
        // The shown name is the user key from UserInfoManager, not a field of info; info itself
        // must be non-null because it is read without a check.
        displayNameText.setText(UserInfoManager.getInstance().getUserKey());
        // Only the value 1 counts as VIP; 0 or any other value gets the dark icon.
        if (info.getIsVipUser() == 1) {
            vipIcon.setBackgroundResource(R.drawable.icon_vip_light);
        } else {
            vipIcon.setBackgroundResource(R.drawable.icon_vip_dark);
        }
        CoverLoader.showCover(avatar, info.getImgSrc(), R.drawable.mb_head_default);
    }

    @Override
    public void showResult(final ReadStatistics statistics) {
        // All view updates are posted to the UI thread so this callback can be invoked from
        // another thread; a null result changes nothing.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (statistics != null) {
                    bindStatistics(statistics);
                    // getLoveTime must be non-null; an empty string shows the no-recent-reading
                    // message, and anything else is shown as it is.
                    if (statistics.getLoveTime().equals("")) {
                        readStatusText.setText(R.string.no_read_book_recently);
                    } else {
                        readStatusText.setText(statistics.getLoveTime());
                    }
                    CubicLineView clv = new CubicLineView(MyReadExperienceActivity.this);
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            DensityUtil.dip2px(MyReadExperienceActivity.this, 170.0F));
                    clv.setLayoutParams(params);
                    clv.setPoints(statistics.getHourValues());
                    clv.setPadding(0, 0, 0, 0);
                    clv.setLineColor(0xFF68A2FD);
                    clv.setVerticalLineColor(0xFF68A2FD);
                    // The fill uses the line's RGB with alpha 0x53 (83 of 255, about a third
                    // opaque), so the background drawable shows through the filled area.
                    clv.setFilledColor(0x5368A2FD);
                    clv.setAverageText(statistics.getAverageTime());
                    clv.setBackgroundResource(R.drawable.mb_read_experience_graph_bg);
                    // Each result replaces the old chart with a new one, so repeated calls leave a
                    // single chart.
                    histogramLayout.removeAllViews();
                    histogramLayout.addView(clv);
                }
            }
        });
    }

    @Override
    public void showRemainingTime(String remain) {
        if (!TextUtils.isEmpty(remain)) {
            statisticsText.setText(remain);
        } else {
            // Null or empty text hides the view with INVISIBLE, which keeps its space in the
            // layout.
            statisticsText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Formats the three counts into their string resources and colours parts of each result at
     * fixed character offsets.
     */
    private void bindStatistics(ReadStatistics statistics) {
        String today = String.valueOf(statistics.getTodayReadTime());
        String total = String.valueOf(statistics.getReadTime());
        String books = String.valueOf(statistics.getReadBook());

        String durationToday = getString(R.string.statistics_duration_today_format, today);
        String durationTotal = getString(R.string.statistics_duration_total_format, total);
        String totalBooks = getString(R.string.statistics_book_total_format, books);

        SpannableStringBuilder builder1 = new SpannableStringBuilder(durationToday);
        // The spans assume the number starts at index 5 of the formatted text: orange covers the
        // number and grey covers the next two characters. For today = 12 that is orange [5,7) and
        // grey [7,9).
        builder1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txt_orange)), 5, today.length() + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txt_gray_default)), today.length() + 5, today.length() + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder builder2 = new SpannableStringBuilder(durationTotal);
        builder2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txt_orange)), 5, total.length() + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txt_gray_default)), total.length() + 5, total.length() + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder builder3 = new SpannableStringBuilder(totalBooks);
        builder3.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txt_orange)), 5, books.length() + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The book row greys only one character after the number, so books = 3 gives orange [5,6)
        // and grey [6,7).
        builder3.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txt_gray_default)), books.length() + 5, books.length() + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        todayDurationText.setText(builder1);
        totalDurationText.setText(builder2);
        totalBookText.setText(builder3);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_exchange_guli:
                // Any other clicked id falls through and does nothing; this case opens
                // RechargeActivity with a fixed page address passed under its EXTRA_URL extra.
                Intent intent = new Intent();
                intent.setClass(this, RechargeActivity.class);
                intent.putExtra(RechargeActivity.EXTRA_URL, "http://books.example/front/webApp/activities/exchangebyread/index.html");
                startActivity(intent);
                break;
        }
    }
}
