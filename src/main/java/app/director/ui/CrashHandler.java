/*
 * Uncaught-exception handler that writes device info, the thread name and up to 20,000 characters
 * of the stack trace to a timestamped text file. It then passes the same exception to the handler
 * it replaced.
 */
package app.director.ui;

import android.content.Context;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;


/**
 * Crash capture: every uncaught exception is written to files/crash/crash_<time>.txt, then passed on
 * to the previous handler.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final Context context;
    public final Thread.UncaughtExceptionHandler previousHandler;

    public CrashHandler(Context ctx, Thread.UncaughtExceptionHandler prev) {
        context = ctx;
        previousHandler = prev;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        Context ctx = this.context;
        // Any failure while building or writing the report is swallowed, so chaining to the
        // previous handler below still happens.
        try {
            StringWriter sw = new StringWriter();
            throwable.printStackTrace(new PrintWriter(sw));
            // The name has one-second resolution, so two crashes in the same second write to the
            // same file, and the later one replaces the earlier.
            SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
            Date now = new Date();
            StringBuilder sb = new StringBuilder();
            sb.append("crash_");
            sb.append(fmt.format(now));
            sb.append(".txt");
            String filename = sb.toString();
            File crashDir = new File(ctx.getFilesDir(), "crash");
            // mkdirs() returns false when the directory already exists; the result is ignored, and
            // a real failure surfaces as an exception from writeText.
            crashDir.mkdirs();
            File file = new File(crashDir, filename);
            String deviceInfo = SlideRenderer.deviceInfo(ctx);
            String threadName = thread.getName();
            String trace = sw.toString();
            StringBuilder body = new StringBuilder();
            body.append(deviceInfo);
            body.append("\nthread: ");
            body.append(threadName);
            body.append("\n\n");
            // Only the first 20,000 characters of the trace are kept, which bounds the file size
            // for long exception chains.
            body.append(kotlin.text.StringsKt.take(trace, 20000));
            String text = body.toString();
            kotlin.io.FilesKt.writeText(file, text, kotlin.text.Charsets.UTF_8);
        } catch (Throwable ignored) {
        }
        Thread.UncaughtExceptionHandler handler = this.previousHandler;
        // With no previous handler, nothing further happens after the file is written.
        if (handler != null) {
            handler.uncaughtException(thread, throwable);
        }
    }
}
