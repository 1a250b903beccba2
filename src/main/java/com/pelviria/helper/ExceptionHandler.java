package com.pelviria.helper;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes uncaught exceptions to the app's log file (log.txt in its files dir), then hands them on
 * to the handler that was set before. appendLog writes a timestamped line to the same file; until
 * an ExceptionHandler has been made, it writes to System.err.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static File logFile;
    private Thread.UncaughtExceptionHandler previous;

    public ExceptionHandler(Context context) {
        logFile = new File(context.getFilesDir(), "log.txt");
        previous = Thread.getDefaultUncaughtExceptionHandler();
        // a splash shown again must not chain a second handler of ours
        if (previous instanceof ExceptionHandler) {
            previous = ((ExceptionHandler) previous).previous;
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        appendLog(e);
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }

    public static void appendLog(Throwable e) {
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        appendLog(trace.toString());
    }

    public static synchronized void appendLog(String text) {
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + text;
        if (logFile == null) {
            System.err.println(line);
            return;
        }
        try {
            FileWriter writer = new FileWriter(logFile, true);
            writer.write(line + "\n");
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
