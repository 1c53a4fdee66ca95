package com.norrobex.util2;

import com.norrobex.net.NetUtil;

import jb.activity.mbook.NorroBexApplicationLike;

/**
 * Network state of the device.
 */
public class NetworkUtil {

    /** True when a network is connected; false also before the application has started. */
    public static boolean isAvailable() {
        return NetUtil.getNetworkType(NorroBexApplicationLike.getAppContext()) != NetUtil.NET_NONE;
    }
}
