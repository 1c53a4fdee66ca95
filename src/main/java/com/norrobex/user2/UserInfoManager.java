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

    /**
     * Created lazily on the first call. Constructing it sends a refresh request right away.
     */
    public static UserInfoManager getInstance() {
        if (instance == null) {
            instance = new UserInfoManager();
        }
        return instance;
    }

    public UserInfoManager() {
        requestRefresh(false, null);
    }

    /**
     * mflush=1 marks a manual refresh. onSuccess and onFailure read it back to decide whether to
     * report a refresh result.
     */
    public void requestRefresh(boolean isManual, String onNotifyTime) {
        ProtocolRequest gEM = new ProtocolRequest(4012);
        gEM.addParam("mac", AppConfig.mac);
        gEM.addParam("imei", AppConfig.imei);
        if (isManual) {
            gEM.addParam("mflush", "1");
        }
        if (!TextUtils.isEmpty(onNotifyTime)) {
            gEM.addParam("timeOfLastNotifyComment", onNotifyTime);
        }
        gEM.setListener(this);
        gEM.setSilent(true);
        RequestManager.getInstance().addRequest(gEM);
    }

    @Override
    public boolean isCanceled() {
        return false;
    }

    @Override
    public void onNetworkError(ProtocolRequest gEM) {
        Object obj = gEM.getParam("mflush");
        if (obj != null && (obj instanceof String) && ((String) obj).equals("1")) {
            notifyListenersRefresh(R.string.manual_refresh_fail);
        }
    }

    @Override
    public void onError(ProtocolRequest gEM) {
        // Errors are handled exactly like failures.
        onNetworkError(gEM);
    }

    @Override
    public void onResponse(ProtocolRequest gEM, Control mn) {
        // With no response, or an empty configured gg id, the held user info is cleared.
        if (mn != null && AppConfig.getUserId().length() > 0) {
            if (mn instanceof UserInfoResponse) {
                this.userInfo = ((UserInfoResponse) mn).getUserInfo();
                String gg = ((UserInfo) userInfo).getGg();
                // Discard user info that belongs to another account
                if (!AppConfig.getUserId().equals(gg)) {
                    userInfo = null;
                }
                Object obj = gEM.getParam("mflush");
                if (obj != null && (obj instanceof String) && ((String) obj).equals("1")) {
                    notifyListenersRefresh(R.string.manual_refresh_successfully);
                }
            }
        } else {
            userInfo = null;
        }
    }

    @Override
    public void onFinish(ProtocolRequest gEM) {
        notifyListeners();
    }

    public synchronized UserInfo getUser() {
        return userInfo instanceof UserInfo ? (UserInfo) userInfo: null;
    }

    public static void sendUserInfoChanged(Context ctx, boolean isLazyLoad) {
        Intent intent = new Intent();
        intent.setAction("action_userinfo_ischange");
        intent.putExtra("extra_lazyload", isLazyLoad);
        ctx.sendBroadcast(intent);
    }
}
