package com.norrobex.util2;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jb.activity.mbook.NorroBexApplicationLike;
import jb.activity.mbook.utils.log.AppLogger;

/**
 * The app's run log: each record is a time-stamped line "time tag: message", appended to the file
 * "run.log" in the app's files directory (opened on the first record) and to the app's log. close()
 * ends the file when the app exits; a later record opens it again.
 */
public class LogRecorder {

    private static final String FILE_NAME = "run.log";
    private static LogRecorder instance;

    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    private PrintWriter writer;

    public static synchronized LogRecorder getInstance() {
        if (instance == null) {
            instance = new LogRecorder();
        }
        return instance;
    }

    public synchronized void record(String tag, String message) {
        String line = timeFormat.format(new Date()) + " " + tag + ": " + message;
        AppLogger.debug(line);
        PrintWriter out = open();
        if (out != null) {
            out.println(line);
            out.flush();
        }
    }

    public synchronized void close() {
        if (writer != null) {
            writer.close();
            writer = null;
        }
    }

    /** The open log file, or null while there is no application context or the file can't be written. */
    private PrintWriter open() {
        if (writer == null) {
            Context context = NorroBexApplicationLike.getAppContext();
            if (context != null) {
                try {
                    writer = new PrintWriter(new FileWriter(new File(context.getFilesDir(), FILE_NAME), true));
                } catch (IOException e) {
                    AppLogger.error("run log: " + e.getMessage());
                }
            }
        }
        return writer;
    }
}
