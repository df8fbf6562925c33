/*
 * Wraps the default SharedPreferences of the bound context in one shared object whose typed
 * getters and setters each read or write a single key, with that key's default given inline. The
 * static getters bind the object to an application context and replace it when a different context
 * arrives. No state lives in the object itself, so a replacement loses nothing. Every write goes
 * through an editor's apply, and unset strings read back as null. Several public methods are
 * second names that only delegate to another accessor.
 */
package app.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.Build;
import android.preference.PreferenceManager;

import com.zenrelix.call.blocker.caller.id.callmaster.CallMasterApp;

import java.io.File;

/**
 * The app's settings in the default SharedPreferences: recording, storage limits, premium state
 * and lists, counters, remote-config values and the install referrer. Audio format and source use
 * the int keys that the recorder also reads directly. Names that callers use for the same setting
 * read and write the same key.
 */
public class PreferenceStore {

    /**
     * The stored strings, not the constant names, identify the values on the device. Changing one
     * makes existing users read the default again.
     */
    private static final String AUDIO_FORMAT = "PREF_AUDIO_FORMAT";
    private static final String AUDIO_SOURCE = "PREF_AUDIO_SOURCE";
    /**
     * Written in the same edit as STORAGE_LOCATION by setStorageLocations.
     */
    private static final String SELECTED_STORAGE = "PREF_SELECT_SD_CARD";
    private static final String STORAGE_LOCATION = "PREF_STORAGE_LOCATION";
    private static final String ALLOW_EXTERNAL_STORAGE = "PREF_ALLOW_EXTERNAL_STORAGE";
    private static final String QUALITY_LEVEL = "PREF_QUALITY_LEVEL";
    private static final String USE_AUDIO_GAIN = "PREF_USE_AUDIO_GAIN";
    private static final String AUDIO_GAIN_LEVEL = "PREF_AUDIO_GAIN_LEVEL";
    private static final String AUDIO_CHANNELS = "PREF_AUDIO_CHANNELS";
    /**
     * Holds an AudioFormat PCM encoding constant, read through getAudioEncodingBitRate.
     */
    private static final String AUDIO_ENCODING = "PREF_AUDIO_ENCODING";
    private static final String SWITCHED_TO_MIC = "PREF_SWITCHED_TO_MIC";
    private static final String FILE_NO_DATA_RECORDED = "PREF_FILE_NO_DATA_RECORDED";
    private static final String RECORD_CALLS = "PREF_RECORD_CALLS";
    private static final String RECORDING_WIDGET = "PREF_RECORDING_WIDGET";
    private static final String WIDGET_X = "PREF_WIDGET_X";
    private static final String WIDGET_Y = "PREF_WIDGET_Y";
    private static final String NOTIFY_AFTER_CALL = "PREF_NOTIFY_AFTER_CALL";
    private static final String USE_MEMORY_LIMIT = "PREF_USE_MEMORY_LIMIT";
    private static final String MEMORY_LIMIT_TYPE = "PREF_MEMORY_LIMIT_TYPE";
    private static final String FILE_NUMBER_LIMIT = "PREF_FILE_NUMBER_LIMIT";
    private static final String FILE_SIZE_LIMIT = "PREF_FILE_SIZE_LIMIT";
    private static final String FILE_DATE_LIMIT = "PREF_FILE_DATE_LIMIT";
    private static final String PREMIUM_SUBSCRIBED = "PREF_PREMIUM_SUBSCRIBED";
    private static final String SHOW_PREMIUM_PATCH = "PREF_SHOW_PREMIUM_PATCH";
    private static final String PREMIUM_RESET_TIMESTAMP = "PREF_PREMIUM_RESET_TIMESTAMP";
    private static final String PREMIUM_REMINDER_LIST = "PREF_PREMIUM_REMINDER_LIST";
    private static final String PREMIUM_PATCH_LIST = "PREF_PREMIUM_PATCH_LIST";
    private static final String PREMIUM_CONFIG = "PREF_PREMIUM_CONFIG";
    private static final String NEW_RECORDINGS_COUNT = "PREF_NEW_RECORDINGS_COUNT";
    private static final String APP_USED_TIME = "PREF_APP_USED_TIME";
    private static final String RECORD_CALLS_FIREBASE = "PREF_RECORD_CALLS_FIREBASE";
    private static final String RECORD_CALLS_11_PLUS_FIREBASE = "PREF_RECORD_CALLS_11_PLUS_FIREBASE";
    private static final String SHOW_OVERLAY_FIREBASE = "PREF_SHOW_OVERLAY_FIREBASE";
    private static final String WIZARD_TYPE = "PREF_WIZARD_TYPE";
    private static final String DEFAULT_AUDIO_GAIN_LEVEL = "PREF_DEFAULT_AUDIO_GAIN_LEVEL";
    private static final String REFERRER_URI = "PREF_REFERRER_URI";

    /**
     * The recordings folder inside the chosen storage location.
     */
    private static final String RECORDINGS_FOLDER = "CallMaster";

    /**
     * Replaced by bind whenever a different context arrives. It is guarded by the class lock of
     * the synchronized getters that call bind.
     */
    private static PreferenceStore instance;

    /**
     * The context whose default preferences every accessor reads; it also supplies the files
     * directories used by getDefaultLocation.
     */
    private final Context context;

    private PreferenceStore(Context appContext) {
        this.context = appContext;
    }

    /**
     * Uses the running application, or else the context of the last context-taking call.
     */
    public static synchronized PreferenceStore getInstance() {
        // A running application takes precedence, so this call rebinds to it even if a different
        // context was bound earlier.
        CallMasterApp app = CallMasterApp.getInstance();
        if (app != null) {
            return bind(app);
        }
        // Reached only without a running application. It returns the last bound instance, which is
        // null if no context-taking call has been made.
        return instance;
    }

    public static synchronized PreferenceStore getInstance(Context context) {
        // Binding the application context keeps the static instance from holding an Activity. A
        // context whose getApplicationContext is null is bound as given.
        Context appContext = context.getApplicationContext();
        return bind(appContext != null ? appContext : context);
    }

    public static PreferenceStore getInstanceWithContext(Context context) {
        // Delegates to the synchronized getter, so it needs no lock of its own.
        return getInstance(context);
    }

    private static PreferenceStore bind(Context appContext) {
        // Contexts are compared by identity, so repeated calls with the same application context
        // reuse one object. A new one is cheap because all data lives in SharedPreferences.
        if (instance == null || instance.context != appContext) {
            instance = new PreferenceStore(appContext);
        }
        return instance;
    }

    private SharedPreferences prefs() {
        // Fetched on every access from the default preferences of the bound context's package.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    private void putBoolean(String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after a put already sees the new value.
        prefs().edit().putBoolean(key, value).apply();
    }

    private int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    private void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    private long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    private void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    private String getString(String key) {
        // Null is the default for every string key, so callers must handle an unset value.
        return prefs().getString(key, null);
    }

    private void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    // Recording

    public boolean isRecordCalls() {
        // Recording defaults to on for a fresh install.
        return getBoolean(RECORD_CALLS, true);
    }

    public boolean isRecordCallsEnabled() {
        // Second name for isRecordCalls; both read RECORD_CALLS.
        return isRecordCalls();
    }

    public void setRecordCalls(boolean enabled) {
        putBoolean(RECORD_CALLS, enabled);
    }

    /**
     * 0 is MP3 and 1 is WAV.
     */
    public int getAudioFormat() {
        return getInt(AUDIO_FORMAT, 0);
    }

    public void setAudioFormat(int format) {
        putInt(AUDIO_FORMAT, format);
    }

    /**
     * Without a stored source, the recorder's default for this API level.
     */
    public int getAudioSource() {
        // SDK_INT above 28 means API 29 (Android 10) and later default to MIC, while API 28 and
        // earlier default to VOICE_COMMUNICATION. A stored value wins either way.
        int defValue = Build.VERSION.SDK_INT > 28 ? MediaRecorder.AudioSource.MIC
                : MediaRecorder.AudioSource.VOICE_COMMUNICATION;
        return getInt(AUDIO_SOURCE, defValue);
    }

    public void setAudioSource(int source) {
        putInt(AUDIO_SOURCE, source);
    }

    /**
     * 0 to 3 stand for 8000, 11025, 22050 and 44100 Hz.
     */
    public int getQualityLevel() {
        return getInt(QUALITY_LEVEL, 0);
    }

    public void setQualityLevel(int level) {
        putInt(QUALITY_LEVEL, level);
    }

    public boolean isUseAudioGain() {
        return getBoolean(USE_AUDIO_GAIN, false);
    }

    public void setUseAudioGain(boolean enabled) {
        putBoolean(USE_AUDIO_GAIN, enabled);
    }

    /**
     * Until the user picks a level, the remote-config default.
     */
    public int getAudioGainLevel() {
        // The default is read on every call, so a changed remote-config default reaches users who
        // never picked a level. Once setAudioGainLevel has run, the stored level always wins.
        return getInt(AUDIO_GAIN_LEVEL, getDefaultAudioGainLevel());
    }

    public void setAudioGainLevel(int level) {
        putInt(AUDIO_GAIN_LEVEL, level);
    }

    public int getAudioChannels() {
        // The value is an AudioFormat channel-mask constant, not a channel count.
        return getInt(AUDIO_CHANNELS, AudioFormat.CHANNEL_IN_MONO);
    }

    public void setAudioChannels(int channelConfig) {
        putInt(AUDIO_CHANNELS, channelConfig);
    }

    /**
     * The PCM encoding of the capture.
     */
    public int getAudioEncodingBitRate() {
        return getInt(AUDIO_ENCODING, AudioFormat.ENCODING_PCM_16BIT);
    }

    public void setAudioEncodingBitRate(int encoding) {
        putInt(AUDIO_ENCODING, encoding);
    }

    public boolean isSwitchedToMic() {
        return getBoolean(SWITCHED_TO_MIC, false);
    }

    public void setSwitchedToMic(boolean switched) {
        putBoolean(SWITCHED_TO_MIC, switched);
    }

    public String getFileNoDataRecorded() {
        // Null until a path has been stored.
        return getString(FILE_NO_DATA_RECORDED);
    }

    public void setFileNoDataRecorded(String path) {
        putString(FILE_NO_DATA_RECORDED, path);
    }

    public boolean isNotifyAfterCall() {
        return getBoolean(NOTIFY_AFTER_CALL, true);
    }

    // Recording widget

    public boolean isRecordingWidget() {
        return getBoolean(RECORDING_WIDGET, false);
    }

    public void setRecordingWidget(boolean enabled) {
        putBoolean(RECORDING_WIDGET, enabled);
    }

    public int getWidgetX() {
        return getInt(WIDGET_X, 0);
    }

    public void setWidgetX(int x) {
        putInt(WIDGET_X, x);
    }

    public int getWidgetY() {
        return getInt(WIDGET_Y, 0);
    }

    public void setWidgetY(int y) {
        putInt(WIDGET_Y, y);
    }

    // Storage

    /**
     * The recordings folder in the storage location chosen by setStorageLocations while the app
     * can write there; otherwise (always from API 30 on, where the root of shared storage is not
     * writable) the same folder in the app's own external files directory.
     */
    public String getDefaultLocation() {
        // For a stored root of /storage/sd, the candidate is the recordings folder inside
        // /storage/sd. If that folder exists, its own canWrite decides; otherwise the root's
        // canWrite decides, since the folder would be created inside it. The folder is not created
        // here.
        String root = getString(STORAGE_LOCATION);
        if (root != null) {
            File folder = new File(root, RECORDINGS_FOLDER);
            if (folder.exists() ? folder.canWrite() : new File(root).canWrite()) {
                return folder.getPath();
            }
        }
        // getExternalFilesDir returns null when shared storage is unavailable, so the internal
        // files directory is the last fallback.
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        return new File(base, RECORDINGS_FOLDER).getPath();
    }

    public String getRecordingFolder() {
        return getDefaultLocation();
    }

    /**
     * Stores the storage root and the index of its volume in the list StorageUtils builds.
     */
    public void setStorageLocations(String path, int index) {
        // Both values go through one editor, so they are applied together.
        prefs().edit().putString(STORAGE_LOCATION, path).putInt(SELECTED_STORAGE, index).apply();
    }

    public boolean isAllowExternalStorage() {
        return getBoolean(ALLOW_EXTERNAL_STORAGE, false);
    }

    // Storage limits

    public boolean isUseMemoryLimit() {
        return getBoolean(USE_MEMORY_LIMIT, false);
    }

    public boolean isLimitEnabled() {
        // Second name for isUseMemoryLimit; both read USE_MEMORY_LIMIT.
        return isUseMemoryLimit();
    }

    public void setUseMemoryLimit(boolean enabled) {
        putBoolean(USE_MEMORY_LIMIT, enabled);
    }

    /**
     * 1 limits the number of files, 2 their size and 3 their age.
     */
    public int getMemoryLimitType() {
        // Defaults to 1, so turning the limit on without picking a type limits by file count.
        return getInt(MEMORY_LIMIT_TYPE, 1);
    }

    public int getLimitType() {
        return getMemoryLimitType();
    }

    public void setMemoryLimitType(int type) {
        putInt(MEMORY_LIMIT_TYPE, type);
    }

    public int getFileNumberLimitOption() {
        // Option values are indexes into resource arrays, not the limits themselves. 0 selects
        // each array's first entry, and reordering an array changes what already stored indexes
        // mean.
        return getInt(FILE_NUMBER_LIMIT, 0);
    }

    public int getFileLimitIndex() {
        return getFileNumberLimitOption();
    }

    public void setFileNumberLimitOption(int index) {
        putInt(FILE_NUMBER_LIMIT, index);
    }

    public int getFileSizeLimitOption() {
        return getInt(FILE_SIZE_LIMIT, 0);
    }

    public int getSpaceLimitIndex() {
        return getFileSizeLimitOption();
    }

    public void setFileSizeLimitOption(int index) {
        putInt(FILE_SIZE_LIMIT, index);
    }

    public int getFileDateLimitOption() {
        return getInt(FILE_DATE_LIMIT, 0);
    }

    public void setFileDateLimitOption(int index) {
        putInt(FILE_DATE_LIMIT, index);
    }

    // Premium

    /**
     * Set only by the app's billing code.
     */
    public boolean isPremiumSubscribed() {
        return getBoolean(PREMIUM_SUBSCRIBED, false);
    }

    public boolean isPremium() {
        return isPremiumSubscribed();
    }

    /**
     * Writes the flag that isPremiumSubscribed and isPremium read; FileCleaner applies the storage
     * limit only while it is true.
     */
    public void setPremiumSubscriptionKey(boolean subscribed) {
        putBoolean(PREMIUM_SUBSCRIBED, subscribed);
    }

    public boolean isShowPremiumPatch() {
        return getBoolean(SHOW_PREMIUM_PATCH, false);
    }

    public void setShowPremiumPatch(boolean show) {
        putBoolean(SHOW_PREMIUM_PATCH, show);
    }

    public long getPremiumResetTimestamp() {
        // 0 when no reset time has been stored.
        return getLong(PREMIUM_RESET_TIMESTAMP, 0L);
    }

    public void setPremiumResetTimestamp(long timestamp) {
        putLong(PREMIUM_RESET_TIMESTAMP, timestamp);
    }

    public String getPremiumReminderList() {
        // Stored as given, with no parsing or checking here; null when unset.
        return getString(PREMIUM_REMINDER_LIST);
    }

    public void setPremiumReminderList(String json) {
        putString(PREMIUM_REMINDER_LIST, json);
    }

    public String getPremiumPatchList() {
        return getString(PREMIUM_PATCH_LIST);
    }

    public void setPremiumPatchList(String json) {
        putString(PREMIUM_PATCH_LIST, json);
    }

    public String getPremiumConfig() {
        return getString(PREMIUM_CONFIG);
    }

    public void setPremiumConfig(String config) {
        putString(PREMIUM_CONFIG, config);
    }

    // Counters

    public int getNewRecordingsCount() {
        // Starts at 0. Callers store absolute counts, since nothing here increments.
        return getInt(NEW_RECORDINGS_COUNT, 0);
    }

    public void setNewRecordingsCount(int count) {
        putInt(NEW_RECORDINGS_COUNT, count);
    }

    /**
     * In seconds since the epoch.
     */
    public void setAppUsedTime(int seconds) {
        putInt(APP_USED_TIME, seconds);
    }

    // Remote-config values

    public long getRecordCallsFirebase() {
        // Remote-config values read as 0 until the matching setter has copied one in.
        return getLong(RECORD_CALLS_FIREBASE, 0L);
    }

    public void setRecordCallsFirebase(long value) {
        putLong(RECORD_CALLS_FIREBASE, value);
    }

    public long getRecordCalls11PlusFirebase() {
        return getLong(RECORD_CALLS_11_PLUS_FIREBASE, 0L);
    }

    public void setRecordCalls11PlusFirebase(long value) {
        putLong(RECORD_CALLS_11_PLUS_FIREBASE, value);
    }

    public long getShowOverlayFirebase() {
        return getLong(SHOW_OVERLAY_FIREBASE, 0L);
    }

    public void setShowOverlayFirebase(long value) {
        putLong(SHOW_OVERLAY_FIREBASE, value);
    }

    public int getWizardType() {
        return getInt(WIZARD_TYPE, 0);
    }

    public void setWizardType(int type) {
        putInt(WIZARD_TYPE, type);
    }

    public int getDefaultAudioGainLevel() {
        // Also the fallback of getAudioGainLevel, so changing it moves the level of every user who
        // never set one.
        return getInt(DEFAULT_AUDIO_GAIN_LEVEL, 0);
    }

    public void setDefaultAudioGainLevel(int level) {
        putInt(DEFAULT_AUDIO_GAIN_LEVEL, level);
    }

    // Install referrer

    public String getReferrerUri() {
        // Null until a referrer has been saved.
        return getString(REFERRER_URI);
    }

    public void setReferrerUri(String referrer) {
        putString(REFERRER_URI, referrer);
    }
}
