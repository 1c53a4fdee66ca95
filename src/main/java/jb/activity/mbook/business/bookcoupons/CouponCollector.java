/*
 * Sends a request to collect one coupon and turns the server's answer into toasts, listener
 * notifications, bookshelf updates and a jump to the coupon page. collectCoupon gives each request
 * its own listener. While holding the lock on the singleton, that listener copies the caller's
 * context, activity and coupon id into shared fields, calls the matching outer callback and clears
 * the fields again. The outer callbacks copy those fields into locals at once and post the real
 * work to the main thread through handler. Listener registration and notification come from
 * CouponManager.
 */
package jb.activity.mbook.business.bookcoupons;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.norrobex.db.BookDao;
import com.norrobex.db.BookRecord;
import com.norrobex.bookshelf.BookshelfSync;
import com.norrobex.net.HttpRequest;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.stats.Analytics;
import com.norrobex.protocol.ProtocolType;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.ControlKey;
import com.norrobex.protocol.data.BookInfo;
import com.norrobex.util2.ToastUtil;

import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.utils.AppUtils;

/**
 * 优惠券相关<br>
 * 优惠券跳转	CouponCollector#openCouponPage<br>
 * 优惠券领取	CouponCollector#collectCoupon<br>
 * 优惠券各种状态监听 CouponManager#registerListener<br>
 * 注意使用CouponManager#unregisterListener反注册<br>
 */
public class CouponCollector extends CouponManager implements RequestListener {
	
	/**
	 * Created by the first getInstance call and reused after that, so the fields below are shared
	 * by every request.
	 */
	private static CouponCollector instance;
	/**
	 * These three fields are only meaningful inside the synchronized blocks that set them; outside
	 * those blocks context and activity are null and pendingCouponId holds the id from the last
	 * response.
	 */
	private int pendingCouponId;
	private Activity activity;
	private Context context;
	/**
	 * Bound to the main looper, so posted runnables can show toasts and touch the UI.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	
	private CouponCollector(){}
	
	public static CouponCollector getInstance(){
		if(instance == null){
			instance = new CouponCollector();
		}
		return instance;
	}
	
	/**
	 * 领取优惠券
	 * 
	 * @param ctx
	 * @param couponId 优惠券id
	 */
	public void collectCoupon(Context ctx, int couponId){
		if(ctx == null){
			return;
		}
		final int requestCouponId = couponId;
		final Context requestContext = ctx;
		// A non-Activity context still gets the toasts and the page jump, but no bookshelf sync is
		// started for it.
		final Activity requestActivity = ctx instanceof Activity ? (Activity)ctx : null;
		HttpRequest request = new HttpRequest();
		request.setProtocolType(ProtocolType.PROTOCOL_JSON_PARSRE);
		request.setMethod(HttpRequest.HttpMethod.POST);
		request.setContentType("application/json;charset=utf-8");
		request.setUrl("/v1/coupons/collection/" + couponId + "?");
		// The value from buildSignature is sent as the data parameter; it is empty when the user
		// has no gg value.
		request.addParam("data", buildSignature(couponId + ""));
		request.setListener(new RequestListener() {

			@Override
			public void onError(ProtocolRequest p) {
				// The outer onError reads context, so the field is set for this call only, under
				// the lock, and concurrent requests cannot see each other's context.
				synchronized (CouponCollector.this) {
					context = requestContext;
					CouponCollector.this.onError(p);
					context = null;
				}
			}

			@Override
			public void onNetworkError(ProtocolRequest p) {
				// Routes to this inner onError, so the context is set before the outer handler
				// runs.
				this.onError(p);
			}

			@Override
			public void onFinish(ProtocolRequest p) {
				CouponCollector.this.onFinish(p);
			}

			@Override
			public boolean isCanceled() {
				return CouponCollector.this.isCanceled();
			}

			@Override
			public void onResponse(ProtocolRequest p, Control c) {
				// Same pattern as onError: the outer onResponse copies these fields into locals
				// and posts its work before the lock is released.
				synchronized (CouponCollector.this) {
					pendingCouponId = requestCouponId;
					context = requestContext;
					activity = requestActivity;
					CouponCollector.this.onResponse(p, c);
					context = null;
					activity = null;
				}
			}
		});
		request.send();
	}
	
	/**
	 * 跳转到优惠券列表页
	 * 
	 * @param ctx
	 * @param couponId
	 * @param tips 领取结果
	 */
	public void openCouponPage(Context ctx, String couponId, String tips){
		if(ctx == null || TextUtils.isEmpty(couponId)){
			return;
		}
		AppUtils.openCoupons(ctx, buildKey(couponId),tips);
	}

	@Override
	public void onError(ProtocolRequest p) {
		// Copied now because the field is cleared as soon as this method returns, while the
		// runnable runs later.
		final Context context = this.context;
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				ToastUtil.show(context, 
						context.getResources().getString(R.string.net_error_tip));
			}
		});
	}

	@Override
	public void onNetworkError(ProtocolRequest p) {
		this.onError(p);
	}

	@Override
	public void onFinish(ProtocolRequest p) {
		
	}

	@Override
	public boolean isCanceled() {
		return false;
	}

	@Override
	public void onResponse(ProtocolRequest p, final Control c) {
		// A response without a ControlKey is ignored, with no toast and no notification.
		if(c == null || !(c instanceof ControlKey) ){
			return;
		}
		final int pendingCouponId = this.pendingCouponId;
		final Context context = this.context;
		final Activity activity = this.activity;
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				// CollectResult catches its own parse failures and leaves errorCode null, which
				// leads to the generic failure toast below.
				CollectResult result = new CollectResult(((ControlKey)c).getKey());
				final String errorCode = result.getErrorCode();
				result.couponId = pendingCouponId;
				if(!TextUtils.isEmpty(errorCode)){
					if(errorCode.equalsIgnoreCase("SUCCESS")){
						// A fresh SUCCESS is reported to listeners and to the coupon page as
						// COLLECTED, the same code used for an earlier collection. For example, a
						// SUCCESS reply for coupon 7 notifies coupon 7's listeners with COLLECTED,
						// adds its books to the shelf and opens the page with the tips COLLECTED.
						result.errorCode = "COLLECTED";
						notifyListeners(pendingCouponId, result);
						// addBooksToShelf reads the activity field, so the field is restored under
						// the lock for this call and cleared afterwards.
						synchronized (CouponCollector.this) {
							CouponCollector.this.activity = activity;
							addBooksToShelf(result);
							CouponCollector.this.activity = null;
						}
						ToastUtil.show(context, context.getResources().getString(R.string.coupons_success_msg));
					}else if(errorCode.equalsIgnoreCase("COLLECTED")){
						result.errorCode = result.getErrorCode();
						notifyListeners(pendingCouponId, result);
						ToastUtil.show(context, context.getResources().getString(R.string.coupons_collected_msg));
					}else if(errorCode.equalsIgnoreCase("NO_QUALIFICATION")){
						result.errorCode = result.getErrorCode();
						notifyListeners(pendingCouponId, result);
						ToastUtil.show(context, context.getResources().getString(R.string.coupons_no_qualification_msg));
					}else if(errorCode.equalsIgnoreCase("NO_EFFICIENT")){
						result.errorCode = result.getErrorCode();
						notifyListeners(pendingCouponId, result);
						ToastUtil.show(context, context.getResources().getString(R.string.coupons_no_efficient_msg));
					}else if(errorCode.equalsIgnoreCase("NO_REMAINED")){
						result.errorCode = result.getErrorCode();
						notifyListeners(pendingCouponId, result);
						ToastUtil.show(context, context.getResources().getString(R.string.coupons_no_remained_msg));
					}else if(errorCode.equalsIgnoreCase("EXPIRED")){
						result.errorCode = result.getErrorCode();
						notifyListeners(pendingCouponId, result);
						ToastUtil.show(context, context.getResources().getString(R.string.coupons_expired_msg));
					}else{
						result.errorCode = result.getErrorCode();
						notifyListeners(pendingCouponId, result);
						ToastUtil.show(context, context.getResources().getString(R.string.coupons_fail_msg));
					}
					// Every non-empty code, known or not, ends by opening the coupon page with
					// that code passed as the tips.
					openCouponPage(context, result.couponId +"", result.errorCode);
				}else{
					ToastUtil.show(context, context.getResources().getString(R.string.coupons_fail_msg));
				}
			}
		});
	}
	
	/**
	 * Each returned book is added to the local shelf, or its existing record is moved to type 6.
	 * When at least one book was returned, uploading of network books is flagged, a sync starts if
	 * an activity is present and an analytics event is logged. A null or empty book list does
	 * nothing.
	 */
	protected void addBooksToShelf(CollectResult result){
		if(result == null){
			return;
		}
		List<BookInfo> books = result.getBooks();
		if(books != null && books.size() > 0){
			for (BookInfo bookInfo : books) {
				BookRecord record = BookDao.getInstance().findBook(bookInfo.getBookId());
				if(record == null){
					BookDao.getInstance().addBook(
							bookInfo.getBookId(),bookInfo.getBookName(), 
							bookInfo.imageSrc, 6);
				}else{
					// Records already of type 6 are left untouched.
					if(record.type != 6)
						BookDao.getInstance().updateState(record.bookId, 6);
				}
			}
			BookshelfSync.getInstance().setUploadNetBook(true);
			if(activity != null)
				BookshelfSync.getInstance().startSync(activity, false);
			Analytics.onEvent("intro_add_to_bs");
		}
	}
	
}
