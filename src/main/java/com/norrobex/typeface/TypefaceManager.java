/*
 * Manages the app's downloadable typeface choice as a lazily created singleton. The available list
 * comes from a server request whose JSON reply is saved in preferences, and init restores that
 * list and the last chosen id. Selecting an entry loads its title font file (url) and then its
 * body font file (reUrl) from external storage, downloading whichever is missing; download
 * callbacks re-enter applyTypeface until both exist, then the weakly held listener gets onUpdated.
 * getTypeface separately resolves id-style keys to cached typefaces.
 */
package com.norrobex.typeface;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Environment;

import com.norrobex.download.DownloadListener;
import com.norrobex.download.DownloadTask;
import com.norrobex.download.DownloadTaskRegistry;
import com.norrobex.download.TypefaceDownloadTask;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.DCTypefaceList;
import com.norrobex.protocol.data.AdInfo;
import com.norrobex.util2.FileNameResolver;
import com.norrobex.util2.IntentUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class TypefaceManager implements DownloadListener, RequestListener {
	/**
	 * Empty array used only as the monitor for creating the singleton.
	 */
	private static byte[] LOCK = new byte[0];
	private static TypefaceManager instance = null;
	private static String TAG = "TypefaceManager";
	private static String KEY_TYPEFACE_LIST = TAG + ".typefaceList";
	private static String KEY_CURRENT_TYPEFACE = TAG + ".currtypeface";
	private SharedPreferences prefs = null;
	private List<AdInfo> typefaceList = null;
	private Typeface titleTypeface = null;
	private Typeface bodyTypeface = null;
	private Map<String, Typeface> typefaceCache = new HashMap<String, Typeface>();
	private AdInfo currentItem = null;
	private AdInfo pendingItem = null;
	private String KEY_SEPARATOR = "-";
	private boolean loading = false;
	private WeakReference<TypefaceListener> listener = null;

	private TypefaceManager() {
	}

	/**
	 * Checks again inside the lock so two threads racing past the first null test create only one
	 * instance.
	 */
	public static TypefaceManager getInstance() {
		if (instance == null) {
			synchronized (LOCK) {
				if (instance == null) {
					instance = new TypefaceManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Runs its body only on the first call, because prefs is set here. A saved list is rebuilt
	 * from its stored JSON, and a saved id matching an entry is reselected with no listener, which
	 * may start downloads; a JSON error is logged and leaves the list unchanged.
	 */
	public void init(Context context) {
		if (prefs == null) {
			prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
			if (typefaceList == null || typefaceList.size() == 0) {
				if (prefs != null) {
					String str = prefs.getString(KEY_TYPEFACE_LIST, null);
					if (str != null) {
						try {
							typefaceList = new DCTypefaceList(str).getTypefaces();
							// 恢复上次字体
							String id = prefs.getString(KEY_CURRENT_TYPEFACE, null);
							if (id != null) {
								for (int i = 0; i < typefaceList.size(); i++) {
									if (typefaceList.get(i).id.equals(id)) {
										selectTypeface(typefaceList.get(i), null);
										break;
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Keys look like 12-2: id 12 and style 2 read that entry's reUrl file, while style 1 reads its
	 * url file. Other styles, parts that parse to zero or less, separator-less keys and missing
	 * files fall back to the body typeface; only successful reads are cached, so a missing file is
	 * retried on every call.
	 */
	public Typeface getTypeface(String key) {
		if (instance == null || typefaceList == null || key == null || key.equals("")
				|| !key.contains(KEY_SEPARATOR)) {
			return getBodyTypeface();
		}

		Typeface typeface = null;
		if (typefaceCache != null) {
			typeface = typefaceCache.get(key);
			if (typeface != null) {
				return typeface;
			}
		}

		String[] splits = key.split(KEY_SEPARATOR);
		if (splits.length > 1) {
			int id = IntentUtils.parseInt(splits[0], 0);
			int style = IntentUtils.parseInt(splits[1], 0);

			if (id > 0 && style > 0) {
				for (AdInfo item : typefaceList) {
					String path = Environment.getExternalStorageDirectory() + "/NorroBex/Typeface/";

					if (item.id.equals(id + "")) {
						if (style == 1) {
							typeface = readTypefaceFile(path, item.url);
							if (typeface != null) {
								if (typefaceCache != null) {
									typefaceCache.put(key, typeface);
								}
								return typeface;
							}
						} else if (style == 2) {
							typeface = readTypefaceFile(path, item.reUrl);
							if (typeface != null) {
								if (typefaceCache != null) {
									typefaceCache.put(key, typeface);
								}
								return typeface;
							}
						}
					}
				}
			}
		}
		return getBodyTypeface();
	}

	public Typeface getBodyTypeface() {
		return bodyTypeface != null ? bodyTypeface : Typeface.DEFAULT;
	}

	public Typeface getTitleTypeface() {
		return titleTypeface != null ? titleTypeface : Typeface.DEFAULT;
	}

	/**
	 * Called once the main screen is up: restores the saved list and typeface (init with the
	 * application context) and asks the server for the current list.
	 */
	public void loadTypeface() {
		init(RequestManager.getInstance().getContext());
		requestTypefaceList();
	}

	public void requestTypefaceList() {
		ProtocolRequest request = new ProtocolRequest(4497);
		request.setListener(this);
		RequestManager.getInstance().addRequest(request);
	}

	/**
	 * Keeps the previous list unless the reply has entries and its first url is non-empty; the raw
	 * JSON is saved so init can rebuild it later.
	 */
	public void onTypefaceListReceived(DCTypefaceList control) {
		if (control.getTypefaces().size() > 0 && control.getTypefaces().get(0).url.length() > 0) {
			if (prefs != null) {
				prefs.edit().putString(KEY_TYPEFACE_LIST, control.getJson()).commit();
			}
			typefaceList = control.getTypefaces();
		}
	}

	public interface TypefaceListener {
		public void onLoading();

		public void onProgress(int percent);

		public void onUpdated();

		public void onError(Exception e, int position);
	}

	public void setListener(TypefaceListener l) {
		listener = new WeakReference<TypefaceListener>(l);
	}

	/**
	 * A different entry clears both typefaces and the loading flag and saves its id before
	 * loading; the current entry again just retries, resuming any unfinished download. A null item
	 * clears the selection and, only if the body typeface is not already DEFAULT, deletes the
	 * saved id, resets both to DEFAULT and notifies.
	 */
	public void selectTypeface(AdInfo item, TypefaceListener l) {
		if (item != null) {
			if (currentItem != item) {
				currentItem = item;
				pendingItem = item;
				loading = false;
				titleTypeface = null;
				bodyTypeface = null;
				if (prefs != null) {
					prefs.edit().putString(KEY_CURRENT_TYPEFACE, item.id).commit();
				}
				applyTypeface(item);
			} else {
				applyTypeface(item);
			}
		} else {
			currentItem = null;
			if (bodyTypeface != Typeface.DEFAULT) {
				if (prefs != null) {
					prefs.edit().remove(KEY_CURRENT_TYPEFACE).commit();
				}
				bodyTypeface = Typeface.DEFAULT;
				titleTypeface = Typeface.DEFAULT;
				if (listener != null && listener.get() != null) {
					listener.get().onUpdated();
				}
			}
		}
	}

	/**
	 * Returns the font from disk if present; otherwise returns null after registering a new task
	 * and reporting 0 progress, or resuming the existing task for this url. Null means the caller
	 * must wait for onDownloadComplete.
	 */
	protected Typeface loadTypefaceWithDownload(AdInfo item, String url) {
		Typeface typeface = readTypefaceFile(Environment.getExternalStorageDirectory() + "/NorroBex/Typeface/", url);
		if (typeface == null) {
			notifyLoading();

			DownloadTaskRegistry registry = DownloadTaskRegistry.getInstance();
			if (registry.getTask(url) == null) {
				TypefaceDownloadTask task = new TypefaceDownloadTask(item, url);
				task.setListener(this);
				registry.add(task.getKey(), task);
				onDownloadProgress(task, 0);
			} else {
				registry.resumeTask(url);
			}
		}
		return typeface;
	}

	/**
	 * onLoading fires once per selection because only selectTypeface clears loading.
	 */
	private void notifyLoading() {
		if (!loading) {
			if (listener != null && listener.get() != null) {
				listener.get().onLoading();
			}
		}
		loading = true;
	}

	/**
	 * Items that are no longer current are ignored, so a late download for an earlier choice is
	 * dropped. The body font is tried only once the title font exists, so the two downloads run
	 * one after the other.
	 */
	protected void applyTypeface(AdInfo item) {
		if (currentItem == item) {
			if (titleTypeface == null) {
				// 先尝试下载title字体
				Typeface typeface = loadTypefaceWithDownload(item, item.url);
				if (typeface != null) {
					titleTypeface = typeface;
				}
			}
			// 再尝试正文字体
			if (titleTypeface != null && bodyTypeface == null) {
				Typeface typeface = loadTypefaceWithDownload(item, item.reUrl);
				if (typeface != null) {
					bodyTypeface = typeface;
					if (listener != null && listener.get() != null) {
						listener.get().onUpdated();
						pendingItem = null;
					}
				}
			}
		}
	}

	public List<AdInfo> getTypefaceList() {
		return typefaceList;
	}

	@Override
	public void onDownloadError(DownloadTask task, int reason, Exception e) {
		if (listener != null && listener.get() != null) {
			listener.get().onError(e, reason);
		}
	}

	@Override
	public boolean isCanceled() {
		return false;
	}

	@Override
	public void onDownloadCancelled(DownloadTask task) {
	}

	@Override
	public void onDownloadComplete(DownloadTask task) {
		// Reapplies only when the task reports state 3; any other state is ignored.
		TypefaceDownloadTask taskTypeface = (TypefaceDownloadTask) task;
		if (taskTypeface.getState() == 3) {
			applyTypeface(taskTypeface.getItem());
		}
	}

	/**
	 * Yields null when external storage is not mounted, the file FileNameResolver names for this
	 * url is absent, or Typeface.createFromFile throws.
	 */
	protected Typeface readTypefaceFile(String folderPath, String url) {
		Typeface typeface = null;
		String fileName = FileNameResolver.getInstance().getFileName(url);
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File file = new File(folderPath + fileName);
			if (file.exists()) {
				try {
					typeface = Typeface.createFromFile(file);
				} catch (Exception e) {
				}
			}
		}
		return typeface;
	}

	@Override
	public void onDownloadProgress(DownloadTask task, int progress) {
		// Splits one bar across both downloads: the pending item's title url maps to 0–50 and any
		// other url to 50–100, so 60 percent of the body file shows as 80.
		if (pendingItem != null && listener != null && listener.get() != null) {
			if (task.getUrl().equals(pendingItem.url)) {
				listener.get().onProgress(progress / 2);// 占50%进度
			} else {
				listener.get().onProgress(50 + progress / 2);
			}
		}
	}

	@Override
	public void onNetworkError(ProtocolRequest request) {

	}

	@Override
	public void onError(ProtocolRequest request) {

	}

	@Override
	public void onResponse(ProtocolRequest request,
			Control res) {
		// Only DCTypefaceList replies are handled; other controls and the error callbacks are
		// ignored.
		if (res instanceof DCTypefaceList) {
			onTypefaceListReceived((DCTypefaceList) res);
		}
	}

	@Override
	public void onFinish(ProtocolRequest request) {
		 
	}
}
