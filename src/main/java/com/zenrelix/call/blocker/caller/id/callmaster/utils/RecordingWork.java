package com.zenrelix.call.blocker.caller.id.callmaster.utils;

import android.content.Context;
import android.content.Intent;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.callrecorder.CallRecordService;

/**
 * Records a call as WorkManager work (API 31 and up, when CallerIdService is not running to hold
 * the recorder). The input data carries the call's "phonenumber" and "calltype" extras; the
 * recorder runs until onRecordingStopped releases it.
 */
public class RecordingWork extends Worker {

    private static final String WORK_NAME = "recording_work";

    public static CallRecordService recorder;

    public RecordingWork(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        synchronized (RecordingWork.class) {
            // Without input data the intent has no extras, and the recording is named "Private".
            Intent intent = new Intent();
            for (String key : getInputData().getKeyValueMap().keySet()) {
                intent.putExtra(key, getInputData().getString(key));
            }
            if (recorder != null) {
                recorder.releaseResources();
            }
            recorder = new CallRecordService();
            recorder.initialize(getApplicationContext());
            recorder.startRecording(intent);
        }
        return Result.success();
    }

    /**
     * intent may be null. A request still queued from an earlier call is kept.
     */
    public static void startWork(Context context, Intent intent) {
        Data.Builder data = new Data.Builder();
        if (intent != null && intent.getExtras() != null) {
            data.putString("phonenumber", intent.getStringExtra("phonenumber"));
            data.putString("calltype", intent.getStringExtra("calltype"));
        }
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(RecordingWork.class)
                .setInputData(data.build())
                .build();
        WorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.KEEP, request);
    }

    public static void onRecordingStopped(Context context) {
        WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME);
        synchronized (RecordingWork.class) {
            if (recorder != null) {
                recorder.releaseResources();
                recorder = null;
            }
        }
    }
}
