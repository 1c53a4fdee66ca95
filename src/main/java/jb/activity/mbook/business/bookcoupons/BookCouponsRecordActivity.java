/*
 * Shows the signed-in user's coupons on three swipeable pages (unused, used, expired), with the
 * rule text above them. onCreate builds the pages, then sends one GET request. That request's
 * callbacks arrive off the UI thread and are posted back with runOnUiThread. onResponse hands the
 * response text to bindCoupons, which fills the three lists and the rule text; onFinish hides the
 * loading view, and onError or onNetworkError shows the retry view. Tab clicks and page swipes are
 * linked both ways between the NavigationView and the HorizonScrollLayout.
 */
package jb.activity.mbook.business.bookcoupons;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.BaseActivity;
import com.norrobex.net.HttpRequest;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.protocol.ProtocolType;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.ControlKey;
import com.norrobex.protocol.control.dataControl.JsonHelper;
import com.norrobex.util2.DensityUtil;
import com.norrobex.view.HorizonScrollLayout;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NavigationView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.NotRecordView;
import com.norrobex.view.TopView;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinHelper;
import jb.activity.mbook.utils.StatusBarUtil;
import jb.activity.mbook.utils.ThemeUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookCouponsRecordActivity  extends BaseActivity implements RequestListener,HorizonScrollLayout.OnScrollPageListener,
																		NavigationView.OnTabClickListener, NetFailShowView.TryAgainListener{
	private TopView topView;
	private NavigationView navigationView;
	private TextView couponsRuleText;
	private HorizonScrollLayout scrollLayout;
	private ExpandableListView unusedListView;
	private ExpandableListView usedListView;
	private ExpandableListView expiredListView;
	/**
	 * Backing lists for the three pages; bindCouponList appends parsed coupons to them without
	 * clearing them first.
	 */
	private List<Coupon> unusedCoupons = new ArrayList<Coupon>();
	private List<Coupon> usedCoupons = new ArrayList<Coupon>();
	private List<Coupon> expiredCoupons = new ArrayList<Coupon>();
	private CouponAdapter unusedAdapter;
	private CouponAdapter usedAdapter;
	private CouponAdapter expiredAdapter;
	/**
	 * Empty views taken from each page layout; they are attached to their lists in onResponse.
	 */
	private NotRecordView unusedEmptyView, usedEmptyView, expiredEmptyView;
	private LayoutInflater inflater;
	private NetFailShowView netFailView;
	private LoadingView loadingView;
	/**
	 * Kept so tryAgainClickListener can send the same request again.
	 */
	private HttpRequest request;
	private View maskView; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_book_coupons_record);
		inflater = LayoutInflater.from(this);
		initViews();
	}

	private void initViews(){
		topView = (TopView) findViewById(R.id.topview);
		navigationView = (NavigationView) findViewById(R.id.nv);
		couponsRuleText = (TextView) findViewById(R.id.couponsRuleContent);
		scrollLayout = (HorizonScrollLayout) findViewById(R.id.viewGroup);
		loadingView = (LoadingView) findViewById(R.id.loadingView);
		netFailView = (NetFailShowView) findViewById(R.id.netFailView);
		netFailView.setOnTryAgainClickListener(this);
		ThemeUtil.applyTopView(this, topView);
		topView.setBacktTitle(R.string.my_coupons);
		topView.setBaseActivity(this);
		
		// Tab order must match the page order built in addListPages (0 unused, 1 used, 2 expired),
		// because a tab index is passed straight to scrollToPage.
		ArrayList<String> items = new ArrayList<String>();
		items.add(getResources().getString(R.string.mb_record_never));
		items.add(getResources().getString(R.string.coupons_record_useing));
		items.add(getResources().getString(R.string.mb_record_overdue));
		navigationView.setOnTabClickListenser(this);
		navigationView.setTabs(items);
		scrollLayout.setBounceScroll(false);
		scrollLayout.setOnScrollListener(this);
		// The scroll layout reports its position to the navigation view, so swiping moves the tab
		// indicator; onTabClick covers the other direction.
		scrollLayout.setOnScrollPositionListenser(navigationView);
		addListPages();
		
		// Sent only after addListPages, because the response callbacks write into the list views
		// and empty views it creates.
		requestCoupons();
	}
	
	private void addListPages(){
		// Each pass inflates one page from the same layout and stores its list and empty view in
		// the fields for that index.
		for(int i = 0 ; i < 3 ; i++){				
			View view = inflater.inflate(R.layout.mb_mycoupons_item, null);
			View footView = new View(this);
			// A width of -1 is MATCH_PARENT; the blank footer adds 6dp of space below the last
			// item.
			footView.setLayoutParams(new AbsListView.LayoutParams(-1, DensityUtil.dip2px(this, 6.0F)));
			if(i == 0){
				unusedEmptyView = (NotRecordView) view.findViewById(R.id.notRecordView);
				unusedListView = (ExpandableListView) view.findViewById(R.id.mExpandableListview);
				unusedListView.addFooterView(footView);
				unusedListView.setDividerHeight(0);
				unusedListView.setGroupIndicator(null);
				unusedListView.setVisibility(View.VISIBLE);
			}else if(i == 1){
				usedEmptyView = (NotRecordView) view.findViewById(R.id.notRecordView);
				usedListView = (ExpandableListView) view.findViewById(R.id.mExpandableListview);
				usedListView.addFooterView(footView);
				usedListView.setDividerHeight(0);
				usedListView.setGroupIndicator(null);
				usedListView.setVisibility(View.VISIBLE);
			}else if(i == 2){
				expiredEmptyView = (NotRecordView) view.findViewById(R.id.notRecordView);
				expiredListView = (ExpandableListView) view.findViewById(R.id.mExpandableListview);
				expiredListView.addFooterView(footView);
				expiredListView.setDividerHeight(0);
				expiredListView.setGroupIndicator(null);
				expiredListView.setVisibility(View.VISIBLE);
			}
			scrollLayout.addView(view);
		}
		 
		// Theme and skin are applied only once the pages exist; applySkin reads topView and
		// navigationView, which initViews has already set.
		initTheme();
		applySkin();
		maskView = new View(this);
		maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
		// The dark mask is built here and applied with false; applyNightMode applies it again with
		// true.
		StatusBarUtil.applyMask(this,maskView,  false);
	}
	
	private void requestCoupons(){
		request = new HttpRequest();
		request.setMethod(HttpRequest.HttpMethod.GET);
		request.setUrl("/v1/coupons/collection/?");
		request.setContentType("application/json;charset=utf-8");
		// The user id travels in the gg header; the URL carries no query parameters.
		request.setHeader("gg", AppConfig.getUserId());
		request.setProtocolType(ProtocolType.PROTOCOL_JSON_PARSRE);
		request.setListener(this);
		request.send();
		// Hidden again by onFinish once the request ends.
		loadingView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Expects the body to hold a data object; if that object is missing or the text is not JSON,
	 * the catch block shows the retry view. For example, data holding a non-empty couponsDirection
	 * and an unusedCoupons array of two entries shows the rule text and two unused coupons, while
	 * the used and expired pages get empty adapters and show their empty views.
	 */
	private void bindCoupons(String data){
		try {
			JSONObject allData = new JSONObject(data);
			JSONObject jsonData = allData.getJSONObject("data");
			String directionrData = JsonHelper.getString("couponsDirection", jsonData);
			// The rule text stays hidden unless couponsDirection is non-empty; when shown, it is
			// rendered as HTML.
			if(!TextUtils.isEmpty(directionrData)){
				couponsRuleText.setText(Html.fromHtml(directionrData));
				couponsRuleText.setVisibility(View.VISIBLE);
			}
			
			JSONArray unusedJsonArray = JsonHelper.getJsonArray("unusedCoupons", jsonData);
			JSONArray usedJsonArray = JsonHelper.getJsonArray("usedCoupons", jsonData);
			JSONArray expiredJsonArray = JsonHelper.getJsonArray("expiredCoupons", jsonData);
			// Every list is bound even when its array is absent, so each page gets an adapter and
			// can show its empty view.
			bindCouponList(unusedJsonArray, unusedCoupons, unusedAdapter, unusedListView);
			bindCouponList(usedJsonArray, usedCoupons, usedAdapter, usedListView);
			bindCouponList(expiredJsonArray, expiredCoupons, expiredAdapter, expiredListView);
			netFailView.setVisibility(View.GONE);
		} catch (JSONException e) {
			e.printStackTrace();
			netFailView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Appends one Coupon per array entry to couponsList, then sets a fresh CouponAdapter over that
	 * list on listView; a null array adds nothing but still sets the adapter.
	 */
	private void bindCouponList(JSONArray array,List<Coupon> couponsList,CouponAdapter adapter,ExpandableListView listView) throws JSONException{
		for(int i=0; array != null && i < array.length() ; i++){
			try{
				JSONObject couponJson = array.getJSONObject(i);
				Coupon coupon = new Coupon(couponJson);
				couponsList.add(coupon);
			}catch (JSONException e){
				e.printStackTrace();
			}
		}
		listView.setAdapter(new CouponAdapter(BookCouponsRecordActivity.this, couponsList));
	}
	
	@Override
	public void onPageChanged(int oldPos, int newPos) {}

	@Override
	public void onTabClick(int index, View v) {
		// A tab index maps directly to a page index.
		scrollLayout.scrollToPage(index);
	}

	@Override
	protected void applySkin() {
		super.applySkin();
		topView.setSkin(SkinHelper.getTopBackground(this), SkinHelper.getTopTextColor(this));
		navigationView.setSkin(SkinHelper.getTabBackground(this),
				SkinHelper.getTabTextColor(this),
				SkinHelper.getTabSelectedTextColor(this),
				SkinHelper.getTabIndicatorColor(this));
	}

	@Override
	protected void applyNightMode() {
		super.applyNightMode();
		// Reuses the mask built in addListPages, now with true instead of false.
		StatusBarUtil.applyMask(this,maskView,  true);
	}

	@Override
	public void tryAgainClickListener(View v) {
		// Resends the stored request and swaps the retry view for the loading view; onFinish hides
		// the loading view again.
		request.send();
		netFailView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean isCanceled() {
		return false;
	}

	@Override
	public void onError(ProtocolRequest p) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				netFailView.setVisibility(View.VISIBLE);				
			}
		});
	}

	@Override
	public void onNetworkError(ProtocolRequest p) {
		// The request is cancelled first, then handled like onError by showing the retry view.
		p.cancel();
		onError(p);
	}

	@Override
	public void onFinish(ProtocolRequest p) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingView.setVisibility(View.GONE);				
			}
		});
	}

	@Override
	public void onResponse(ProtocolRequest p, final Control c) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Empty views are attached before any early return, so a null or empty response
				// still leaves each page showing its empty view.
				unusedListView.setEmptyView(unusedEmptyView);
				usedListView.setEmptyView(usedEmptyView);
				expiredListView.setEmptyView(expiredEmptyView);
				// The control is read as a ControlKey whose key carries the response body; a null
				// control or an empty key stops here and leaves the lists unbound.
				ControlKey ck = (ControlKey)c;
				if(ck == null)
					return;
				String key = ck.getKey();
				if(key== null ||"".equals(key))
					return;
				bindCoupons(key);
			}
		});
	}
}
