/*
 * Background WorkManager job that takes a JSON string from its input data under "json_data_key"
 * and hands it to SpamReporter.sendJson on the worker thread.
 */
package com.zenrelix.call.blocker.caller.id.callmaster.data;

import android.content.Context;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.calllog.SpamReporter;

public class SpamReportingWork extends Worker {

    public SpamReportingWork(Context context,
                      WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        Data data = getInputData();

        // Null when the key was never put into the input data; it is passed on without a check.
        String value = data.getString("json_data_key");

        SpamReporter reporter = new SpamReporter(getApplicationContext());
        reporter.sendJson(value);
        // Success is reported as soon as sendJson returns, so no retry or failure result is ever
        // returned from here.
        return Result.success();
    }
}
