/*
 * Combines a crash time, stored in a ReportInfo labelled Crash, with the throwable. toString
 * renders them as a single text block.
 */
package app.crash;

import com.blankj.utilcode.util.ThrowableUtils;

public final class CrashReport {

    public final Throwable throwable;
    public final ReportInfo info;

    public CrashReport(String emergencyTime, Throwable e) {
        throwable = e;
        info = new ReportInfo("Crash");
        info.put("Time Of Crash", emergencyTime);
    }

    public Throwable getThrowable() {
        return throwable;
    }

    @Override
    public String toString() {
        // The full stack trace from ThrowableUtils is added after the info text; with a null
        // throwable only the info text is returned.
        if (getThrowable() != null)
            return info.toString() + ThrowableUtils.getFullStackTrace(getThrowable());
        return info.toString();
    }
}
