/*
 * Creates a timestamped, empty recording file in the storage folder chosen in PreferenceStore, and
 * later decides whether that file is worth keeping. makeOutputFile sets outputFile and startTime.
 * getOutputPath, getStartTime and finishRecording read them, so makeOutputFile must succeed before
 * those are used. setCallInfo only stores the number, direction, source and state of the call for
 * other code to read.
 */
package app.audio2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import app.audio.PreferenceStore;
import app.logging.Logger;
import com.zenrelix.call.blocker.caller.id.callmaster.CallMasterApp;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class CallRecorder {
    /**
     * These four keep their defaults until setCallInfo overwrites them.
     */
    public String phoneNumber = "";
    public String callDirection = "inc";
    public int recordSource = -1;
    public int callState = -1;
    /**
     * Null until makeOutputFile succeeds. A failed makeOutputFile after an earlier success leaves
     * the old file here.
     */
    public File outputFile;
    public Context context;
    public long startTime;

    public CallRecorder(Context context) {
        this.context = context;
        PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getOutputPath() {
        // Requires a prior successful makeOutputFile, since outputFile is null before that.
        return outputFile.getAbsolutePath();
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Returns true only when the file exists, holds data and is not the file flagged as having no
     * recorded data. Every failure path returns false, and deletes the file where it can.
     */
    public boolean finishRecording() {
        try {

            if (outputFile == null) {
                return false;
            }

            // File.length() is also 0 for a file that does not exist, so a missing file takes this
            // path too.
            if (outputFile.length() == 0L) {
                Logger.debug("Temproraty File is 0 bytes, deleting...");
                outputFile.delete();
                return false;
            }

            String fileNoDataRecorded = PreferenceStore.getInstance().getFileNoDataRecorded();
            if (fileNoDataRecorded != null) {
                // The flag is cleared before the comparison, so a flag naming some other file is
                // discarded as well.
                PreferenceStore.getInstance().setFileNoDataRecorded(null);
                if (fileNoDataRecorded.equals(outputFile.getAbsolutePath())) {
                    Logger.debug("fileNoDataRecorded: " + fileNoDataRecorded + "; deleting...");
                    outputFile.delete();
                    return false;
                }
            }

            // This static flag is set only on the success path.
            CallMasterApp.initialized = true;
        } catch (Exception e) {
            Logger.logException(e);
            return false;
        }

        return true;
    }


    /* setup temp file to write to */
    public File makeOutputFile(String number) {

        String fileName = null;
        String rootFolder = null;
        // A null folder means no storage location is configured, so no file can be made.
        rootFolder = PreferenceStore.getInstanceWithContext(context).getDefaultLocation();

        if (rootFolder == null) {
            AnalyticsLogger.recordException(new NullPointerException("Root folder is null"));
            return null;
        }

        SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Format 0 gives ".mp3" and 1 gives ".wav". Any other value leaves the name without an
        // extension.
        int audioFormat = sprefs.getInt("PREF_AUDIO_FORMAT", 0);

        File folder = new File(rootFolder);

        if (!folder.exists()) {
            /* create directory */
            try {
                // A false result is only logged. The canWrite check below then rejects a folder
                // that still does not exist.
                boolean result = folder.mkdirs();
                Logger.info("%s ", result);
            } catch (Exception e) {
                Logger.debug("RecordService::makeOutputFile unable to create directory " + folder + ": " + e);
                Toast.makeText(
                        context,
                        "CallMaster was unable to create the directory "
                                + folder + " to store recordings: " + e,
                        Toast.LENGTH_LONG).show();
                AnalyticsLogger.recordException(e);
                return null;
            }
        }
        // Rejects the folder before any file is created, and tells the user through a notification
        // as well as the log.
        if (!folder.canWrite()) {
            Logger.warn("RecordService::makeOutputFile does not have write permission for directory: " + folder);
            AnalyticsLogger.recordException(new RuntimeException("Permission exception"));
            String errorMessage = "Error, CallMaster does not have write permission. Please open the app and allow Storage permission.";
            NotificationHelper.showRecordingNotification(context, 5, errorMessage);

            return null;
        }

        // Calendar
        Calendar cal = Calendar.getInstance();

        // A null number becomes "Private". A number given as an empty string stays empty, so the
        // name ends in "_" plus the extension.
        String localPhoneNumber = number;
        if (localPhoneNumber != null) {
            localPhoneNumber = localPhoneNumber.trim();
        } else {
            localPhoneNumber = "Private";
        }

        // For example " +1*555 " is trimmed to "+1*555", loses "*" to give "+1555", and becomes
        // "p1555".
        localPhoneNumber = localPhoneNumber.replace("*", "");
        localPhoneNumber = localPhoneNumber.replace("+", "p");

        String fileExt = "";

        if (audioFormat == 0) {
            fileExt = ".mp3";
        } else if (audioFormat == 1) {
            fileExt = ".wav";
        }

        // Fields are not zero-padded and Calendar months are zero-based, hence the +1. Day 5,
        // month index 2, hour 14, minute 7 and second 9 give
        // "CALLMASTER_5-3-<year>_14-7-9_p1555.mp3". Two calls with the same number in the same
        // second map to the same path.
        fileName = rootFolder + "/CALLMASTER_" + cal.get(Calendar.DAY_OF_MONTH) + '-'
                + (cal.get(Calendar.MONTH) + 1) + '-' + cal.get(Calendar.YEAR) + '_'
                + cal.get(Calendar.HOUR_OF_DAY) + '-' + cal.get(Calendar.MINUTE) + '-'
                + cal.get(Calendar.SECOND) + '_'
                + localPhoneNumber + fileExt;

        /* create output file */
        Logger.debug("New Record File: %s", fileName);
        try {
            outputFile = new File(fileName);
            outputFile.createNewFile();
            // startTime comes from the same Calendar as the name, so it matches the timestamp in
            // the file name.
            startTime = cal.getTimeInMillis();
            return outputFile;
        } catch (IOException e) {
            String logMessage = "RecordService::makeOutputFile unable to create temp file in: " + folder;
            AnalyticsLogger.logMessage(logMessage);
            AnalyticsLogger.recordException(e);
            Logger.error(e, "RecordService::makeOutputFile unable to create temp file in: %s", folder);
            Toast.makeText(
                    context,
                    "CallMaster was unable to create temp file in "
                            + folder + ": "
                            + e, Toast.LENGTH_LONG).show();
        }

        return null;
    }

    /**
     * Only stores the values. Nothing in this class reads them back.
     */
    public void setCallInfo(String phoneNumber, String direction,
                                 int recordSource, int callState) {
        this.phoneNumber = phoneNumber;
        this.callDirection = direction;
        this.recordSource = recordSource;
        this.callState = callState;
    }

}
