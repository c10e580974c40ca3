package com.pritevik.emotion.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Used in crash mode only: writes the stack trace of an uncaught exception to
 * <external storage>/emotion_crash_log/, then hands the exception to the previous default handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final String CRASH_LOG_DIR = "/emotion_crash_log/";
    private static CrashHandler instance;

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        // A second init must not chain the handler to itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        writeLog(thread, ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private void writeLog(Thread thread, Throwable ex) {
        File dir = new File(StorageUtils.getExternalPath(CRASH_LOG_DIR));
        dir.mkdirs();
        File logFile = new File(dir, "crash_" + System.currentTimeMillis() + ".txt");
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new FileWriter(logFile));
            writer.println(context.getPackageName() + " version " + EmotionUtils.getVersionName(context));
            writer.println("thread: " + thread.getName());
            ex.printStackTrace(writer);
        } catch (IOException e) {
            Log.e(TAG, "writeLog failed", e);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
}
