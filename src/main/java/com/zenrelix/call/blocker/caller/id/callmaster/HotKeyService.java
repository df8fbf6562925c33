/*
 * Accessibility service that watches hardware key releases for two quick volume-down presses,
 * which can end the current call, and relays start and stop recording commands sent to it by
 * intent. Each sequence keeps its own progress index, but both share one timestamp of their first
 * key. Start commands forward intent extras to RecordService by a version-specific path; stop
 * commands go to the handler from CallBroadcastReceiver.
 */
package com.zenrelix.call.blocker.caller.id.callmaster;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

import com.zenrelix.call.blocker.caller.id.callmaster.dbmodel.CallHistory;

import app.main.core.shared.base.common.support.util.CallBlocker;
import com.zenrelix.call.blocker.caller.id.callmaster.block.BlockSettings;
import app.main.core.shared.base.common.support.telecom.TelecomCallEnder;
import app.main.core.shared.base.common.support.AppConfig;

import timber.log.Timber;

public class HotKeyService extends AccessibilityService {
    /**
     * When false, onKeyEvent skips all sequence tracking and passes each event straight to the
     * base class.
     */
    public static boolean useHotKey = true;
    /**
     * Expected key codes in order; each index field below points at the next expected position,
     * with 0 meaning no sequence in progress.
     */
    public int[] upKeySequence = {KeyEvent.KEYCODE_VOLUME_UP,KeyEvent.KEYCODE_VOLUME_UP};
    public int[] downKeySequence = {KeyEvent.KEYCODE_VOLUME_DOWN,KeyEvent.KEYCODE_VOLUME_DOWN};
    public int upKeyIndex = 0;
    public int downKeyIndex = 0;
    /**
     * Set by the first key of either sequence, so both sequences share one one-second window.
     */
    public long lastKeyTime = 0L;

    @Override
    public boolean onKeyEvent(KeyEvent event) {

        if (!useHotKey) {
            Timber.d("NOT useHotKey");
            return super.onKeyEvent(event);
        }


        final int action = event.getAction();
        final int keyCode = event.getKeyCode();
        // Only key releases advance the sequences; presses pass through untouched.
        if (action==KeyEvent.ACTION_UP) {
            // A sequence must be completed within one second of its first key
            if (System.currentTimeMillis()-lastKeyTime>1000) {
                upKeyIndex = 0;
                downKeyIndex = 0;
            }

            // A key other than the next expected one drops partial progress. For example, a down
            // release then an up release: the up resets downKeyIndex from 1 to 0.
            if (upKeyIndex > 0 && keyCode != upKeySequence[upKeyIndex]) {
                upKeyIndex = 0;
            }

            if (downKeyIndex >0 && keyCode != downKeySequence[downKeyIndex]) {
                downKeyIndex = 0;
            }

            // Checked after the resets, so a breaking key can start a new sequence at once.
            // Completing the volume-up sequence only resets it; nothing else happens.
            if (keyCode == upKeySequence[upKeyIndex]) {
                upKeyIndex++;
                if (upKeyIndex == 1) {
                    lastKeyTime = System.currentTimeMillis();
                } else if (upKeyIndex >= upKeySequence.length) {
                    upKeyIndex = 0;
                }
            }

            // A completed volume-down sequence ends the current call
            if (keyCode == downKeySequence[downKeyIndex]) {
                downKeyIndex++;
                if (downKeyIndex == 1) {
                    lastKeyTime = System.currentTimeMillis();
                } else if (downKeyIndex >= downKeySequence.length) {
                    downKeyIndex = 0;
                    Timber.d("ABOUT TO END CALL!");
                    if (AppConfig.endCallOnHotKey) {

                        Timber.d("Blocking CALL!!!");
                        // Older versions use CallBlocker only when AppConfig allows the legacy
                        // path, passing no number and the spam-call reason.
                        if (Build.VERSION.SDK_INT > 28) {
                            TelecomCallEnder.endCall(HotKeyService.this);
                        } else if (AppConfig.legacyCallEndSupported) {
                            CallBlocker.blockCall(HotKeyService.this, null, CallHistory.BlockReason.SPAMCALL);
                        }
                    }
                }
            }

            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                Timber.d("KeyUp");
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                Timber.d("KeyDown");
            }
        }
        // The base result leaves the event unconsumed, so volume keys keep their normal effect.
        return super.onKeyEvent(event);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        event.getEventType();
    }

    @Override
    public void onInterrupt() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The setting is read when the service is created; the block settings screen updates the
        // static field when it changes. Because the field is static, it applies to every instance.
        useHotKey = BlockSettings.isBlockHotkeyEnabled(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // A missing command extra reads as 0, which matches neither command, yet START_STICKY is
        // still returned.
        int command_in = intent.getIntExtra(TAG_COMMAND, 0);
        if (command_in == CMD_STARTRECORD) {
            Bundle extras = intent.getExtras();
            startRecordService(extras);
        } else if (command_in == CMD_STOPRECORD) {
            stopRecording();
        }
        return START_STICKY;
    }

    public final void startRecordService(Bundle extras) {
        Intent recordIntent = new Intent(this, RecordService.class);
        if (extras != null) {
            recordIntent.putExtras(extras);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            RecordService.startServiceCompat(this, recordIntent);
        } else {
            ComponentName compName;

            compName = startService(recordIntent);

            // A null result from startService means no matching service was found.
            if (compName == null) {
                Timber.w("startService for RecordService returned null ComponentName");
            } else {
                Timber.d("startService returned %s", compName.flattenToString());
            }
        }
    }

    public final void stopRecording() {
        // Stopping goes through the shared call handler rather than stopping RecordService
        // directly.
        CallBroadcastReceiver.getCallHandler(this).stopRecording();
    }
    public static final String TAG_COMMAND = "command_key";
    public static final int CMD_STARTRECORD = 100;
    public static final int CMD_STOPRECORD = 200;

}
