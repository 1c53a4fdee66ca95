package com.norrobex.util2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Characters and dates of the app's texts. */
public class CharUtil {
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** The string of {@code length} chars from {@code start}. */
    public static String fromChars(char[] chars, int start, int length) {
        return new String(chars, start, length);
    }

    public static String formatDate(Date date) {
        return formatDate(date, DATE_FORMAT);
    }

    public static String formatDate(Date date, String format) {
        return date == null ? "" : new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    /** A "yyyy-MM-dd HH:mm:ss" text as a date; null when it isn't one. */
    public static Date parseDate(String text) {
        try {
            return text == null ? null : new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Whether the text holds a Chinese character. */
    public static boolean isChinese(String text) {
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                if (Character.UnicodeScript.of(text.charAt(i)) == Character.UnicodeScript.HAN) {
                    return true;
                }
            }
        }
        return false;
    }
}
