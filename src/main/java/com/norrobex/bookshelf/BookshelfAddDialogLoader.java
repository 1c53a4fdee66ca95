/*
 * Fetches book recommendation lists over the network and keeps them in preferences, so a dialog
 * can show them later. One shared instance sends protocol request 4596 and registers itself as the
 * listener. onResponse appends the raw JSON of each qualifying DcRecList to cachedArray, and
 * onFinish then writes that array under the key bookshelf_add_dialog_data. Readers call
 * syncCache(1), which parses the stored array back into DcRecList objects and falls back to the
 * embedded defaultJson when nothing has been saved.
 */
package com.norrobex.bookshelf;

import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.net.RequestManager;
import com.norrobex.prefs.FirstLaunchGuide;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.DcRecList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 书架添加书籍的对话框取数据处理
 * 
 */
public class BookshelfAddDialogLoader implements RequestListener {
	// 创建单例
	private static BookshelfAddDialogLoader instance = null;

	/**
	 * Returns the shared loader and calls request on every access; the requested flag keeps this
	 * to a single network request until an error clears it.
	 */
	public static BookshelfAddDialogLoader getInstance() {
		if (instance == null) {
			instance = new BookshelfAddDialogLoader();
		}
		instance.request();
		return instance;
	}

	// 本地无缓存时使用的默认数据
	private final String defaultJson = "[{\"type\":20009,\"href\":\"4596\",\"title\":\"其他男生也收藏\",\"style\":4,\"reclist\":[{\"rtype\":1,\"rcss\":5,\"id\":222140,\"name\":\"校园护花高手\",\"author\":\"山间明月\",\"imgsrc\":\"http://cache.books.example/software/ebook/cover/2014/11/25/222140_mid_11.jpg\",\"bookname\":\"校园护花高手\",\"allprice\":1},{\"rtype\":1,\"rcss\":5,\"id\":242564,\"name\":\"绝世邪神\",\"author\":\"北海孤舟\",\"imgsrc\":\"http://cache.books.example/software/ebook/cover/2014/10/01/242564_mid_5.jpg\",\"bookname\":\"绝世邪神\",\"allprice\":1},{\"rtype\":1,\"rcss\":5,\"id\":209420,\"name\":\"我的贴身校花\",\"author\":\"青竹\",\"imgsrc\":\"http://cache.books.example/software/ebook/cover/2014/10/01/209420_mid_5.jpg\",\"bookname\":\"我的贴身校花\",\"allprice\":1},{\"rtype\":1,\"rcss\":5,\"id\":212570,\"name\":\"超级狂少\",\"author\":\"落霞秋水\",\"imgsrc\":\"http://cache.books.example/software/ebook/cover/2014/10/01/212570_mid_4.jpg\",\"bookname\":\"超级狂少\",\"allprice\":1}]},{\"type\":20009,\"href\":\"4596\",\"title\":\"其他女生也收藏\",\"style\":4,\"reclist\":[{\"rtype\":1,\"rcss\":5,\"id\":307612,\"name\":\"权妃之帝医风华\",\"author\":\"云墨\",\"imgsrc\":\"http://cache.books.example/software/ebook/cover/2014/09/30/307612_mid_4.jpg  \",\"bookname\":\"权妃之帝医风华\",\"allprice\":1},{\"rtype\":1,\"rcss\":5,\"id\":345152,\"name\":\"王爷绝宠废柴妃\",\"author\":\"清溪\",\"imgsrc\":\"http://cache.books.example/software/ebook/cover/2014/09/30/345152_mid_5.jpg\",\"bookname\":\"王爷绝宠废柴妃\",\"allprice\":1},{\"rtype\":1,\"rcss\":5,\"id\":343124,\"name\":\"嫡妃带球萌萌哒\",\"author\":\"小狸花\",\"imgsrc\":\"http://cache.books.example/software/ebook/cover/2014/09/30/343124_mid_6.jpg\",\"bookname\":\"嫡妃带球萌萌哒\",\"allprice\":1},{\"rtype\":1,\"rcss\":5,\"id\":360058,\"name\":\"总裁绝宠千亿孕妻\",\"author\":\"听雨轩\",\"imgsrc\":\"http://cache.books.example/software/ebook/cover/2014/09/28/360058_mid_4.jpg\",\"bookname\":\"总裁绝宠千亿孕妻\",\"allprice\":1}]}]";

	private BookshelfAddDialogLoader() {
	}

	/**
	 * Set when a request is sent; only onError clears it, which lets the next getInstance call
	 * retry.
	 */
	private boolean requested = false;

	public void request() {
		if (requested == false) {
			requested = true;
			ProtocolRequest req = new ProtocolRequest(4596);
			req.setListener(this);
			// Starts a fresh empty array, so this request's responses are collected without
			// entries from an earlier attempt.
			cachedArray = new JSONArray();
			RequestManager.getInstance().addRequest(req);
		}
	}

	@Override
	public boolean isCanceled() {
		return false;
	}

	private JSONArray cachedArray = null;
	
	@Override
	public void onResponse(ProtocolRequest req, Control ctrl) {
		// Only type 20009 controls are cast to DcRecList; styles 1 and 9 are skipped, and any
		// other style's raw JSON is appended in arrival order.
		if (ctrl != null && ctrl.getType() == 20009) {
			DcRecList recList = (DcRecList) ctrl;
			int style = ((DcRecList) ctrl).getStyle();
			if (style != 1 && style != 9) {
				try {
					cachedArray.put(cachedArray.length(), recList.rawJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onError(ProtocolRequest req) {
		// Clearing the flag allows a new send; onNetworkError is routed here as well.
		requested = false;
	}

	@Override
	public void onNetworkError(ProtocolRequest req) {
		onError(req);
	}

	@Override
	public void onFinish(ProtocolRequest req) {
		// Persists whatever was collected once the request completes.
		syncCache(0);
	}

	// act 为 0 时保存缓存，为 1 时读取缓存
	public synchronized List<DcRecList> syncCache(int act) {
		List<DcRecList> list = null;
		try {
			if (act == 0) {
				saveCache();
			} else if (act == 1) {
				list = loadCache();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	private void saveCache() {
		// An empty collection does not overwrite an earlier cache, so a request that produced no
		// usable lists keeps the previous data.
		if (cachedArray != null && cachedArray.length() > 0) {
			FirstLaunchGuide.getInstance().putString("bookshelf_add_dialog_data", cachedArray.toString());
		}
	}

	private List<DcRecList> loadCache() {

		List<DcRecList> list = new ArrayList<DcRecList>();

		String json = FirstLaunchGuide.getInstance().getString("bookshelf_add_dialog_data", "");
		// When nothing has been saved, the built-in default array (two lists of four books each)
		// is parsed instead.
		if (json == null || json.equals("")) {
			json = defaultJson;
		}
		try {
			if (json != null && !json.equals("")) {
				JSONArray jsonArray = new JSONArray(json);
				for (int i = 0; i < jsonArray.length(); i++) {
					// Each element is read as a string and its bytes are handed to DcRecList, and
					// blank elements are skipped; a JSON error ends the loop but keeps the lists
					// already added.
					String dataString = jsonArray.getString(i);
					if (dataString != null && !dataString.equals("")) {
						DcRecList cacheData = new DcRecList(dataString.getBytes());
						if (cacheData != null) {
							list.add(cacheData);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

}
