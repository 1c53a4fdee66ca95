package com.jb.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.jb.bdbook.dgifaekcccbeakdeagjgkchieifkdjedaekdiijea.wxapi.QQAuthManager;
import com.norrobex.ActivityHost;
import com.norrobex.AppConfig;
import com.norrobex.util2.ImageLoader;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ sign-in profile and sharing on top of the app's QQAuthManager (which holds the QQ session):
 * the signed-in QQ user's profile and avatar, and sharing a link to QQ or Qzone.
 */
public class QQLoginManager {
	private static QQLoginManager instance;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** Profile answers: onUserInfo with the profile (null when there is none), onComplete with a result such as the avatar Bitmap. */
	public interface QQLoginCallback {
		void onUserInfo(QQUserInfo userInfo);

		void onComplete(Object obj);
	}

	/** The QQ user's profile: the address of the avatar. */
	public static class QQUserInfo {
		public String avatarUrl;

		QQUserInfo(JSONObject json) {
			avatarUrl = json.optString("figureurl_qq_2", "");
		}
	}

	public static synchronized QQLoginManager getInstance() {
		if (instance == null) {
			instance = new QQLoginManager();
		}
		return instance;
	}

	public void login(Activity activity, IUiListener listener) {
		QQAuthManager.getInstance().login(activity, listener);
	}

	/** Fetches the QQ profile; the callback gets it on the main thread (null when it fails). */
	public void requestUserInfo(Context context, final QQLoginCallback callback) {
		new UserInfo(context, QQAuthManager.getInstance().getTencent().getQQToken()).getUserInfo(new IUiListener() {
			@Override
			public void onComplete(Object response) {
				deliverInfo(callback, response instanceof JSONObject ? new QQUserInfo((JSONObject) response) : null);
			}

			@Override
			public void onError(UiError error) {
				deliverInfo(callback, null);
			}

			@Override
			public void onCancel() {
				deliverInfo(callback, null);
			}
		});
	}

	/**
	 * Fetches the QQ avatar: onComplete(Bitmap) when it loads; otherwise onUserInfo with the
	 * profile (or null) so that the caller shows its own picture.
	 */
	public void requestAvatar(Context context, final QQLoginCallback callback) {
		requestUserInfo(context, new QQLoginCallback() {
			@Override
			public void onUserInfo(final QQUserInfo userInfo) {
				if (userInfo == null || userInfo.avatarUrl.length() == 0) {
					callback.onUserInfo(userInfo);
					return;
				}
				Bitmap cached = ImageLoader.getInstance().getCachedBitmap(userInfo.avatarUrl);
				if (cached != null) {
					callback.onComplete(cached);
					return;
				}
				ImageLoader.getInstance().loadBitmap(AppConfig.imageCachePath, userInfo.avatarUrl,
						new ImageLoader.ImageLoadListener() {
							@Override
							public boolean isCanceled() {
								return false;
							}

							@Override
							public void onImageLoaded(Bitmap bitmap, String url) {
								if (bitmap != null) {
									callback.onComplete(bitmap);
								} else {
									callback.onUserInfo(userInfo);
								}
							}
						});
			}

			@Override
			public void onComplete(Object obj) {
			}
		});
	}

	/** Shares to a QQ friend; params as the QQ open SDK takes them, url the link shared. */
	public void shareToQQ(ActivityHost host, Bundle params, String url) {
		if (url != null && url.length() > 0 && !params.containsKey("targetUrl")) {
			params.putString("targetUrl", url);
		}
		QQAuthManager.getInstance().getTencent().shareToQQ(host.getActivity(), params, null);
	}

	/** Shares to Qzone; params as the QQ open SDK takes them, url the link shared. */
	public void shareToQzone(ActivityHost host, Bundle params, String url) {
		if (url != null && url.length() > 0 && !params.containsKey("targetUrl")) {
			params.putString("targetUrl", url);
		}
		QQAuthManager.getInstance().getTencent().shareToQzone(host.getActivity(), params, null);
	}

	private void deliverInfo(final QQLoginCallback callback, final QQUserInfo info) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onUserInfo(info);
			}
		});
	}
}
