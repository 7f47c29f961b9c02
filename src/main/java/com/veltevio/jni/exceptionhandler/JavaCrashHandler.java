/*
 * Installs one shared handler as the default for uncaught exceptions. Each crash is appended,
 * headed by the thread name, to crash.log in the app's files dir. It is then passed to whatever
 * handler was the default before init. Comparing against this in init keeps a repeated init from
 * storing the handler as its own predecessor, which would recurse.
 */
package com.veltevio.jni.exceptionhandler;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes each uncaught exception's stack trace to the crash file in the app's files dir, then hands
 * it on to the handler that was in place before.
 */
public class JavaCrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String CRASH_FILE = "crash.log";
    private static final JavaCrashHandler sInstance = new JavaCrashHandler();
    private Context context;
    private Thread.UncaughtExceptionHandler previous;

    public static JavaCrashHandler getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The true flag opens the file for appending, so traces from earlier crashes stay.
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(context.getFilesDir(), CRASH_FILE), true))) {
            out.println("Thread " + thread.getName() + ":");
            ex.printStackTrace(out);
        } catch (IOException e) {
            Log.e("JavaCrashHandler", "cannot write the crash file", e);
        }
        // Without this, the handler that was installed before never sees the crash.
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
