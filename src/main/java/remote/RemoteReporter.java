package remote;

import app.report.Reporter;

/**
 * The reporter handed out by ReporterFactory.createRemoteReporter.
 */
public interface RemoteReporter extends Reporter {
}
