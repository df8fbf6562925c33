/*
 * Builds the list of storage paths used to pick a recording location, and checks the stored choice
 * against it. listStorageVolumes puts the primary external storage path first. When the preference
 * allows external storage, it adds each /proc/mounts mount point whose options mention both
 * dirsync and fmask. getSelectedSdCardIndex resets a stored index that no longer fits that list to
 * 0 and points the storage location back at the primary path.
 */
package app.audio2;

import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import app.audio.PreferenceStore;
import app.logging.Logger;
import com.zenrelix.call.blocker.caller.id.callmaster.CallMasterApp;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class StorageUtils {

    public static int getSelectedSdCardIndex() {

        int selected = 0;
        CallMasterApp appContext = CallMasterApp.getInstance();

        ArrayList<String> labels = new ArrayList<String>();
        ArrayList<String> paths = new ArrayList<String>();
        listStorageVolumes(labels, paths);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        // For example, a stored index of 2 with only the primary path and one card gives itemCount
        // 2, so the index is reset.
        selected = prefs.getInt("PREF_SELECT_SD_CARD", 0);
        int itemCount = paths.size();
        if (selected >= itemCount) {
            Logger.debug("Looks like the SD card has been removed. Selected item:" + selected + " Total Items: " + itemCount);
            SharedPreferences.Editor prefEditor = prefs.edit();
            prefEditor.putInt("PREF_SELECT_SD_CARD", 0);
            PrefsApplier.applyOrCommit(prefEditor);
            String path = Environment.getExternalStorageDirectory().getPath();
            PreferenceStore.getInstance().setStorageLocations(path, 0);
            return 0;
        }

        return selected;
    }

    public static boolean listStorageVolumes(ArrayList<String> labels, ArrayList<String> paths) {
        boolean result = true;
        labels.clear();
        paths.clear();

        FileInputStream fstream = null;
        try {
            // The doubled leading slash resolves to the same /proc/mounts file.
            fstream = new FileInputStream("//proc/mounts");
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine;
            String path = Environment.getExternalStorageDirectory().getPath();
            // The primary path is added before the preference check, so it is always the first
            // entry once the file opens. If opening fails, paths stays empty, and
            // getSelectedSdCardIndex then resets any index to 0.
            paths.add(path);
            if (!PreferenceStore.getInstance().isAllowExternalStorage()) {
                return result;
            }
            //Read File Line By Line
            while ((strLine = br.readLine()) != null) {
                // The match ignores case. In a /proc/mounts line the fields are device, mount
                // point, type and options, so items[1] is the mount point.
                if (strLine.toLowerCase().contains("dirsync") && strLine.toLowerCase().contains("fmask")) {
                    String[] items = strLine.split("\\s+");
                    // Skips a mount that is the primary path, so it is not listed twice.
                    if (!path.contentEquals(items[1])) {
                        paths.add(items[1]);
                    }
                }
            }

            //Close the input stream
            in.close();
        } catch (Exception e) {//Catch exception if any
            e.printStackTrace();
            // Entries added before the failure stay in paths even though false is returned.
            result = false;
        } finally {
            if (fstream != null) {
                try {
                    fstream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }
}
