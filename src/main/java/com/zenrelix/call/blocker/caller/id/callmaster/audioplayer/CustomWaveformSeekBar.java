/*
 * Wraps the library's waveform seek bar so a failure in its drawing code is logged instead of
 * propagating out of the draw pass.
 */
package com.zenrelix.call.blocker.caller.id.callmaster.audioplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import waveform.WaveformSeekBar;

import app.logging.Logger;

// Swallows any error thrown while the base waveform view draws itself.
public class CustomWaveformSeekBar extends WaveformSeekBar {

    /**
     * This two-argument form is the constructor used when the view is inflated from XML.
     */
    public CustomWaveformSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Throwable ex) {
            Logger.logException(ex);
        }
    }
}
