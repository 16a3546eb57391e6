// Stand-in for the crash-report service's SDK class (its real server is never contacted). Only the
// two members the app calls; each report is logged and appended to <filesDir>/crash-reports.txt.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashReport {
    public static final String FILE_NAME = "crash-reports.txt";
    private static final String TAG = "CrashReport";
    private static volatile Context context;

    public static void initCrashReport(Context ctx) {
        context = ctx;
        log("initCrashReport");
    }

    public static synchronized void postCatchedException(Throwable t) {
        if (t == null) return;
        StringWriter trace = new StringWriter();
        t.printStackTrace(new PrintWriter(trace));
        String report = "=== " + t.getClass().getName() + ": " + t.getMessage() + "\n" + trace + "\n";
        log(report);
        Context ctx = context;
        if (ctx == null) return;
        try (FileWriter w = new FileWriter(new File(ctx.getFilesDir(), FILE_NAME), true)) {
            w.write(report);
        } catch (IOException e) {
            log("cannot write " + FILE_NAME + ": " + e);
        }
    }

    private static void log(String msg) {
        try { Log.i(TAG, msg); } catch (Throwable notOnAndroid) { System.err.println(TAG + ": " + msg); }
    }
}
