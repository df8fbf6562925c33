package app.audio2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.audio.PreferenceStore;
import com.calldorado.Calldorado;
import com.calldorado.CalldoradoAfterCallActivity;
import app.calllog.CallLogTask;
import com.orm.SugarContext;
import com.orm.SugarRecord;
import com.zenrelix.call.blocker.caller.id.callmaster.CallBroadcastReceiver;
import com.zenrelix.call.blocker.caller.id.callmaster.CallerIdService;
import com.zenrelix.call.blocker.caller.id.callmaster.dbmodel.CallHistory;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import com.zenrelix.call.blocker.caller.id.callmaster.RecordService;
import java.time.Duration;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import com.zenrelix.call.blocker.caller.id.callmaster.R;
import com.zenrelix.call.blocker.caller.id.callmaster.utils.RecordingWork;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import soundfile.SoundFile;
import testsupport.FakePhone;

/** Recording a call from the phone-state broadcast to the filed recording. */
@RunWith(RobolectricTestRunner.class)
public class CallRecordingTest {
    static final String NUMBER = "+15550100";
    Application app;
    CallerIdService service;
    final List<Intent> refreshes = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CALL_LOG);
        FakePhone.install();
        // the microphone: a 440 Hz tone, delivered in real time
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            long n;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                int rate = record.getSampleRate();
                size = Math.min(size, rate / 20);
                for (int i = 0; i < size; i++, n++) {
                    data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * n / rate));
                }
                try {
                    Thread.sleep(size * 1000L / rate);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        // the caller-ID SDK started after its conditions were accepted, as MainActivity does
        HashMap<Calldorado.Condition, Boolean> conditions = new HashMap<>();
        conditions.put(Calldorado.Condition.EULA, true);
        conditions.put(Calldorado.Condition.PRIVACY_POLICY, true);
        Calldorado.acceptConditions(app, conditions);
        Calldorado.start(app);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshes.add(intent);
            }
        }, new IntentFilter("refresh_call_history_broadcast"));
        resetProcessState();
        // the beep: 200 ms; a player in a state that does not allow a call goes to its error
        // state, as on a device
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        startWorkManager(app);
        // androidx.startup keeps its initialized components per process, so this test's app did
        // not open its own database at its start
        SugarContext.init(app);
    }

    @After
    public void tearDown() throws Exception {
        // the recording's call-log task ends (it unregisters the observer) before the next test
        waitFor(() -> CallLogTask.contentObserver == null);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        ShadowAudioRecord.clearSource();
        resetProcessState();
    }

    /** A new process for each test: the call handler and the call state are per process. */
    static void resetProcessState() {
        CallBroadcastReceiver.callHandler = null;
        CallStateListener.phoneNumber = null;
        CallStateListener.isRinging = false;
        CallStateListener.callInProgress = false;
        CallStateListener.recordingStarted = false;
        CallStateListener.currentRecordingFile = null;
        CallerIdService.instance = null;
        RecordWidget.instance = null;
        CallLogTask.contentObserver = null;
    }

    /** WorkManager as the manifest's androidx.startup provider starts it, for this test's app. */
    static void startWorkManager(Context app) {
        app.getApplicationInfo().processName = app.getPackageName(); // as on a device: the default process
        Configuration c = new Configuration.Builder().build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, c, new WorkManagerTaskExecutor(c.getTaskExecutor())));
    }

    /** The phone logs the call and reports it ended; returns the call's date in the call log. */
    long endCall() {
        long date = FakePhone.addCall(app, NUMBER, CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis(), null);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        return date;
    }

    void phoneState(String state, String number) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The recording holds the microphone's tone for about the call's length (blocks of 20 ms). */
    static void assertTone(SoundFile sound, int rate) {
        assertEquals(rate, sound.sampleRate);
        assertTrue(sound.getNumSamples() > 40);
        int peak = sound.getSamples()[sound.getNumSamples() / 2];
        assertTrue(String.valueOf(peak), peak > 7000 && peak < 9500);
    }

    /** CallerIdService as MainActivity starts it on API 31 and up: created and bindable. */
    void startCallerIdService() {
        service = Robolectric.buildService(CallerIdService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CallerIdService.class), service.onBind(new Intent()));
    }

    /**
     * An answered call on API 31+ is recorded through CallerIdService into an MP3
     * named after the date, time and number; when it ends the file is closed, the call's history
     * row gets the file once the call log has the call, the new-recordings count goes up, the
     * after-call view is handed on and the history is refreshed. The beep plays at the start, and
     * again from its start when asked again.
     */
    @Test
    public void answeredCallIsRecordedAndFiled() throws Exception {
        startCallerIdService();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PREF_NOTIFY_SOUND", true).apply();
        FakePhone.addCall(app, "+15550199", CallLog.Calls.OUTGOING_TYPE, System.currentTimeMillis() - 3600_000, null);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, NUMBER);
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, NUMBER);
        File file = CallStateListener.currentRecordingFile;
        assertNotNull(file);
        assertEquals(PreferenceStore.getInstance().getDefaultLocation(), file.getParent());
        assertTrue(file.getName(), file.getName().matches("CALLMASTER_\\d+-\\d+-\\d{4}_\\d+-\\d+-\\d+_p15550100\\.mp3"));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(service.recorder.player).getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        service.recorder.playNotificationSound();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(service.recorder.player).getState());

        Thread.sleep(1000);
        long callDate = endCall();

        assertTone(SoundFile.create(file.getPath(), null), 8000);
        assertEquals(CalldoradoAfterCallActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, refreshes.size());
        waitFor(() -> !SugarRecord.find(CallHistory.class, "file_name = ?", file.getPath()).isEmpty());
        assertEquals(callDate, SugarRecord.find(CallHistory.class, "file_name = ?", file.getPath()).get(0).getTimestamp());
        assertEquals(1, PreferenceStore.getInstance().getNewRecordingsCount());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        waitFor(() -> shadowOf(nm).getNotification(3) != null);
        assertEquals(file.getName(), shadowOf(nm).getNotification(3).extras.getCharSequence("android.text").toString());
    }

    /**
     * Below API 31 (slip: bindToService passed the call's intent on): RecordService
     * records into a WAV file that a player reads, in primary storage when the stored card is
     * gone, under its foreground notification and with the beep, which plays again from the start.
     */
    @Test
    public void callBelowApi31IsRecordedByRecordService() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        PreferenceStore.getInstance().setAudioFormat(1);
        PreferenceStore.getInstance().setStorageLocations("/mnt/gone", 3);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PREF_NOTIFY_SOUND", true).apply();
        ServiceController<RecordService> controller = Robolectric.buildService(RecordService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RecordService.class), controller.get().onBind(new Intent()));

        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, NUMBER);
        RecordService service = controller.get();
        assertEquals(121122, shadowOf(service).getLastForegroundNotificationId());
        // the system delivers the foreground start the bound service asked for (the bind comes first)
        List<Intent> started = shadowOf(app).getAllStartedServices();
        controller.withIntent(started.get(started.size() - 1)).startCommand(0, 1);
        File file = CallStateListener.currentRecordingFile;
        assertTrue(file.getName(), file.getName().endsWith("_p15550100.wav"));
        assertEquals(Environment.getExternalStorageDirectory().getPath(),
                PreferenceManager.getDefaultSharedPreferences(app).getString("PREF_STORAGE_LOCATION", null));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(service.player).getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        service.playSound();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(service.player).getState());

        Thread.sleep(1000);
        endCall();
        assertEquals(RecordService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        controller.destroy();
        try (AudioInputStream in = AudioSystem.getAudioInputStream(file)) {
            assertEquals(8000f, in.getFormat().getSampleRate(), 0f);
            assertEquals((file.length() - 44) / 2, in.getFrameLength());
        }
        assertTone(SoundFile.create(file.getPath(), null), 8000);
        assertEquals(1, PreferenceStore.getInstance().getNewRecordingsCount());
    }

    /**
     * On API 31+ without a running CallerIdService (slip: startWork passed the call's intent
     * on): the recording runs as RecordingWork and keeps the number; the call's end releases it.
     */
    @Test
    public void callWithoutCallerIdServiceIsRecordedAsWork() throws Exception {
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, NUMBER);
        waitFor(() -> CallStateListener.currentRecordingFile != null);
        File file = CallStateListener.currentRecordingFile;
        assertTrue(file.getName(), file.getName().endsWith("_p15550100.mp3"));
        Thread.sleep(1000);
        endCall();
        assertNull(RecordingWork.recorder);
        assertTone(SoundFile.create(file.getPath(), null), 8000);
        assertEquals(1, PreferenceStore.getInstance().getNewRecordingsCount());
    }

    static List<View> overlays(WindowManager wm) {
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /**
     * During a call that is not recorded the floating button shows at its saved place; a drag
     * saves the new place and a tap starts the recording; the call's end removes the button.
     */
    @Test
    public void recordButtonStartsRecordingAndKeepsItsPlace() throws Exception {
        startCallerIdService();
        PreferenceStore.getInstance().setRecordCalls(false);
        PreferenceStore.getInstance().setRecordingWidget(true);
        PreferenceStore.getInstance().setWidgetX(120);
        PreferenceStore.getInstance().setWidgetY(300);
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, NUMBER);
        WindowManager wm = app.getSystemService(WindowManager.class);
        waitFor(() -> !overlays(wm).isEmpty());
        View widget = overlays(wm).get(0);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) widget.getLayoutParams();
        assertEquals(120, params.x);
        assertEquals(300, params.y);
        widget.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, 2, 0));
        widget.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 32, 42, 0));
        widget.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 32, 42, 0));
        assertEquals(150, PreferenceStore.getInstance().getWidgetX());
        assertEquals(340, PreferenceStore.getInstance().getWidgetY());
        assertNull(CallStateListener.currentRecordingFile);

        widget.findViewById(R.id.widgetbutton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CallStateListener.currentRecordingFile.getName().endsWith("_p15550100.mp3"));
        Thread.sleep(500);
        endCall();
        assertTrue(overlays(wm).isEmpty());
        assertNull(service.recorder);
    }
}
