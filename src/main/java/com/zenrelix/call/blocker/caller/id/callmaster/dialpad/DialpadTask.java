/*
 * Decodes a recording's waveform on a worker thread and hands it back to the list. run reads the
 * file into a SoundFile and copies getNumSamples() values into the adapter's shared
 * waveformSamples cache. It then posts an ExecuteTaskRunnable to the adapter's uiHandler.
 * applySamples checks the cache, puts it into the holder's waveform bar, fades the bar in and
 * records which row the cache belongs to. If decoding gives no SoundFile, nothing is posted, so
 * the bar that loadWaveform hid stays invisible.
 */
package com.zenrelix.call.blocker.caller.id.callmaster.dialpad;

import android.os.Handler;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import app.audio2.AnalyticsLogger;
import app.dialpad.ExecuteTaskRunnable;
import app.logging.Logger;
import soundfile.SoundFile;

public class DialpadTask extends Thread {

    private final CallHistoryAdapter adapter;
    private final String path;
    private final CallHistoryAdapter.CallHistoryViewHolder holder;

    public DialpadTask(CallHistoryAdapter adapter, String path, CallHistoryAdapter.CallHistoryViewHolder holder) {
        this.adapter = adapter;
        this.path = path;
        this.holder = holder;
    }

    /**
     * Null or empty samples are reported to analytics and the bar is left unchanged.
     * waveformPosition is updated only on success, so setupWaveform does not reuse a failed load.
     */
    public void applySamples(CallHistoryAdapter.CallHistoryViewHolder holder) {
        if (adapter.waveformSamples == null) {
            AnalyticsLogger.recordException(new NullPointerException("Samples array is null"));
            //we failed early
            return;
        }
        if (adapter.waveformSamples.length <= 0) {
            AnalyticsLogger.recordException(new RuntimeException("Samples array length is <= 0; length: " + adapter.waveformSamples.length));
            //we failed early
            return;
        }

        holder.waveformSeekBar.setSample(adapter.waveformSamples);
        holder.waveformSeekBar.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeIn)
                .duration(300)
                .playOn(holder.waveformSeekBar);

        adapter.waveformPosition = holder.position;
    }

    @Override
    public void run() {
        try {
            adapter.soundFile = SoundFile.create(path, null);
        } catch (Exception ex) {
            Logger.error(ex, "Error while loading sound file");
        }

        if (adapter.soundFile != null) {

            try {
                int[] samples = adapter.soundFile.getSamples();
                int length = adapter.soundFile.getNumSamples();
                // Copies only the first getNumSamples() values of the decoder's array. The cache
                // field points at the new array before the copy fills it, and a failure sets the
                // cache to null.
                int[] samplesLimited = new int[length];
                adapter.waveformSamples = samplesLimited;
                System.arraycopy(samples, 0, samplesLimited, 0, samplesLimited.length);
            } catch (Exception ex) {
                Logger.error(ex);
                adapter.waveformSamples = null;
            }

            Handler dialpadHandler = adapter.uiHandler;
            Runnable dialpadRunnable = new ExecuteTaskRunnable(this, holder);
            dialpadHandler.post(dialpadRunnable);
            adapter.soundFile = null; //not needed anymore
        }
    }
}
