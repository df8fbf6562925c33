package app.audio;

import android.content.Context;
import android.content.res.Resources;

import com.orm.SugarRecord;
import com.zenrelix.call.blocker.caller.id.callmaster.R;
import com.zenrelix.call.blocker.caller.id.callmaster.dbmodel.CallHistory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import app.calllog.CallHistoryUpdater;
import app.callrecorder.StorageCleaner;
import app.logging.Logger;

/**
 * Lists the recordings in one folder and keeps them within the premium storage limit: limit type 1
 * keeps the newest file_num_array[option] files, 2 the newest files that fit in
 * space_array_b[option] bytes, 3 the files younger than day_array[option] days. The others are
 * deleted and their call history rows lose their file name.
 */
public class FileCleaner {

    public final String folder;
    public final Context context;

    public FileCleaner(String folder, Context context) {
        this.folder = folder;
        this.context = context;
    }

    /**
     * The files of the folder, or null when the folder does not exist.
     */
    public File[] getFiles() {
        return folder == null ? null : new File(folder).listFiles(File::isFile);
    }

    public File[] listRecordingFiles() {
        return getFiles();
    }

    /**
     * Does nothing unless the limit is on and the user is subscribed. tag names the caller in the
     * log.
     */
    public void refreshFileList(String tag) {
        PreferenceStore prefs = PreferenceStore.getInstanceWithContext(context);
        File[] files = getFiles();
        if (!prefs.isUseMemoryLimit() || !prefs.isPremiumSubscribed() || files == null) {
            return;
        }
        // newest first, so everything past the limit is older than what stays
        Arrays.sort(files, Comparator.comparingLong(File::lastModified).reversed());
        Resources res = context.getResources();
        int type = prefs.getMemoryLimitType();
        long now = System.currentTimeMillis();
        // a file count, a byte count, or the oldest last-modified time that stays
        long limit = type == 1 ? res.getIntArray(R.array.file_num_array)[prefs.getFileNumberLimitOption()]
                : type == 2 ? res.getIntArray(R.array.space_array_b)[prefs.getFileSizeLimitOption()]
                : now - res.getIntArray(R.array.day_array)[prefs.getFileDateLimitOption()] * 86400000L;
        long used = 0L;
        ArrayList<File> expired = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            used += files[i].length();
            if ((type == 1 && i >= limit) || (type == 2 && used > limit)
                    || (type == 3 && files[i].lastModified() < limit)) {
                expired.add(files[i]);
            }
        }
        if (expired.isEmpty()) {
            return;
        }
        ArrayList<Long> timestamps = new ArrayList<>();
        for (File file : expired) {
            StorageCleaner.deleteFile(file.getPath());
            for (CallHistory row : SugarRecord.find(CallHistory.class, "file_name = ?", file.getPath())) {
                timestamps.add(row.getTimestamp());
            }
        }
        Logger.debug("%s: %d recordings past the limit deleted", tag, expired.size());
        // blanks the rows' file names and broadcasts the deletion and the capacity refresh
        new CallHistoryUpdater(context, timestamps).run();
    }
}
