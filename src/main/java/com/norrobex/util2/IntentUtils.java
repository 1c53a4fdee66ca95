package com.norrobex.util2;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norrobex.ActivityHost;
import com.norrobex.AppConfig;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.recharge.RechargeActivity;

/**
 * Parameters of the app's links ("http://host/path?funid=4009&bookid=1", "local://sms?to=..",
 * or a bare "key=value&key=value" text as in the start's asset files), and the intents links open.
 */
public class IntentUtils {

    /** The text after the first '?', or the whole text when it has none. */
    private static String query(String url) {
        int q = url.indexOf('?');
        return q < 0 ? url : url.substring(q + 1);
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /** The value of a parameter; null when the link hasn't it. */
    public static String getParam(String url, String key) {
        if (url == null || key == null) {
            return null;
        }
        for (String pair : query(url).split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            if (name.trim().equals(key)) {
                return eq < 0 ? "" : decode(pair.substring(eq + 1));
            }
        }
        return null;
    }

    public static int getInt(String url, String key) {
        return getInt(url, key, 0);
    }

    /** An int parameter; {@code def} when it is missing or not a number. */
    public static int getInt(String url, String key, int def) {
        return parseInt(getParam(url, key), def);
    }

    public static float getFloatParam(String url, String key, float def) {
        try {
            return Float.parseFloat(getParam(url, key).trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** A value as an int; {@code def} when it is null or not a number. */
    public static int parseInt(Object value, int def) {
        if (value == null) {
            return def;
        }
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The names of the link's parameters, in order. */
    public static List<String> getParamNames(String url) {
        List<String> names = new ArrayList<String>();
        if (url == null || url.indexOf('?') < 0) {
            return names;
        }
        for (String pair : query(url).split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            if (name.length() > 0) {
                names.add(name);
            }
        }
        return names;
    }

    /** Sets a parameter: replaces its value where the link has it, else appends it. */
    public static String setParam(String url, String key, Object value) {
        if (url == null) {
            url = "";
        }
        String pair = key + "=" + encode(String.valueOf(value));
        int q = url.indexOf('?');
        if (q < 0) {
            return url + "?" + pair;
        }
        StringBuilder sb = new StringBuilder(url.substring(0, q + 1));
        boolean found = false;
        boolean first = true;
        for (String p : url.substring(q + 1).split("&")) {
            if (p.length() == 0) {
                continue;
            }
            int eq = p.indexOf('=');
            String name = eq < 0 ? p : p.substring(0, eq);
            if (!first) {
                sb.append('&');
            }
            first = false;
            if (name.equals(key) && !found) {
                sb.append(pair);
                found = true;
            } else {
                sb.append(p);
            }
        }
        if (!found) {
            sb.append(first ? "" : "&").append(pair);
        }
        return sb.toString();
    }

    /** The link without the parameter. */
    public static String removeParam(String url, String key) {
        if (url == null || url.indexOf('?') < 0) {
            return url;
        }
        int q = url.indexOf('?');
        StringBuilder sb = new StringBuilder(url.substring(0, q + 1));
        for (String p : url.substring(q + 1).split("&")) {
            int eq = p.indexOf('=');
            String name = eq < 0 ? p : p.substring(0, eq);
            if (p.length() > 0 && !name.equals(key)) {
                if (sb.length() > q + 1) {
                    sb.append('&');
                }
                sb.append(p);
            }
        }
        return sb.toString();
    }

    /** The link cut before the parameter {@code key}: it and every parameter after it are gone. */
    public static String truncateAfterKey(String url, String key) {
        List<String> names = getParamNames(url);
        int at = names.indexOf(key);
        for (int i = names.size() - 1; at >= 0 && i >= at; i--) {
            url = removeParam(url, names.get(i));
        }
        return url;
    }

    /** The book-server link of a protocol request. */
    public static String buildUrl(int funid) {
        return new ProtocolRequest(funid).getUrl();
    }

    /** A statistics link: the action (1 registration, 2 login) and the platform it went through. */
    public static String buildUrl(int action, int platform) {
        return setParam(setParam(AppConfig.serverUrl, "stat", action), "platform", platform);
    }

    /** The link marked to be opened outside the app ({@code key}=1). */
    public static String buildUrl(String url, String key) {
        return setParam(url, key, 1);
    }

    /** The web page of one of the server's activities (under its "/activity/" path). */
    public static String buildActivityHref(int eventId) {
        return AppConfig.serverHost + AppConfig.serverPath + "/activity/" + eventId;
    }

    /** Opens a web link in the system's browser. */
    public static void openUrl(Context context, String url) {
        if (context == null || url == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.log("IntentUtils", e);
        }
    }

    /** Opens the top-up page for a pay code. */
    public static void openPayCode(Activity activity, String payCode) {
        Intent intent = new Intent(activity, RechargeActivity.class);
        intent.putExtra(RechargeActivity.EXTRA_PAY_CODE, payCode);
        activity.startActivity(intent);
    }

    /** Opens the SMS composer with the number and text filled in; the user sends it. */
    public static void sendSms(ActivityHost host, String phone, String text, Object unused) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        intent.putExtra("sms_body", text);
        host.getActivity().startActivity(intent);
    }
}
