package com.norrobex.util2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Checks and conversions of the texts users type and the server sends. */
public class StringUtil {
    private static final Pattern NUMERIC = Pattern.compile("[0-9]+");
    private static final Pattern PHONE = Pattern.compile("1[0-9]{10}");
    private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    private static final Pattern SMS_CODE = Pattern.compile("[0-9]{4,6}");

    /** Only digits, at least one. */
    public static boolean isNumeric(String text) {
        return text != null && NUMERIC.matcher(text).matches();
    }

    /** An 11-digit mainland mobile number. */
    public static boolean isPhoneNumber(String text) {
        return text != null && PHONE.matcher(text).matches();
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    /** A verification code of 4 to 6 digits. */
    public static boolean isValidSmsCode(String text) {
        return text != null && SMS_CODE.matcher(text).matches();
    }

    /** A nickname that is empty, blank, longer than 16 characters or holds a line break. */
    public static boolean isInvalidNickname(String nickname) {
        return nickname == null || nickname.trim().length() == 0 || nickname.length() > 16
                || nickname.indexOf('\n') >= 0 || nickname.indexOf('\r') >= 0;
    }

    /** The first match of the pattern's first group (or whole match) in an SMS text; null if none. */
    public static String extractSmsCode(String body, String pattern) {
        if (body == null || pattern == null || pattern.length() == 0) {
            return null;
        }
        Matcher m = Pattern.compile(pattern).matcher(body);
        if (!m.find()) {
            return null;
        }
        return m.groupCount() > 0 ? m.group(1) : m.group();
    }

    /**
     * The code text of an SMS that the SMS auto-read hands on. The auto-read stand-in reads no
     * SMS, so this only passes the text on as it came.
     */
    public static String decrypt(String data, String key) {
        return data;
    }

    /** A shelf item's cover address: the stored text when it is a web address, else null. */
    public static String toCoverUrl(String text) {
        return text != null && (text.startsWith("http://") || text.startsWith("https://")) ? text : null;
    }
}
