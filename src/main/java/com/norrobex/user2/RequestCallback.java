package com.norrobex.user2;

/** Told by UserInfoHolder when the user info it holds changes. */
public interface RequestCallback {
    void onUserInfoChanged(Object userInfo);
}
