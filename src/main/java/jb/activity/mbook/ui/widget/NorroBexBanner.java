/*
 * Shows a list of recommendations as a looping, paged banner in a custom ViewPager, with sign-in
 * entries drawn from their own layout. setData stores the list and calls reloadData, which filters
 * and reorders the entries on a computation thread. Back on the main thread, buildPageViews
 * expands the entries into pages with wrap-around copies, and updateAdapter installs a fresh
 * BannerPagerAdapter whose finishUpdate jumps from the edge copies to the matching inner page
 * without animation, so swiping seems endless. Images arrive through onImageLoaded, matched to
 * pages by the URL kept as each ImageView's tag, and an optional 5-second timer advances pages and
 * pauses while a finger is down.
 */
package jb.activity.mbook.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.norrobex.AppConfig;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.sign.SignActivity;
import com.norrobex.util2.DensityUtil;
import com.norrobex.util2.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jb.activity.mbook.R;
import jb.activity.mbook.utils.log.AppLogger;

public class NorroBexBanner extends FrameLayout implements ImageLoader.ImageLoadListener {

    View rootView;
    private NorroBexViewPager viewPager;
    private BannerPagerAdapter adapter;
    /**
     * Shared loader; this banner registers itself as the listener for bitmaps that miss the cache.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private boolean autoPlay = false;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Number of entries kept after filtering; page count, wrap-around jumps and the timer cycle
     * are all derived from it, and it must be above zero before getRealPosition is called.
     */
    private int realCount = 0;
    /**
     * Page the auto-play timer advances from; it is reset to 1 on every adapter rebuild and only
     * the timer changes it afterwards, so manual swipes do not move it.
     */
    private int currentItem = 0;
    private Disposable timerDisposable;
    /**
     * Pages built by buildPageViews; onImageLoaded scans this list for ImageViews to fill.
     */
    private List<View> pageViews;
    /**
     * Holds the raw list from setData until filtering replaces it with the kept entries; page tags
     * and click indices point into the filtered list.
     */
    private List<RecInfo> recInfos;
    /**
     * Most recent sign-in view from createSignBanner; buildPageViews adds it to the pages right
     * after creating it.
     */
    private View signViewFirst;
    private View signViewSecond;
    private int screenWidth = 0;
    private int paddingSmall = 0;
    private int paddingLarge = 0;
    private OnBannerItemClickListener itemClickListener;

    public NorroBexBanner(Context context) {
        this(context, null);
    }

    public NorroBexBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        initViews();
    }

    private void initViews() {
        // With attachToRoot true, inflate returns this banner itself, so rootView is this view and
        // the pager is found among the inflated children.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_shelf_banner, this, true);
        viewPager = (NorroBexViewPager) rootView.findViewById(R.id.gg_viewpager);
        viewPager.setPageTransformer(true, new PageZoomTransformer());
        // Keeps up to five pages on each side of the current one instantiated.
        viewPager.setOffscreenPageLimit(5);

        pageViews = new ArrayList<>();
        recInfos = new ArrayList<>();

        screenWidth = DensityUtil.getScreenWidth(context);
        paddingSmall = DensityUtil.dip2px(context, 40.0F);
        paddingLarge = DensityUtil.dip2px(context, 60.0F);
    }

    /**
     * Builds two identical sign-in views, each showing the entry's signed and not-signed counts
     * and opening SignActivity on tap; the pair replaces whatever setSignViews held before.
     */
    private void createSignBanner(RecInfo recInfo) {
        View view1 = inflater.inflate(R.layout.layout_banner_sign, null);
        View view2 = inflater.inflate(R.layout.layout_banner_sign, null);
        TextView signedDot1 = (TextView) view1.findViewById(R.id.tv_signed);
        TextView signedDot2 = (TextView) view2.findViewById(R.id.tv_signed);
        TextView noSignedDot1 = (TextView) view1.findViewById(R.id.tv_nosigned);
        TextView noSignedDot2 = (TextView) view2.findViewById(R.id.tv_nosigned);
        signedDot1.setText(String.valueOf(recInfo.getSigned()));
        signedDot2.setText(String.valueOf(recInfo.getSigned()));
        noSignedDot1.setText(String.valueOf(recInfo.getNoSign()));
        noSignedDot2.setText(String.valueOf(recInfo.getNoSign()));
        view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLogger.debug("CustomView Onclick>>>>1");
                Intent intent = new Intent(context, SignActivity.class);
                context.startActivity(intent);
            }
        });
        view2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLogger.debug("CustomView Onclick>>>>2");
                Intent intent = new Intent(context, SignActivity.class);
                context.startActivity(intent);
            }
        });
        setSignViews(view1, view2);
    }

    public void setSignViews(View view1, View view2) {
        signViewFirst = view1;
        signViewSecond = view2;
    }

    public View getViewPager() {
        return viewPager;
    }

    /**
     * Reloads only when the new list's length differs from the stored one, so a list of equal
     * length with different entries is ignored. Since recInfos later holds only the filtered
     * entries, passing the same 5-entry list twice after one entry was dropped compares 5 with 4
     * and reloads again. The casts require the pager's parent to be a LinearLayout; an empty list
     * leaves the margins unchanged.
     */
    public void setData(                  List<RecInfo> list) {
        if (recInfos.size() != list.size()) {
            recInfos.clear();
            // Both sign-in views are dropped (the first was never cleared; the second was cleared twice).
            signViewFirst = null;
            signViewSecond = null;
            recInfos.addAll(list);

            // 只有一张时不留边距，多张时两侧留出边距
            if (recInfos.size() == 1) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
                viewPager.setLayoutParams(params);
            } else if (recInfos.size() > 1) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
                int margin = DensityUtil.dip2px(context, 30.0F);
                params.setMargins(margin, 0, margin, 0);
                viewPager.setLayoutParams(params);
            }
            reloadData();
        }
    }

    /**
     * Works on a copy of recInfos so the background step reads its own list. Type-101 entries move
     * to the front, each inserted at index 0, so several of them end up in reverse order; other
     * entries are kept only with a non-empty image source. For example [A with image, B without, S
     * of type 101] becomes [S, A].
     */
    private void loadRecommendations() {
        final List<RecInfo> source = new ArrayList<>(recInfos);
        Observable.create(new ObservableOnSubscribe<List<RecInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<RecInfo>> emitter) throws Exception {
                // 过滤掉没有图片的推荐，签到项放到最前面
                List<RecInfo> tempTotal = new ArrayList<>();
                List<RecInfo> tempRealByType = new ArrayList<>();
                tempTotal.addAll(source);
                for (RecInfo temp : tempTotal) {
                    if (!TextUtils.isEmpty(temp.getImgSrc())
                            && temp.getRType() != 101) {
                        tempRealByType.add(temp);
                    } else {
                        if (temp.getRType() == 101) {
                            createSignBanner(temp);
                            tempRealByType.add(0, temp);
                        }
                    }
                }
                emitter.onNext(tempRealByType);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.computation()) // 在子线程里面做数据处理
                .observeOn(AndroidSchedulers.mainThread()) // 在主线程里面回调
                .subscribe(new Consumer<List<RecInfo>>() {
                    @Override
                    public void accept(List<RecInfo> recInfoList) throws Exception {
                        // Replacing recInfos here makes page tags and click indices refer to the
                        // filtered list.
                        if(recInfoList != null) {
                            // 保存好实际广告的数量
                            recInfos.clear();
                            recInfos.addAll(recInfoList);
                            realCount = recInfoList.size();
                        }
                        // Pages must be built before the adapter, because the adapter copies
                        // pageViews when it is created.
                        buildPageViews();
                        // 更新Pager
                        updateAdapter();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        AppLogger.debug(throwable.getMessage());
                    }
                });
    }

    /**
     * For more than one entry the loop makes 2·realCount+2 pages: page 0 repeats the last entry,
     * page realCount+1 repeats the first, and the rest follow getRealPosition(i-1). With 3 entries
     * the pages carry entries 2,0,1,2,0,1,2,0, so pages 1 and 4, and pages 3 and 6, show the same
     * entry, which finishUpdate relies on. Zero entries give no pages.
     */
    private void buildPageViews() {
        pageViews.clear(); // 每次加载都必须清除原来pageViews里面的item

        // 如果只有一张图，就不需要首尾各加一张图了
        for (int i = 0; i <= realCount * 2 + 1
                && realCount != 0; i++) {
            int index = i;
            RecInfo recInfo;
            if (i == 0) {
                index = getRealPosition(realCount - 1);
                recInfo = recInfos.get(index);
            } else if (i == realCount + 1) {
                // 第 realCount+1 张用第一张的数据
                index = getRealPosition(0);
                recInfo = recInfos.get(0);
            } else {
                index = getRealPosition(i - 1);
                recInfo = recInfos.get(index);
            }

            if (recInfo.getRType() == 101) {
                // 签到项
                createSignBanner(recInfo);
                signViewFirst.setTag(index);
                pageViews.add(signViewFirst);
                AppLogger.debug("setViewData banner item index>>>>" + index);
            } else {
                AppLogger.debug("setViewData normal item index>>>>" + index);
                View item = inflater.inflate(R.layout.item_viewpager_image, null);
                // The item's tag is the entry index read by the click handler; the ImageView's tag
                // is the image URL that onImageLoaded matches against.
                item.setTag(index);
                ImageView iv = (ImageView) item.findViewById(R.id.iv);
                iv.setTag(recInfo.getImgSrc());
                // Only entries whose getAnime() is 1 get a bitmap here; the others keep whatever
                // the item layout shows.
                if (recInfo.getAnime() == 1) {
                    //从缓存中获取图片
                    Bitmap cacheBitmap = imageLoader.getCachedBitmap(recInfo.getImgSrc());
                    if (cacheBitmap != null) {
                        iv.setImageBitmap(cacheBitmap);
                    } else {
                        //异步加载图片
                        imageLoader.loadBitmap(AppConfig.imageCachePath,
                                recInfo.getImgSrc(), this);
                    }
                }
                pageViews.add(item);
            }
            // 如果只有一张，不监听滑动了，所以不需要创建首尾两张图
            if(realCount == 1) {
                break;
            }
        }
    }


    /**
     * Starts the timer at page 1, the first inner page, and binds a new adapter over a copy of
     * pageViews; swiping is enabled only when more than one entry remains.
     */
    public void updateAdapter() {
        currentItem = 1;
        adapter = new BannerPagerAdapter(pageViews);
        adapter.bind(viewPager);

        // 如果只有一张广告图，就不允许ViewPager滑动了
        if (realCount > 1) {
            viewPager.setScrollable(true);
        } else {
            viewPager.setScrollable(false);
        }

        if (autoPlay) {
            startAutoPlay();
        }
    }

    public void reloadData() {
        loadRecommendations();
    }

    /**
     * Disposes the running timer, if any; startAutoPlay subscribes a new one.
     */
    public void stopAutoPlay() {
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
    }

    private void startAutoPlay() {
        // 每5秒切换到下一页，回调在主线程执行；广告不足两张或未开启自动播放时不切换
        timerDisposable = Observable.interval(5L, 5L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (realCount > 1 && autoPlay) {
                            AppLogger.debug("Observable mCurrentItem before>>>>" + currentItem);
                            // Cycles through pages 1 to realCount+1: with 3 entries it goes
                            // 1,2,3,4, then (4 % 4) + 1 = 1.
                            currentItem = (currentItem % (realCount + 1)) + 1;
                            AppLogger.debug("Observable mCurrentItem after>>>>" + currentItem);
                            // The wrap back to page 1 is instant; forward steps animate.
                            if (currentItem == 1) {
                                viewPager.setCurrentItem(currentItem, false);
                            } else {
                                viewPager.setCurrentItem(currentItem, true);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        AppLogger.debug(throwable.getMessage());
                    }
                });
    }


    /**
     * Holds its own copy of the pages, so clearing pageViews in a later buildPageViews does not
     * change the count of an adapter already bound.
     */
    class BannerPagerAdapter extends PagerAdapter {

        private ArrayList<View> pageViews = new ArrayList<View>();
        private NorroBexViewPager viewPager;

        BannerPagerAdapter(List<View> pageViews) {
            this.pageViews.addAll(pageViews);
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }


        /**
         * Opens on page 1, because page 0 is the leading copy of the last entry.
         */
        public void bind(NorroBexViewPager viewPager) {
            this.viewPager = viewPager;
            this.viewPager.setAdapter(this);
            this.viewPager.getAdapter().notifyDataSetChanged();
            this.viewPager.setCurrentItem(1);
            this.viewPager.setFocusable(true);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            int position = viewPager.getCurrentItem();
            if (position == getCount() - 2) {
                // 滑到倒数第二页时，无动画地跳回前面对应的页
                position -= realCount;
                if (position >= 0) {
                    viewPager.setCurrentItem(position, false);
                }
            } else if (position == 1) { // 滑到第二页时，无动画地跳到后面对应的页
                position += realCount;
                if (position < getCount()) {
                    viewPager.setCurrentItem(position, false);
                }
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Pages are prebuilt, so this only attaches the stored view; the indexOfChild check
            // avoids adding a view that already has this parent, which would throw.
            View view = pageViews.get(position);
            if (null == view) {
                return null;
            }

            if (container.indexOfChild(view) == -1) {
                container.addView(view);
            }

            // When a listener is set, this handler replaces any click handler set earlier on the
            // view, including the SignActivity one on sign pages.
            if (itemClickListener != null) {
                final View clickedView = view;
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickedView.getTag() != null) {
                            int index = (int) clickedView.getTag();
                            // Guards against a tag from an older, longer list after recInfos has
                            // shrunk.
                            if (index < recInfos.size()) {
                                // 轮播number与recommendation的对应关系
                                AppLogger.debug("instantiateItem click item index>>>>" + index);
                                AppLogger.debug("instantiateItem click item>>>>" + recInfos.get(index).toString());
                                itemClickListener.onItemClick(index, recInfos.get(index));
                            }
                        }
                    }
                });
            }
            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in the adapter's list and instantiateItem attaches
            // it again.
            container.removeView((View) object);
        }
    }

    /**
     * Maps any position into 0..realCount-1 and corrects Java's negative remainder: with realCount
     * 3, -1 gives 2 and 5 gives 2. A realCount of 0 would divide by zero.
     */
    public int getRealPosition(int position) {
        int real = position % realCount;
        return real < 0 ? real + realCount : real;
    }

    /**
     * With auto-play on, a finger down stops the timer and lifting or cancelling starts it again,
     * so the banner does not advance mid-drag; the event is passed on in every case.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (autoPlay) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    startAutoPlay();
                    break;
                case MotionEvent.ACTION_DOWN:
                    stopAutoPlay();
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onImageLoaded(final Bitmap bitmap, String url) {
        Observable.create(new ObservableOnSubscribe<ImageView>() {
            @Override
            public void subscribe(ObservableEmitter<ImageView> emitter) throws Exception {
                for (View pagerView : pageViews) {
                    View item = pagerView.findViewById(R.id.iv);
                    if (item != null && item instanceof ImageView) {
                        Object tag = item.getTag();
                        if (tag != null && tag instanceof String) {
                            String cacheKey = (String) tag;
                            if (url.equals(cacheKey)) {
                                emitter.onNext((ImageView) item);
                            }
                        }
                    }
                }
                emitter.onComplete();
            }
        })
                .subscribeOn(AndroidSchedulers.mainThread()) // 在主线程里面遍历页面
                .observeOn(AndroidSchedulers.mainThread()) // 在主线程里面回调
                .subscribe(new Consumer<ImageView>() {
                    @Override
                    public void accept(ImageView iv) throws Exception {
                        iv.setImageBitmap(bitmap);
                        AppLogger.debug("imageLoaded>>>>" + iv.getTag());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        AppLogger.debug(throwable.getMessage());
                    }
                });
    }

    @Override
    public boolean isCanceled() {
        return false;
    }

    /**
     * Takes effect for pages instantiated after the call, since instantiateItem attaches the click
     * handler.
     */
    public void setListener(OnBannerItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    public interface OnBannerItemClickListener {
        /**
         * position is the index into the filtered recommendations.
         */
        void onItemClick(int position, RecInfo rec);
    }
}
