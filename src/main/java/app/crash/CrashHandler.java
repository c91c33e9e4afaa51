/*
 * Installs a single shared handler for uncaught exceptions. It turns each crash into a timestamped
 * CrashReport and writes that report through LogWriter on a background thread. init must be called
 * first, because it records the previous default handler and then replaces it. After a report
 * starts, the handler waits, then kills the process.
 */
package app.crash;

import android.app.Application;
import android.content.Context;

import com.example.qiwan.sdk.main.entry.SevenPlaySDK;

import java.text.SimpleDateFormat;
import java.util.Date;

import logging.LogWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        return SingletonHolder.getInstance();
    }

    public void init(Context context) {
        // The previous handler is saved before replacing it, so a crash with nothing to report can
        // still go to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(final Thread t, final Throwable ex) {
        boolean res = handleException(ex);
        // handleException returns false only for a null throwable. Only then is the crash passed
        // to the previous handler, if there is one. Otherwise the handler sleeps and kills the
        // process.
        if (!res && defaultHandler != null) {
            defaultHandler.uncaughtException(t, ex);
        } else {
            // Give the report thread time to finish before the process is killed
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(2);
        }
    }

    public final boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }

        // Underscores and a hyphen give a timestamp such as 2024_01_31-23_59_59.
        String emergencyTime = new SimpleDateFormat("yyyy_MM_dd-HH_mm_ss").format(new Date());

        final CrashReport report = new CrashReport(emergencyTime, ex);

        // The report is written on a new thread, and true is returned without waiting for it; the
        // three-second sleep in uncaughtException gives that thread time to finish.
        new Thread() {

            @Override
            public void run() {
                try {
                    CrashHandler.this.saveCrash(SevenPlaySDK.getContext(), report.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

        return true;
    }

    public final void saveCrash(Application context, String report) {
        LogWriter.write(report);
    }

    /**
     * Static holder class: its instance is created when getInstance first loads this class.
     */
    public static class SingletonHolder {
        public static final CrashHandler instance = new CrashHandler();

        public static CrashHandler getInstance() {
            return instance;
        }
    }
}
