/*
 * Resolves a user avatar and shows it in an ImageView, with an error drawable as the fallback. The
 * choice depends on AppUtils.getLoginType. Login type 1 first asks QQLoginManager for a bitmap
 * asynchronously. Type 2 uses AppUtils.getAvatarUrl, and any other type uses the caller's URL.
 * Each path that does not end with a ready bitmap runs through setCoverImage.
 */
package jb.activity.mbook.business.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.norrobex.AppConfig;
import com.norrobex.user2.UserInfoManager;
import com.norrobex.util2.ImageLoader;
import com.jb.login.QQLoginManager;

import jb.activity.mbook.utils.AppUtils;

public class CoverLoader {
    public static String getCoverUrl(Context context) {
        int value = AppUtils.getLoginType(context);

        // Types 1 and 2 both read the URL from AppUtils; every other value falls through to the
        // cached user's image source.
        if (value == 1) {
            return AppUtils.getAvatarUrl(context);

        } else if (value == 2) {
            return AppUtils.getAvatarUrl(context);

        } else {
            return UserInfoManager.getInstance().getUser().getImgSrc();
        }
    }


    /**
     * 加载用户头像
     */
    public static void showCover(final ImageView view, final String imgUrl,
                                 final int errImgId) {
        final int value = AppUtils.getLoginType(view.getContext());

        if (value == 1) {
            // The view is only updated from the callback, so nothing is set until requestAvatar
            // answers.
            QQLoginManager.getInstance().requestAvatar(view.getContext(),
                    new QQLoginManager.QQLoginCallback() {
                        @Override
                        public void onUserInfo(QQLoginManager.QQUserInfo userinfo) {
                            // The user-info callback ignores the user info and loads the caller's
                            // imgUrl instead.
                            setCoverImage(view, imgUrl, errImgId);
                        }

                        @Override
                        public void onComplete(Object obj) {
                            // Any non-Bitmap result, including null, falls back to imgUrl and then
                            // to the error drawable.
                            if (obj != null && obj instanceof Bitmap) {
                                Bitmap bitmap = (Bitmap) obj;
                                view.setImageBitmap(bitmap);

                            } else {
                                setCoverImage(view, imgUrl, errImgId);
                            }
                        }
                    });

        } else if (value == 2) {
            // Type 2 ignores the imgUrl argument and uses the URL stored by AppUtils.
            setCoverImage(view, AppUtils.getAvatarUrl(view.getContext()), errImgId);

        } else {
            setCoverImage(view, imgUrl, errImgId);
        }
    }


    private static void setCoverImage(final ImageView view, final String iconUrl, final int erroImgId) {
        // A null or empty URL shows the error drawable and starts no load.
        if (TextUtils.isEmpty(iconUrl)) {
            view.setImageResource(erroImgId);

        } else {
            // Both the return value and the listener can set the view: a non-null return is
            // applied at once below, and any bitmap later delivered to the listener is applied
            // then.
            Bitmap bitmap = ImageLoader.getInstance().loadBitmap(AppConfig.imageCachePath, iconUrl, new ImageLoader.ImageLoadListener() {
                @Override
                public boolean isCanceled() {
                    // This listener never asks the loader to cancel.
                    return false;
                }

                @Override
                public void onImageLoaded(Bitmap bitmap, String url) {
                    if (bitmap != null) {
                        view.setImageBitmap(bitmap);
                    }
                }
            });

            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            }
        }
    }


}
