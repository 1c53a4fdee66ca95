package com.norrobex.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The kind of network the device is on.
 */
public class NetUtil {

	/** No usable network. */
	public static final int NET_NONE = -1;
	/** A network of a kind not told apart below. */
	public static final int NET_OTHER = 0;
	/** 2G mobile data. */
	public static final int NET_2G = 1;
	/** Wi-Fi (or Ethernet). */
	public static final int NET_WIFI = 2;
	/** 3G mobile data. */
	public static final int NET_3G = 3;
	/** Mobile data of an unknown generation. */
	public static final int NET_MOBILE = 4;
	/** 4G or newer mobile data. */
	public static final int NET_4G = 5;

	/**
	 * One of the NET_* values; {@link #NET_NONE} when there is no connected network (or no
	 * context). Wi-Fi and 4G are the fast ones ({@link #NET_WIFI}, {@link #NET_4G}).
	 */
	@SuppressWarnings("deprecation")
	public static int getNetworkType(Context context) {
		if (context == null) {
			return NET_NONE;
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			if (info == null || !info.isConnected()) {
				return NET_NONE;
			}
			switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
			case ConnectivityManager.TYPE_ETHERNET:
				return NET_WIFI;
			case ConnectivityManager.TYPE_MOBILE:
				return mobileGeneration(info.getSubtype());
			default:
				return NET_OTHER;
			}
		} catch (SecurityException e) {
			// Without ACCESS_NETWORK_STATE the state cannot be read; the request is tried anyway.
			return NET_OTHER;
		}
	}

	private static int mobileGeneration(int subtype) {
		switch (subtype) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return NET_2G;
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			return NET_3G;
		case TelephonyManager.NETWORK_TYPE_LTE:
		case TelephonyManager.NETWORK_TYPE_NR:
			return NET_4G;
		default:
			return NET_MOBILE;
		}
	}
}
