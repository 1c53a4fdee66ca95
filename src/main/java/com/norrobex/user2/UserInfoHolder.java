/*
 * Holds the current user-info object and a list of RequestCallback listeners, and delivers
 * onUserInfoChanged to them on the Android main thread through RxJava Flowables. Every delivery
 * checks userInfo at the moment it runs, so nothing is delivered while it is null. getUserKey
 * derives a display key from the stored UserInfo and, as a side effect, stores its nickname in
 * AppConfig and preferences.
 */
package com.norrobex.user2;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import com.norrobex.AppConfig;
import com.norrobex.prefs.PreferenceStore;
import com.norrobex.protocol.data.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;

import jb.activity.mbook.NorroBexApplicationLike;
import jb.activity.mbook.utils.AppUtils;
import jb.activity.mbook.utils.log.AppLogger;

public class UserInfoHolder {
    /**
     * Typed as Object but cast to UserInfo by getUserKey, so it must hold a UserInfo whenever it
     * is non-null.
     */
    protected Object userInfo;

    private ArrayList<RequestCallback> listeners = new ArrayList<RequestCallback>();

    /**
     * The key is the app-level nickname for login types 1 and 2, otherwise the UserInfo nickname.
     * It falls back to gg, then to AppConfig.getUserId(). For example, an empty nickname with gg
     * "123" yields "123", and null info yields "".
     */
    public String getUserKey() {
        if (userInfo == null) {
            return "";
        }
        UserInfo userInfo = (UserInfo) this.userInfo;
        userInfo.getPhone();
        String nickname = userInfo.getNickname();
        String gg = userInfo.getGg();
        final String userName = nickname;
        AppConfig.nickName = userName;
        PreferenceStore.getInstance().setNickname(userName);
        String userKey;
        if (AppUtils.getLoginType(NorroBexApplicationLike.getAppContext()) == 1 || AppUtils.getLoginType(NorroBexApplicationLike.getAppContext()) == 2) {
            userKey = AppUtils.getNickname(NorroBexApplicationLike.getAppContext());
        } else {
            userKey = nickname;
        }
        // Fall back to the user's gg id, then to the configured one
        if (userKey == null || userKey.equals("")) {
            if (gg == null || gg.equals("")) {
                userKey = AppConfig.getUserId();
            } else {
                userKey = gg;
            }
        }
        return userKey;
    }

    /**
     * With no subscribeOn, the listener is added on the calling thread before this returns. The
     * initial callback is then posted to the main thread and fires only if user info exists by
     * then. A null callback is ignored, and adding the same callback twice registers it twice.
     */
    public void addListener(RequestCallback rc) {
        final RequestCallback callback = rc;
        if (rc != null) {
            Flowable.create(new FlowableOnSubscribe<Object>() {
                @Override
                public void subscribe(FlowableEmitter<Object> emitter) throws Exception {
                    listeners.add(callback);
                    emitter.onNext(0);
                }
            }, BackpressureStrategy.BUFFER).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object obj) throws Exception {
                    if (userInfo != null) {
                        callback.onUserInfoChanged(userInfo);
                    }
                }
            });
        }
    }

    /**
     * The list is walked on the caller's thread, and each callback runs on the main thread. Errors
     * thrown by a callback are logged instead of propagated.
     */
    public void notifyListeners() {
        Flowable.fromIterable(listeners).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<RequestCallback>() {
            @Override
            public void accept(RequestCallback o) throws Exception {
                RequestCallback requestCallback = o;
                if (userInfo != null) {
                    requestCallback.onUserInfoChanged(userInfo);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                AppLogger.error(throwable.getMessage());
            }
        });
    }

    /**
     * Delivers the same onUserInfoChanged callback as notifyListeners.
     */
    public void notifyListenersRefresh(final int i) {
        Flowable.fromIterable(listeners).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<RequestCallback>() {
            @Override
            public void accept(RequestCallback o) throws Exception {
                RequestCallback requestCallback = o;
                if (userInfo != null) {
                    requestCallback.onUserInfoChanged(userInfo);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                AppLogger.error(throwable.getMessage());
            }
        });
    }

    /**
     * A null argument keeps the previous info but still notifies every listener with it.
     */
    public void setUserInfo(Object obj) {
        if (obj != null) {
            userInfo = obj;
        }
        Flowable.fromIterable(listeners).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<RequestCallback>() {
            @Override
            public void accept(RequestCallback o) throws Exception {
                RequestCallback requestCallback = o;
                if (userInfo != null) {
                    requestCallback.onUserInfoChanged(userInfo);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                AppLogger.error(throwable.getMessage());
            }
        });
    }

    public void removeListener(RequestCallback rc) {
        // Removes every entry identical to rc, so a callback added twice is fully removed.
        if (rc != null && listeners != null && listeners.contains(rc)) {
            for (Iterator<RequestCallback> iterator = listeners.iterator(); iterator.hasNext(); ) {
                RequestCallback requestCallback = iterator.next();
                if (requestCallback == rc) {
                    iterator.remove();
                }
            }
        }
    }
}
