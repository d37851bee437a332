/*
 * Handles uncaught exceptions by first recording the crash through the activity's event log, then
 * passing the same thread and throwable to the handler it replaced. When there was no previous
 * handler, it kills the process itself.
 */
package app.ui;

import android.os.Process;

import kotlin.jvm.internal.Intrinsics;
import com.andromeda1957.chessnative.MainActivity;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final MainActivity activity;
    public final Thread.UncaughtExceptionHandler previousHandler;

    public CrashHandler(MainActivity mainActivity, Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
        this.activity = mainActivity;
        this.previousHandler = uncaughtExceptionHandler;
    }

    @Override // java.lang.Thread.UncaughtExceptionHandler
    public final void uncaughtException(Thread thread, Throwable throwable) {
        // Any Exception thrown while logging is swallowed, so the chained handler or the process
        // kill still runs.
        try {
            Intrinsics.checkNotNull(thread);
            Intrinsics.checkNotNull(throwable);
            this.activity.logEvent("CRASH", MainActivity.formatUncaughtException(thread, throwable));
        } catch (Exception ignored) {
        }
        if (this.previousHandler == null) {
            // killProcess normally does not return; the exit and the throw run only if it does.
            Process.killProcess(Process.myPid());
            System.exit(10);
            throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
        }
        this.previousHandler.uncaughtException(thread, throwable);
    }
}
