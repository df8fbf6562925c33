/*
 * Runs a SpamReporter's submit on whatever thread executes it, catching every Throwable so a
 * failed report is only logged.
 */
package app.calllog;

import app.logging.Logger;

public class SpamReportTask implements Runnable {

    public final SpamReporter reporter;

    public SpamReportTask(SpamReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void run() {
        try {
            Logger.d("Spam Report Task called running");
            reporter.submit();
        } catch (Throwable t) {
            Logger.logException(t);
        }
    }
}
