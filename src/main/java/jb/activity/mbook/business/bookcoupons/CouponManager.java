/*
 * Keeps collect-result listeners per coupon id and builds the strings used to open the coupon page
 * and to sign a collect request. Listeners are held through weak references in a SparseArray keyed
 * by coupon id. registerListener adds them, unregisterListener removes them, and notifyListeners
 * delivers a CollectResult parsed from the server's JSON. buildKey and buildSignature both read
 * the current user's gg value and return an empty string when it is missing.
 */
package jb.activity.mbook.business.bookcoupons;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.SparseArray;

import com.norrobex.protocol.control.dataControl.JsonHelper;
import com.norrobex.protocol.data.BookInfo;
import com.norrobex.user2.UserInfoManager;
import com.norrobex.util2.FileNameResolver;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券管理类
 */
public class CouponManager{
	
		/**
		 * Holds the result of the most recent notifyListeners call.
		 */
		private CollectResult collector;
		//存放监听器的数据结构
		private SparseArray<List<WeakReference<CollectListener>>> listeners = 
				new SparseArray<List<WeakReference<CollectListener>>>();
		
		public interface CollectListener{
			 /**
			  * 优惠券领取结果
			  *
			  * @param result
			  */
			 void onResult(CollectResult result);
		}
		
		 /**
		  * 反注册
		  *
		  * @param couponId
		  * @param listener
		  */
		 public void unregisterListener(int couponId, CollectListener listener){
			 // Removes every weak reference to this exact listener instance for the coupon;
			 // references whose listener has already been collected stay in the list.
			 List<WeakReference<CollectListener>> ls = listeners.get(couponId);
			 if(ls != null && listener != null){
				 Iterator<WeakReference<CollectListener>> it = ls.iterator();
				 while(it.hasNext()){
					 WeakReference<CollectListener> rf = it.next();
					 if(rf != null && rf.get() == listener)
						 it.remove();
				 }
			 }
		 }
		 
		 /**
		  * 只能通过调用CouponManager#notifyListeners去通知监听器
		  *
		  * @param couponId
		  * @param result
		  */
		 public void notifyListeners(int couponId, CollectResult result){
			 // A null result is dropped before it is stored or delivered.
			 if(listeners == null || result == null){
				 return;
			 }
			 collector = result;
			 List<WeakReference<CollectListener>> ls = listeners.get(couponId);
			 if(ls != null){
				 // A copy: a listener may unregister itself from ls in onResult.
				 for (WeakReference<CollectListener> weakReference : new ArrayList<WeakReference<CollectListener>>(ls)) {
					 if(weakReference == null)
						 continue;
					 CollectListener listener = weakReference.get();
					 // Listeners already collected by the garbage collector are skipped but not
					 // removed from the list.
					 if(listener == null)
						 continue;
					 listener.onResult(collector);
				 }
			 }
		 }
		 
		 /**
		 * 注册监听(请使用弱引用)
		 *
		 * @param couponId 优惠券id
		 * @param listener 监听器
		 */
		 public void registerListener(int couponId, CollectListener listener){
			 // A null listener is ignored, and registering the same instance twice for one coupon
			 // is ignored too, because the list is checked by identity first.
			 if(listener != null){
				 List<WeakReference<CollectListener>> ls = listeners.get(couponId);
				 if(ls != null){
					 for (WeakReference<CollectListener> rf : ls) {
						 if(rf.get() == listener)
							 return;
					 }
					 ls.add(new WeakReference<CollectListener>(listener));
					 listeners.put(couponId, ls);
				 }else{
					 ls = new ArrayList<WeakReference<CollectListener>>();
					 ls.add(new WeakReference<CollectListener>(listener));
					 listeners.put(couponId, ls);
				 }
			 }
		 }
		 
		/**
		 * Parses a collect response with an error object (errorCode, errorMsg) and an optional
		 * data array of books; the caller fills in couponId. On a JSON error, fields parsed so far
		 * are kept and the rest stay null.
		 */
		public class CollectResult{
			int couponId;
			//领取结果码, 如SUCCESS、COLLECTED、EXPIRED
			String errorCode;
			String errorMessage;
			List<BookInfo> books;
			
			public CollectResult(String data){
				try {
					JSONObject json = new JSONObject(data);
					JSONObject error = json.getJSONObject("error");
					errorCode = JsonHelper.getString("errorCode", error);
					errorMessage = JsonHelper.getString("errorMsg", error);
					
					JSONArray bookJsonArray = JsonHelper.getJsonArray("data", json);
					// books stays null when the data array is missing or empty.
					if (bookJsonArray != null && bookJsonArray.length() > 0) {
						books = new ArrayList<BookInfo>();
						for (int i = 0; i < bookJsonArray.length(); i++) {
							BookInfo book = new BookInfo();
							JSONObject bookJson = bookJsonArray.getJSONObject(i);
							book.setBookId(JsonHelper.getInt("bookId", bookJson));
							book.setBookName(JsonHelper.getString("bookName", bookJson));
							book.setImageSrc(JsonHelper.getString("bookCover", bookJson));
							books.add(book);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			public String getErrorMessage() {
				return errorMessage;
			}
			
			public String getErrorCode() {
				return errorCode;
			}
			
			public int getCouponId() {
				return couponId;
			}
			
			public List<BookInfo> getBooks() {
				return books;
			}
		}
		
		 /**
		  * Builds coup + gg + _ + c; for gg 42 and c 7 the key is coup42_7, and an empty c gives
		  * coup42_. When there is no user or gg is null, it returns an empty string.
		  */
		 public String buildKey(String c){
			 String key = "";
			 
			 UserInfoManager manager = UserInfoManager.getInstance();
			 if(manager == null || manager.getUser() == null  || manager.getUser().getGg() == null){
				 return key;
			 }
			 StringBuffer sb = new StringBuffer();
			 sb.append("coup")
			 .append(manager.getUser().getGg())
			 .append("_");
			 
			 if (!TextUtils.isEmpty(c)) {
				sb.append(c);	
			 }
			 key = sb.toString();
			 return key;
		 }
		 
		 /**
		  * Returns an empty string when couponId or the user's gg is empty. Otherwise it applies
		  * FileNameResolver.encode to android + gg + couponId + a fixed suffix, so gg 42 and
		  * coupon 7 give an input that starts with android427. If the encoding is unsupported, it
		  * returns null rather than an empty string.
		  */
		 @SuppressLint("DefaultLocale")
		public String buildSignature(String couponId){
			String sign = "";
			 UserInfoManager manager = UserInfoManager.getInstance();
			 if(TextUtils.isEmpty(couponId)) 
				 return sign;
			 
			 if(manager == null || manager.getUser() == null || TextUtils.isEmpty(manager.getUser().getGg())){
				 return sign;
			 }
			 
			 StringBuffer sb = new StringBuffer();
			 sb.append("android")
			 .append(manager.getUser().getGg())
			 .append(couponId)
			 .append("NorroBexCoupons");
			 
			 sign = null;
			 try {
				sign = FileNameResolver.encode(sb.toString(), true);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return sign;
		 }
	}
