/*
 * Fetches the current user's info with protocol request 4012 and keeps it in the inherited holder,
 * notifying the registered listeners. The lazily created singleton starts a silent fetch from its
 * constructor. A response is kept only when a user id is configured and the response's gg matches
 * it. The mflush parameter marks manual refreshes, and it decides whether the refresh variant of
 * notification is sent on success or failure.
 */
package com.norrobex.user2;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.norrobex.AppConfig;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.UserInfoResponse;
import com.norrobex.protocol.data.UserInfo;

import jb.activity.mbook.R;

public class UserInfoManager extends UserInfoHolder implements RequestListener {

    private static UserInfoManager instance = null;

    public static UserInfoManager getInstance() {
        if (instance == null) {
            instance = new UserInfoManager();
        }
        return instance;
    }

    public UserInfoManager() {
        // Creating the instance, normally via the first getInstance(), immediately queues a fetch.
        requestRefresh(false, null);
    }

    public void requestRefresh(boolean isManual, String onNotifyTime) {
        ProtocolRequest request = new ProtocolRequest(4012);
        request.addParam("mac", AppConfig.mac);
        request.addParam("imei", AppConfig.imei);
        // mflush=1 is read back in onResponse and onNetworkError to tell manual refreshes from
        // automatic ones.
        if (isManual) {
            request.addParam("mflush", "1");
        }
        if (!TextUtils.isEmpty(onNotifyTime)) {
            request.addParam("timeOfLastNotifyComment", onNotifyTime);
        }
        request.setListener(this);
        request.setSilent(true);
        RequestManager.getInstance().addRequest(request);
    }

    @Override
    public boolean isCanceled() {
        return false;
    }

    @Override
    public void onNetworkError(ProtocolRequest request) {
        // Failures of automatic refreshes send no extra notification here.
        Object obj = request.getParam("mflush");
        if (obj != null && (obj instanceof String) && ((String) obj).equals("1")) {
            notifyListenersRefresh(R.string.manual_refresh_fail);
        }
    }

    @Override
    public void onError(ProtocolRequest request) {
        onNetworkError(request);
    }

    @Override
    public void onResponse(ProtocolRequest request, Control control) {
        // A null control or an empty configured user id clears the stored info, while a control of
        // another type leaves it unchanged.
        if (control != null && AppConfig.getUserId().length() > 0) {
            if (control instanceof UserInfoResponse) {
                this.userInfo = ((UserInfoResponse) control).getUserInfo();
                String gg = ((UserInfo) userInfo).getGg();
                // Discard user info that belongs to another account
                if (!AppConfig.getUserId().equals(gg)) {
                    userInfo = null;
                }
                Object obj = request.getParam("mflush");
                if (obj != null && (obj instanceof String) && ((String) obj).equals("1")) {
                    notifyListenersRefresh(R.string.manual_refresh_successfully);
                }
            }
        } else {
            userInfo = null;
        }
    }

    @Override
    public void onFinish(ProtocolRequest request) {
        // Notifies with whatever info remains, which delivers nothing when it was cleared.
        notifyListeners();
    }

    public synchronized UserInfo getUser() {
        // Returns null when no info is held.
        return userInfo instanceof UserInfo ? (UserInfo) userInfo: null;
    }

    /**
     * Broadcasts action_userinfo_ischange with the boolean extra_lazyload to any registered
     * receivers.
     */
    public static void sendUserInfoChanged(Context ctx, boolean isLazyLoad) {
        Intent intent = new Intent();
        intent.setAction("action_userinfo_ischange");
        intent.putExtra("extra_lazyload", isLazyLoad);
        ctx.sendBroadcast(intent);
    }
}
