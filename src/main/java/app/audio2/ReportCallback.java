/*
 * Callback taking a caller class string, invoked on the host by ReportDialogFragment's undo
 * button.
 */
package app.audio2;

public interface ReportCallback {
    void onReport(String callerClass);
}
