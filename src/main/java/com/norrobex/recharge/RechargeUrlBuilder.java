/*
 * Builds query-string URLs for the recharge and Alipay payment pages by appending fixed order
 * fields and values read from AppConfig to a caller-supplied base URL, and tests whether a URL
 * points at the pay index. buildRechargeUrl is the main path: it derives a flag from the current
 * network, then appends order, user, version, channel, locale and skin parameters, and last the
 * installed-app flags from appendInstalledAppFlags. buildRechargeUrlWithShowText takes that result
 * and adds two more parameters at the end. buildAlipayUrl writes a shorter list with a
 * caller-supplied version and no network, device or installed-app fields.
 */
package com.norrobex.recharge;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norrobex.AppConfig;

import java.util.List;

import jb.activity.mbook.NorroBexApplicationLike;
import jb.activity.mbook.business.setting.skin.SkinHelper;

public class RechargeUrlBuilder {

    /**
     * Returns null for a null purl. The purl itself is also written back into the query as the
     * p_url value.
     */
    public static String buildRechargeUrl(String purl, String orderId,
            String orderIdTopup, Context context) {
        if (null == purl)    return null;
        // getNetworkType returns 0, 1 or 2, and folding 2 into 1 leaves two outcomes for
        // p_easyrecharge. For example, an APN extra of cmwap or an unrecognised one gives 1, while
        // 3gnet, 3gwap or no extra info gives 0.
        int netType = getNetworkType(context);
        if (netType == 2) {
            netType = 1;
        }
        StringBuffer r = new StringBuffer(purl);
        // A base with no '?' starts a new query, and a base that already has a query gets the new
        // fields joined with '&'.
        if (-1 == purl.indexOf('?'))    r.append('?');
        else                            r.append('&');
        r.append("p_softid").append('=').append("12").append('&');
        r.append("p_orderid").append('=').append(orderId).append('&');
        r.append("p_orderid_topup").append('=').append(orderIdTopup).append('&');
        r.append("p_amt").append('=').append(1).append('&');
        r.append("p_ordername").append('=').append("norrobex").append('&');
        r.append("p_userid").append('=').append(AppConfig.getUserId()).append('&');
        r.append("p_easyrecharge").append('=');
        if (netType == 1)   r.append(1);
        else                r.append(0);
        r.append('&');
        r.append("p_url").append('=').append(purl).append('&');
        r.append("version").append('=').append(AppConfig.versionName).append('&');
        r.append("versioncode").append('=').append(AppConfig.versionCode).append('&');
        r.append("vps").append('=').append(AppConfig.vps).append('&');
        r.append("channel").append('=').append(AppConfig.getChannel()).append('&');
        // prdtype is the first value written without a trailing '&', so every parameter from here
        // on adds its own leading '&'.
        r.append("prdtype").append('=').append(AppConfig.getProductType());
        r.append("&netOp=").append(AppConfig.netOperator);

        if (AppConfig.lineOff) {
            r.append('&');
            r.append("line").append('=').append("off");
        }
        if (AppConfig.getProductType().equals("abroad")) {
            r.append('&');
            r.append("isAbroad").append('=').append("on");
        }
        if (AppConfig.alipayEnabled) {
            if (AppConfig.alipayUserId != null) {
                r.append("&alipay_UserId=").append(AppConfig.alipayUserId);
            }
            if (AppConfig.alipayAuthCode != null) {
                r.append("&alipay_authCode=").append(AppConfig.alipayAuthCode);
            }
        }
        // imsi is added only when it is non-null and non-empty, while mac, mlocale and titlecolor
        // are appended in every case.
        if ((AppConfig.imsi != null) && (AppConfig.imsi.length() != 0)) {
            r.append("&imsi=").append(AppConfig.imsi);
        }
        r.append("&mac=").append(AppConfig.mac);
        r.append("&mlocale=").append(NorroBexApplicationLike.getLanguage());
        r.append("&titlecolor=").append(SkinHelper.getTitleColorParam(context));
        // Installed-app flags come after titlecolor, and buildRechargeUrlWithShowText adds its own
        // parameters after them.
        appendInstalledAppFlags(r, context);
        return r.toString();
    }

    public static String buildRechargeUrlWithShowText(
            String purl, String orderId,
            String orderIdTopup, Context context, int showType, String showText) {
        // Wraps the full recharge URL and appends showtype and showtext to it, so these two are
        // always the last parameters.
        StringBuffer r = new StringBuffer(buildRechargeUrl(purl, orderId, orderIdTopup, context));
        r.append('&');
        r.append("showtype").append('=').append(showType);
        r.append('&');
        r.append("showtext").append('=').append(showText);
        return r.toString();
    }

    /**
     * Reads the active network's extra info in lower case and maps it to a code. cmwap gives 1,
     * 3gnet and 3gwap give 0, null extra info gives 0 and anything else gives 2. Any exception
     * while reading the network, such as when there is no active network, is caught and gives 2.
     */
    private static int getNetworkType(Context context) {
        int netType = 0;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            String extraInfo = networkInfo.getExtraInfo();
            if (extraInfo == null)
                return netType;
            extraInfo = extraInfo.toLowerCase();
            if (extraInfo.equals("cmwap"))
                netType = 1;
            else if (extraInfo.equals("3gnet"))
                netType = 0;
            else if (extraInfo.equals("3gwap"))
                netType = 0;
            else
                netType = 2;
        } catch (Exception ex) {
            ex.printStackTrace();
            netType = 2;
        }
        return netType;
    }

    /**
     * Returns null for a null purl. Unlike buildRechargeUrl, this method takes the version from
     * the caller and adds orderAmount and alipay_uid. It writes no network, device, skin or
     * installed-app fields, and the URL ends with alipay_uid and no trailing '&'.
     */
    public static String buildAlipayUrl(String purl, String orderId,
            String orderAmount, String version) {
        if (null == purl)
            return null;
        StringBuffer r = new StringBuffer(purl);
        if (-1 == purl.indexOf('?'))
            r.append('?');
        else
            r.append('&');
        r.append("p_softid").append('=').append("12").append('&');
        r.append("p_orderid").append('=').append(orderId).append('&');
        r.append("p_amt").append('=').append(1).append('&');
        r.append("p_ordername").append('=').append("norrobex").append('&');
        r.append("p_userid").append('=').append(AppConfig.getUserId()).append('&');
        r.append("orderAmount").append('=').append(orderAmount).append('&');
        r.append("version").append('=').append(version).append('&');
        r.append("p_url").append('=').append(purl).append('&');
        r.append("vps").append('=').append(AppConfig.vps).append('&');
        r.append("channel").append('=').append(AppConfig.getChannel()).append('&');
        r.append("versioncode").append('=').append(AppConfig.versionCode).append('&');
        r.append("alipay_uid").append('=').append(AppConfig.alipayUserId);
        return r.toString();
    }

    /**
     * True only when the URL begins with the configured pay index URL. A match later in the string
     * does not count, and null gives false.
     */
    public static boolean isRechargeUrl(String url) {
        if ((null != url) && (url.indexOf(AppConfig.serverConfig.getPayIndexUrl()) == 0)) {
            return true;
        }
        return false;
    }

    /**
     * Scans every installed package and compares names without regard to case. Either of the two
     * Alipay package names appends hasAlipay=1, and the third listed name appends haswechat=1. A
     * flag is written once per matching package, so a device with both Alipay packages gets
     * hasAlipay=1 twice, and with no match nothing is appended.
     */
    public static void appendInstalledAppFlags(StringBuffer buf, Context context) {
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            if ((packageInfo.packageName.equalsIgnoreCase("com.eg.android.AlipayGphone"))
                    || (packageInfo.packageName.equalsIgnoreCase("com.alipay.android.app"))) {
                buf.append('&');
                buf.append("hasAlipay").append('=').append("1");
            }
            if (packageInfo.packageName.equalsIgnoreCase("com.tencent.mm")) {
                buf.append('&');
                buf.append("haswechat").append('=').append("1");
            }
        }
    }
}
